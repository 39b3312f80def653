/*
 * Home screen built on TabActivity. It offers a map tab (HomeActivity) and a list tab
 * (DriverListActivity), switched by the right title button, plus a left slide-out menu of account
 * screens. The pick-up address comes from SharedPrefUtil.getLocInfo and is refreshed on every
 * onResume. Calling a driver for oneself opens a full-screen confirmation dialog. Its confirm
 * button builds an OrderTask from the stored location, the current time in seconds, and the saved
 * mobile and login; the task submits on a background thread, and a successful result closes the
 * dialog. Back is intercepted to ask before exiting the whole app.
 */
package com.synetro.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.synetro.client.GoodClientApplication;
import com.synetro.client.R;
import com.synetro.client.SystemException;
import com.synetro.client.bean.LocInfo;
import com.synetro.client.help.GoodClientHelper;
import android.os.AsyncTask;
import com.synetro.client.util.AndroidUtil;
import com.synetro.client.util.DateUtil;
import com.synetro.client.util.SharedPrefUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONObject;

public class MainActivity extends TabActivity implements View.OnClickListener {

	/**
	 * True while the map tab is showing; each btnRight click flips it to choose the next tab and
	 * icon.
	 */
	private boolean isSelectMap = true;
	private Button btnRight;
	/**
	 * Static, so it refers to the TabHost of whichever instance last ran setupIntent.
	 */
	public static TabHost mTabHost;
	private Intent mAIntent;
	private Intent mBIntent;
	/**
	 * Confirmation dialog from addOrderDialog. It is null until btn_calldriverself is pressed, and
	 * both btn_cancle and a status "1" OrderTask result dismiss it.
	 */
	private Dialog dialog;
	private LocInfo mLocInfo;
	private TextView mapview_address;
	ProgressDialog pd;
	/**
	 * Menu found in the layout and driven by toggleMenu; separate from slidingMenu, which btnLeft
	 * opens and closes.
	 */
	private SlidingMenu mMenu;
	
