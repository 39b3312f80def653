/*
 * Robolectric tests of MainActivity: its location address, the map and list tabs, the side menu,
 * logging out with Back, and the two ways of ordering. The RealTabShadows classes in @Config are
 * used so that the tab host's embedded screens can be checked through getCurrentActivity. Each
 * test logs in member "2" and saves a location fix with a unique address. It keeps the
 * ActivityController so that pause and resume can make the screen read the saved location again.
 */
package com.synetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.synetro.client.activity.AccountActivity;
import com.synetro.client.activity.DriverListActivity;
import com.synetro.client.activity.FeedBackActivity;
import com.synetro.client.activity.HomeActivity;
import com.synetro.client.activity.InviteActivity;
import com.synetro.client.activity.MainActivity;
import com.synetro.client.activity.MoreActivity;
import com.synetro.client.activity.OrderActivity;
import com.synetro.client.activity.OrderListActivity;
import com.synetro.client.activity.PriceActivity;
import com.synetro.client.help.GoodClientHelper;
import com.synetro.client.shadows.RealTabShadows;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@Config(shadows = {RealTabShadows.RealActivityGroup.class, RealTabShadows.RealTabActivity.class,
		RealTabShadows.RealTabHost.class, RealTabShadows.RealTabSpec.class,
		RealTabShadows.NoSdkSandboxActivities.class})
public class MainScreenTest extends AppTestBase {

	// System.nanoTime makes the address unique, so the order check can find this run's order among
	// older ones on the same backend.
	private final String addr = "北京市东城区东长安街" + System.nanoTime() + "号";
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void openMain() {
		logIn("2", "13900139000");
		saveLocation("39.915", "116.404", addr);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	private int background(int id) {
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	// Dialogs and activities both provide a decor view, so one helper reads a TextView from
	// either.
	private static String text(Object parent, int id) {
		View root = parent instanceof Dialog ? ((Dialog) parent).getWindow().getDecorView()
				: ((Activity) parent).getWindow().getDecorView();
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	// Only a key-down is sent. The logout question is read back as the latest alert dialog.
	private AlertDialog pressBack() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// mTabHost is static on MainActivity, so the tab tag is read from the class. btnRight's icon
	// shows the other view: home_list on the map tab and home_map on the list tab.
	private void assertTab(String tag, Class<?> screen, int button) {
		assertEquals(tag, MainActivity.mTabHost.getCurrentTabTag());
		assertTrue(screen.isInstance(main.getCurrentActivity()));
		assertEquals(button, background(R.id.btnRight));
	}

	/** Address, the map tab, tab switching, sliding menu and its rows, Back logs out. */
	@Test
	public void mainScreenTabsMenuAndLogout() {
		assertEquals(addr, text(main, R.id.mapview_address));
		saveLocation("39.9", "116.3", "北京市西城区");
		// Pausing and resuming makes the screen show the newly saved address.
		controller.pause().resume();
		assertEquals("北京市西城区", text(main, R.id.mapview_address));
		assertTab("A_TAB", HomeActivity.class, R.drawable.home_list);
		ArrayList<View> map = new ArrayList<>();
		main.getCurrentActivity().getWindow().getDecorView().findViewsWithText(map, "地图", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, map.size());
		click(R.id.btnRight);
		assertTab("B_TAB", DriverListActivity.class, R.drawable.home_map);
		click(R.id.btnRight);
		assertTab("A_TAB", HomeActivity.class, R.drawable.home_list);

		assertFalse(main.findViewById(R.id.menu_myaccount).isShown());
		click(R.id.btnLeft);
		assertTrue(main.findViewById(R.id.menu_myaccount).isShown());
		assertEquals("13900139000", text(main, R.id.menu_account_name));
		// Rows and screens pair by index. Each started screen is set up as well, so its own
		// onCreate runs without error.
		int[] rows = {R.id.menu_myaccount, R.id.menu_currentorder, R.id.menu_historyorder,
				R.id.menu_recharge, R.id.menu_price, R.id.menu_setting};
		List<Class<? extends Activity>> screens = List.of(OrderListActivity.class, AccountActivity.class, InviteActivity.class,
				FeedBackActivity.class, PriceActivity.class, MoreActivity.class);
		for (int i = 0; i < rows.length; i++) {
			click(rows[i]);
			Intent next = shadowOf((Activity) main).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
			Robolectric.buildActivity(screens.get(i), next).setup();
		}
		click(R.id.btnLeft);
		assertFalse(main.findViewById(R.id.menu_myaccount).isShown());

		// The application's open activities are copied before Back is pressed. Answering no must
		// leave everything running, while answering yes must finish every one of them, main
		// included.
		List<Activity> open = new ArrayList<>(((GoodClientApplication) main.getApplication()).getActivities());
		AlertDialog ask = pressBack();
		assertEquals(main.getString(R.string.logout), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing() || main.isFinishing());
		pressBack().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(open.contains(main));
		for (Activity a : open) {
			assertTrue(a.getClass().getSimpleName(), a.isFinishing());
		}
	}

	/** The order dialog shows mobile, time and address; confirm creates the order, cancel closes. */
	@Test
	public void orderForMyselfIsCreatedAtTheSavedAddress() throws Exception {
		click(R.id.btn_calldriverself);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("13900139000", text(dialog, R.id.tv_name));
		assertTrue(text(dialog, R.id.tv_addTime).matches("下单时间：\\d{4}年-\\d\\d月-\\d\\d日 \\d\\d:\\d\\d"));
		assertEquals("下单地址：" + addr, text(dialog, R.id.tv_addr));
		dialog.findViewById(R.id.btn_sure).performClick();
		waitForToast("下单成功，请等待司机联系");
		assertFalse(dialog.isShowing());
		// Finding the unique address in member "2"'s orders proves the order was stored on the
		// server.
		assertTrue(new GoodClientHelper().getIndent("2", "1", 0, 20).toString().contains(addr));

		click(R.id.btn_calldriverself);
		dialog = ShadowDialog.getLatestDialog();
		// The stored login is switched to an unknown member id before confirming. The server's
		// 用户不存在 reply is toasted and the dialog stays open for another try, and cancel then closes
		// it.
		logIn("999999", "13900139000");
		dialog.findViewById(R.id.btn_sure).performClick();
		waitForToast("用户不存在");
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_cancle).performClick();
		assertFalse(dialog.isShowing());
	}

	/** Jobs 2 and 6: before the first location fix the order dialog shows a blank address, not "null". */
	@Test
	public void orderDialogBeforeAnyFixShowsNoNull() {
		// Null location values must leave the address empty after its label.
		saveLocation(null, null, null);
		controller.pause().resume();
		click(R.id.btn_calldriverself);
		assertEquals("下单地址：", text(ShadowDialog.getLatestDialog(), R.id.tv_addr));
	}

	/** Ordering for someone else opens OrderActivity, whose call button dials the phone string. */
	@Test
	public void orderForSomeoneElseDialsTheHotline() {
		// OrderActivity's call button dials the app's phone string resource directly.
		click(R.id.btn_calldriverother);
		Intent next = shadowOf((Activity) main).getNextStartedActivity();
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class, next).setup().get();
		order.findViewById(R.id.btn_call).performClick();
		Intent call = shadowOf(order).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + order.getString(R.string.phone), call.getDataString());
	}
}
