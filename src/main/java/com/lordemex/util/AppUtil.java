/*
 * Static helpers that read or change app and device state through the application context from
 * BaseApplication. Each method except getApplicationContext catches its own exceptions and returns
 * a fallback instead: 0, false, null, an empty string or a preset default. Callers therefore
 * cannot tell a failure from a real value. The version helpers go through getPackageInfo, and the
 * name, version, OS and device strings are URL-encoded in UTF-8.
 */
package com.lordemex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import com.lordemex.app.BaseApplication;

import java.lang.reflect.Field;
import java.net.URLEncoder;

public class AppUtil
{
	public static Context getApplicationContext() {
		return BaseApplication.getAppContext();
	}

	/**
	 * Looks up a generated resource id by reflection on the app's R$<type> class: type "drawable"
	 * and field "icon" read R$drawable.icon. field.get ignores its argument for a static field.
	 * Returns 0 if the class or field is absent.
	 */
	public static int getIdByReflection(String type,String fieldname) {
		int ret = 0;

		try {
			Context cxt = BaseApplication.getAppContext();
			Class<?> cls = Class.forName(cxt.getPackageName() + ".R$" + type);
			Field field = cls.getField(fieldname);
			ret = Integer.parseInt(field.get(field.getName()).toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Reads the framework's internal status_bar_height dimen id by reflection and converts it to
	 * pixels for the current density. Returns 44 pixels if either step fails.
	 */
	public static int getStatusBarHeight() {
		int ret = 44;

		try {
			Context cxt = getApplicationContext();
			Class<?> cls = Class.forName("com.android.internal.R$dimen");
			Object obj = cls.newInstance();
			int i = Integer.parseInt(cls.getField("status_bar_height").get(obj).toString());
			ret = cxt.getResources().getDimensionPixelSize(i);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * True only when the system brightness mode equals automatic; a missing setting or any error
	 * gives false.
	 */
	public static boolean isAutoBrightness(ContentResolver aContentResolver) {
		boolean ret = false;

		try {
			Context cxt = getApplicationContext();
			if (Settings.System.getInt(cxt.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				ret = true;
			}
			else {
				ret = false;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Writing system settings needs the WRITE_SETTINGS permission; without it the exception is
	 * printed and the mode stays as it was.
	 */
	public static void stopAutoBrightness() {
		try {
			Context cxt = getApplicationContext();
			Settings.System.putInt(cxt.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startAutoBrightness() {
		try {
			Context cxt = getApplicationContext();
			Settings.System.putInt(cxt.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 50 when the system value can't be read.
	 */
	public static int getScreenBrightness() {
		int ret = 50;

		try {
			Context cxt = getApplicationContext();
			ret = Settings.System.getInt(cxt.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Writes v to the system setting and, when a window is given, also sets that window's
	 * brightness as a 0–1 fraction: v=255 gives 1.0 and v=128 about 0.50. A failed settings write
	 * skips the window change as well, since both steps share one try.
	 */
	public static void setScreenBrightness(int v, Window win) {
		try {
			Context cxt = getApplicationContext();
			Settings.System.putInt(cxt.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, v);
			if (win != null) {
				WindowManager.LayoutParams lp = win.getAttributes();
				lp.screenBrightness = v / (float) 255.0;
				win.setAttributes(lp);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void installPackage(String path) {
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
			Context cxt = getApplicationContext();
			cxt.startActivity(intent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the string under key in the manifest's application meta-data. Gives null when the
	 * key is absent or on any error, which is swallowed without logging.
	 */
	public static String getAppMetaString(String key) {
		String ret = null;

		try {
			Context cxt = getApplicationContext();
			PackageManager mgr = cxt.getPackageManager();
			ApplicationInfo appinfo = mgr.getApplicationInfo(cxt.getPackageName(), PackageManager.GET_META_DATA);
			if (appinfo != null) {
				ret = appinfo.metaData.getString(key);
			}
		}
		catch (Exception e) {
		}
		
		return ret;
	}

	/**
	 * Errors are swallowed and give false; MobileUtil.getLocation uses this to choose a location
	 * provider.
	 */
	public static boolean checkPerm(String perm) {
		boolean ret = false;

		try {
			Context cxt = getApplicationContext();
			PackageManager mgr = cxt.getPackageManager();
			if (mgr.checkPermission(perm, cxt.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				ret = true;
			}
			else {
				ret = false;
			}
		}
		catch (Exception e) {
		}
		
		return ret;
	}

	/**
	 * Returns null on failure, so the version helpers below rely on their own catch to absorb the
	 * resulting NullPointerException.
	 */
	public static PackageInfo getPackageInfo(int flags) {
		PackageInfo ret = null;

		try {
			Context cxt = getApplicationContext();
			android.content.pm.PackageManager mgr = cxt.getPackageManager();
			ret = mgr.getPackageInfo(cxt.getPackageName(), flags);
		}
		catch (Exception e) {
		}
		
		return ret;
	}

	/**
	 * Resolves the label resource to text, then URL-encodes it, so a space becomes '+'.
	 */
	public static String getAppName() {
		String ret = "";

		try {
			Context cxt = getApplicationContext();
			ret = URLEncoder.encode(cxt.getResources().getString(cxt.getApplicationInfo().labelRes), "utf-8");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Same field as getVersionName, but URL-encoded.
	 */
	public static String getAppVersion() {
		String ret = "";

		try {
			PackageInfo pi = getPackageInfo(PackageManager.GET_CONFIGURATIONS);
			ret = URLEncoder.encode(pi.versionName, "utf-8");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Returns 0 if the package info can't be read.
	 */
	public static int getVersionCode() {
		int ret = 0;

		try {
			PackageInfo pi = getPackageInfo(PackageManager.GET_CONFIGURATIONS);
			ret = pi.versionCode;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	public static String getVersionName() {
		String ret = "";

		try {
			PackageInfo pi = getPackageInfo(PackageManager.GET_CONFIGURATIONS);
			ret = pi.versionName;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	public static String getOsVersion() {
		String ret = "";

		try {
			ret = URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * A model name with spaces comes back with '+' in place of each space.
	 */
	public static String getDeviceName() {
		String ret = "";

		try {
			ret = URLEncoder.encode(Build.MODEL, "utf-8");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Uses the telephony device id and falls back to ANDROID_ID when that id is null or empty. An
	 * exception, such as a missing phone-state permission, leaves an empty string without trying
	 * the fallback.
	 */
	public static String getDeviceId() {
		String ret = "";

		try {
			ret = ((TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (ret == null || ret.length() < 1) {
			    ret = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
}
