/*
 * Plays voice messages through one MediaPlayer shared by the whole process, downloading the file
 * first when there is no local copy. play maps the path to a local file with
 * ImageUrlHelper.buildUrl. If that file exists it calls playFile directly; otherwise
 * downloadAndPlay's background thread fetches it and posts to handler, which then calls playFile.
 * The listener, context and player are static, so all getInstance callers share them, and toasts
 * use the most recent caller's context.
 */
package com.zenvirix.jiankangguanli.base.smack.c;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.smack.b.PlayListener;
import com.zenvirix.jiankangguanli.base.smack.util.ImageUrlHelper;

import java.io.File;
import com.huahan.hhbaseutils.FileDownloadUtils;
import com.huahan.hhbaseutils.LogUtils;

/**
 * 语音播放器
 */
public class AudioPlayer {
	private static MediaPlayer mediaPlayer;
	private static final String TAG = AudioPlayer.class.getSimpleName();
	private static AudioPlayer instance = null;
	private static PlayListener listener;
	private static Context context;
	/**
	 * A Handler built without a Looper is bound to the thread that created the first instance, so
	 * playFile runs there after a download.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message paramAnonymousMessage) {
			super.handleMessage(paramAnonymousMessage);
			// arg1 is 1 only when FileDownloadUtils.downloadFile reported success. Otherwise a toast is
			// shown and no listener method runs.
			if (1 == paramAnonymousMessage.arg1) {
				AudioPlayer.this.playFile(paramAnonymousMessage.obj.toString(), listener);
				return;
			} else {
				ToastHelper.getInstance().showToastById(context, R.string.download_voice_fa);
			}
		}
	};

	public static AudioPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new AudioPlayer();
		}
		AudioPlayer.context = context;
		return instance;
	}

	public void play(String path, PlayListener playListener) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(ImageUrlHelper.buildUrl(path));
			LogUtils.info(TAG, "playSound==" + file.exists());
			if (file.exists() && file.isFile()) {
				playFile(ImageUrlHelper.buildUrl(path), playListener);
			} else {
				downloadAndPlay(path, playListener, false);
			}
		}
	}


	// 正式播放语音文件。
	public void playFile(String path, PlayListener l) {
		// 播放前提示
		if (!TextUtils.isEmpty(path) && l != null) {
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				l.onStart();

				// The player is created when stop has released it and reset otherwise, so each
				// call replaces any clip still playing.
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// Returning false makes MediaPlayer also call the completion listener,
							// so an error still ends in stop and onComplete.
							mediaPlayer.reset();
							return false;
						}
					});
				} else {
					mediaPlayer.reset();
				}

				try {
					mediaPlayer.setDataSource(path);
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// stop releases the player and nulls the field, so the next playFile
							// builds a fresh one.
							stop();
							l.onComplete(null);
						}
					});
					mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (Exception e) {
					e.printStackTrace();
					stop();
					l.onError();
				}
			} else {
				ToastHelper.getInstance().showToastById(context, R.string.path_not_exist);
			}
		}
	}


	public void downloadAndPlay(final String url, PlayListener listener, boolean isManualDownload) {
		if (TextUtils.isEmpty(url) || listener == null) {
			return;
		}

		final String localPath = ImageUrlHelper.buildUrl(url);
		if (TextUtils.isEmpty(localPath)) {
			return;
		}

		// Kept in the static field because the handler reads it when the download ends; a second
		// download started before the first ends replaces it.
		this.listener = listener;

		new Thread(new Runnable() {
			public void run() {
				Message localMessage = handler.obtainMessage();
				if (FileDownloadUtils.downloadFile(url, localPath))
					localMessage.arg1 = 1;
				localMessage.obj = localPath;
				handler.sendMessage(localMessage);
			}
		}).start();

	}

	public void stop() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
