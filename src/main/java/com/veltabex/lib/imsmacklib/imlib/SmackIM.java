/*
 * Initializes the IM library only when running in the app's main process, whose process name
 * equals the package name; there it stores the context in the lazily created singleton, the user
 * session and ImClient, in that order.
 */
package com.veltabex.lib.imsmacklib.imlib;

import android.content.Context;

import com.veltabex.lib.imsmacklib.manager.UserSession;
import com.veltabex.lib.imsmacklib.util.Logger;
import com.veltabex.lib.imsmacklib.util.ProcessUtil;

public class SmackIM {

	private static class SingletonHolder {
		static SmackIM instance = new SmackIM();
	}

	private Context context;

	public static void init(Context application) {

		String processName = ProcessUtil.getProcessName(application);
		if (!application.getPackageName().equals(processName)) {
			Logger.info("SmackIM", "Init. Current process : " + processName);
			return;
		}

		SmackIM.SingletonHolder.instance.context = application;
		UserSession.getInstance().setContext(application);
		ImClient.init(application);

	}



}
