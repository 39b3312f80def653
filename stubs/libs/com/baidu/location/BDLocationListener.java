/*
 * Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location): receives the
 * fixes of a LocationClient, on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	/** Point-of-interest fixes; this stand-in never sends any. */
	void onReceivePoi(BDLocation location);
}
