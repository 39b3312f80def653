/*
 * Converts a location fix to the map library's integer microdegree point. For example, latitude
 * 30.5 becomes 30500000, and the cast cuts off any remaining fraction toward zero.
 */
package com.synetro.client.util;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.GeoPoint;

public class MapUtil {

	/**
	 * @return the fix as a point in microdegrees
	 */
	public static GeoPoint getGeoPoint(BDLocation loc) {
		return new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));
	}
}
