/*
 * Tracks a pull gesture as a four-state machine (DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH,
 * REFRESHING) driven by onTouchEvent. The header's top padding shows how far it has been pulled:
 * minus its full height hides it, and 0 shows it whole. Touches are treated as a pull only when a
 * listener is set and no refresh is running. Once onRefresh has been called, the list handles no
 * further pulls until the caller invokes onRefreshComplete.
 */
package com.synetro.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synetro.client.R;
import com.synetro.client.util.DateUtil;

/**
 * ListView with a pull-to-refresh header, which is always row 0. Pulling the header down past its
 * height and letting go calls onRefresh; the header shows as refreshing until onRefreshComplete.
 */
public class MyListView extends ListView {

	/**
	 * DONE hides the header, and the two pull states show the arrow with different tips.
	 * REFRESHING shows the progress bar with the header fully out.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** the header moves a third of the finger's way */
	private static final int RATIO = 3;

	private final View headView;
	private final ImageView arrowImageView;
	private final ProgressBar progressBar;
	private final TextView tipsTextView;
	private final TextView lastUpdatedTextView;
	/**
	 * Measured once, in the constructor. It is both the pull distance needed to refresh and the
	 * negative padding that hides the header.
	 */
	private final int headContentHeight;

	private int state = DONE;
	/**
	 * Y of the touch where the current pull began; -1 means no pull is being tracked.
	 */
	private int startY = -1;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured before it is attached so its height is known now; otherwise it would be 0 and
		// the header would not hide.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		setHeaderPadding(-headContentHeight);
		// Passed as not selectable, so row 0 cannot be clicked or selected like a data row.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		state = DONE;
		// The timestamp changes only here, so it shows when the last refresh ended.
		lastUpdatedTextView.setText("最近更新:" + DateUtil.getDate("yyyy-MM-dd HH:mm"));
		changeHeaderView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While refreshing, every touch goes straight to ListView, so a second pull cannot start
		// another refresh.
		if (refreshListener != null && state != REFRESHING) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a press made while row 0 is showing can start a pull.
				startY = getFirstVisiblePosition() == 0 ? y : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower down starts a pull once the list reaches the top,
				// measured from where it got there.
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = y;
				}
				if (startY >= 0) {
					// With a header 60 px tall, a finger 150 px below startY gives pulled 50, so
					// PULL_TO_REFRESH with padding -10. At 180 px pulled is 60, so
					// RELEASE_TO_REFRESH. Moving back above startY gives 0 or less, so DONE and
					// the header hides again.
					int pulled = (y - startY) / RATIO;
					state = pulled <= 0 ? DONE
							: pulled >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					changeHeaderView();
					if (state != DONE) {
						setHeaderPadding(pulled - headContentHeight);
						setSelection(0);
						// The event is consumed so ListView does not also scroll the rows, and
						// setSelection keeps row 0 at the top.
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			// A cancelled gesture is treated like a release, so a cancel at full pull still
			// refreshes.
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderView();
					// Called at once on the touch thread. The listener must later call
					// onRefreshComplete, or pulling stays disabled.
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderView();
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderView() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		case REFRESHING:
			// Padding 0 shows the header at its natural height for as long as the refresh runs.
			setHeaderPadding(0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		default:
			// DONE and any unknown state hide the header again.
			setHeaderPadding(-headContentHeight);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}

	private void setHeaderPadding(int top) {
		// Only the top padding is meant to change, but left, right and bottom are set to 0 as
		// well, overriding any padding from the layout.
		headView.setPadding(0, top, 0, 0);
	}
}
