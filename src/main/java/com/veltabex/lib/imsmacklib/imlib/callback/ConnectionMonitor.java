/*
 * Smack connection listener that copies connection state into the ImClient singleton. On connect
 * it marks the state CONNECTED and notifies. On a normal or error close it marks DISCONNECTED,
 * notifies, detaches itself from the connection and removes the OfflineSyncHandler listener. The
 * reconnection and authentication callbacks do nothing.
 */
package com.veltabex.lib.imsmacklib.imlib.callback;

import com.veltabex.lib.imsmacklib.util.Logger;
import com.veltabex.lib.imsmacklib.imlib.ImClient;
import com.veltabex.lib.imsmacklib.imlib.OfflineSyncHandler;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * desc    : 连接状态监听器
 */
public class ConnectionMonitor implements ConnectionListener {

    public ConnectionMonitor() {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionFailed(Exception arg0) {
    }

    @Override
    public void connected(XMPPConnection connection) {
        // The state is set before notifying, so code that reads ImClient's state during
        // notification already sees CONNECTED.
        ImClient.getInstance().setState(ImClient.ConnectionStatus.ConnectionState.CONNECTED);
        ImClient.getInstance().notifyConnected();
    }

    @Override
    public void authenticated(XMPPConnection arg0, boolean arg1) {
    }

    @Override
    public void connectionClosed() {
            Logger.info("lina", "connectionClosed==");
            ImClient.getInstance().setState(ImClient.ConnectionStatus.ConnectionState.DISCONNECTED);
            ImClient.getInstance().notifyDisconnected();
            // After this line this instance gets no more events from the connection, so a later
            // reconnect reaches it only if a listener is added again.
            ImClient.getInstance().getConnection().removeConnectionListener(this);
            OfflineSyncHandler.getInstance().removeListener();
    }

    @Override
    public void connectionClosedOnError(Exception e) {
            Logger.info("lina", "connectionClosedOnError==");
            ImClient.getInstance().setState(ImClient.ConnectionStatus.ConnectionState.DISCONNECTED);
            ImClient.getInstance().notifyDisconnected();
            ImClient.getInstance().getConnection().removeConnectionListener(this);
            OfflineSyncHandler.getInstance().removeListener();
    }
}
