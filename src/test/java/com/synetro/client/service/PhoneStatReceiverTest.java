/*
 * Checks PhoneStatReceiver's handling of outgoing calls end to end. A fresh member is registered
 * and logged in through the base class, and a location is saved. Two outgoing-call broadcasts are
 * then handed to the receiver. Only the driver's number may produce a toast and an order on the
 * server for that member.
 */
package com.synetro.client.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.synetro.client.AppTestBase;
import com.synetro.client.help.GoodClientHelper;

import java.util.Random;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PhoneStatReceiverTest extends AppTestBase {

	private static void dial(Application app, String number) {
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		// This only checks that the manifest registers PhoneStatReceiver for the outgoing-call
		// action; the broadcast is then delivered by calling onReceive directly.
		assertTrue(shadowOf(app).getReceiversForIntent(call).stream().anyMatch(r -> r instanceof PhoneStatReceiver));
		new PhoneStatReceiver().onReceive(app, call);
	}

	/** Dialling a driver reports the call as an order for him; a number that is no driver's reports nothing. */
	@Test
	public void callToDriverIsReported() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// nextInt(90000000) plus 10000000 lies in 10000000..99999999, always eight digits, so
		// "136" plus it (e.g. 13612345678) is an eleven-digit number.
		String tel = "136" + (10000000 + new Random().nextInt(90000000));
		String memberId = register(tel);
		logIn(memberId, tel);
		saveLocation("39.915", "116.404", "北京市东城区东长安街1号");
		dial(app, "13899990000");
		dial(app, "13810000003");
		waitForToast("呼叫成功，司机王海涛将尽快与您联系");
		// Exactly one toast across both calls shows that dialling 13899990000 produced none.
		assertEquals(1, ShadowToast.shownToastCount());
		JSONArray orders = new GoodClientHelper().getIndent(memberId, "1", 0, 20).getJSONArray("data");
		// Only the driver's call may become an order, so the member's list holds exactly one
		// entry.
		assertEquals(1, orders.length());
		assertEquals("王海涛", orders.getJSONObject(0).getString("name"));
	}
}
