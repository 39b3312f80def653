package com.synetro.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.synetro.client.activity.AccountActivity;
import com.synetro.client.help.GoodClientHelper;

import java.time.Duration;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	private final List<String> asked = new CopyOnWriteArrayList<>();

	@After
	public void stopWatchingRequests() {
		ResponseCache.setDefault(null);
	}

	private void watchRequests() {
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				asked.add(uri.toString());
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection conn) {
				return null;
			}
		});
	}

	private int historyPagesAsked(String first) {
		return (int) asked.stream().filter(u -> u.contains("myHistoryAccount") && u.contains("first=" + first + "&")).count();
	}

	private static void drag(View v, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	private static void scrollToEnd(ListView lv) {
		drag(lv, lv.getHeight() - 10, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static AccountActivity openHistory(String balance) throws Exception {
		AccountActivity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
		waitFor(() -> balance.equals(text(screen.getWindow().getDecorView(), R.id.tvMoney)));
		screen.findViewById(R.id.rbHistory).performClick();
		return screen;
	}

	/** Job 12: balance, first history page, no next page after a short one, pull-to-refresh replaces. */
	@Test
	public void balanceThenHistoryPageStopsPagingAndRefreshReplaces() throws Exception {
		logIn(MEMBER_ID, MEMBER_MOBILE);
		watchRequests();
		AccountActivity screen = openHistory("128.50");
		ListView lv = screen.findViewById(R.id.lvMyHistoryConsume);
		waitFor(() -> lv.getAdapter().getCount() == 1 + 4 + 1);
		assertEquals(1, historyPagesAsked("0"));
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("订单时间：2024-05-20 23:20 计程：9.1公里 等候8分钟 单价：79.00元 消费金额：79.00元",
				text(row, R.id.tvOrderTime) + " " + text(row, R.id.tvMile) + " " + text(row, R.id.tvWait) + " "
						+ text(row, R.id.tvMoney) + " " + text(row, R.id.tvPay));

		View header = lv.getAdapter().getView(0, null, lv);
		int hidden = header.getPaddingTop();
		drag(lv, 10, 10 - hidden * 4);
		assertEquals("正在刷新... 0", text(header, R.id.head_tipsTextView) + " " + header.getPaddingTop());
		waitFor(() -> historyPagesAsked("0") == 2 && header.getPaddingTop() == hidden);
		assertEquals(1 + 4 + 1, lv.getAdapter().getCount());

		scrollToEnd(lv);
		assertEquals(lv.getAdapter().getCount() - 1, lv.getLastVisiblePosition());
		assertEquals(0, historyPagesAsked("10"));
		network(false);
		scrollToEnd(lv);
		assertEquals(screen.getString(R.string.NoSignalException), ShadowToast.getTextOfLatestToast());
	}

	/** Job 12: a member with no settled orders gets the no-history toast. */
	@Test
	public void newMemberWithoutHistoryIsTold() throws Exception {
		String tel = "13700137001";
		logIn(new GoodClientHelper().login(tel).getString("memberId"), tel);
		openHistory("0.00");
		waitForToast("您目前还没有历史消费");
	}
}
