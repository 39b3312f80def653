/*
 * Shows one driver's profile, taken from a serialized DriverListBean in the starting intent, above
 * a list of that driver's customer comments. onCreate reads the bean and the saved location, then
 * findView fills the profile and wires up the list, and fillData starts the first LoadCommentTask;
 * findView must run first because fillData uses the progress and footer views it binds.
 * LoadCommentTask fetches comments off the main thread into the shared beans list that MyAdapter
 * renders, and the isLoad flag stops load triggers from starting a second fetch while one runs.
 * Tapping the call row dials the driver, and two seconds later CallDriverTask reports the call to
 * the server.
 */
package com.synetro.client.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synetro.client.GoodClientApplication;
import com.synetro.client.R;
import com.synetro.client.bean.DriverListBean;
import com.synetro.client.bean.LocInfo;
import com.synetro.client.bean.PointListBean;
import com.synetro.client.help.GoodClientHelper;
import com.synetro.client.impl.IBaseActivity;
import com.synetro.client.util.AndroidUtil;
import com.synetro.client.util.ImageUtil;
import com.synetro.client.util.NetUtil;
import com.synetro.client.util.SharedPrefUtil;
import com.synetro.client.util.StringUtil;
import com.synetro.client.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverInfoActivity extends Activity implements IBaseActivity,
		View.OnClickListener {

	/**
	 * 控件成员
	 */
	private Button btnLeft;
	private TextView tvMore;
	private ProgressBar progressBar;
	private TextView tvLoadMsg;
	private View progress;
	private RelativeLayout rlCall;
	private RelativeLayout rlOnService;
	private View footerView;
	private TextView tv_driverName;
	private TextView tvLicense;// 司机编号
	private TextView tvAge;// 从业时间
	private TextView tvTimes;// 开单
	private TextView tvNative;// 籍贯
	private RatingBar ratingBar;

	/**
	 * 其它成员
	 */
	boolean isLoad=false;
	/**
	 * Set after a status "1" reply; the scroll listener then stops requesting pages, while
	 * pull-to-refresh and fillData do not check it.
	 */
	boolean isLoadDone=false;
	/**
	 * Count of comments loaded, raised by 10 per non-empty page and reset to 0 by fillData and
	 * pull-to-refresh; it is not sent to getPointList, but a value of 0 together with isReflush
	 * makes the next page replace the list instead of being appended.
	 */
	private Integer first=0;
	private DriverListBean info;
	private MyAdapter adapter;
	/**
	 * The same list instance MyAdapter holds, so changes here followed by notifyDataSetChanged
	 * update the rows.
	 */
	private List<PointListBean> beans;
	private String driver_id;
	private String mobile;// 司机电话
	private MyListView lvComment;
	private TextView tv_state;
	/**
	 * Set by every load trigger and cleared only when a non-empty page has replaced the old rows.
	 */
	private boolean isReflush;
	/**
	 * Read once here; its lon and lat become the departure_x and departure_y sent by
	 * CallDriverTask.
	 */
	private LocInfo mLocInfo;
	private ImageView ivDriverImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_info);
		mLocInfo=SharedPrefUtil.getLocInfo();
		beans = new ArrayList<PointListBean>();
		// The bean must be present under DriverListActivity.SER_KEY, because the next lines call
		// its getters at once.
		info = (DriverListBean) getIntent().getSerializableExtra(DriverListActivity.SER_KEY);
		driver_id=info.getDriver_id();
		mobile=info.getMobile();
		ImageUtil.loadInitImage(this);
		findView();
		fillData();
		Log.i("i", "注册广播");
		((GoodClientApplication)getApplicationContext()).addActivity(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void findView() {
		btnLeft=(Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_back);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);
		TextView tvCenter = (TextView) findViewById(R.id.tvTitle);
		tvCenter.setText("司机信息");
		
		ivDriverImg=(ImageView) findViewById(R.id.iv_driverImage);
		// Without a photo the image view keeps the layout's default image.
		if(!TextUtils.isEmpty(info.getPhoto())){
			GoodClientHelper.loadImg(info.getPhoto(),ivDriverImg);
		}
		ivDriverImg.setOnClickListener(this);
		tv_driverName=(TextView) findViewById(R.id.tv_driverName);
		tv_driverName.setText(info.getName());
		tv_state=(TextView) findViewById(R.id.tv_state_free);
		tv_state.setText(info.getWork_status());
		String grade = info.getGrade();
		
		// The view with id tv_distance shows the driver number on this screen.
		tvLicense=(TextView) findViewById(R.id.tv_distance);
		tvLicense.setText(info.getDriver_number());

		tvTimes=(TextView) findViewById(R.id.tvTimes);
		tvTimes.setText(info.getDriver_times()+"次");
		
		tvAge=(TextView) findViewById(R.id.tv_driverAge);
		tvAge.setText(info.getDri_years()+"年");
		
		tvNative=(TextView) findViewById(R.id.tv_native);
		tvNative.setText(info.getNative_place());
		
		ratingBar=(RatingBar) findViewById(R.id.ratingbar);
		// Grade is parsed as a float such as "4.5"; a blank grade shows zero stars.
		if (StringUtil.isBlank(grade)) {
			ratingBar.setRating(0);
		}else{
			ratingBar.setRating(Float.parseFloat(grade));
		}
		ratingBar.setFocusable(false);
		// Indicator mode makes the stars display-only, so the user cannot change the rating.
		ratingBar.setIsIndicator(true);
		String status = info.getWork_status();
		rlCall=(RelativeLayout)findViewById(R.id.rlCall);
		rlOnService=(RelativeLayout)findViewById(R.id.rlOnService);
		// "空闲" makes the call row clickable; "任务中" hides it and shows the on-service row; any
		// other status leaves the call row visible but without a click listener.
		if(status.equals("空闲")){
			rlCall.setOnClickListener(this);
		}else if(status.equals("任务中")){
			rlOnService.setVisibility(View.VISIBLE);
			rlCall.setVisibility(View.GONE);
		}
		
		ImageView ivImg = (ImageView) findViewById(R.id.ivImg);
		ivImg.setVisibility(View.GONE);
		lvComment = (MyListView) findViewById(R.id.lvComment);
		progress = findViewById(R.id.progress);
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		footerView = LayoutInflater.from(this).inflate(R.layout.footer, null);
		progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		tvMore = (TextView) footerView.findViewById(R.id.tvMore);
		lvComment.setonRefreshListener(refreshListener);
		lvComment.setOnScrollListener(loadListener);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		lvComment.addFooterView(footerView);
		adapter = new MyAdapter(getApplicationContext(), beans);
		lvComment.setAdapter(adapter);

	}

	@Override
	public void fillData() {
		// If a load is already running, this overlay stays up until that task's onPostExecute
		// hides it.
		progress.setVisibility(View.VISIBLE);
		if(!isLoad){
			if (NetUtil.checkNet(this)) {
				isReflush=true;
				first=0;
				new LoadCommentTask(driver_id).execute();
			}else {
				tvLoadMsg.setText(R.string.NoSignalException);
				tvMore.setText("");
				lvComment.setVisibility(View.GONE);
			}	
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.rlCall:
			// ACTION_CALL places the call directly rather than opening the dialer with the number
			// filled in.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + mobile));
			startActivity(intent);
			// The handler belongs to the main thread, so the delayed runnable runs there and can
			// start the AsyncTask; the customer's mobile, login bean and saved lon/lat go along as
			// the report's arguments.
			Handler handler = new Handler();
			// report the call to the server shortly after the dialer starts
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					new CallDriverTask(info.getDriver_id(), SharedPrefUtil
							.getMobile(getApplicationContext()), SharedPrefUtil
							.getLoginBean(getApplicationContext()),
							mLocInfo.lon,mLocInfo.lat).execute();
				}
			}, 2000);
			break;
		case R.id.iv_driverImage:
			// Passes the same bean under the same key so BigImgActivity can read the driver's
			// photo.
			Intent i=new Intent(DriverInfoActivity.this,BigImgActivity.class);
			i.putExtra(DriverListActivity.SER_KEY, info);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {

		private int lastItem;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// offset of 2 accounts for the list's header and footer views
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& (lvComment.getLastVisiblePosition() - 2 == adapter
							.getCount() - 1)) {
				if (NetUtil.checkNet(DriverInfoActivity.this)) {
					if (!isLoad&&!isLoadDone) {
						isReflush = true;
						new LoadCommentTask(driver_id).execute();
					}
				} else {
					Toast.makeText(DriverInfoActivity.this,
							R.string.NoSignalException, Toast.LENGTH_LONG)
							.show();
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}
	};

	class LoadCommentTask extends AsyncTask<String, Void, JSONObject> {

		private String driverId;

		public LoadCommentTask(String driverId) {
			this.driverId = driverId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the main thread before the background work starts, so a trigger arriving
			// meanwhile sees the load as running.
			isLoad=true;
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject result = null;
			try {
				// Any exception is reported to analytics and leaves result null, which
				// onPostExecute shows as a load-failure toast.
				result = new GoodClientHelper().getPointList(driverId);
			} catch (Exception e) {
				MobclickAgent.reportError(DriverInfoActivity.this,
						StringUtil.getExceptionInfo(e));
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Spinners and the pull-to-refresh state are reset on every outcome before the reply
			// is parsed.
			progress.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			lvComment.onRefreshComplete();
			if (result != null) {
				try {
					String result_code = result.getString("status");
					String msg = result.getString("msg");
					// Status "1" carries a data array of comments; "0" means the driver has none;
					// any other status only clears isLoad.
					if (result_code.equals("1")) {
						JSONArray array = result.getJSONArray("data");
						List<PointListBean> lists = PointListBean.constractList(array);
						boolean isLastPage = false;
						if (lists != null && lists.size() > 0) {
							// Example: after pull-to-refresh first is 0, so the 10 returned rows
							// replace the old rows and first becomes 10; later pages are appended.
							if (isReflush&&first==0) {
								beans.clear();
								isReflush = false;
							}
							beans.addAll(lists);
							adapter.notifyDataSetChanged();
							first+=10;
						} else {
							isLastPage = true;
						}

						// Every branch here hides the footer text and sets isLoadDone, so after a
						// status "1" reply the scroll listener fetches no further pages.
						if (isLastPage) {
							tvMore.setVisibility(View.GONE);
							isLoadDone=true;
						} else {
							if (beans.size() < 10) {
								tvMore.setVisibility(View.GONE);
								isLoadDone=true;
							} else {
								tvMore.setVisibility(View.GONE);
								isLoadDone=true;
							}
						}
					} else if (result_code.equals("0")) {
						Toast.makeText(DriverInfoActivity.this, "该司机还没有评价信息", Toast.LENGTH_SHORT).show();
						tvMore.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					MobclickAgent.reportError(DriverInfoActivity.this,
							StringUtil.getExceptionInfo(e));
				}
			} else
				Toast.makeText(DriverInfoActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			// Cleared last on every path, including a null result and parse errors, so later
			// triggers can load again.
			isLoad=false;
		}
	}
	
	
	
	
	
	/**
	 * Caches one row's views in the row's tag so reused rows skip findViewById.
	 */
	static class ViewHolder {
		private RatingBar ratingbar;
		private TextView tvNumber;
		private TextView tvDate;
		private TextView tvState;
	}

	MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Flags reset even while a load is running; no new task starts then, but the running
			// task's non-empty result replaces the list because first is now 0.
			if (NetUtil.checkNet(DriverInfoActivity.this)) {
				isReflush = true;
				first=0;
				if (!isLoad)
					new LoadCommentTask(driver_id).execute();
			} else {
				tvLoadMsg.setText(R.string.NoSignalException);
			}
		}

	};
	/**
	 * Reads the activity's beans list by reference, so it shows whatever the load task has added
	 * after notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {

		private List<PointListBean> beans;
		private Context mContext;

		public MyAdapter(Context mContext, List<PointListBean> beans) {
			this.beans = beans;
			this.mContext = mContext;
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
			// Row position doubles as the id; the rows have no separate key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder as its tag; a new row is inflated and
			// gets one.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.comment_item, null);
				holder.ratingbar = (RatingBar) convertView
						.findViewById(R.id.ratingbar);
				holder.tvNumber = (TextView) convertView
						.findViewById(R.id.tvNumber);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				holder.tvState = (TextView) convertView
						.findViewById(R.id.tvState);
				convertView.setTag(holder);
			}
			PointListBean listBean = beans.get(position);
			holder.tvDate.setText(listBean.getAdd_time());
			// Only 11-character phone numbers go through AndroidUtil.replaceSubString; others are
			// shown as stored.
			if(!StringUtil.isBlank(listBean.getCus_tel())&&listBean.getCus_tel().length()==11){
			String tel = AndroidUtil.replaceSubString(listBean.getCus_tel());
			holder.tvNumber.setText(tel);
			}else{
				holder.tvNumber.setText(listBean.getCus_tel());
			}
			// The literal text "(null)" is treated like an empty comment.
			if(StringUtil.isBlank(listBean.getContent())||listBean.getContent().equals("(null)")){
				holder.tvState.setText("");
			}else{
				holder.tvState.setText(listBean.getContent());
			}
			String score=listBean.getRank();
			// A blank rank shows zero stars; otherwise it is parsed as a float.
			if(StringUtil.isBlank(score)){
				holder.ratingbar.setRating(0);
			}else{
				holder.ratingbar.setRating(Float.parseFloat(score));
			}
			holder.ratingbar.setFocusable(false);
			holder.ratingbar.setIsIndicator(true);
			return convertView;
		}
	}

	/**
	 * 广播接收器
	 */

	class PhoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Each broadcast registers the same listener instance for call-state changes.
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		PhoneStateListener listener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);

				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// When the call goes off-hook, the call is reported with the same arguments
					// that onClick's delayed task uses.
					new CallDriverTask(info.getDriver_id(), SharedPrefUtil
							.getMobile(getApplicationContext()), SharedPrefUtil
							.getLoginBean(getApplicationContext()),
							mLocInfo.lon,mLocInfo.lat
							).execute();
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					break;
				}
			}
		};

	}
	

	/**
	 * Sends the driver id, the customer's mobile and login bean, the coordinates and a fixed "1"
	 * to callDriver, then shows the server's msg for status "1" or "0", or "呼叫失败" when the request
	 * failed.
	 */
	class CallDriverTask extends AsyncTask<String, Void, JSONObject> {

		private String driver_Id;
		private String mobile;
		private String member_id;
		private String departure_x;
		private String departure_y;

		public CallDriverTask(String driver_Id, String mobile,
				String member_id, String departure_x, String departure_y) {
			this.driver_Id = driver_Id;
			this.mobile = mobile;
			this.member_id = member_id;
			this.departure_x = departure_x;
			this.departure_y = departure_y;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shares isLoad with the comment loader, so no comment page starts while the call
			// report is pending.
			isLoad = true;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				result = new GoodClientHelper().callDriver(driver_Id, mobile,
						member_id, departure_x, departure_y, "1");
			} catch (Exception e) {
				MobclickAgent.reportError(DriverInfoActivity.this,
						StringUtil.getExceptionInfo(e));
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					String result_code = result.getString("status");
					String msg = result.getString("msg");
					if (result_code.equals("1")) {
						Toast.makeText(DriverInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
					} else if (result_code.equals("0")) {
						Toast.makeText(DriverInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					MobclickAgent.reportError(DriverInfoActivity.this,
							StringUtil.getExceptionInfo(e));
				}
			} else {
				Toast.makeText(DriverInfoActivity.this, "呼叫失败",
						Toast.LENGTH_LONG).show();
			}
			// Clearing isLoad after the toast lets comment loads start again.
			isLoad = false;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
