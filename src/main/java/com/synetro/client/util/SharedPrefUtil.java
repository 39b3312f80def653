/*
 * All reads and writes go to one private preferences file, and writes use commit, so each value is
 * stored by the time its setter returns. The location calls take their context from
 * GoodClientApplication.getInstance, so they work only once the application object exists. Being
 * logged in means that a non-blank member id is stored.
 */
package com.synetro.client.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.synetro.client.GoodClientApplication;
import com.synetro.client.bean.LocInfo;
import com.synetro.client.bean.UserBean;

/**
 * Saved state: the last location, the logged-in member and whether the agreement was accepted.
 */
public class SharedPrefUtil {

	private static final String PREF_NAME = "synetro_client";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void setLocInfo(LocInfo locInfo) {
		// The time saved is the moment of this write; any time already set in locInfo is not
		// stored. A null lat, lon, addr or city removes that key, which getLocInfo then reads back
		// as "".
		prefs(GoodClientApplication.getInstance()).edit().putString("lat", locInfo.lat)
				.putString("lon", locInfo.lon).putString("addr", locInfo.addr)
				.putString("city", locInfo.city).putLong("time", System.currentTimeMillis()).commit();
	}

	/**
	 * Never null: before the first fix every field is empty.
	 */
	public static LocInfo getLocInfo() {
		SharedPreferences sp = prefs(GoodClientApplication.getInstance());
		LocInfo locInfo = new LocInfo();
		locInfo.lat = sp.getString("lat", "");
		locInfo.lon = sp.getString("lon", "");
		locInfo.addr = sp.getString("addr", "");
		locInfo.city = sp.getString("city", "");
		// A time of 0 means no location has been saved yet.
		locInfo.time = sp.getLong("time", 0);
		return locInfo;
	}

	public static void setLoginBean(Context context, UserBean userBean) {
		// Saves the mobile next to the member id; a null value removes that key.
		prefs(context).edit().putString("memberId", userBean.getMemberId())
				.putString("mobile", userBean.getMobile()).commit();
	}

	/**
	 * @return the logged-in member's id, or null
	 */
	public static String getLoginBean(Context context) {
		// Returns only the stored id, not a UserBean.
		return prefs(context).getString("memberId", null);
	}

	public static String getMobile(Context context) {
		return prefs(context).getString("mobile", null);
	}

	public static boolean checkLogin(Context context) {
		// Null, "" and spaces all count as logged out.
		return !StringUtil.isBlank(getLoginBean(context));
	}

	/**
	 * @return true until the agreement has been accepted
	 */
	public static boolean isFistLogin(Context context) {
		// With no stored flag, as on a fresh install, this is true.
		return !prefs(context).getBoolean("agreed", false);
	}

	public static void setFistLogined(Context context) {
		// Nothing in this class clears the flag, so once it is set isFistLogin stays false.
		prefs(context).edit().putBoolean("agreed", true).commit();
	}
}
