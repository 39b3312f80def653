/*
 * Opens PriceActivity under Robolectric and, once the price data has arrived, checks the rows in
 * the list, the first row's time band and fare, and the HTML note in the WebView. By that point
 * the loading dialog must already be closed.
 */
package com.synetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.synetro.client.activity.PriceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PriceTest extends AppTestBase {

	/** The server's price bands fill the list and its note fills the WebView. */
	@Test
	public void pricesShowBandsAndNote() throws Exception {
		PriceActivity price = Robolectric.buildActivity(PriceActivity.class).setup().get();
		ListView list = price.findViewById(R.id.lvPrice);
		// getChildAt(0) stays null until the adapter's rows are laid out, so waitFor is handed the
		// first row view as the thing to wait on.
		View first = waitFor(() -> list.getChildAt(0));
		// getChildCount counts laid-out row views, not adapter items, so all four bands must also
		// be on screen.
		assertEquals(4, list.getChildCount());
		assertEquals("07:00-22:00", ((TextView) first.findViewById(R.id.tvTime)).getText().toString());
		assertEquals("39元(10公里以内)", ((TextView) first.findViewById(R.id.tvMoney)).getText().toString());
		WebView note = price.findViewById(R.id.tvContent);
		assertTrue(shadowOf(note).getLastLoadDataWithBaseURL().data.contains("起步价含10公里"));
		// The activity must have shown a dialog, or getLatestDialog gives null and this line
		// throws; the dialog then has to be dismissed once the prices are in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
