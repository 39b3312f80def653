/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (com.umeng.update): asks the app store
 * whether a newer version exists. There is no store here and no network: the answer is "no
 * update" unless a test has offered one through offerUpdate.
 */
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int STATUS_UPDATE = 0;
	private static final int STATUS_NO_UPDATE = 1;
	private static final int STATUS_NO_WIFI = 2;

	private static UmengUpdateListener updateListener;
	private static boolean updateOnlyWifi = true;
	private static String offeredPath;
	private static String offeredUpdateLog;

	private UmengUpdateAgent() {
	}

	/**
	 * Checks for a newer version. The answer is posted to the main thread and goes to the
	 * listener set at that time; the Wi-Fi setting is also read then.
	 */
	public static void update(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = updateListener;
				if (listener == null) {
					return;
				}
				if (updateOnlyWifi && !isOnWifi(context)) {
					listener.onUpdateReturned(STATUS_NO_WIFI, null);
				} else if (offeredPath != null) {
					UpdateResponse response = new UpdateResponse();
					response.path = offeredPath;
					response.updateLog = offeredUpdateLog;
					listener.onUpdateReturned(STATUS_UPDATE, response);
				} else {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	/** true (the default): only check while the device is on Wi-Fi. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * For tests: makes the store offer a newer version, so that later checks answer status 0
	 * with these values. A null path withdraws the offer (checks answer "no update" again).
	 */
	public static void offerUpdate(String path, String updateLog) {
		offeredPath = path;
		offeredUpdateLog = path != null ? updateLog : null;
	}

	private static boolean isOnWifi(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
			return info != null && info.isConnected()
					&& info.getType() == ConnectivityManager.TYPE_WIFI;
		} catch (SecurityException e) {
			return false;
		}
	}
}
