/*
 * Static queries about the device's network, display, location and storage, made through
 * BaseApplication's context. Most methods catch their exceptions and return a fallback: an empty
 * string, null, false or 0. getLocalMacAddress, hasSDCard, getSDCardAvailCount and
 * getSystemAvailCount have no catch, so their exceptions reach the caller.
 */
package com.lordemex.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.lordemex.app.BaseApplication;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

public class MobileUtil
{
	public static Context getApplicationContext() {
		return BaseApplication.getAppContext();
	}

	public static String getIMEI() {
		String id = "";

		try {
			TelephonyManager mgr = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			id = mgr.getDeviceId();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	public static Display getDisplay() {
		Display ret = null;

		try {
			WindowManager mgr = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			ret = mgr.getDefaultDisplay();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * With no active network, getActiveNetworkInfo returns null, and the resulting
	 * NullPointerException is caught, giving false.
	 */
	public static boolean hasNetwork() {
		boolean ret = false;

		try {
			ConnectivityManager mgr = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = mgr.getActiveNetworkInfo();
			ret = ni.isConnected();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Checks only the network type, not whether it is connected; no active network gives false as
	 * in hasNetwork.
	 */
	public static boolean isWIFI() {
		boolean ret = false;

		try {
			ConnectivityManager mgr = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = mgr.getActiveNetworkInfo();
			if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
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
	 * True only on a mobile network whose extra info string, lowercased, equals "cmwap"; a null
	 * extra info is caught and gives false.
	 */
	public static boolean isCMWAP() {
		boolean ret = false;

		try {
			ConnectivityManager mgr = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = mgr.getActiveNetworkInfo();
			if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				ret = ni.getExtraInfo().toLowerCase(Locale.US).equals("cmwap");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Returns the first non-loopback address in enumeration order, IPv4 or IPv6, and an empty
	 * string if there is none or on error.
	 */
	public static String getLocalIpAddress() {
		try {
			//get ipaddress
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		}
		catch (Exception e) {
		}

		return "";
	}

	/**
	 * Uses the context passed in rather than the application one.
	 */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Prefers the last GPS fix when fine location is granted, otherwise the last network fix when
	 * coarse location is granted. Returns null with neither permission, with no cached fix, or on
	 * error, and never requests a new fix.
	 */
	public static Location getLocation() {
		Location ret = null;

		try {
			LocationManager mgr = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			if (AppUtil.checkPerm("android.permission.ACCESS_FINE_LOCATION")) {
				ret = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			else if (AppUtil.checkPerm("android.permission.ACCESS_COARSE_LOCATION")) {
				ret = mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
		catch (Exception e) {
		}

		return ret;
	}

	public static boolean hasSDCard () { 
		String state = Environment.getExternalStorageState(); 
		return Environment.MEDIA_MOUNTED.equals(state); 
	}

	/**
	 * Free external-storage bytes are available blocks times block size: 1000 blocks of 4096 bytes
	 * give 4,096,000. Both factors are held as long, so large volumes don't overflow int. Returns
	 * 0 when storage is not mounted.
	 */
	public static long getSDCardAvailCount() {
		long ret = 0;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize(); 
			long availCount = sf.getAvailableBlocks(); 
			ret = availCount * blockSize;
		} 

		return ret;
	}

	/**
	 * Same calculation for the system partition, without a mount check.
	 */
	public static long getSystemAvailCount() {
		File root = Environment.getRootDirectory();
		StatFs sf = new StatFs(root.getPath());
		long blockSize = sf.getBlockSize(); 
		long availCount = sf.getAvailableBlocks(); 
		return availCount * blockSize;
	}
}
