/*
 * Robolectric tests of MoreActivity: the hotline, the rows that start other screens, the bundled
 * agreement page, the update check and the invite screen's back button. Each test logs in and
 * opens the screen fresh. The tap helper clicks, drains the main looper and returns the next
 * started intent. UmengUpdateAgent.offerUpdate makes an update available in one test, and it is
 * reset with nulls after every test.
 */
package com.synetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.synetro.client.activity.DealActivity;
import com.synetro.client.activity.FeedBackActivity;
import com.synetro.client.activity.InviteActivity;
import com.synetro.client.activity.MoreActivity;
import com.synetro.client.activity.OrderListActivity;
import com.synetro.client.activity.PriceActivity;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MoreTest extends AppTestBase {

	private MoreActivity more;

	@Before
	public void openMore() {
		logIn("2", "13900139000");
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	@After
	public void withdrawUpdate() {
		UmengUpdateAgent.offerUpdate(null, null);
	}

	private Intent tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idling lets a click handler that posts to the main thread start its screen before the
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Hotline call and the rows that open feedback, agreement, invite, orders and prices. */
	@Test
	public void rowsCallTheHotlineAndOpenTheirScreens() {
		Intent call = tap(more, R.id.llTel);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialled number is whatever tvNumber shows, so the visible number and the call cannot
		// differ.
		assertEquals("tel:" + ((TextView) more.findViewById(R.id.tvNumber)).getText(), call.getDataString());
		int[] rows = {R.id.llFeedback, R.id.llDeal, R.id.llInvite, R.id.llIndent, R.id.llPrice};
		Class<?>[] screens = {FeedBackActivity.class, DealActivity.class, InviteActivity.class,
				OrderListActivity.class, PriceActivity.class};
		for (int i = 0; i < rows.length; i++) {
			// rows and screens pair by index, and each tap must start exactly that screen.
			assertEquals(screens[i].getName(), tap(more, rows[i]).getComponent().getClassName());
		}
	}

	/** The service agreement shows the bundled deal.html. */
	@Test
	public void dealShowsTheBundledAgreement() {
		Intent open = tap(more, R.id.llDeal);
		DealActivity deal = Robolectric.buildActivity(DealActivity.class, open).setup().get();
		WebView page = deal.findViewById(R.id.tvDeal);
		assertEquals("file:///android_asset/deal.html", shadowOf(page).getLastLoadedUrl());
	}

	/** No newer version toasts 暂无新版本; an offered one shows its log and 更新 opens its path. */
	@Test
	public void updateCheckTellsNoneOrOffersTheDownload() throws Exception {
		// With no update offered, the check ends in the 暂无新版本 toast and shows no dialog.
		more.findViewById(R.id.tvUpdate).performClick();
		waitForToast("暂无新版本");

		UmengUpdateAgent.offerUpdate("http://example.com/synetro-2.0.apk", "修复了若干问题");
		more.findViewById(R.id.tvUpdate).performClick();
		// The dialog's message is the update log. Its neutral button opens the download path with
		// ACTION_VIEW.
		AlertDialog dialog = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("修复了若干问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/synetro-2.0.apk", view.getDataString());
	}

	/** InviteActivity's back button closes it. */
	@Test
	public void inviteBackButtonFinishes() {
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, tap(more, R.id.llInvite)).setup().get();
		invite.findViewById(R.id.btnLeft).performClick();
		assertTrue(invite.isFinishing());
	}
}
