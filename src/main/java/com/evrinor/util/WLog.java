package com.evrinor.util;

import android.util.Log;

import com.lordemex.ui.app.App;
import com.lordemex.ui.utils.XLog;

/**
 * 日志：the old name for XLog. d and e come from XLog (they log only while App.IS_LOG is set);
 * this adds the forms the old code uses that XLog lacks.
 */
public class WLog extends XLog {

	/**
	 * XLog needs no set-up; kept because the old start-up calls it.
	 */
	public static void init() {
	}

	public static void e(String tag, String msg, Throwable tr) {
		e(tag, msg + "\n" + Log.getStackTraceString(tr));
	}

	public static void i(String tag, String msg) {
		if (App.IS_LOG)
			Log.i(tag, msg);
	}
}
