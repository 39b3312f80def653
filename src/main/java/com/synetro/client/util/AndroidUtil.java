/*
 * Two helpers: one ends the app through the activity list kept by GoodClientApplication, the other
 * masks a phone number.
 */
package com.synetro.client.util;

import android.app.Activity;

import com.synetro.client.GoodClientApplication;

import java.util.ArrayList;
import java.util.List;

public class AndroidUtil {

	/**
	 * Finishes every activity the application collected, which ends the app.
	 */
	public static void exitApp(Activity activity) {
		List<Activity> activities = ((GoodClientApplication) activity.getApplicationContext())
				.getActivities();
		// A copy is iterated because the shared list is cleared afterwards and may change while
		// activities finish.
		for (Activity a : new ArrayList<Activity>(activities)) {
			a.finish();
		}
		activities.clear();
		activity.finish();
	}

	/**
	 * Hides the middle four digits of an 11-digit number: 138****5678.
	 */
	public static String replaceSubString(String str) {
		// Needs at least 7 characters or substring throws; 13912340000 gives 139****0000, whatever
		// characters 3 to 6 held.
		return str.substring(0, 3) + "****" + str.substring(7);
	}
}
