/*
 * Stand-in for the Baidu map SDK's MKSearch (com.baidu.mapapi.search): the search module. Only
 * reverse lookup (point to address) is done, with Android's Geocoder, off the main thread; the
 * answer comes back later on the main thread through MKSearchListener.onGetAddrResult.
 */
package com.baidu.mapapi.search;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MKSearch {

	/** MKAddrInfo.type of a reverse lookup. */
	private static final int TYPE_REVERSE_GEOCODE = 1;
	/** The lookup could not be done (no geocoder service, I/O error, bad point). */
	private static final int ERROR_LOOKUP_FAILED = 2;
	/** The lookup found no address for the point. */
	private static final int ERROR_NOT_FOUND = 100;

	private MKSearchListener listener;
	private Geocoder geocoder;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		if (manager == null || manager.getContext() == null || listener == null) {
			return false;
		}
		this.listener = listener;
		this.geocoder = new Geocoder(manager.getContext());
		return true;
	}

	/**
	 * Starts looking up the address of the point. Returns 0 when the lookup started, -1 when
	 * init has not succeeded or the point is null.
	 */
	public int reverseGeocode(GeoPoint point) {
		if (geocoder == null || point == null) {
			return -1;
		}
		// The microdegrees go to the Geocoder as plain degrees with no conversion, whereas the
		// SDK's points are in Baidu's own coordinate system.
		new ReverseGeocodeTask(geocoder, listener, point.getLatitudeE6() / 1E6,
				point.getLongitudeE6() / 1E6).execute();
		return 0;
	}

	/** Looks up in the background; onPostExecute answers on the main thread. */
	private static class ReverseGeocodeTask extends AsyncTask<Void, Void, MKAddrInfo> {

		private final Geocoder geocoder;
		private final MKSearchListener listener;
		private final double latitude;
		private final double longitude;
		private int error;

		ReverseGeocodeTask(Geocoder geocoder, MKSearchListener listener, double latitude,
				double longitude) {
			this.geocoder = geocoder;
			this.listener = listener;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		@Override
		protected MKAddrInfo doInBackground(Void... params) {
			try {
				List<Address> found = geocoder.getFromLocation(latitude, longitude, 1);
				if (found == null || found.isEmpty() || found.get(0) == null) {
					error = ERROR_NOT_FOUND;
					return null;
				}
				error = 0;
				return toAddrInfo(found.get(0));
			} catch (Exception e) {
				error = ERROR_LOOKUP_FAILED;
				return null;
			}
		}

		@Override
		protected void onPostExecute(MKAddrInfo result) {
			listener.onGetAddrResult(result, error);
		}
	}

	private static MKAddrInfo toAddrInfo(Address address) {
		MKAddrInfo info = new MKAddrInfo();
		info.type = TYPE_REVERSE_GEOCODE;

		StringBuilder addr = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			String line = address.getAddressLine(i);
			if (isBlank(line)) {
				continue;
			}
			if (addr.length() > 0) {
				addr.append(' ');
			}
			addr.append(line.trim());
		}
		if (addr.length() == 0) {
			// No address lines: build it from the parts, largest first, as Chinese addresses are
			// written (province, city, district, street, number, place).
			String[] parts = { address.getAdminArea(), address.getLocality(),
					address.getSubLocality(), address.getThoroughfare(),
					address.getSubThoroughfare(), address.getFeatureName() };
			List<String> used = new ArrayList<String>();
			for (String part : parts) {
				if (isBlank(part) || used.contains(part.trim())) {
					continue;
				}
				used.add(part.trim());
				addr.append(part.trim());
			}
		}
		info.strAddr = addr.toString();

		info.addressComponents = new MKAddrInfo.AddressComponents();
		info.addressComponents.city = !isBlank(address.getLocality()) ? address.getLocality()
				: address.getAdminArea();
		return info;
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
