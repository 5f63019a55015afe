/*
 * Lazily created shared instance whose setBadgeNum has an empty body, so calling it changes
 * nothing; mIsSupportedBade starts true.
 */
package com.lordemex.ui.app;

import android.content.Context;

public class Compatible {
	private static Compatible compatible;
	private String TAG = "[Compatible]";
	boolean mIsSupportedBade = true;

	public synchronized static Compatible getCompatible() {
		if (compatible == null) {
			compatible = new Compatible();
		}

		return compatible;
	}

	public void setBadgeNum(int num, Context context) {
	}
}
