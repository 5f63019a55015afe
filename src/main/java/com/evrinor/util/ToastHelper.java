package com.evrinor.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具，文字或字符串资源，默认短时显示
 */
public class ToastHelper {

	public static void showToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}

	/**
	 * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). A null context or an empty
	 * message shows nothing.
	 */
	public static void showToast(Context context, String msg, int duration) {
		if (context == null || msg == null || msg.length() == 0) {
			return;
		}
		Toast.makeText(context, msg, duration).show();
	}
}
