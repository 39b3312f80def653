/*
 * Checks the agreement screen end to end: it loads the bundled page, ignores Back, and on agreeing
 * stores the flag, starts MainActivity and closes itself.
 */
package com.synetro.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.synetro.client.activity.AgreementActivity;
import com.synetro.client.activity.MainActivity;
import com.synetro.client.util.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AgreementTest extends AppTestBase {

	/** Shows isdn.html, swallows Back, and agree records it and opens the main screen. */
	@Test
	public void showsAgreementSwallowsBackAndAgreeOpensMain() throws Exception {
		AgreementActivity a = Robolectric.buildActivity(AgreementActivity.class).setup().get();
		WebView web = a.findViewById(R.id.tvContent);
		assertEquals("file:///android_asset/isdn.html", shadowOf(web).getLastLoadedUrl());
		// The asset must exist and hold at least one byte, not just have been asked for by the
		// WebView.
		assertTrue(a.getAssets().open("isdn.html").read() != -1);
		// The Back press is consumed, and after its release the screen neither finishes nor starts
		// another activity.
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		// The preferences start empty in each test, so before agreeing this is still true.
		assertTrue(SharedPrefUtil.isFistLogin(a));
		a.findViewById(R.id.btnAgree).performClick();
		assertFalse(SharedPrefUtil.isFistLogin(a));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// After agreeing, the agreement screen closes itself as well as opening the main one.
		assertTrue(a.isFinishing());
	}
}
