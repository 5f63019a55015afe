package com.evrinor.util;

import android.content.Context;

import com.lordemex.ui.utils.PreferencesUtil;

import java.util.Map;

/**
 * 旧版的偏好设置：the same store as PreferencesUtil (the App's preferences). The old keys
 * (member_id, access_token, first_login …) are not used by the main version.
 */
public class SharedPreferencesManager {

	private static SharedPreferencesManager instance;

	/**
	 * The store needs no set-up of its own: PreferencesUtil reaches it through the App.
	 */
	public static void appStart(Context context) {
		getInstance();
	}

	public static synchronized SharedPreferencesManager getInstance() {
		if (instance == null) {
			instance = new SharedPreferencesManager();
		}
		return instance;
	}

	/** null when the key was never set or was set to null. */
	public String getString(String key) {
		return PreferencesUtil.getString(key, null);
	}

	/** A null value removes the key. */
	public void setString(String key, String value) {
		PreferencesUtil.putString(key, value);
	}

	/**
	 * true when the key was never set: first_login starts the guide once, and the message
	 * switches start on.
	 */
	public boolean getBoolean(String key) {
		return PreferencesUtil.getBoolean(key, true);
	}

	public void setBoolean(String key, boolean value) {
		PreferencesUtil.putBoolean(key, value);
	}

	public void setStringAll(Map<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			setString(entry.getKey(), entry.getValue());
		}
	}
}