	private SlidingMenu slidingMenu = null;
	private Context context = null;
	private View menuView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nav_layout);
		context = getApplicationContext();
		// Must be loaded before fillView, which reads its addr for the address label.
		mLocInfo = SharedPrefUtil.getLocInfo();
		fillView();
		setupIntent();

		mMenu = (SlidingMenu) findViewById(R.id.id_menu);
		initMenu();
		initMenuView();
		
		((GoodClientApplication) getApplicationContext()).addActivity(this);
	}

	public void toggleMenu(View view) {

		mMenu.toggle();
	}
	
	/**
	 * Builds the left menu in code around menu_right_fragment with touch dragging turned off, so
	 * it opens only through btnLeft's openMenu and closeMenu calls.
	 */
	private void initMenu(){
		menuView = LayoutInflater.from(context).inflate(R.layout.menu_right_fragment, null);

		slidingMenu = new SlidingMenu(context);
		slidingMenu.setMode(SlidingMenu.LEFT);// 设置为左侧模式，从左边那出来
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);// 不能通过拖动屏幕拖出菜单
		
		slidingMenu.setShadowWidthRes(R.dimen.size_of_15);//阴影宽度
		slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);//设置阴影图片
		
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);//菜单宽度
		
		slidingMenu.setFadeEnabled(true); // 设置滑动时菜单的是否淡入淡出
		slidingMenu.setFadeDegree(0.4f);// 设置淡入淡出的透明度
		
		slidingMenu.setBehindScrollScale(0.1f);//设置滑动时拖拽效果

		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);//设置附加到Activity那个屏幕上，后面的是以那个屏幕为标准
		
		slidingMenu.setMenu(menuView); // 为侧滑菜单设置布局
	}
	
	/**
	 * Looks the menu rows up with the activity's findViewById, which works only because initMenu
	 * has already attached menuView to this activity. Every row is routed to onClick.
	 */
	private void initMenuView(){
		final TextView menu_account_name = (TextView) findViewById(R.id.menu_account_name);
		String mobile = SharedPrefUtil.getMobile(context);
		menu_account_name.setText(mobile);
		
		LinearLayout menu_myaccount = (LinearLayout) findViewById(R.id.menu_myaccount);
		LinearLayout menu_currentorder = (LinearLayout) findViewById(R.id.menu_currentorder);
		LinearLayout menu_historyorder = (LinearLayout) findViewById(R.id.menu_historyorder);
		LinearLayout menu_recharge = (LinearLayout) findViewById(R.id.menu_recharge);
		LinearLayout menu_price = (LinearLayout) findViewById(R.id.menu_price);
		LinearLayout menu_setting = (LinearLayout) findViewById(R.id.menu_setting);
		LinearLayout menu_bottom_view = (LinearLayout) findViewById(R.id.menu_bottom_view);
		
		menu_myaccount.setOnClickListener(this);
		menu_currentorder.setOnClickListener(this);
		menu_historyorder.setOnClickListener(this);
		menu_recharge.setOnClickListener(this);
		menu_price.setOnClickListener(this);
		menu_setting.setOnClickListener(this);
		menu_bottom_view.setOnClickListener(this);
	}
	
	private void fillView() {
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.home_menu);
		btnLeft.setOnClickListener(this);

		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		btnRight.setBackgroundResource(R.drawable.home_list);

		ImageView ivIcon = (ImageView) findViewById(R.id.ivIcon);
		ivIcon.setBackgroundResource(R.drawable.title_icon);

		Button btn_calldriverself = (Button) findViewById(R.id.btn_calldriverself);
		btn_calldriverself.setOnClickListener(this);

		Button btn_calldriverother = (Button) findViewById(R.id.btn_calldriverother);
		btn_calldriverother.setOnClickListener(this);

		mapview_address = (TextView) findViewById(R.id.mapview_address);
		mapview_address.setText(mLocInfo.addr);
	}

	/**
	 * Tabs are added map first, then list, under tags A_TAB and B_TAB. onClick switches by these
	 * tags, so renaming one needs the same change there.
	 */
	private void setupIntent() {
		this.mAIntent = new Intent(this, HomeActivity.class);
		this.mBIntent = new Intent(this, DriverListActivity.class);
		mTabHost = getTabHost();

		mTabHost.addTab(buildTabSpec("A_TAB", "地图",
				R.drawable.btn_blue, mAIntent));
		mTabHost.addTab(buildTabSpec("B_TAB", "列表",
				R.drawable.btn_blue, mBIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, String resLabel, int resIcon, final Intent content) {
		return mTabHost.newTabSpec(tag)
				.setIndicator(resLabel, getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * Only the Back key-down is intercepted. Returning false without calling super means Back
	 * never finishes the activity, leaving the OK button's AndroidUtil.exitApp as the way out.
	 * Key-up events and all other keys go through super.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle(R.string.msg);
			ab.setMessage(R.string.logout);
			ab.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							AndroidUtil.exitApp(MainActivity.this);
						}
					});
			ab.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = ab.create();
			alert.show();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so an address changed while other screens were in front shows
		// here and is used by later orders.
		mLocInfo = SharedPrefUtil.getLocInfo();
		mapview_address.setText(mLocInfo.addr);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			
			if(slidingMenu!=null){
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.closeMenu();
				} else {
					slidingMenu.openMenu();
				}
			}
			
			break;

		case R.id.btnRight:

			// The first click moves to the list tab and shows the map icon for going back; the
			// next click reverses both.
			if (isSelectMap) {
				isSelectMap = !isSelectMap;
				btnRight.setBackgroundResource(R.drawable.home_map);
				mTabHost.setCurrentTabByTag("B_TAB");
			} else {
				isSelectMap = !isSelectMap;
				btnRight.setBackgroundResource(R.drawable.home_list);
				mTabHost.setCurrentTabByTag("A_TAB");
			}

			break;
		case R.id.btn_sure:

			if (pd == null) {
				pd = new ProgressDialog(this);
				pd.setMessage("正在提交订单");
			}
			pd.show();
			// A 13-digit millisecond value such as 1234567890123 yields "1234567890". Taking 10
			// characters equals whole seconds only while the millisecond value has 13 digits.
			Date date = new Date();
			long time = date.getTime();
			// 毫秒时间戳取前10位，即秒
			String dateline = String.valueOf(time).substring(0, 10);

			// Arguments map in order to submitOrder's pick address, x as longitude, y as latitude,
			// pick time, an empty name and gender, the saved mobile, a driver count of "1" and the
			// getLoginBean value as member_id.
			new OrderTask(mLocInfo.addr, mLocInfo.lon, mLocInfo.lat, dateline,
					"", "", SharedPrefUtil.getMobile(context), "1",
					SharedPrefUtil.getLoginBean(context)).execute();
			break;
		case R.id.btn_cancle:
			dialog.dismiss();

			break;

		case R.id.menu_myaccount:
			startActivity(new Intent(context, OrderListActivity.class));
			break;
		case R.id.menu_currentorder:
			startActivity(new Intent(context, AccountActivity.class));
			break;
		case R.id.menu_historyorder:
			startActivity(new Intent(context, InviteActivity.class));
			break;
		case R.id.menu_recharge:
			startActivity(new Intent(context, FeedBackActivity.class));
			break;
		case R.id.menu_price:
			startActivity(new Intent(context, PriceActivity.class));
			break;
		case R.id.menu_setting:
			startActivity(new Intent(context, MoreActivity.class));
			break;
		case R.id.btn_calldriverself:
			// Keeps the returned dialog so btn_cancle and OrderTask can dismiss it; each press
			// builds and shows a new one.
			dialog = addOrderDialog(this);

			break;
		case R.id.btn_calldriverother:
			startActivity(new Intent(context, OrderActivity.class));
			break;
		}
	}

	/**
	 * Submits one order off the main thread. A SystemException is only printed and leaves the
	 * result null, which onPostExecute turns into the failure toast.
	 */
	class OrderTask extends AsyncTask<Void, Void, JSONObject> {

		private String pick_addr;
		private String departure_x;
		private String departure_y;
		private String pick_time;
		private String name;
		private String gender;
		private String tel;
		private String driver_numbers;
		private String member_id;

		public OrderTask(String pick_addr, String departure_x,
				String departure_y, String pick_time, String name,
				String gender, String tel, String driver_numbers,
				String member_id) {
			this.pick_addr = pick_addr;
			this.departure_x = departure_x;
			this.departure_y = departure_y;
			this.pick_time = pick_time;
			this.name = name;
			this.gender = gender;
			this.tel = tel;
			this.driver_numbers = driver_numbers;
			this.member_id = member_id;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject object = null;
			try {
				object = new GoodClientHelper().submitOrder(pick_addr,
						departure_x, departure_y, pick_time, name, gender, tel,
						driver_numbers, member_id);
			} catch (SystemException se) {
				se.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}

			if (result != null) {
				try {
					String result_code = result.getString("status");
					String msg = result.getString("msg");
					// Status "1" shows the server msg and closes the confirmation dialog. "0"
					// shows msg but keeps the dialog open for another try. Any other status shows
					// nothing, and a missing key is only logged.
					if (result_code.equals("1")) {
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_LONG).show();
						dialog.dismiss();

					} else if (result_code.equals("0")) {
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Log.i("TAG", e.toString());
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "下单失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Builds and shows the confirmation dialog, registering this activity as the listener for
	 * btn_sure and btn_cancle so both are handled in onClick's switch.
	 */
	public Dialog addOrderDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_add_order);

		TextView tv_name = (TextView) dialog.findViewById(R.id.tv_name);
		tv_name.setText(SharedPrefUtil.getMobile(context));

		TextView tv_addTime = (TextView) dialog.findViewById(R.id.tv_addTime);
		tv_addTime.setText("下单时间："
				+ DateUtil.getDate("yyyy年-MM月-dd日 HH:mm"));

		TextView tv_addr = (TextView) dialog.findViewById(R.id.tv_addr);
		tv_addr.setText("下单地址：" + mLocInfo.addr);

		Button btn_sure = (Button) dialog.findViewById(R.id.btn_sure);

		Button btn_cancle = (Button) dialog.findViewById(R.id.btn_cancle);

		btn_sure.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
		dialog.setCancelable(true);

		// Sizing runs after show() and stretches the window to the full display width and height
		// in pixels; the cast requires the context to be an Activity.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		lp.width = metrics.widthPixels;
		lp.height = metrics.heightPixels;
		dialog.getWindow().setAttributes(lp);
		return dialog;
	}

}
