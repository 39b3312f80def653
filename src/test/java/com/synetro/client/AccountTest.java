/*
 * Drives AccountActivity against the backend: the balance, the history tab, paging by scrolling,
 * pull-to-refresh, an empty history, and loads asked for while another load runs. Adapter counts
 * include the refresh header and a footer, so 1 + 10 + 1 is a full first page. Requests are
 * counted through watchRequests and pagesAsked by service name and offset. The third test holds
 * the AsyncTasks so that the order in which the loads end is fixed.
 */
package com.synetro.client;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.synetro.client.activity.AccountActivity;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	/**
	 * The service name looked for in the request URLs.
	 */
	private static final String HISTORY = "myHistoryAccount";

	private static ListView openHistory(String balance) throws Exception {
		AccountActivity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// The history tab is chosen only after the balance shows; choosing it during that load is
		// left to the third test.
		waitFor(() -> balance.equals(text(screen.getWindow().getDecorView(), R.id.tvMoney)));
		screen.findViewById(R.id.rbHistory).performClick();
		return screen.findViewById(R.id.lvMyHistoryConsume);
	}

	private static String row(ListView lv, int position) {
		// A fresh row view is built from the adapter, so positions scrolled out of view can still
		// be checked.
		View row = lv.getAdapter().getView(position, null, lv);
		return text(row, R.id.tvOrderTime) + " " + text(row, R.id.tvMile) + " " + text(row, R.id.tvWait) + " "
				+ text(row, R.id.tvMoney) + " " + text(row, R.id.tvPay);
	}

	/**
	 * Balance and history rows; scrolling to the end of a full page appends the next one until
	 * an empty page ends paging; a pull-to-refresh replaces the rows and opens paging again.
	 */
	@Test
	public void balanceThenHistoryPagesOnScrollAlsoAfterRefresh() throws Exception {
		logIn(PAGED_MEMBER_ID, PAGED_MEMBER_MOBILE);
		watchRequests();
		ListView lv = openHistory("300.00");
		// The first page brings 10 of PAGED_MEMBER_ID's 12 orders.
		waitFor(() -> lv.getAdapter().getCount() == 1 + 10 + 1);
		assertEquals("订单时间：2024-06-23 20:15 计程：12.4公里 等候10分钟 单价：39.00元 消费金额：59.00元", row(lv, 1));

		scrollToEnd(lv);
		// The page at offset 10 adds the remaining 2, and row 12 is the oldest order.
		waitFor(() -> lv.getAdapter().getCount() == 1 + 12 + 1);
		assertEquals("订单时间：2024-06-01 21:10 计程：6.8公里 等候5分钟 单价：39.00元 消费金额：39.00元", row(lv, 12));
		scrollToEnd(lv);
		// The page at offset 20 is asked for once, and its empty answer ends paging.
		waitFor(() -> pagesAsked(HISTORY, 20) == 1);
		scrollToEnd(lv);
		// A further scroll to the end asks for nothing more and adds no rows.
		assertEquals(1, pagesAsked(HISTORY, 20));
		assertEquals(1 + 12 + 1, lv.getAdapter().getCount());

		View header = lv.getAdapter().getView(0, null, lv);
		// The hidden padding is noted so the check below can confirm the header hides again after
		// the refresh.
		int hidden = header.getPaddingTop();
		pullToRefresh(lv);
		// Nothing has been read from the server yet, so the header is fully out (padding 0) and
		// says it is refreshing.
		assertEquals("正在刷新... 0", text(header, R.id.head_tipsTextView) + " " + header.getPaddingTop());
		// The refresh asks for offset 0 a second time, hides the header again and replaces the 12
		// rows with the first 10 instead of adding to them.
		waitFor(() -> pagesAsked(HISTORY, 0) == 2 && header.getPaddingTop() == hidden
				&& lv.getAdapter().getCount() == 1 + 10 + 1);
		scrollToEnd(lv);
		// The refresh opened paging again, so offset 10 is asked for a second time.
		waitFor(() -> pagesAsked(HISTORY, 10) == 2 && lv.getAdapter().getCount() == 1 + 12 + 1);

		// While offline, reaching the end shows the no-signal toast.
		network(false);
		scrollToEnd(lv);
		assertEquals(lv.getContext().getString(R.string.NoSignalException), ShadowToast.getTextOfLatestToast());
	}

	/** A history shorter than a page asks for no next page; a member with none is told. */
	@Test
	public void shortHistoryEndsPagingAndNoHistoryIsTold() throws Exception {
		logIn(MEMBER_ID, MEMBER_MOBILE);
		watchRequests();
		ListView lv = openHistory("128.50");
		waitFor(() -> lv.getAdapter().getCount() == 1 + 4 + 1);
		scrollToEnd(lv);
		// Four orders are fewer than a page of 10, so no page at offset 10 is asked for.
		assertEquals(0, pagesAsked(HISTORY, 10));

		String tel = "13700137001";
		// A newly registered number has no orders and a balance of 0.00.
		logIn(register(tel), tel);
		openHistory("0.00");
		waitForToast("您目前还没有历史消费");
	}

	/** 历史 chosen while the balance loads, and a refresh while a page loads, each load once that load ends. */
	@Test
	public void loadsAskedDuringAnotherLoadStartWhenItEnds() throws Exception {
		logIn(PAGED_MEMBER_ID, PAGED_MEMBER_MOBILE);
		watchRequests();
		// Held tasks keep the balance load pending while the history tab is chosen.
		PausedExecutorService tasks = holdTasks();
		AccountActivity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
		screen.findViewById(R.id.rbHistory).performClick();
		runTasks(tasks);
		ListView lv = screen.findViewById(R.id.lvMyHistoryConsume);
		// The history was loaded after the balance, and once both ended the progress view was
		// hidden.
		assertEquals(1 + 10 + 1, lv.getAdapter().getCount());
		assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());

		// The scroll starts the offset 10 load, held, and the refresh is asked for while it is
		// still pending.
		scrollToEnd(lv);
		pullToRefresh(lv);
		runTasks(tasks);
		assertEquals(2, pagesAsked(HISTORY, 0));
		// The refresh ran after the page load and replaced the rows with the first 10.
		assertEquals(1 + 10 + 1, lv.getAdapter().getCount());
		scrollToEnd(lv);
		runTasks(tasks);
		assertEquals(2, pagesAsked(HISTORY, 10));
		// Paging reopened after the refresh, so offset 10 is asked for again and all 12 rows show.
		assertEquals(1 + 12 + 1, lv.getAdapter().getCount());
	}
}
