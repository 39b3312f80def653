/*
 * Stand-in for the Umeng update SDK's UmengUpdateListener (com.umeng.update): the answer of an
 * update check, on the main thread.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	/**
	 * statusCode 0: a newer version exists (updateInfo describes it); 1: no newer version;
	 * 2: not checked because the device is not on Wi-Fi. updateInfo is null unless statusCode is 0.
	 */
	void onUpdateReturned(int statusCode, UpdateResponse updateInfo);
}
