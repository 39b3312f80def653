/*
 * String helpers for blank checks, mobile numbers, stack traces and distance labels.
 */
package com.synetro.client.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StringUtil {

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * An 11-digit mainland mobile number.
	 */
	public static boolean isMobile(String str) {
		// Matches the whole string: 13912345678 passes, while 12912345678 and 1391234567 fail.
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	public static String getExceptionInfo(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * @param distance in metres
	 * @return metres below one kilometre, else kilometres with one decimal
	 */
	public static String getDistance(double distance) {
		if (distance < 1000) {
			// The cast truncates, so 999.9 gives "999米".
			return (int) distance + "米";
		}
		// Uses the default locale; 12400 gives "12.4公里" and 1000 gives "1.0公里".
		return String.format("%.1f公里", distance / 1000);
	}
}
