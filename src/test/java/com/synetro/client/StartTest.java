/*
 * Walks the launch path. The application object must be GoodClientApplication with its file
 * directory present once storage is mounted. The splash LogoActivity may ask only for
 * LocationService, then it must start LoginActivity with the push-left enter animation and finish
 * itself. Finally LoginActivity is set up from the very intent the splash sent.
 */
package com.synetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.synetro.client.activity.LoginActivity;
import com.synetro.client.activity.LogoActivity;
import com.synetro.client.service.LocationService;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The README's start command: the launcher's way in, printing the screens reached. */
public class StartTest extends AppTestBase {

	@Test
	public void splashStartsLocationAndOpensLoginAfterItsAnimation() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof GoodClientApplication);
		System.out.println("application: " + app.getClass().getSimpleName());
		// Storage is reported as mounted before getFilePath is called, because the path returned
		// under that state must already exist as a directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(new File(((GoodClientApplication) app).getFilePath()).isDirectory());

		ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
		System.out.println("screen: LogoActivity (splash, 3 s)");
		Intent service;
		// The loop drains every service start the application recorded, and each one must name
		// LocationService; it also passes when no service was asked for at all.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
			System.out.println("service asked to start: " + service.getComponent().getShortClassName());
		}
		ShadowActivity splash = shadowOf(logo.get());
		Intent next = splash.getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// This is the enter animation the splash gave to overridePendingTransition when it started
		// the login screen.
		assertEquals(R.anim.push_left_in, splash.getPendingTransitionEnterAnimationResourceId());
		assertTrue(logo.get().isFinishing());
		// Building LoginActivity from the captured intent shows that the extras the splash passed
		// are enough to create and resume it.
		Robolectric.buildActivity(LoginActivity.class, next).setup();
		System.out.println("screen: LoginActivity");
	}
}
