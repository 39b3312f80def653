/*
 * Drives LocationService with simulated GPS fixes. Each fix first gives the shadow Geocoder a
 * canned answer, then feeds the point through the shadow LocationManager. It then waits until
 * SharedPrefUtil holds a LocInfo with those coordinates. The service field must be set from the
 * built service before fix is called, because fix reads the private field geocoder out of
 * service.mSearch.
 */
package com.synetro.client.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.synetro.client.AppTestBase;
import com.synetro.client.R;
import com.synetro.client.activity.MainActivity;
import com.synetro.client.bean.LocInfo;
import com.synetro.client.util.SharedPrefUtil;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

public class LocationTest extends AppTestBase {

	private LocationService service;

	private LocInfo fix(double lat, double lon, String line) throws Exception {
		Address address = new Address(Locale.CHINA);
		// When line is null the Address has no lines and no locality, and the tests use this as a
		// blank geocoding answer.
		if (line != null) {
			address.setAddressLine(0, line);
			// The locality is set so the answer carries a city as well as an address line.
			address.setLocality("北京市");
		}
		Geocoder geocoder = ReflectionHelpers.getField(service.mSearch, "geocoder");
		// From now on the shadow Geocoder answers this single address for any point it is asked
		// about.
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
		move(lat, lon);
		return waitFor(() -> {
			LocInfo loc = SharedPrefUtil.getLocInfo();
			// LocInfo keeps its coordinates as text, so they are compared with Double.toString
			// forms: 39.9087 must be stored as "39.9087". Until both match, the lambda returns
			// null.
			return String.valueOf(lat).equals(loc.lat) && String.valueOf(lon).equals(loc.lon) ? loc : null;
		});
	}

	private static void move(double lat, double lon) {
		// Advances the main looper's clock by 5 s and runs whatever falls due, so every simulated
		// fix arrives 5 s after the one before.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Both timestamps are set to now; LocationClient.lastKnownLocation picks among providers
		// by getTime, so a zero time would lose to any older fix.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** A fix is reverse-geocoded and saved, the main screen shows it; a blank address keeps the last one. */
	@Test
	public void fixIsGeocodedSavedAndShown() throws Exception {
		service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
		LocInfo loc = fix(39.9087, 116.3975, "北京市东城区东长安街1号");
		assertEquals("北京市东城区东长安街1号", loc.addr);
		assertEquals("北京市", loc.city);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(loc.addr, ((TextView) main.findViewById(R.id.mapview_address)).getText().toString());
		// The second point has new coordinates but a blank geocoding answer, so the saved record
		// must still carry the first address.
		assertEquals(loc.addr, fix(39.95, 116.45, null).addr);
	}

	/** A second start command keeps one location client, so a destroyed service takes no more fixes. */
	@Test
	public void secondStartKeepsOneClient() throws Exception {
		// Two start commands, with startIds 1 and 2, reach the same service instance before any
		// fix is sent.
		ServiceController<LocationService> started = Robolectric.buildService(LocationService.class).create()
				.startCommand(0, 1).startCommand(0, 2);
		service = started.get();
		LocInfo saved = fix(39.9087, 116.3975, "北京市东城区东长安街1号");
		started.destroy();
		move(39.95, 116.45);
		// Runs everything posted to the main thread, so any late delivery of the 39.95 fix happens
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// saved.lat is "39.9087"; a client still listening after destroy would have replaced it
		// with "39.95".
		assertEquals(saved.lat, SharedPrefUtil.getLocInfo().lat);
	}
}
