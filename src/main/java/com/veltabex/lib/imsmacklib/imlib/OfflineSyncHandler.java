/*
 * Handles stanzas arriving on the XMPP connection through a single StanzaProcessor, which routes
 * messages and IQ results and drives offline message sync. A nonzero offline amount triggers a
 * request from version "0". Each non-empty batch of offline messages goes to
 * ImClient.syncOfflineMessages, and once that completes, the version of the batch's last message
 * is passed to ImClient.updateVersion. Every incoming message from a sender other than the server
 * domain is answered with a FIN carrying its version, and chat messages are passed to
 * ImClient.handleMessage.
 */
package com.veltabex.lib.imsmacklib.imlib;

import android.content.Context;

import com.veltabex.lib.imsmacklib.util.Logger;
import com.veltabex.lib.imsmacklib.util.ParseUtils;
import com.veltabex.lib.imsmacklib.imlib.callback.CallbackHolder;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.snyc.packet.Fin;
import org.jivesoftware.smackx.snyc.packet.MessageVersion;
import org.jivesoftware.smackx.snyc.packet.OMAmount;
import org.jivesoftware.smackx.snyc.packet.OfflineMessageItems;

public class OfflineSyncHandler {

    private static final String TAG = OfflineSyncHandler.class.getSimpleName();
    private StanzaProcessor stanzaProcessor = new StanzaProcessor();
    private int retryCount = 0;
    private Context context;

    public static void setContext(Context context) {
        InstanceHolder.instance.context = context;
    }

    public static OfflineSyncHandler getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns the same processor instance that removeListener detaches, so a listener registered
     * with this value can later be removed.
     */
    public StanzaListener getStanzaListener() {
        return stanzaProcessor;
    }

    public void removeListener() {
        AbstractXMPPConnection connection = ImClient.getInstance().getConnection();
        Logger.info(TAG, "removeStanzaListener==" + connection);
        if (connection != null) {
            connection.removeSyncStanzaListener(stanzaProcessor);
        }
    }

    private void handleIq(IQ iq) {
        Logger.info(TAG, "handleIQStanza==type==" + iq.getType());
        switch (iq.getType()) {
            case result:
                handleIqResult(iq);
                break;
            default:
                break;
        }
    }

    private void handleIqResult(IQ iq) {
        if (iq instanceof OMAmount) {
            OMAmount omAmount = (OMAmount) iq;
            // The amount is compared as text, so only the exact string "0" skips the request.
            if (!"0".equals(omAmount.getAmount())) {
                ImClient.getInstance().updateVersion("0");
            }
        }
        if (iq instanceof OfflineMessageItems) {
            OfflineMessageItems result = (OfflineMessageItems) iq;
            // getCount() is used as the list size: the item at index count - 1 supplies the
            // version, which goes to updateVersion only after ImClient reports the batch done.
            if (result.getCount() != 0) {
                final String version = MessageVersion.of(result.getOfflineMessageItems().get(result.getCount() - 1));
                // sync offline messages
                ImClient.getInstance().syncOfflineMessages(result.getOfflineMessageItems(), new CallbackHolder.TaskCallback() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onComplete() {
                        // version update
                        ImClient.getInstance().updateVersion(version);
                    }
                });
            }

        }
    }

    /**
     * Processing message
     */
    private void handleChatMessage(Message message) {
        if (message.getFrom() == null) {
            if (Message.Type.error == message.getType()
                    && XMPPError.Condition.not_acceptable == message.getError().getCondition()) {
            }
        } else if (!XmppIMService.getDomain().equals(message.getFrom().toString())) {
            // FIN is sent before the message is handed over, for every sender except the domain
            // (the server's send acks) and for every type. Only chat messages are passed on.
            sendFinMessage(MessageVersion.of(message));
            if (message.getType() == Message.Type.chat) {
                ImClient.getInstance().handleMessage(message);
            }
        }
    }

    /**
     * send the FIN messages.
     *
     * @param versionMs the message version
     */
    private void sendFinMessage(String versionMs) {
        Fin fin = new Fin();
        // A version that does not parse as a long is sent as -1.
        fin.setVersion(ParseUtils.parseLong(versionMs, -1L));
        // The message came in on a live connection; if it has dropped since, the FIN is lost and
        // the server keeps the message for the next sync.
        try {
            ImClient.getInstance().getConnection().sendStanza(fin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info(TAG, "sendFinMessage==");
    }

    private static class InstanceHolder {
        static OfflineSyncHandler instance = new OfflineSyncHandler();
    }

    private class StanzaProcessor implements StanzaListener {
        @Override
        public void processStanza(Stanza stanza) {
            Logger.info(TAG, "msg==" + stanza.toXML());
            if (stanza instanceof Message) {
                handleChatMessage((Message) stanza);
            }
            if (stanza instanceof IQ) {
                handleIq((IQ) stanza);
            }
            if (stanza instanceof Presence) {
                Presence presence = (Presence) stanza;
            }
        }
    }

}
