/*
 * Android service that, on each start command, attaches listeners when the client is already
 * connected and starts a background reconnect thread. The attached listeners are a
 * ConnectionMonitor and the OfflineSyncHandler stanza listener. The reconnect thread polls every 3
 * seconds and logs in again with the account cached in UserSession. After a successful reconnect,
 * its callback marks the client connected and runs the same listener setup again.
 */
package com.veltabex.lib.imsmacklib.imlib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.veltabex.lib.imsmacklib.manager.UserSession;
import com.veltabex.lib.imsmacklib.model2.UserAccount;
import com.veltabex.lib.imsmacklib.util.Logger;
import com.veltabex.lib.imsmacklib.util.NetworkUtil;
import com.veltabex.lib.imsmacklib.imlib.callback.ConnectionMonitor;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;

public class SmackService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("jordan", "onStartCommand==" + intent);
        // Every start command runs this again, so each call starts one more reconnect thread.
        initialize();
        // START_STICKY asks the system to restart the service after it is killed; the intent may
        // then be null, which this code only logs.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only through start
        // commands.
        return null;
    }

    private void initialize() {
        initListeners();
        startReconnectThread();
    }

    private void initListeners() {
        Logger.info("jordan", "initListener==" + ImClient.getInstance().getState());
        // Only when already connected are listeners attached to the current connection, after
        // which the offline-message amount is requested. In any other state nothing happens.
        if (ImClient.getInstance().getState() == ImClient.ConnectionStatus.ConnectionState.CONNECTED) {
            addSmackListeners();
            ImClient.getInstance().requestOfflineAmount();
        }
    }

    private void addSmackListeners() {
        try {
            XMPPConnection connection = ImClient.getInstance().getConnection();
            Logger.info("jordan", "addSmackListener==" + connection);
            // Listeners are attached only to a live connection. Any exception thrown while
            // attaching them is swallowed, leaving the connection without them.
            if (connection != null && connection.isConnected()) {
                connection.addConnectionListener(new ConnectionMonitor());
                // The filter accepts every stanza, so the synchronous listener sees all incoming
                // traffic, not only offline messages.
                connection.addSyncStanzaListener(OfflineSyncHandler.getInstance().getStanzaListener(), new StanzaFilter() {
                    @Override
                    public boolean accept(Stanza stanza) {
                        return true;
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    private void startReconnectThread() {
        new Thread(new ReconnectRunnable()).start();
    }

    // Every 3 seconds, reconnects with the stored account while the network is up and the client is not connected.
    private class ReconnectRunnable implements Runnable {

        @Override
        public void run() {
            // The loop has no exit other than the return below. An interrupt is printed and
            // polling continues.
            while (true) {
                try {
                    Thread.sleep(3 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (NetworkUtil.isNetworkAvailable(SmackService.this)
                        && ImClient.getInstance().getState() != ImClient.ConnectionStatus.ConnectionState.CONNECTED) {
                    // An empty login name, as after UserSession.logout, ends this thread, so
                    // reconnecting stops until another start command.
                    if (TextUtils.isEmpty(UserSession.getInstance().getLoginName())) {
                        return;
                    }
                    UserAccount userAccount = UserSession.getInstance().getUserAccount();
                    // The first getUserAccount call may return null while it queues a database
                    // load. The next pass, 3 seconds later, then finds the cached account and
                    // connects.
                    if (userAccount != null) {
                        ImClient.connect(userAccount, new ImClient.BooleanCallback() {
                            @Override
                            public void onDisconnected() {

                            }

                            @Override
                            public void onSuccess(Boolean result) {
                                // initListeners attaches listeners only if getState reports
                                // CONNECTED at the time it runs.
                                ImClient.getInstance().notifyConnected();
                                initListeners();
                            }

                            @Override
                            public void onError(ImClient.ErrorCode error) {

                            }
                        });
                    }
                }
            }

        }
    }


}
