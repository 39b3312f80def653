/*
 * Stand-in for the Baidu map SDK's MKSearchListener (com.baidu.mapapi.search): the callbacks
 * through which MKSearch answers, on the main thread.
 */
package com.baidu.mapapi.search;

/**
 * This stub's MKSearch only ever calls onGetAddrResult, while the SDK's also answers its other
 * searches through the other callbacks.
 */
public interface MKSearchListener {

	void onGetPoiDetailSearchResult(int type, int iError);

	void onGetPoiResult(MKPoiResult res, int type, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult res, int error);

	void onGetTransitRouteResult(MKTransitRouteResult res, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult res, int error);

	/** error 0: res holds the address; any other error: res is null. */
	void onGetAddrResult(MKAddrInfo res, int error);

	void onGetBusDetailResult(MKBusLineResult result, int iError);

	void onGetSuggestionResult(MKSuggestionResult res, int error);

	void onGetShareUrlResult(MKShareUrlResult res, int type, int error);
}
