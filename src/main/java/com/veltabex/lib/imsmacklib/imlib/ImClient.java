/*
 * Acts as the process-wide entry point of the messaging library. A lazily built singleton sends
 * chat operations to a SmackLib instance on a dedicated background HandlerThread, then posts
 * results back to the Android main thread. Most public methods follow one shape: post a Runnable
 * to workHandler, answer SMACK_DISCONNECT when smackLib is null, and otherwise call smackLib and
 * relay its callbacks through runOnMain or Callback.notifyResult/notifyError, often telling
 * ChatListenerDispatcher as well. The state field is written by connect's wrapper callback and by
 * the disconnect task, and read by connectInternal and release. init must run in the app's default
 * process before startService or stopService, which use the stored context.
 */
package com.veltabex.lib.imsmacklib.imlib;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.veltabex.lib.imsmacklib.manager.ChatListenerDispatcher;
import com.veltabex.lib.imsmacklib.manager.MessageCallbackDispatcher;
import com.veltabex.lib.imsmacklib.manager.UserSession;
import com.veltabex.lib.imsmacklib.model2.ImPackets.MessageAck;
import com.veltabex.lib.imsmacklib.model2.ImPackets.PresenceUpdate;
import com.veltabex.lib.imsmacklib.model2.ImPackets.SyncRequest;
import com.veltabex.lib.imsmacklib.model2.UserAccount;
import com.veltabex.lib.imsmacklib.util.Logger;
import com.veltabex.lib.imsmacklib.util.ProcessUtil;
import com.veltabex.lib.imsmacklib.imlib.callback.CallbackHolder;
import com.veltabex.lib.imsmacklib.imlib.callback.MessageHandler;
import com.veltabex.lib.imsmacklib.imlib.callback.ProgressListener;
import com.veltabex.lib.imsmacklib.message.HMConversation;
import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.TargetInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class ImClient {

    private static final String TAG = "SmackIMClient";
    private static final String WORK_THREAD_NAME = "IMSMACK_WORK";

    /**
     * Bound to the IMSMACK_WORK thread's looper. Every smackLib call except those in
     * getConnection, requestOfflineAmount and updateVersion is posted here, so they run one after
     * another on that single thread.
     */
    private Handler workHandler;
    // handle callback
    private static Handler mainHandler;
    // List of connection listeners
    List<ConnectionListener> listeners = Collections.synchronizedList(new ArrayList<ConnectionListener>());
    /**
     * Starts as DISCONNECTED. Connect's wrapper callback sets CONNECTED or DISCONNECTED, the
     * disconnect task resets it to DISCONNECTED, and setState lets callers write it directly.
     * CONNECTING and NETWORK_UNAVAILABLE are never assigned inside this class.
     */
    private ConnectionStatus.ConnectionState state = ConnectionStatus.ConnectionState.DISCONNECTED;
    private SmackLib smackLib;
    /**
     * Holds the posted DisconnectTask until one of that task's progress callbacks sets it back to
     * null.
     */
    private DisconnectTask disconnectTask;
    /**
     * Application context stored by init. startService and stopService build their Intents with
     * it, so it stays null if init was not called or returned early in this process.
     */
    private Context context;

    /**
     * Runs once, when InstanceHolder is first loaded. It assigns the static mainHandler that
     * Callback.notifyResult and notifyError post to, starts the worker thread, and creates the
     * XmppIMService behind smackLib.
     */
    private ImClient() {
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread handlerThread = new HandlerThread(WORK_THREAD_NAME);
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
        smackLib = new XmppIMService();
    }

    /**
     * Initialization-on-demand holder: the instance is built on the first call, and class loading
     * makes that thread-safe without explicit locking.
     */
    public static ImClient getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Stores the application context only when the calling process name equals the package name,
     * which is the app's default process. In any other process, or if either name is null, it logs
     * and returns, leaving context unset for both this class and OfflineSyncHandler. A null
     * context throws IllegalArgumentException.
     */
    public static void init(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Context exception");
        String currentProcessName = ProcessUtil.getProcessName(context);
        String packageName = context.getPackageName();
        if (currentProcessName == null || packageName == null
                || !packageName.equals(currentProcessName)) {
            Logger.warn(TAG, "Init. Current process : " + currentProcessName);
            return;
        }
        InstanceHolder.instance.context = context.getApplicationContext();
        OfflineSyncHandler.setContext(context);

    }

    /**
     * A login is refused with XMPP_RE_CONNECTION while state is CONNECTED, and a null account is
     * reported as onDisconnected rather than an error. Otherwise login runs on the worker thread
     * and reports back through the callback given to smackLib.login. UNKNOWN is reported only when
     * smackLib or workHandler is null.
     */
    private void connectInternal(final UserAccount account, final BooleanCallback callback) {
        if (account == null) {
            if (callback != null)
                callback.onDisconnected();
            return;
        }

        if (state == ConnectionStatus.ConnectionState.CONNECTED) {
            if (callback != null) {
                callback.onError(ErrorCode.XMPP_RE_CONNECTION);
            }

        } else {
            if (smackLib != null && workHandler != null)
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        smackLib.login(account, callback);
                    }
                });
            else if (callback != null)
                callback.onError(ErrorCode.UNKNOWN);
        }
    }

    /**
     * Wraps the caller's callback so state is updated before the caller hears the result:
     * onSuccess sets CONNECTED, while onError and onDisconnected set DISCONNECTED. callback must
     * be non-null, because the wrapper calls it directly. The singleton is returned so calls can
     * be chained.
     */
    public static ImClient connect(final UserAccount account, final BooleanCallback callback) {
        InstanceHolder.instance.connectInternal(account, new BooleanCallback() {
            @Override
            public void onDisconnected() {
                InstanceHolder.instance.state = ConnectionStatus.ConnectionState.DISCONNECTED;
                callback.onDisconnected();
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                InstanceHolder.instance.state = ConnectionStatus.ConnectionState.CONNECTED;
                callback.onSuccess(aBoolean);
            }

            @Override
            public void onError(ErrorCode error) {
                InstanceHolder.instance.state = ConnectionStatus.ConnectionState.DISCONNECTED;
                callback.onError(error);
            }
        });

        return InstanceHolder.instance;
    }

    /**
     * Returns null when smackLib is null, and otherwise whatever smackLib.getConnection returns.
     * It runs on the calling thread, not the worker.
     */
    public AbstractXMPPConnection getConnection() {
        return (smackLib == null ? null : smackLib.getConnection());
    }

    /**
     * Calls smackLib on the calling thread rather than posting to the worker thread.
     */
    public void requestOfflineAmount() {
        if (smackLib != null) {
            smackLib.requestOfflineAmount();
        }
    }

    /**
     * OfflineSyncHandler calls this with "0" after a nonzero offline amount, and with the last
     * synced message's version after each batch. A null or empty version is ignored, and the
     * request runs on the calling thread.
     */
    public void updateVersion(String versionId) {
        if (!TextUtils.isEmpty(versionId) && smackLib != null)
            smackLib.requestOfflineMessages(versionId);
    }

    /**
     * send the message to the target.
     *
     * @param hmMessage The message will be send
     * @param callback  The callback for send result
     */
    public void sendMessage(final HMMessage hmMessage, final Callback<HMMessage> callback) {
        // Only onRead and onAckedWithCode reach the caller. onRead becomes a success carrying the
        // message, and onAckedWithCode becomes XMPP_MESSAGE_SEND_FA whatever the code. onAcked and
        // onDelivered are dropped. notifyResult and notifyError post to mainHandler again, so
        // wrapping them in runOnMain adds one more main-loop turn before the callback runs.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (smackLib == null) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onError(ErrorCode.SMACK_DISCONNECT);
                        }
                    });
                } else {
                    smackLib.sendMessage(hmMessage, new MessageHandler() {

                        @Override
                        public void onAcked(HMMessage msg) {
                        }

                        @Override
                        public void onDelivered(HMMessage msg) {

                        }

                        @Override
                        public void onRead(final HMMessage msg) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.notifyResult(msg);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onAckedWithCode(HMMessage hmMessage, int code) {

                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != callback) {
                                        callback.notifyError(ErrorCode.XMPP_MESSAGE_SEND_FA);
                                    }
                                }
                            });

                        }
                    });
                }

            }
        });
    }

    /**
     * send the message to the target.
     *
     * @param hmMessage The message will be send
     * @param callback  The callback for send result
     */
    public void sendMessageWithHandler(final HMMessage hmMessage, final MessageHandler callback) {
        // Hands the message to smackLib.resendMessage. When smackLib is null, the handler gets
        // onAckedWithCode with a null message and SMACK_DISCONNECT's code, 0.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (smackLib == null) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onAckedWithCode(null, ErrorCode.SMACK_DISCONNECT.getCode());
                        }
                    });
                } else {
                    smackLib.resendMessage(hmMessage, new MessageHandler() {
                        @Override
                        public void onAcked(final HMMessage msg) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    // ChatListenerDispatcher is told before the caller's handler,
                                    // for ack, read and error-coded ack alike.
                                    ChatListenerDispatcher.getInstance().dispatchMessageSent(msg);
                                    if (callback != null)
                                        callback.onAcked(msg);
                                }
                            });
                        }

                        @Override
                        public void onDelivered(final HMMessage msg) {
                            // onDelivered is relayed on whatever thread smackLib calls it from.
                            // The other three events are posted to the main thread.
                            if (callback != null)
                                callback.onDelivered(msg);
                        }

                        @Override
                        public void onRead(final HMMessage msg) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    ChatListenerDispatcher.getInstance().dispatchMessageSent(msg);
                                    if (callback != null)
                                        callback.onRead(msg);
                                }
                            });
                        }

                        @Override
                        public void onAckedWithCode(final HMMessage msg, final int code) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    ChatListenerDispatcher.getInstance().dispatchMessageSent(msg);
                                    if (callback != null)
                                        callback.onAckedWithCode(msg, code);
                                }
                            });
                        }
                    });
                }
            }
        });
    }


    /**
     * Uses smackLib.doSendMessage. It differs from sendMessageWithHandler in what
     * ChatListenerDispatcher hears: nothing on onAcked, dispatchMessageSent on onRead, and
     * dispatchMessageFailed on an error-coded ack.
     */
    public void resendMessageWithHandler(final HMMessage message, final MessageHandler callback) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (smackLib == null) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onAckedWithCode(null, ErrorCode.SMACK_DISCONNECT.getCode());
                        }
                    });
                } else {
                    smackLib.doSendMessage(message, new MessageHandler() {
                        @Override
                        public void onAcked(final HMMessage hmMessage) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onAcked(hmMessage);
                                }
                            });
                        }

                        @Override
                        public void onDelivered(final HMMessage hmMessage) {
                            // As in sendMessageWithHandler, onDelivered is not moved to the main
                            // thread.
                            if (callback != null)
                                callback.onDelivered(hmMessage);
                        }

                        @Override
                        public void onRead(final HMMessage hmMessage) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    ChatListenerDispatcher.getInstance().dispatchMessageSent(hmMessage);
                                    if (callback != null)
                                        callback.onRead(hmMessage);
                                }
                            });
                        }

                        @Override
                        public void onAckedWithCode(final HMMessage hmMessage, final int code) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    ChatListenerDispatcher.getInstance().dispatchMessageFailed(hmMessage);
                                    if (callback != null)
                                        callback.onAckedWithCode(hmMessage, code);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Load the conversations
     *
     * @param callback receives the list of conversations
     */
    public void loadConversations(final Callback<List<HMConversation>> callback) {
        // getConversations runs on the worker thread, and its return value is posted unchanged to
        // the main thread through notifyResult.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (smackLib == null) {
                    if (callback != null)
                        callback.notifyError(ErrorCode.SMACK_DISCONNECT);

                } else {
                    List<HMConversation> conversations = smackLib.getConversations();
                    if (callback != null)
                        callback.notifyResult(conversations);
                }
            }
        });
    }

    /**
     * Parameter errors are reported at once through onError on the caller's thread, before
     * anything is posted. A negative type or a null id fails this way, while an empty id passes.
     * The conversation that smackLib looks up is posted as returned.
     */
    public void loadConversation(final int conversationType, final String conversationId,
                                 final Callback<HMConversation> callback) {
        if (conversationType < 0 || conversationId == null) {
            if (callback != null) {
                callback.onError(ErrorCode.PARAMETER_ERROR);
            }
            return;
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (smackLib == null) {
                    if (callback != null)
                        callback.notifyError(ErrorCode.SMACK_DISCONNECT);
                } else {
                    HMConversation hmConversation = smackLib.getConversation(conversationType, conversationId);
                    if (callback != null) {
                        callback.notifyResult(hmConversation);
                    }

                }
            }
        });

    }

    /**
     * Has the same parameter check as loadConversation, on the caller's thread. summary is not
     * checked. callback hears only PARAMETER_ERROR or SMACK_DISCONNECT, and a completed update is
     * never reported.
     */
    public void updateConversation(final int conversationType, final TargetInfo targetInfo,
                                   final String summary, final Callback callback) {
        if (conversationType < 0 || targetInfo == null) {
            if (callback != null) {
                callback.onError(ErrorCode.PARAMETER_ERROR);
            }
            return;
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (smackLib == null) {
                    if (callback != null)
                        callback.notifyError(ErrorCode.SMACK_DISCONNECT);
                } else {
                    smackLib.updateConversation(conversationType, targetInfo, summary);
                }
            }
        });

    }

    public void deleteConversation(final int conversationType, final String conversationId,
                                   final Callback callback) {
        // There is no parameter check here. The caller's callback hears only SMACK_DISCONNECT.
        // Success is announced solely as a SyncRequest to ChatListenerDispatcher, and errors from
        // smackLib are dropped.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (smackLib == null) {
                    if (callback != null)
                        callback.notifyError(ErrorCode.SMACK_DISCONNECT);
                } else {
                    smackLib.deleteConversation(conversationType, conversationId, new Callback() {
                        @Override
                        public void onSuccess(Object o) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    ChatListenerDispatcher.getInstance().dispatchSync(
                                            new SyncRequest(conversationType, conversationId));
                                }
                            });

                        }

                        @Override
                        public void onError(ErrorCode error) {
                        }
                    });

                }
            }
        });

    }

    /**
     * startDt is forwarded unchanged, and the list smackLib returns is posted as it stands.
     */
    public void loadMessages(final int conversationType,
                             final String conversationId, final int count,
                             final int startDt, final Callback<List<HMMessage>> callback) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (smackLib == null) {
                    if (callback != null)
                        callback.notifyError(ErrorCode.SMACK_DISCONNECT);
                } else {
                    // A count of 0 means no limit. loadMessages(type, id, 0, t, cb) asks smackLib
                    // for up to 2147483647 messages, while a count of 20 is passed through as 20,
                    // and negative counts pass through unchanged.
                    int newCount = count == 0 ? Integer.MAX_VALUE : count;
                    List<HMMessage> messages = smackLib.getMessages(conversationType, conversationId,
                            newCount, startDt);
                    if (callback != null)
                        callback.notifyResult(messages);
                }
            }
        });
    }

    /**
     * The member list is passed to smackLib.deleteMessages. Only a true return leads to a
     * PresenceUpdate on the main thread and the list being posted to callBack. A false return
     * reports nothing to anyone.
     */
    public void addMembers(final int conversationType, final String conversationId, final List<String> memberList,
                           final Callback<List<String>> callBack) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (smackLib == null) {
                    if (callBack != null)
                        callBack.notifyError(ErrorCode.SMACK_DISCONNECT);
                } else {
                    if (smackLib.deleteMessages(conversationType, conversationId, memberList)) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                ChatListenerDispatcher.getInstance().dispatchPresenceUpdate(
                                        new PresenceUpdate(conversationType, conversationId, memberList));
                            }
                        });

                        // The PresenceUpdate dispatch and notifyResult are posted separately to
                        // the same mainHandler, in that order, so the dispatcher sees the update
                        // before callBack.onSuccess runs.
                        if (callBack != null)
                            callBack.notifyResult(memberList);
                    }
                }
            }
        });

    }

    public void removeMember(final int conversationType, final String conversationId, final Callback<Boolean> callback) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (smackLib == null) {
                    if (null != callback) {
                        callback.notifyError(ErrorCode.SMACK_DISCONNECT);
                    }
                } else {
                    // The MessageAck and the true result are sent only when the conversation
                    // and its messages were removed. Otherwise the callback is never called.
                    if (smackLib.removeChat(conversationType, conversationId)) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                ChatListenerDispatcher.getInstance().dispatch(
                                        new MessageAck(conversationType, conversationId));
                            }
                        });

                        // Both posts go to mainHandler, so the MessageAck reaches
                        // ChatListenerDispatcher before the callback's onSuccess(true).
                        if (null != callback) {
                            callback.notifyResult(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * save a hmMessage locally.
     *
     * @param message  the hmMessage to save
     * @param callback receives the result of the save
     */
    public void saveMessage(final HMMessage message, final Callback callback) {
        // smackLib.saveMessage is called with a null second argument and returns a long. Only a
        // result of 0 or more is posted, boxed as a Long, so a negative result leaves the callback
        // silent.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (smackLib == null) {
                    if (callback != null)
                        callback.notifyError(ErrorCode.SMACK_DISCONNECT);
                } else {
                    long result = smackLib.saveMessage(message, null);
                    if (result >= 0 && callback != null)
                        callback.notifyResult(result);
                }
            }
        });
    }

    /**
     * Returns without any call when the list is null or empty, when taskCallback is null, or when
     * workHandler is missing. taskCallback.onComplete is the only signal, and it fires only after
     * processOfflineMessages succeeds. An error, or a null smackLib, produces no call at all.
     */
    public void syncOfflineMessages(final List<Message> msgList, final CallbackHolder.TaskCallback taskCallback) {
        if (msgList == null || msgList.size() == 0 || taskCallback == null || workHandler == null)
            return;

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (smackLib != null) {
                    smackLib.processOfflineMessages(msgList, new Callback() {

                        @Override
                        public void onSuccess(final Object o) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    // The success value is expected to be a Map, which the
                                    // dispatcher groups. A null map skips the dispatch, but
                                    // onComplete still runs, and that is what lets
                                    // OfflineSyncHandler move its version forward.
                                    Map unreadMsgIds = (Map) o;
                                    if (unreadMsgIds != null) {
                                        ChatListenerDispatcher.getInstance().dispatchMessagesGrouped(unreadMsgIds);
                                    }
                                    if (taskCallback != null)
                                        taskCallback.onComplete();
                                }
                            });

                        }

                        @Override
                        public void onError(ErrorCode error) {

                        }
                    });
                }
            }
        });
    }

    /**
     * A parsed message goes to both dispatchers on the main thread, ChatListenerDispatcher first.
     * Parse errors are dropped, and the result is cast to HMMessage.
     */
    public void handleMessage(final Message message) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // When smackLib is null the message is dropped without any notice.
                if (smackLib != null) {
                    smackLib.parseMessage(message, new Callback() {
                        @Override
                        public void onSuccess(final Object o) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    ChatListenerDispatcher.getInstance().dispatchMessage((HMMessage) o);
                                    MessageCallbackDispatcher.getInstance().notifyFailed((HMMessage) o);
                                }
                            });
                        }

                        @Override
                        public void onError(ErrorCode error) {

                        }
                    });
                }
            }
        });
    }

    /**
     * All main-thread work in this class goes through the one static mainHandler, so posted
     * Runnables run in the order they were posted.
     */
    private void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }


    public void stop() {
        release();
    }

    /**
     * Logs the session out and stops SmackService at once. The XMPP disconnect runs later on the
     * worker thread, and only if state is CONNECTED at the moment of the call. A stop made while
     * CONNECTING therefore queues no DisconnectTask.
     */
    private void release() {
        UserSession.getInstance().logout();
        stopService();
        if (workHandler != null && state == ConnectionStatus.ConnectionState.CONNECTED) {
            disconnectTask = new DisconnectTask();
            workHandler.post(disconnectTask);
        }

    }

    /**
     * Runs on the worker thread after any Runnables already queued there. Both onComplete and
     * onProgress mark the client DISCONNECTED and clear disconnectTask. An exception from
     * disconnect is swallowed and leaves state as it was.
     */
    private class DisconnectTask implements Runnable {
        @Override
        public void run() {
            if (smackLib == null) {
                Logger.error(TAG, "DisconnectRunnable mLibHandler is null!");
            } else {
                try {
                    smackLib.disconnect(new ProgressListener() {
                        @Override
                        public void onComplete() {
                            state = ConnectionStatus.ConnectionState.DISCONNECTED;
                            disconnectTask = null;
                        }

                        @Override
                        public void onProgress(int progress) {
                            state = ConnectionStatus.ConnectionState.DISCONNECTED;
                            disconnectTask = null;
                        }
                    });

                } catch (Exception e) {
                }
            }

        }
    }

    public ConnectionStatus.ConnectionState getState() {
        return this.state;
    }

    /**
     * Writes state without notifying listeners; notifyConnected and notifyDisconnected must be
     * called separately.
     */
    public void setState(ConnectionStatus.ConnectionState state) {
        this.state = state;
    }

    /**
     * Adds a listener to the list of listeners interested in connection state changes.
     *
     * @param listener listener to be added to the list of listeners interested in connection state changes.
     */
    public void addListener(ConnectionListener listener) {
        // The contains check keeps each listener in the list at most once, and null is ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * removes the given connection listener.
     *
     * @param listener listener to be removed from the list of interested listeners in connection state changes.
     */
    public void removeListener(ConnectionListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }


    /**
     * Informs all listener that the connection to a server has been established.
     */
    public void notifyConnected() {
        // Iteration holds the list's own lock, as iterating a Collections.synchronizedList
        // requires, so add and remove calls from other threads wait until every listener has been
        // told. Listeners run on the calling thread, and one that throws stops the rest.
        synchronized (listeners) {
            for (ConnectionListener listener : listeners) {
                listener.onConnected();
            }
        }
    }

    /**
     * Informs all listeners to the connection to a server has been disconnected.
     */
    public void notifyDisconnected() {
        synchronized (listeners) {
            for (ConnectionListener listener : listeners) {
                listener.onDisconnected();
            }
        }
    }

    private static class InstanceHolder {
        static ImClient instance = new ImClient();
    }

    public enum ErrorCode {
        PARAMETER_ERROR(-2, "the parameter is error."),
        UNKNOWN(-1, "unknown"),
        SMACK_DISCONNECT(0, "smack connection is null or is not connected"),
        XMPP_CONNECTION_ERROR(1, "xmpp connection is null or is not connected"),
        XMPP_RE_CONNECTION(2, "xmpp connection is connected"),
        XMPP_LOGIN_ERROR(3, "xmpp login is error"),
        XMPP_MESSAGE_SEND_FA(4, "message send fail");

        private ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        private int code;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        private String msg;

        /**
         * Searches the codes -2 to 4 in order. valueOf(4) gives XMPP_MESSAGE_SEND_FA, while an
         * unmatched code such as 9 is logged and mapped to UNKNOWN. This int overload sits beside
         * the enum's built-in valueOf(String).
         */
        public static ErrorCode valueOf(int code) {
            for (ErrorCode cd : ErrorCode.values()) {
                if (code == cd.getCode()) {
                    return cd;
                }
            }
            Logger.info(TAG, "valueOf,ErrorCode:" + code);
            return UNKNOWN;
        }

    }

    /**
     * notifyError and notifyResult post onError and onSuccess to the main looper, so subclasses
     * receive them on the main thread whichever thread called them. A direct onError call, as the
     * parameter checks make, runs on the caller's thread instead.
     */
    public abstract static class Callback<T> {

        abstract public void onSuccess(T result);

        abstract public void onError(ErrorCode error);

        void notifyError(final ErrorCode code) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onError(code);
                }
            });
        }

        void notifyResult(final T result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(result);
                }
            });
        }
    }

    /**
     * Adds onDisconnected, which connectInternal uses for a null account.
     */
    public abstract static class BooleanCallback extends Callback<Boolean> {

        abstract public void onDisconnected();
    }

    /**
     * Listener for connection state changes.
     */
    public abstract static class ConnectionListener {
        /**
         * Notification that the connection was successfully established.
         */
        public abstract void onConnected();

        /**
         * Notification that the connection was closed normally.
         */
        public abstract void onDisconnected();
    }

    public interface ConnectionStatus {
        enum ConnectionState {
            NETWORK_UNAVAILABLE(-1, "Network is unavailable."),
            CONNECTED(0, "Connect Success."),
            CONNECTING(1, "Connecting"),
            DISCONNECTED(2, "Disconnected");

            private int code;
            private String msg;

            ConnectionState(int code, String msg) {
                this.code = code;
                this.msg = msg;
            }
        }
    }

    /**
     * Needs init to have stored a context in this process, because the SmackService Intent is
     * built from it.
     */
    public void startService() {
        Intent intent = new Intent(context, SmackService.class);
        context.startService(intent);
    }

    public void stopService() {
        Intent intent = new Intent(context, SmackService.class);
        context.stopService(intent);
    }

}
