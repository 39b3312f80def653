/*
 * Formats the current time with a new SimpleDateFormat on every call, in the default locale and
 * time zone.
 */
package com.synetro.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * @return now, in the given pattern
	 */
	public static String getDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
