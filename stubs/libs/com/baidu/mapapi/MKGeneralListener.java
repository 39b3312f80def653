/*
 * Stand-in for the Baidu map SDK's MKGeneralListener (com.baidu.mapapi): network and key
 * (permission) state callbacks of the map service.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
