package com.evrinor.util;

/**
 * getTimestampString is the chat SDK's (com.easemob.util.DateUtils); this adds the check the chat
 * list uses to leave out the time of a message sent soon after the one before.
 */
public class DateUtils extends com.easemob.util.DateUtils {

	/** Two messages this close (in ms) share one time label. */
	private static final long INTERVAL_IN_MILLISECONDS = 30 * 1000;

	public static boolean isCloseEnough(long time1, long time2) {
		return Math.abs(time1 - time2) < INTERVAL_IN_MILLISECONDS;
	}
}
