package com.evrinor.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录打开过的页面：every old screen, and apart from that the recharge screens waiting for a
 * payment result. Only weak references are kept, so a finished screen can still be collected.
 */
public class MyActivityManager {

	private static MyActivityManager instance;

	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();
	private final List<WeakReference<Activity>> rechargeActivities = new ArrayList<WeakReference<Activity>>();

	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		add(activities, activity);
	}

	public void addRechargeActivity(Activity activity) {
		add(rechargeActivities, activity);
	}

	/** Adds the activity, dropping entries whose activity is gone or finished. */
	private static void add(List<WeakReference<Activity>> list, Activity activity) {
		for (Iterator<WeakReference<Activity>> it = list.iterator(); it.hasNext();) {
			Activity a = it.next().get();
			if (a == null || a.isFinishing() || a == activity) {
				it.remove();
			}
		}
		list.add(new WeakReference<Activity>(activity));
	}
}
