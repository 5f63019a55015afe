/*
 * Reports whether the device has a connected network by asking the system connectivity service for
 * its active network.
 */
package com.easemob.chatui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 通用工具
 */
public class CommonUtils {

	/** Whether a network connection is up. */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// When there is no active network the result is null, and that counts as offline.
		return info != null && info.isConnected();
	}
}
