/*
 * Stand-in for the Baidu map SDK's MKAddrInfo (com.baidu.mapapi.search): the answer of an
 * address lookup (type 1 = reverse lookup of a point).
 */
package com.baidu.mapapi.search;

public class MKAddrInfo {

	/** 1: reverse lookup (point to address). */
	public int type;
	/** The full address. */
	public String strAddr;
	public AddressComponents addressComponents;

	/** Parts of the address. */
	public static class AddressComponents {
		/**
		 * Only the city here; the SDK's component also has province, district and street.
		 */
		public String city;
	}
}
