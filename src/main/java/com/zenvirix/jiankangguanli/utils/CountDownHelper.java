/*
 * Shows a countdown on a TextView through one shared instance, keeping the view unclickable while
 * seconds remain, then restoring the send-code label and making it clickable again.
 */
package com.zenvirix.jiankangguanli.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.zenvirix.jiankangguanli.R;

public class CountDownHelper {
	private static CountDownHelper instance;
	
	public static CountDownHelper getInstance() {
		if (instance == null) {
			instance = new CountDownHelper();
		}
		return instance;
	}
	
	public void startCountDown(final TextView view, int time, final Context context) {
		// time is given in seconds and turned into milliseconds; millisUntilFinished / 1000 drops
		// the fraction, so the text shows whole seconds left.
		CountDownTimer timer = new CountDownTimer(time * 1000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				view.setClickable(false);
				
				String text = String.format( context.getString(R.string.get_code_latter), millisUntilFinished / 1000);
				view.setText(text);
			}
			
			@Override
			public void onFinish() {
				view.setText(R.string.user_send_code);
				view.setClickable(true);
			}
		};
		timer.start();
	}
}
