/*
 * Moves a millisecond instant back to local midnight of the same day.
 */
package com.tortarix.lbs.framework.utils;

import java.util.Calendar;

/**
 * 时间处理公用类
 */
public class TimeTools {

	private TimeTools() {
	}

	/**
	 * 返回当天0点(本地时间)的毫秒数
	 */
	public static long truncatTimeFromDate(long millis) {
		// Calendar.getInstance uses the JVM default time zone, so the result depends on the
		// server's zone; in UTC+8, 01:00 local becomes 00:00 local.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
