/*
 * appStart puts this handler in front of whatever default handler was set and keeps that one; on a
 * crash the trace is written first and the old handler runs after, so its usual handling still
 * follows.
 */
package com.evrinor.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志：an uncaught exception is written to crash/<time>.log in the app's files folder, then
 * handed to the handler that was installed before.
 */
public class WQXCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "WQXCrashHandler";
	private static WQXCrashHandler instance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	public static synchronized WQXCrashHandler getInstance() {
		if (instance == null) {
			instance = new WQXCrashHandler();
		}
		return instance;
	}

	public void appStart(Context context) {
		// The application context is kept so the handler holds no screen; appStart must run before
		// any crash, or the write fails and is only logged.
		mContext = context.getApplicationContext();
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashLog(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashLog(Throwable ex) {
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			// Locale.US keeps the timestamp digits plain ASCII in the file name.
			String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log";
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)));
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			WLog.e(TAG, "保存崩溃日志失败", e);
		}
	}
}
