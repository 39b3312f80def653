/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). Takes its fixes from
 * Android's LocationManager (GPS and network providers) and hands each one to the registered
 * BDLocationListeners, on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };

	/** requestLocation: a fix was handed on. */
	private static final int REQUEST_OK = 0;
	/** requestLocation: start() has not been called. */
	private static final int REQUEST_NOT_STARTED = 1;
	/** requestLocation: no listener is registered. */
	private static final int REQUEST_NO_LISTENER = 2;
	/** requestLocation: the device knows no location yet. */
	private static final int REQUEST_NO_LOCATION = 3;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	/** One system listener per provider, so that the registrations do not replace each other. */
	private final List<LocationListener> updateListeners = new ArrayList<LocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
	}

	/** Starts listening to the enabled GPS and network providers, at the option's scan span. */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		requestUpdates();
	}

	public void stop() {
		if (!started) {
			return;
		}
		started = false;
		removeUpdates();
	}

	/**
	 * Hands the device's last known location to the listeners right away (posted to the main
	 * thread), without waiting for the next scan. Returns 0 when a fix is on its way.
	 */
	public int requestLocation() {
		if (!started) {
			return REQUEST_NOT_STARTED;
		}
		if (listeners.isEmpty()) {
			return REQUEST_NO_LISTENER;
		}
		final Location last = lastKnownLocation();
		if (last == null) {
			return REQUEST_NO_LOCATION;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					deliver(last);
				}
			}
		});
		return REQUEST_OK;
	}

	private LocationManager locationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private void requestUpdates() {
		LocationManager manager = locationManager();
		if (manager == null) {
			return;
		}
		// A span under 1000 ms still gives repeated updates here; in the Baidu SDK, such a span
		// means a single fix.
		long minTime = Math.max(0, option.getScanSpan());
		for (String provider : PROVIDERS) {
			try {
				if (!manager.isProviderEnabled(provider)) {
					continue;
				}
				LocationListener listener = new UpdateListener();
				manager.requestLocationUpdates(provider, minTime, 0f, listener, Looper.getMainLooper());
				updateListeners.add(listener);
			} catch (SecurityException e) {
				// no location permission for this provider
			} catch (IllegalArgumentException e) {
				// the device has no such provider
			}
		}
	}

	private void removeUpdates() {
		LocationManager manager = locationManager();
		for (LocationListener listener : updateListeners) {
			if (manager != null) {
				manager.removeUpdates(listener);
			}
		}
		updateListeners.clear();
	}

	private Location lastKnownLocation() {
		LocationManager manager = locationManager();
		if (manager == null) {
			return null;
		}
		Location newest = null;
		for (String provider : PROVIDERS) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			} catch (SecurityException e) {
				// no location permission for this provider
			} catch (IllegalArgumentException e) {
				// the device has no such provider
			}
		}
		return newest;
	}

	/**
	 * Only real fixes reach the listeners here, whereas the Baidu SDK also calls onReceiveLocation
	 * when locating fails, with an error location type.
	 */
	private void deliver(Location location) {
		BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude());
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(fix);
		}
	}

	private class UpdateListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (started) {
				deliver(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
