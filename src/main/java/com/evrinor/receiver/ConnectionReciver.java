/*
 * On each connectivity broadcast it checks the active network and shows the network-unavailable
 * toast when there is none or it is not connected. Nothing is shown when a connection comes up.
 */
package com.evrinor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrinor.util.ToastHelper;
import com.lordemex.ui.R;

/**
 * 网络状况广播：tells the user when the connection is lost.
 */
public class ConnectionReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			ToastHelper.showToast(context, R.string.network_isnot_available);
		}
	}
}
