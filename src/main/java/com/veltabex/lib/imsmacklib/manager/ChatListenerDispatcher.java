/*
 * Shared fan-out point that keeps a synchronized list of ChatListener objects and calls each one
 * for roster updates, acks, messages, grouped messages, sent and failed messages, sync requests
 * and presence updates. Every dispatch method holds the list's lock for the whole pass. As a
 * result, addListener and removeListener calls from other threads wait until the pass finishes.
 */
package com.veltabex.lib.imsmacklib.manager;

import com.veltabex.lib.imsmacklib.model2.ImPackets;
import com.veltabex.lib.imsmacklib.imlib.callback.ChatListener;
import com.veltabex.lib.imsmacklib.message.HMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ChatListenerDispatcher {

    /**
     * Iterating a synchronizedList requires holding its lock by hand, which each dispatch method
     * does.
     */
    List<ChatListener> listeners =  Collections.synchronizedList(new ArrayList<>());

    private static class SingletonHolder {
        static ChatListenerDispatcher instance = new ChatListenerDispatcher();
    }

    public static ChatListenerDispatcher getInstance() {
        return SingletonHolder.instance;
    }

    public void addListener(ChatListener listener) {
        // Null listeners are ignored, and duplicates are detected with equals.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChatListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only RosterUpdate and MessageAck objects are routed. Any other type, and null, fails both
     * instanceof checks and reaches no listener.
     */
    public void dispatch(Object info) {
        synchronized (listeners) {
            // A listener must not add or remove listeners from inside a callback. The lock is
            // reentrant, so the change would hit the live list during iteration, and the ArrayList
            // iterator would throw ConcurrentModificationException.
            for (ChatListener listener : listeners) {
                if (info instanceof ImPackets.RosterUpdate) {
                    listener.onRosterUpdate((ImPackets.RosterUpdate) info);
                } else if (info instanceof ImPackets.MessageAck) {
                    listener.onAck((ImPackets.MessageAck) info);
                }
            }
        }
    }

    public void dispatchMessage(HMMessage message) {
        synchronized (listeners) {
            for (ChatListener listener : listeners) {
                listener.onMessage(message);
            }
        }
    }

    public void dispatchMessagesGrouped(Map<String, List<HMMessage>> messageMap) {
        synchronized (listeners) {
            for (ChatListener listener : listeners) {
                listener.onMessagesGrouped(messageMap);
            }
        }
    }

    public void dispatchMessageSent(HMMessage message) {
        synchronized (listeners) {
            for (ChatListener listener : listeners) {
                listener.onMessageSent(message);
            }
        }
    }

    public void dispatchMessageFailed(HMMessage message) {
        synchronized (listeners) {
            for (ChatListener listener : listeners) {
                listener.onMessageFailed(message);
            }
        }
    }

    public void dispatchSync(ImPackets.SyncRequest requestIq) {
        synchronized (listeners) {
            for (ChatListener listener : listeners) {
                listener.onSync(requestIq);
            }
        }
    }

    public void dispatchPresenceUpdate(ImPackets.PresenceUpdate iq) {
        synchronized (listeners) {
            for (ChatListener listener : listeners) {
                listener.onPresenceUpdate(iq);
            }
        }
    }
}
