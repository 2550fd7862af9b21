/*
 * Keeps a synchronized list of MessageCallback objects and tells each one about sent, received and
 * failed messages, and about sends that carry an error code. Each notify method iterates over a
 * copy taken under the lock. A callback may therefore add or remove callbacks during a
 * notification: the change applies from the next notification on.
 */
package com.veltabex.lib.imsmacklib.manager;

import com.veltabex.lib.imsmacklib.imlib.ImClient;
import com.veltabex.lib.imsmacklib.imlib.callback.MessageCallback;
import com.veltabex.lib.imsmacklib.message.HMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageCallbackDispatcher {

    List<MessageCallback> callbacks = Collections.synchronizedList(new ArrayList<MessageCallback>());

    private static class SingletonHolder {
        static MessageCallbackDispatcher instance = new MessageCallbackDispatcher();
    }

    public static MessageCallbackDispatcher getInstance() {
        return SingletonHolder.instance;
    }

    public void addCallback(MessageCallback callback) {
        // Null and duplicate callbacks, compared with equals, are ignored.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(MessageCallback callback) {
        if (callback != null && callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

    public void notifySent(HMMessage message) {
        synchronized (callbacks) {
            // Iterating over the copy is what allows the list to change during a callback without
            // a ConcurrentModificationException.
            for (MessageCallback callback : new ArrayList<MessageCallback>(callbacks)) {
                callback.onSent(message);
            }
        }
    }

    public void notifyReceived(HMMessage message) {
        synchronized (callbacks) {
            for (MessageCallback callback : new ArrayList<MessageCallback>(callbacks)) {
                callback.onReceived(message);
            }
        }
    }
    /**
     * The error code is passed to every callback exactly as the caller gave it.
     */
    public void notifySentWithObserver(HMMessage message, ImClient.ErrorCode error) {
        synchronized (callbacks) {
            for (MessageCallback callback : new ArrayList<MessageCallback>(callbacks)) {
                callback.onSentWithObserver(message, error);
            }
        }
    }

    public void notifyFailed(HMMessage message) {
        synchronized (callbacks) {
            for (MessageCallback callback : new ArrayList<MessageCallback>(callbacks)) {
                callback.onFailed(message);
            }
        }
    }
}
