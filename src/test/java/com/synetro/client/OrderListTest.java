/*
 * Robolectric tests of OrderListActivity's current-order and history lists. The row helper scans
 * an adapter for the row whose TextView holds the given text and returns null until it appears, so
 * waitFor can wait on it. The tests cover which fields each order state shows, commenting a
 * settled order once through CommentActivity, and history paging by scroll and by pull-to-refresh.
 * They also cover loads requested while another load is running, and view recycling in
 * HistoryIndentAdapter.
 */
package com.synetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.synetro.client.activity.CommentActivity;
import com.synetro.client.activity.OrderListActivity;
import com.synetro.client.bean.IndentListBean;
import com.synetro.client.help.GoodClientHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OrderListTest extends AppTestBase {

	/**
	 * The adapter is null until the first load ends. Rows without the view id, such as the extra
	 * rows at either end, are skipped.
	 */
	private static View row(ListView lv, int id, String text) {
		ListAdapter rows = lv.getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			View v = rows.getView(i, null, lv);
			if (v.findViewById(id) != null && text.equals(text(v, id))) {
				return v;
			}
		}
		return null;
	}

	private static int commentButton(View row) {
		return row.findViewById(R.id.ivComment).getVisibility();
	}

	/**
	 * Reads the grade of the first driver that getMemberDriverList returns for these arguments. It
	 * is used to show that the comment changed that driver's grade.
	 */
	private static String driver3Grade() throws Exception {
		return new GoodClientHelper().getMemberDriverList("116.452", "39.873", 0, 1)
				.getJSONArray("data").getJSONObject(0).getString("grade");
	}

	/**
	 * Each call builds a fresh CommentActivity from the same intent, so an earlier refused try
	 * leaves no state in the next one.
	 */
	private static CommentActivity submit(Intent order, float stars, String content) {
		CommentActivity screen = Robolectric.buildActivity(CommentActivity.class, order).setup().get();
		((RatingBar) screen.findViewById(R.id.ratingbar2)).setRating(stars);
		((EditText) screen.findViewById(R.id.etContent)).setText(content);
		screen.findViewById(R.id.btnSubmit).performClick();
		return screen;
	}

	/** Jobs 10, 11: current and history rows with masking, then commenting order 104 once only. */
	@Test
	public void ordersListCurrentAndHistoryAndASettledOrderIsCommentedOnce() throws Exception {
		logIn(MEMBER_ID, MEMBER_MOBILE);
		String addr = "北京市测试路" + System.nanoTime() + "号";
		// The order is placed straight through the helper at a unique address. Its row must show
		// it waiting for a driver, with no driver name, amount, comment button or delete button.
		new GoodClientHelper().submitOrder(addr, "116.404", "39.915", "", "", "", MEMBER_MOBILE, "1", MEMBER_ID);
		ActivityController<OrderListActivity> controller = Robolectric.buildActivity(OrderListActivity.class).setup();
		OrderListActivity screen = controller.get();
		ListView current = screen.findViewById(R.id.lv_indent);
		View mine = waitFor(() -> row(current, R.id.tvAddr, "出发地址：" + addr));
		assertEquals("司机姓名：", text(mine, R.id.tvName));
		assertEquals("订单状态：等待派单", text(mine, R.id.tvStatus));
		assertEquals(View.GONE, mine.findViewById(R.id.tvMoney).getVisibility());
		assertEquals(View.GONE, commentButton(mine));
		assertEquals(View.GONE, mine.findViewById(R.id.ivDelete).getVisibility());

		screen.findViewById(R.id.rbHistory).performClick();
		ListView history = screen.findViewById(R.id.lv_indent2);
		// Of the history orders checked, only the settled order 104 offers a comment button.
		View settled = waitFor(() -> row(history, R.id.tvOrderId, "订单编号：DJ202405200104"));
		assertEquals("司机姓名：王海涛 订单金额：79.00元 订单状态：已结算", text(settled, R.id.tvName) + " "
				+ text(settled, R.id.tvMoney) + " " + text(settled, R.id.tvStatus));
		assertEquals(View.VISIBLE, commentButton(settled));
		assertEquals(View.GONE, commentButton(row(history, R.id.tvOrderId, "订单编号：DJ202405010101")));
		assertEquals(View.GONE, commentButton(row(history, R.id.tvOrderId, "订单编号：DJ202405250105")));

		settled.findViewById(R.id.ivComment).performClick();
		Intent order = shadowOf(screen).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("104", ((IndentListBean) order.getSerializableExtra("KEY")).getId());
		// Zero stars and a blank comment are each refused with their own toast before anything is
		// sent.
		submit(order, 0, "");
		waitForToast("请选择评论星级");
		submit(order, 2, " ");
		waitForToast("请输入评论内容");
		// The grade is read before the comment. It is empty before and "2.0" after, so this single
		// 2-star comment sets it.
		String gradeBefore = driver3Grade();
		String content = "王师傅准时 " + System.nanoTime();
		CommentActivity done = submit(order, 2, content);
		waitForToast("评价成功");
		assertTrue(done.isFinishing());
		JSONObject newest = new GoodClientHelper().getPointList("3").getJSONArray("data").getJSONObject(0);
		assertEquals(content + " 2.0", newest.getString("content") + " " + newest.getString("rank"));
		assertEquals("", gradeBefore);
		assertEquals("2.0", driver3Grade());

		// A second comment on the same order is refused by the server, and the screen stays open.
		CommentActivity again = submit(order, 4, "再评一次");
		waitForToast("该订单已评价");
		assertFalse(again.isFinishing());

		// Pausing and resuming reloads the list, after which the commented order no longer offers
		// a comment button.
		controller.pause().resume();
		waitFor(() -> commentButton(row(history, R.id.tvOrderId, "订单编号：DJ202405200104")) == View.GONE);
	}

	/** History pages on scrolling to the end of a full page, also after a pull-to-refresh. */
	@Test
	public void historyPagesOnScrollAlsoAfterRefresh() throws Exception {
		logIn(PAGED_MEMBER_ID, PAGED_MEMBER_MOBILE);
		watchRequests();
		OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView current = screen.findViewById(R.id.lv_indent);
		waitFor(() -> current.getAdapter() != null);
		screen.findViewById(R.id.rbHistory).performClick();
		ListView history = screen.findViewById(R.id.lv_indent2);
		// 1 + 10 + 1 is one full page of ten orders plus the extra row at each end.
		waitFor(() -> history.getAdapter().getCount() == 1 + 10 + 1);

		// This member has twelve history orders, so the next page holds the last two. After that
		// short page, scrolling again must not make another request counted by pagesAsked.
		scrollToEnd(history);
		waitFor(() -> row(history, R.id.tvOrderId, "订单编号：DJ202406010108"));
		assertEquals(1 + 12 + 1, history.getAdapter().getCount());
		scrollToEnd(history);
		waitFor(() -> pagesAsked("memberOrderList", 20) == 1);

		// A refresh goes back to the first page and must reset paging, so scrolling to the end
		// loads the second page again.
		pullToRefresh(history);
		waitFor(() -> history.getAdapter().getCount() == 1 + 10 + 1);
		scrollToEnd(history);
		waitFor(() -> pagesAsked("memberOrderList", 10) == 2 && history.getAdapter().getCount() == 1 + 12 + 1);
	}

	/** 历史 chosen while current orders load, and a refresh while a page loads, each load once that load ends. */
	@Test
	public void historyAskedDuringAnotherLoadStartsWhenItEnds() throws Exception {
		logIn(PAGED_MEMBER_ID, PAGED_MEMBER_MOBILE);
		watchRequests();
		// holdTasks keeps background loads from running until runTasks. So 历史 is chosen while the
		// current orders are still loading, and the history load must start once that load ends.
		PausedExecutorService tasks = holdTasks();
		OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		screen.findViewById(R.id.rbHistory).performClick();
		runTasks(tasks);
		ListView history = screen.findViewById(R.id.lv_indent2);
		assertEquals(1 + 10 + 1, history.getAdapter().getCount());

		// A scroll and a refresh are both made while the page load is held. Exactly two history
		// requests are counted, and the list ends at one page.
		scrollToEnd(history);
		pullToRefresh(history);
		runTasks(tasks);
		assertEquals(2, pagesAsked("memberOrderList?member_id=3&type=2", 0));
		assertEquals(1 + 10 + 1, history.getAdapter().getCount());
	}

	/** A recycled history row shows the status and comment button of its own order. */
	@Test
	public void recycledHistoryRowShowsItsOwnStatus() throws Exception {
		// The activity is built without setup so the adapter can be tested alone.
		// HistoryIndentAdapter is an inner class, so it is created through the activity instance.
		OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class).get();
		List<IndentListBean> orders = new ArrayList<>();
		for (String order : new String[] {"{status:'已结算',point_type:'0'}", "{status:''}", "{status:'已派单'}"}) {
			orders.add(new IndentListBean(new JSONObject(order)));
		}
		ListAdapter rows = screen.new HistoryIndentAdapter(screen, orders);
		// One view is reused for every order. An order that is 已结算 with point_type "0" shows the
		// comment button, and an empty status must hide both the status and the button. A later
		// order's status must show its text again, so getView must set these fields on every call.
		View row = rows.getView(0, null, null);
		assertEquals(View.VISIBLE, commentButton(row));
		rows.getView(1, row, null);
		assertEquals(View.GONE, row.findViewById(R.id.tvStatus).getVisibility());
		assertEquals(View.GONE, commentButton(row));
		rows.getView(2, row, null);
		assertEquals("订单状态：已派单", text(row, R.id.tvStatus));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvStatus).getVisibility());
	}
}
