/*
 * Tracks the device location in a started service and keeps the latest position and address in
 * shared preferences. On the first start command it sets up a map search with an address-result
 * listener. It then starts a location client that reports fixes to onReceiveLocation every five
 * seconds. Each accepted fix stores its coordinates in mLocInfo and asks mSearch to
 * reverse-geocode it. The address callback fills in the address and city, then saves mLocInfo.
 * mSearch must exist before the client starts, because every fix calls it.
 */
package com.synetro.client.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.synetro.client.GoodClientApplication;
import com.synetro.client.bean.LocInfo;
import com.synetro.client.util.MapUtil;
import com.synetro.client.util.SharedPrefUtil;
import com.synetro.client.util.StringUtil;

/**
 * 
 * <p>
 * 类详述: 定位服务
 * </p>
 * 
 */
public class LocationService extends Service implements BDLocationListener {
	/* 扫描的时间间隔 */
	private static final int SCAN_TIME = 5000;
	/** 定位client **/
	LocationClient mLocClient;
	private Context context;
	private String TAG = "LocationService";
	/* 纬度 */
	private String latitude;
	/* 经度 */
	private String longitude;
	/** 地图检索工具，用于经纬度转换成具体地址 */
	MKSearch mSearch = null;
	/**
	 * Shared by the location callback and the address callback. It is what saveLocInfo writes out,
	 * so any field not refreshed keeps its previous value.
	 */
	private LocInfo mLocInfo = new LocInfo();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and runs only through start commands.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A later start command keeps the running client, so onDestroy stops the only one.
		if (mLocClient == null) {
			initSearch();
			startBaiduLocService();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onReceiveLocation(BDLocation loc) {
		double lat = loc.getLatitude();
		double lon = loc.getLongitude();
		// A fix is skipped only when both coordinates equal Double.MIN_VALUE; a real value on
		// either axis is enough to accept it.
		if (lat != Double.MIN_VALUE || lon != Double.MIN_VALUE) {
			latitude = String.valueOf(lat);
			longitude = String.valueOf(lon);
			mSearch.reverseGeocode(MapUtil.getGeoPoint(loc));
			// These coordinates reach shared preferences only when a successful address result
			// arrives, because saving happens only in onGetAddrResult.
			mLocInfo.lat = latitude;
			mLocInfo.lon = longitude;
		}

	}

	/**
	 * 百度定位
	 */
	public void startBaiduLocService() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setPriority(1);
		option.setCoorType("bd09ll");
		// After start the client reports every SCAN_TIME milliseconds, so a new fix and a new
		// reverse-geocode request come every five seconds.
		option.setScanSpan(SCAN_TIME);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation();
	}

	private void initSearch() {
		GoodClientApplication application = (GoodClientApplication) getApplication();
		// 初始化搜索模块，注册事件监听
		mSearch = new MKSearch();
		mSearch.init(application.getBMapManager(), new MKSearchListener() {
			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// Any non-zero error skips the save, so the stored location stays as it was.
				if (error == 0) {
					// type 1: reverse geocoding result
					if (res.type == 1) {
						if (!StringUtil.isBlank(res.strAddr)) {
							mLocInfo.addr = res.strAddr;
							mLocInfo.city = res.addressComponents.city;
						}
					}
					// The save also runs when the type is not 1 or the address is blank; then the
					// new coordinates are stored with the old address and city.
					saveLocInfo();
				}

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult res, int type,
					int error) {

			}

		});

	}

	private void setShare(String cur_city) {

	}

	@Override
	public void onDestroy() {
		// mSearch is cleared only when a client was started, since a service that never got a
		// start command has nothing to stop.
		if (mLocClient != null) {
			mLocClient.stop();
			mSearch = null;
		}
		super.onDestroy();
	}

	private void saveLocInfo() {
		SharedPrefUtil.setLocInfo(mLocInfo);
	}

	@Override
	public void onReceivePoi(BDLocation location) {

	}

}
