/*
 * Shows a system notification and plays an alert for an incoming conversation message, unless it
 * should stay quiet. notifyConversation drops messages sent by this user and muted conversations.
 * It also drops messages whose chat screen ChatRegistry lists as open, then builds the
 * notification and calls playAlert. init, and ChatRegistry.init, must have run first, since
 * context and the registry are read on this path.
 */
package com.zenvirix.jiankangguanli.base.smack.c;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.veltabex.lib.imsmacklib.message.HMConversation;
import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.smack.ConversationActivity;
import com.zenvirix.jiankangguanli.base.smack.model.MessageTag;
import com.zenvirix.jiankangguanli.ui.SplashActivity;
import com.zenvirix.jiankangguanli.utils.SystemServices;

import java.util.Iterator;
import com.huahan.hhbaseutils.HHSystemUtils;

public class NotificationHelper {

    private static class InstanceHolder {
        static NotificationHelper instance = new NotificationHelper();
    }

    private Context context;
    /**
     * Never changed in this class, so notify always reuses id 1 and a newer notification replaces
     * the older one.
     */
    private int notificationId = 1;

    public static NotificationHelper getInstance() {
        return NotificationHelper.InstanceHolder.instance;
    }

    public static void init(Context context) {
        InstanceHolder.instance.context = context;
    }

    public void notifyConversation(HMConversation info) {

        // ignore messages sent by self
        if (HMMessage.Direction.SEND == info.getDirection()) {
            return;
        }

        if (isMuted()) {
            return;
        }

        if (info.isMuted()) {
            return;
        }

        // Skips the notification when this conversation's chat screen is already open.
        if (isChatOpen(info.getType(), info.getTargetId())) {
            return;
        }

        // The flag is false here, so vibration comes only from playAlert, not from notification
        // defaults.
        showNotification(info, false);
        playAlert();
    }

    /**
     * Time of the last alert, used by playAlert to allow at most one alert per three seconds.
     */
    private long lastNotifyTime = 0;

    private void showNotification(HMConversation info, boolean withVibrate) {

        // The title starts as the sender name and the text defaults to that name. Image and voice
        // append a suffix to the title and use a type label as text; text and notice messages show
        // their own content.
        String content = info.getName();
        String showMsg = content;

        switch (info.getMsgType()) {
            case 0://文字
                com.veltabex.lib.imsmacklib.message.body.TextBody tm = (com.veltabex.lib.imsmacklib.message.body.TextBody) info.getContent();
                showMsg = tm.getText();
                break;
            case 1://图片
                content += context.getString(R.string.notify_receiver_image);
                showMsg = context.getString(R.string.message_type_image);
                break;
            case 2://语音
                content += context.getString(R.string.notify_receiver_voice);
                showMsg = context.getString(R.string.message_type_voice);
                break;
            case 11: {
                com.veltabex.lib.imsmacklib.message.body.NoticeBody body = (com.veltabex.lib.imsmacklib.message.body.NoticeBody) info.getContent();
                showMsg = body.getContent();
                break;
            }
        }

        Notification notification = new Notification.Builder(context)
                .setAutoCancel(true)
                .setContentTitle(content)
                .setContentText(showMsg)
                .setSmallIcon(R.mipmap.logo)
                .setLargeIcon(BitmapFactory.decodeResource(
                        context.getResources(), R.mipmap.logo))
                .setWhen(System.currentTimeMillis())
                .getNotification();

        // Request code 0 with FLAG_UPDATE_CURRENT means an existing matching PendingIntent is
        // updated with the newest intent's extras.
        notification.contentIntent = PendingIntent.getActivity(context, 0,
                                                               buildIntent(context, info),
                                                               PendingIntent.FLAG_UPDATE_CURRENT);

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (withVibrate) {
            notification.defaults = Notification.DEFAULT_VIBRATE;
        }
        SystemServices.getNotificationManager(context).notify(
                notificationId, notification);
    }

    private Intent buildIntent(Context context, HMConversation info) {
        Intent intent;
        // When HHSystemUtils.isAppInBackground is true the tap opens SplashActivity with no
        // conversation extras.
        if (HHSystemUtils.isAppInBackground(context)) {
            intent = new Intent(this.context, SplashActivity.class);
            intent.addFlags(0x10000000);
        } else {
            intent = new Intent(context, ConversationActivity.class);
            // Otherwise the tap opens ConversationActivity with the target info under model and
            // the conversation type under chat_type.
            intent.putExtra("model",info.toTargetInfo());
            intent.putExtra("chat_type", info.getType());
            if (intent != null) {
                intent.addFlags(0x10000000);
            }
        }
        return intent;
    }


    // only the first registered chat is compared
    private boolean isChatOpen(int type, String value) {
        boolean isOpen = false;
        Iterator<MessageTag> iterator = ChatRegistry.getInstance().getOpenChats().iterator();
        if (iterator.hasNext()) {
            MessageTag key = iterator.next();
            isOpen = value.equals(key.getValue()) && type == key.getType();
        }
        return isOpen;
    }

    @SuppressLint("SimpleDateFormat")
    private boolean isMuted() {
        return false;
    }

    public void playAlert() {
        // Alerts within 3000 ms of the last one are dropped: at 1000 ms and 2500 ms after an alert
        // nothing happens, at 3000 ms it alerts again. The timer resets even in silent mode.
        if (System.currentTimeMillis() - lastNotifyTime >= 3000) {
            lastNotifyTime = System.currentTimeMillis();
            int type = SystemServices.getRingerMode(context);
            // Silent mode does nothing, vibrate mode only vibrates, and any other mode plays the
            // ringtone and vibrates.
            if (type != AudioManager.RINGER_MODE_SILENT) {
                if (type != AudioManager.RINGER_MODE_VIBRATE) {
                    playRingtone();
                }
                vibrate();
            }
        }
    }

    private void playRingtone() {
        Uri notification = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            MediaPlayer player = new MediaPlayer();
            // Each alert uses its own MediaPlayer, which releases itself when the sound finishes.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    mp.release();
                }
            });
            player.setAudioStreamType(AudioManager.STREAM_RING);
            player.setDataSource(context, notification);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void vibrate() {
        // Starts at once, vibrates 180 ms, pauses 80 ms, vibrates 120 ms; -1 means the pattern
        // does not repeat.
        long[] pattern = {0, 180, 80, 120};
        SystemServices.getVibrator(context).vibrate(pattern, -1);
    }
}
