/*
 * Robolectric tests of FeedBackActivity, which is opened fresh for a logged-in member before each
 * test. The submit helper fills the content and e-mail fields and presses the button. Blank input
 * must be refused on the device, while valid input is sent to the server and closes the screen.
 */
package com.synetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.synetro.client.activity.FeedBackActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedBackTest extends AppTestBase {

	private FeedBackActivity feed;

	@Before
	public void openFeedback() {
		logIn("2", "13900139000");
		feed = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
	}

	private void submit(String content, String email) {
		((EditText) feed.findViewById(R.id.etContent)).setText(content);
		((EditText) feed.findViewById(R.id.etEmail)).setText(email);
		feed.findViewById(R.id.btnSubmit).performClick();
	}

	/** A blank content or e-mail toasts and sends nothing. */
	@Test
	public void blankContentOrEmailIsRefused() throws Exception {
		// Whitespace-only content and a whitespace-only e-mail are both refused, so either value
		// counts as blank even when it is not empty.
		String[][] cases = {{"   ", "a@b.cn"}, {"司机很好", " "}};
		for (String[] c : cases) {
			submit(c[0], c[1]);
			assertEquals("评价内容或邮箱地址不能为空", ShadowToast.getTextOfLatestToast());
			// The dialog exists but is not showing, so a refused submit leaves no loading dialog
			// open.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// Sleeping and idling give any late reply time to reach the main thread. Exactly two
		// toasts means the refused submits produced nothing more.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(feed.isFinishing());
	}

	/** Valid feedback goes to the server, its msg is toasted and the screen closes. */
	@Test
	public void validFeedbackIsSentAndCloses() throws Exception {
		submit("司机准时，服务很好", "user@example.com");
		// The screen finishes only after the server's reply is toasted, and the loading dialog is
		// closed by then.
		waitForToast("感谢您的反馈");
		assertTrue(feed.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
