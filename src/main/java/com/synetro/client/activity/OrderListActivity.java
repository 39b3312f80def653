/*
 * Shows a member's orders in two tabs, both fed by one background task. Current orders load as a
 * single page of 20 into lvIndent, with a new adapter each time. History orders load in pages of
 * 10 that pile up in beans, the list shared with historyAdapter on lvIndent2. History loads start
 * from onResume, the history radio button, pull-to-refresh and scrolling to the end of the list,
 * and each start is guarded by isLoad, so at most one LoadIndentTask runs at once. The task sets
 * isLoad before it runs, clears it once its result is handled, advances first by 10 per page and
 * sets isLoadDone when paging has ended.
 */
package com.synetro.client.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.synetro.client.GoodClientApplication;
import com.synetro.client.R;
import com.synetro.client.bean.IndentListBean;
import com.synetro.client.help.GoodClientHelper;
import com.synetro.client.util.NetUtil;
import com.synetro.client.util.SharedPrefUtil;
import com.synetro.client.util.StringUtil;
import com.synetro.client.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own radio-group and click events; only the back button reaches onClick, and it
 * finishes the activity.
 */
public class OrderListActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private Button btnLeft;
	
	private MyListView lvIndent;
	private MyListView lvIndent2;
	private RadioButton rbCurrent;
	private RadioButton rbHistory;
	private View progress;
	private TextView tvLoadMsg;
	private ProgressBar progressBar;
	private View footerView;
	private TextView tvMore;
	
	
	/**
	 * True from a task's onPreExecute to the end of its onPostExecute. Every place that starts a
	 * load checks it first, and execute() runs onPreExecute at once on the UI thread, so the flag
	 * is already set when the caller returns.
	 */
	boolean isLoad = false;
	/**
	 * Set when history paging reaches its end and cleared when a reload's first page replaces the
	 * list; while it is true, scrolling to the bottom starts no load.
	 */
	boolean  isLoadDone = false;	
	/**
	 * Offset of the next history page. Refresh, resume and the tab switch reset it to 0, and each
	 * non-empty page raises it by 10, so after pages at 0 and 10 it is 20.
	 */
	private Integer first = 0;
	/**
	 * Marks the coming history result as a reload: if that result is for offset 0 and has orders,
	 * the old list is cleared before the new ones are added.
	 */
	private boolean isReflush;
	

	private String memberId;
	/**
	 * Created on the first fillData and reused; it is shown only for current-order loads, but
	 * every task's onPostExecute dismisses it.
	 */
	private ProgressDialog pd = null;
	/**
	 * History orders in display order; the same list object is handed to historyAdapter, so the
	 * task changes it in place and then calls notifyDataSetChanged.
	 */
	private List<IndentListBean> beans;
	private CurrentIndentAdapter currentAdapter;
	private HistoryIndentAdapter historyAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indent);
		// Member id sent with every order request, read from the saved login.
		memberId = SharedPrefUtil.getLoginBean(this);
		beans = new ArrayList<IndentListBean>();
		findView();
		// If the network check passes here, isLoad is already true when onResume runs, so
		// onResume's history load does not start then.
		fillData();
		((GoodClientApplication) getApplicationContext()).addActivity(this);
	}
	
	public void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_back);
		btnLeft.setOnClickListener(this);		
		((TextView) findViewById(R.id.tvTitle)).setText("我的订单");
		
		RadioGroup rg = (RadioGroup) findViewById(R.id.radiogroup);
		rg.setOnCheckedChangeListener(this);
		rbCurrent = (RadioButton) findViewById(R.id.rbCurrent);
		rbHistory = (RadioButton) findViewById(R.id.rbHistory);	
		
		lvIndent = (MyListView) findViewById(R.id.lv_indent);
		lvIndent2 = (MyListView) findViewById(R.id.lv_indent2);
		progress = findViewById(R.id.progress);
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		// The footer holds the spinner and the "more" text for history paging; addFooterView comes
		// before setAdapter, which older Android versions require.
		footerView = LayoutInflater.from(this).inflate(R.layout.footer, null);
		progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		tvMore = (TextView) footerView.findViewById(R.id.tvMore);
		
		lvIndent2.setonRefreshListener(refreshListener);
		lvIndent2.setOnScrollListener(loadListener);
		lvIndent2.addFooterView(footerView);
		
		// Created once around beans; current orders get a new adapter with each result instead.
		historyAdapter = new HistoryIndentAdapter(this, beans);
		lvIndent2.setAdapter(historyAdapter);
	}
	
	/**
	 * Loads current orders (type "1", offset 0, 20 per page) behind the progress dialog. It does
	 * nothing while another load runs, and without a network it closes the dialog and shows a
	 * toast.
	 */
	public void fillData() {
		if (!isLoad) {
			if (pd == null) {
				pd = new ProgressDialog(this);
				pd.setMessage("正在加载数据~~");
			}
			pd.show();
			if (NetUtil.checkNet(this)) {
				new LoadIndentTask(memberId, "1", 0, 20).execute();
			} else {
				pd.dismiss();
				Toast.makeText(getApplicationContext(), R.string.NoSignalException, Toast.LENGTH_LONG).show();
			}
		}
	}	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switching to current orders reloads them each time through fillData; switching to
		// history shows the progress view and restarts history from offset 0.
		switch (checkedId) {
		case R.id.rbCurrent:
			rbCurrent.setTextColor(getResources().getColor(R.color.white));
			rbHistory.setTextColor(getResources().getColor(R.color.menu_text_blue));
			
			lvIndent.setVisibility(View.VISIBLE);
			lvIndent2.setVisibility(View.GONE);
			fillData();
			
			break;
		case R.id.rbHistory:
			rbCurrent.setTextColor(getResources().getColor(R.color.menu_text_blue));
			rbHistory.setTextColor(getResources().getColor(R.color.white));
			
			lvIndent.setVisibility(View.GONE);
			lvIndent2.setVisibility(View.VISIBLE);
			// The progress view stays visible until the next task's onPostExecute hides it.
			progress.setVisibility(View.VISIBLE);
			// If a current-orders load is running, no history task starts here; that load's
			// onPostExecute starts one because the history button is then checked.
			if (!isLoad) {
				if (NetUtil.checkNet(this)) {
					isReflush = true;
					first =0;
					new LoadIndentTask(memberId, "2", first, 10).execute();
				} else {
					tvLoadMsg.setText(R.string.NoSignalException);
					tvMore.setText("");
					// Without a network the history list is hidden, so the message in the progress
					// view shows on its own.
					lvIndent2.setVisibility(View.GONE);
				}
			}			
			break;
		}
		
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads history from offset 0 each time the activity resumes, including on return from
		// any activity it started.
		if (!isLoad) {
			if (NetUtil.checkNet(this)) {
				isReflush = true;
				first = 0;
				new LoadIndentTask(memberId, "2", first, 10).execute();
			} else {
				tvLoadMsg.setText(R.string.NoSignalException);
				tvMore.setText("");
				lvIndent2.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		}
		
	}

	/**
	 * Read-only rows for current orders: the money line is hidden, and each field shows only its
	 * label when the value is blank or the text "null".
	 */
	public class CurrentIndentAdapter extends BaseAdapter {
		private List<IndentListBean> beans;
		private Context context;

		public CurrentIndentAdapter(Context context, List<IndentListBean> beans) {
			this.context = context;
			this.beans = beans;
		}

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated and its views are cached in the tag only on first use; recycled
			// rows have every field set again below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.indent_item, null);
				holder.tvOrderId = (TextView) convertView.findViewById(R.id.tvOrderId);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvAddr = (TextView) convertView.findViewById(R.id.tvAddr);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final IndentListBean bean = beans.get(position);
			
			holder.tvMoney.setVisibility(View.GONE);
            if (StringUtil.isBlank(bean.getName()) || bean.getName().equals("null")) {
            	holder.tvName.setText("司机姓名：");
            } else {
            	holder.tvName.setText("司机姓名：" + bean.getName());
            }
            if (StringUtil.isBlank(bean.getOrder_sn()) || bean.getOrder_sn().equals("null")) {
            	holder.tvOrderId.setText("订单编号：");
            } else {
            	holder.tvOrderId.setText("订单编号：" + bean.getOrder_sn());
            }
            if (StringUtil.isBlank(bean.getDeparture_place()) || bean.getDeparture_place().equals("null")) {
            	holder.tvAddr.setText("出发地址：");
            } else {
            	holder.tvAddr.setText("出发地址：" + bean.getDeparture_place());
            }
            if (StringUtil.isBlank(bean.getStatus()) || bean.getStatus().equals("null")) {
            	holder.tvStatus.setText("订单状态：");
            } else {
            	holder.tvStatus.setText("订单状态：" + bean.getStatus());
            }
            if (StringUtil.isBlank(bean.getSubcribe_time()) || bean.getSubcribe_time().equals("null")) {
            	holder.tvTime.setText("订单时间：");
            } else {
            	holder.tvTime.setText("订单时间：" + bean.getSubcribe_time());
            }

			return convertView;
		}
		
	}
	
	/**
	 * History rows add the fee and a comment button whose visibility depends on status and
	 * point_type; because rows are recycled, each branch sets visibility explicitly.
	 */
	public class HistoryIndentAdapter extends BaseAdapter {
		private List<IndentListBean> beans;
		private Context context;

		public HistoryIndentAdapter(Context context, List<IndentListBean> beans) {
			this.context = context;
			this.beans = beans;
		}

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final IndentListBean bean = beans.get(position);
			HistoryViewHolder holder;
			if (convertView == null) {
				holder = new HistoryViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.indent_item, null);
				holder.tvOrderId = (TextView) convertView.findViewById(R.id.tvOrderId);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
				holder.tvAddr = (TextView) convertView.findViewById(R.id.tvAddr);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
				holder.btnComment = (ImageView) convertView.findViewById(R.id.ivComment);
				holder.btnDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
				convertView.setTag(holder);
			} else {
				holder = (HistoryViewHolder) convertView.getTag();
			}
			
			// The listener is set again on every bind, so a recycled row opens the comment screen
			// for the bean it now shows, passed under the "KEY" extra.
			holder.btnComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), CommentActivity.class);
					intent.putExtra("KEY",bean);
					startActivity(intent);
				}
			});

            if (StringUtil.isBlank(bean.getOrder_sn()) || bean.getOrder_sn().equals("null")) {
            	holder.tvOrderId.setText("订单编号：");
            } else {
            	holder.tvOrderId.setText("订单编号：" + bean.getOrder_sn());
            }
            if (StringUtil.isBlank(bean.getDeparture_place()) || bean.getDeparture_place().equals("null")) {
            	holder.tvAddr.setText("出发地址：");
            } else {
            	holder.tvAddr.setText("出发地址：" + bean.getDeparture_place());
            }
            if (StringUtil.isBlank(bean.getName()) || bean.getName().equals("null")) {
            	holder.tvName.setText("司机姓名：");
            } else {
            	holder.tvName.setText("司机姓名：" + bean.getName());
            }
            if (StringUtil.isBlank(bean.getSubcribe_time()) || bean.getSubcribe_time().equals("null")) {
            	holder.tvTime.setText("订单时间：");
            } else {
            	holder.tvTime.setText("订单时间：" + bean.getSubcribe_time());
            }
            
            // A blank status hides both the status line and the comment button, unless point_type
            // below shows the button again.
            if (StringUtil.isBlank(bean.getStatus()) || bean.getStatus().equals("null")) {
            	holder.tvStatus.setVisibility(View.GONE);
            	holder.btnComment.setVisibility(View.GONE);
            } else {
            	holder.tvStatus.setVisibility(View.VISIBLE);
				// A settled order shows the comment button and any other status hides it; the
				// comment state below has the last word.
				if (bean.getStatus().equals("已结算")) {
					holder.tvStatus.setText("订单状态：" + bean.getStatus());
					holder.btnComment.setVisibility(View.VISIBLE);
					holder.btnComment.setEnabled(true);
				} else {
					holder.tvStatus.setText("订单状态：" + bean.getStatus());
					holder.btnComment.setVisibility(View.GONE);
				}
            }

            if (StringUtil.isBlank(bean.pay_fee) || bean.pay_fee.equals("null")) {
            	holder.tvMoney.setText("订单金额：");
            } else {
            	holder.tvMoney.setText("订单金额：" + bean.pay_fee +"元");
            }
            
            //是否评价
            if (!StringUtil.isBlank(bean.getPoint_type())) {
				if (bean.getPoint_type().equals("0")) {
					holder.btnComment.setVisibility(View.VISIBLE);
					holder.btnComment.setEnabled(true);
				} else {
					holder.btnComment.setVisibility(View.GONE);
					holder.btnComment.setEnabled(false);
				}
            }

			return convertView;
		}
	}

	/**
	 * Caches row views for CurrentIndentAdapter so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private TextView tvOrderId;
		private TextView tvName ;
		private TextView tvTime ;
		private TextView tvStatus ;
		private TextView tvAddr;
		private TextView tvMoney;
		
	}
	
	class HistoryViewHolder {
		private TextView tvOrderId;
		private TextView tvName ;
		private TextView tvTime ;
		private TextView tvStatus ;
		private TextView tvAddr;
		private TextView tvMoney;
		private ImageView btnComment;
		private ImageView btnDelete;
		
	}	
	
	AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {
		private int lastItem;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastItem =  firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires when scrolling stops with the last visible position two past the adapter's
			// last item. For example, with 10 orders the count is 10, so position 11 is needed.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& lvIndent2.getLastVisiblePosition() - 2 == historyAdapter.getCount() - 1) {
				if (NetUtil.checkNet(OrderListActivity.this)) {
					if (!isLoad && !isLoadDone) {
					// isReflush is set here, but the list is cleared only for an offset-0 result,
					// so a page fetched at the end of the list is appended.
					isReflush = true;
					new LoadIndentTask(memberId, "2", first, 10).execute();
					}
				} else {
					Toast.makeText(OrderListActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				}
			}
			
		}
	};	

	MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (NetUtil.checkNet(OrderListActivity.this)) {
				// The offset and flag are reset even while a load runs, and then no task starts
				// here. If that running task was loading offset 0, its result simply replaces the
				// list.
				isReflush = true;
				first = 0;
				if (!isLoad) {
					new LoadIndentTask(memberId, "2", first, 10).execute();
				}
			} else {
				tvLoadMsg.setText(R.string.NoSignalException);
			}
		}
	};	
	
	/**
	 * Fetches one page of orders for a type ("1" current, "2" history) off the UI thread. Its
	 * memberId and first fields shadow the activity's, so inside the task first is the offset this
	 * request used, and the activity's offset is OrderListActivity.this.first.
	 */
	class LoadIndentTask extends AsyncTask<String, Void, JSONObject> {
		private String memberId;
		private String type;
		private int pageSize;
		private int first;
		
		public LoadIndentTask(String memberId, String type, int first,int pageSize) {
			this.memberId = memberId;
			this.type = type;
			this.first = first;
			this.pageSize = pageSize;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoad = true;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsobj = null;
			try {
				// Any failure is reported to analytics and leaves the result null, which
				// onPostExecute treats as a failed load.
				jsobj = new GoodClientHelper().getIndent(memberId, type, first, pageSize);
			} catch (Exception e) {
				MobclickAgent.reportError(OrderListActivity.this, StringUtil.getExceptionInfo(e));
			}
			return jsobj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			Log.i("dingdan:", "订单：" + result);
			// The dialog, the spinners and the refresh header are cleared for every result,
			// whatever its type or outcome.
			if (pd != null) pd.dismiss();
			progress.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			lvIndent2.onRefreshComplete();
			if (result != null) {
				try {
					String result_code = result.getString("status");
					String msg = result.getString("msg");
					// Status "1" carries data, "0" carries a server message shown as a toast, and
					// "2" means there are no history orders; any other code changes nothing beyond
					// the indicators already cleared.
					if (result_code.equals("1")) {
						JSONArray data = result.getJSONArray("data");
						List<IndentListBean> lists = IndentListBean.constractList(data);
						boolean isLastPage = false;
						// Current orders replace the whole list with a new adapter, and no paging
						// state is touched.
						if (!StringUtil.isBlank(type) && type.equals("1")) {
							currentAdapter = new CurrentIndentAdapter(getApplicationContext(), lists);
							lvIndent.setAdapter(currentAdapter);
						} else {
							if (lists != null && lists.size() > 0) {
								// Uses the task's own offset, so only the first page of a reload
								// clears the old list.
								if (isReflush && first == 0) {
									beans.clear();
									isLoadDone = false;
									isReflush = false;
								}
								beans.addAll(lists);
								historyAdapter.notifyDataSetChanged();
								// A refresh during this load reset first to 0, and it stays 0 for
								// the refresh.
								if (OrderListActivity.this.first == first) {
									OrderListActivity.this.first += 10;
								}
							} else {
								isLastPage = true;
							}
							if (isLastPage) {
								tvMore.setVisibility(View.GONE);
								isLoadDone = true;
							} else {
								// A first page of fewer than 10 orders means there is no next
								// page; for example, 7 orders ends paging. After a full first
								// page, a second page of 3 makes 13 orders, so paging stays open
								// until an empty page arrives.
								if (beans.size() < 10) {
									tvMore.setVisibility(View.GONE);
									isLoadDone = true;
								} else {
									progressBar.setVisibility(View.GONE);
									tvMore.setText("");
								}
							}
						}
					}else if (result_code.equals("0")) {
						Toast.makeText(OrderListActivity.this, msg, 2).show();	
						tvMore.setVisibility(View.GONE);
					}else if (result_code.equals("2")) {
						Toast.makeText(OrderListActivity.this, "您目前还没有历史订单", 2).show();	
					}
				} catch (Exception e) {
					MobclickAgent.reportError(OrderListActivity.this, StringUtil.getExceptionInfo(e));
				}
			} else {
				Toast.makeText(OrderListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();	
				tvMore.setVisibility(View.GONE);
			}
			// Cleared before the chained load below, so that load's onPreExecute sets it true
			// again; clearing it afterwards would leave it false while that load runs.
			isLoad = false;
			// A refresh asked for during a history load, or a switch to the history tab during a
			// current-orders load, started no history load; it starts now.
			if (type.equals("2") ? OrderListActivity.this.first == 0 && first != 0 : rbHistory.isChecked()) {
				isReflush = true;
				OrderListActivity.this.first = 0;
				new LoadIndentTask(memberId, "2", 0, 10).execute();
			}
		}	
	}
	@Override
	protected void onPause() {
		super.onPause();
		

	}	
}
