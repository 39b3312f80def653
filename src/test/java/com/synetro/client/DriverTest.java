/*
 * Robolectric tests of the nearby-driver list and the driver details screen, run against the
 * backend the test base points at. The first test logs in and saves a location fix, then opens
 * DriverListActivity and checks the first and last driver rows. It follows a row click through the
 * captured intent into DriverInfoActivity and checks its comments. It then checks that a call adds
 * exactly one order for driver "1", that the photo screen opens and closes, and how a busy
 * driver's details look. The second test covers an offline start, a backend failure that offers a
 * customer-service call, and a failure that arrives after the screen is gone. Robolectric only
 * records started intents, so each target screen is built by hand from the intent it captured.
 */
package com.synetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.synetro.client.activity.BigImgActivity;
import com.synetro.client.activity.DriverInfoActivity;
import com.synetro.client.activity.DriverListActivity;
import com.synetro.client.bean.DriverListBean;
import com.synetro.client.help.GoodClientHelper;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DriverTest extends AppTestBase {

	/**
	 * The bar's own step size is the tolerance, so a grade of 4.3 on a bar with step 0.5 passes at
	 * 4.0 or 4.5 but fails at 5.0.
	 */
	private static void assertStars(String grade, View v) {
		RatingBar bar = v.findViewById(R.id.ratingbar);
		assertEquals(Float.parseFloat(grade), bar.getRating(), bar.getStepSize());
	}

	/**
	 * Pops the next intent Robolectric recorded for the activity and checks that it names the
	 * given class. It returns that intent so the caller can build the target screen from it with
	 * the same extras.
	 */
	private static Intent started(Activity from, Class<?> to) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Expects a direct ACTION_CALL with a "tel:" URI for the number, not a dial screen.
	 */
	private static void assertDialled(Activity from, String tel) {
		Intent call = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + tel, call.getDataString());
	}

	/**
	 * Asks GoodClientHelper.getIndent for the member's orders with the arguments shown and counts
	 * the rows of its data array whose driver_id is "1". Comparing the counts before and after the
	 * call is only exact if every matching order fits in this one request.
	 */
	private static int callOrdersWithDriver1() throws Exception {
		JSONArray rows = new GoodClientHelper().getIndent(MEMBER_ID, "1", 0, 100).getJSONArray("data");
		int n = 0;
		for (int i = 0; i < rows.length(); i++) {
			n += "1".equals(rows.getJSONObject(i).getString("driver_id")) ? 1 : 0;
		}
		return n;
	}

	/** Jobs 8, 9: nearest five drivers, a row opens details, comments, call report, busy driver, photo. */
	@Test
	public void nearbyDriversOpenDetailsThatCallAndShowThePhoto() throws Exception {
		logIn(MEMBER_ID, MEMBER_MOBILE);
		saveLocation("39.92", "116.404", "北京市东城区");
		DriverListActivity list = Robolectric.buildActivity(DriverListActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.lv_driver);
		// A count of 1 + 5 means one extra row at position 0 plus the five nearest drivers at
		// positions 1 to 5. So row 1 is the nearest driver and row 5 the farthest.
		ListAdapter rows = waitFor(lv::getAdapter);
		assertEquals(1 + 5, rows.getCount());
		View row = rows.getView(1, null, lv);
		DriverListBean driver = (DriverListBean) rows.getItem(1);
		// The fields are joined with spaces so that one assertion covers them all. Row 1 shows its
		// distance in metres, while row 5 shows it in kilometres.
		assertEquals("张建国 空闲 556米 326次 12年 北京", text(row, R.id.tv_driverName) + " "
				+ text(row, R.id.tv_state_free) + " " + text(row, R.id.tv_distance) + " "
				+ text(row, R.id.tvTimes) + " " + text(row, R.id.tv_driverAge) + " " + text(row, R.id.tv_native));
		assertStars(driver.getGrade(), row);
		View last = rows.getView(5, null, lv);
		assertEquals("刘志强 10.2公里", text(last, R.id.tv_driverName) + " " + text(last, R.id.tv_distance));

		// Position and id 1 match adapter row 1. The started intent must carry that row's bean
		// under "ser_key".
		lv.performItemClick(row, 1, 1);
		Intent toInfo = started(list, DriverInfoActivity.class);
		assertEquals("1", ((DriverListBean) toInfo.getSerializableExtra("ser_key")).getDriver_id());
		DriverInfoActivity info = Robolectric.buildActivity(DriverInfoActivity.class, toInfo).setup().get();
		View top = info.getWindow().getDecorView();
		// The details screen reuses the list row's view ids, but tv_distance holds a different
		// value here than in the list.
		assertEquals("张建国 空闲 BJ0001 326次 12年 北京", text(top, R.id.tv_driverName) + " "
				+ text(top, R.id.tv_state_free) + " " + text(top, R.id.tv_distance) + " "
				+ text(top, R.id.tvTimes) + " " + text(top, R.id.tv_driverAge) + " " + text(top, R.id.tv_native));
		assertStars(driver.getGrade(), top);
		ListView comments = info.findViewById(R.id.lvComment);
		// Comments load after setup. Waiting for more than two rows makes count - 2, the row
		// before the last, a real comment.
		waitFor(() -> comments.getAdapter().getCount() > 2);
		View oldest = comments.getAdapter().getView(comments.getAdapter().getCount() - 2, null, comments);
		assertEquals("138****8000 师傅开车很稳，准时到达，非常满意！", text(oldest, R.id.tvNumber) + " " + text(oldest, R.id.tvState));
		assertStars("5", oldest);

		// The count is taken before the click, so the comparison afterwards proves that one new
		// order was created.
		int before = callOrdersWithDriver1();
		info.findViewById(R.id.rlCall).performClick();
		assertDialled(info, "13810000001");
		// Advances the main looper two seconds so the delayed work after the call can run before
		// the toast is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitForToast("呼叫成功，司机张建国将尽快与您联系");
		assertEquals(before + 1, callOrdersWithDriver1());

		info.findViewById(R.id.iv_driverImage).performClick();
		BigImgActivity photo = Robolectric.buildActivity(BigImgActivity.class, started(info, BigImgActivity.class)).setup().get();
		photo.findViewById(R.id.ivBigimg).performClick();
		assertTrue(photo.isFinishing());

		// Row 2 is a driver who is on a job. His details show the on-service row and hide the call
		// row, so he cannot be called from that screen.
		lv.performItemClick(rows.getView(2, null, lv), 2, 2);
		DriverInfoActivity busy = Robolectric.buildActivity(DriverInfoActivity.class, started(list, DriverInfoActivity.class)).setup().get();
		assertEquals("李卫东 任务中", text(busy.getWindow().getDecorView(), R.id.tv_driverName) + " "
				+ text(busy.getWindow().getDecorView(), R.id.tv_state_free));
		assertEquals(View.VISIBLE, busy.findViewById(R.id.rlOnService).getVisibility());
		assertEquals(View.GONE, busy.findViewById(R.id.rlCall).getVisibility());
	}

	/**
	 * Error paths: no network loads nothing; a failed request offers the customer-service call,
	 * unless the screen was left while it ran.
	 */
	@Test
	public void noNetworkToastsAndFailedRequestOffersCustomerService() throws Exception {
		logIn(MEMBER_ID, MEMBER_MOBILE);
		// With the network off, the list shows the no-signal toast, opens no dialog and never sets
		// an adapter.
		network(false);
		saveLocation("39.92", "116.404", "北京市东城区");
		DriverListActivity offline = Robolectric.buildActivity(DriverListActivity.class).setup().get();
		// One second of looper time lets the posted toast appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(offline.getString(R.string.NoSignalException), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(((ListView) offline.findViewById(R.id.lv_driver)).getAdapter());

		network(true);
		// The screen is set up while the backend is down. Waiting until the latest alert dialog is
		// no longer a ProgressDialog means the loading dialog has been replaced by the failure
		// offer.
		DriverListActivity list = whileBackendDown(() -> {
			DriverListActivity screen = Robolectric.buildActivity(DriverListActivity.class).setup().get();
			waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			return screen;
		});
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("附近暂无司机，为您客服派单！", shadowOf(offer).getTitle().toString());
		// The positive button calls the customer-service number directly.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertDialled(list, "4000000000");

		// holdTasks keeps the request from running until runTasks, so the request fails only after
		// the screen is finished and destroyed. The latest alert dialog must then still be the
		// loading ProgressDialog, now dismissed, which means no offer dialog was shown for the
		// screen that was left.
		PausedExecutorService tasks = holdTasks();
		AlertDialog loading = whileBackendDown(() -> {
			ActivityController<DriverListActivity> left = Robolectric.buildActivity(DriverListActivity.class).setup();
			left.get().finish();
			left.pause().stop().destroy();
			runTasks(tasks);
			return ShadowAlertDialog.getLatestAlertDialog();
		});
		assertTrue(loading instanceof ProgressDialog);
		assertFalse(loading.isShowing());
	}
}
