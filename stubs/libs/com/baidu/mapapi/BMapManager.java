/*
 * Stand-in for the Baidu map SDK's BMapManager (com.baidu.mapapi): the map service engine. This
 * one needs and checks no key; it only keeps the context the search module works with.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private final Context context;

	public BMapManager(Context context) {
		this.context = context;
	}

	/** Starts the map service. No key is needed, so this always succeeds. */
	public boolean init(String key, MKGeneralListener listener) {
		// This never calls the listener, while the SDK reports key errors through it.
		return true;
	}

	public Context getContext() {
		return context;
	}
}
