/*
 * Watches call broadcasts and sends a call request when the user dials a number that the server
 * lists as a driver. An outgoing-call broadcast records the dialed number and, if the network is
 * up, runs LoadMobileTask to fetch the driver phone list. Its onPostExecute starts a
 * CallDriverTask for each entry whose mobile equals that number, passing the stored location.
 * CallDriverTask posts the request and shows the server's message in a toast. Other broadcasts
 * only read the call state and log incoming calls.
 */
package com.synetro.client.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.synetro.client.SystemException;
import com.synetro.client.bean.IncomeBean;
import com.synetro.client.bean.LocInfo;
import com.synetro.client.help.GoodClientHelper;
import com.synetro.client.util.NetUtil;
import com.synetro.client.util.SharedPrefUtil;
import com.synetro.client.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneStatReceiver extends BroadcastReceiver {
	private static final String TAG = "PhoneStatReceiver";

	/**
	 * These fields are static, so the ringing state and number carry over between receiver
	 * instances; the instance fields below do not.
	 */
	private static boolean incomingFlag = false;
	private static String incoming_number = null;

	private boolean isPause = false;

	private List<IncomeBean> incomeBeans;

	private Context context;

	private LocInfo mLocInfo;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Re-read on every broadcast, so a call request carries the location last saved through
		// SharedPrefUtil.setLocInfo.
		mLocInfo = SharedPrefUtil.getLocInfo();
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			// 如果是去电
			incomingFlag = false;
			// Kept in an instance field because LoadMobileTask reads it later in onPostExecute to
			// match against the list.
			phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			Log.i(TAG, "call OUT:" + phoneNumber);
			boolean isNet = NetUtil.checkNet(context);
			if (isNet) {
				new LoadMobileTask().execute();
			}
		} else {
			// 如果是来电
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				incomingFlag = true;// 标识当前是来电
				incoming_number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				Log.i(TAG, "RINGING :" + incoming_number);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (incomingFlag) {
					Log.i(TAG, "incoming ACCEPT :" + incoming_number);
				}
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				if (incomingFlag) {
					Log.i(TAG, "incoming IDLE");
					if (isPause) {
						isPause = false;
					}
				}
				break;
			}
		}
	}

	String phoneNumber;

	/* 访问网络加载手机列表数据 */
	class LoadMobileTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject object = null;
			try {
				// A SystemException leaves the result null, and onPostExecute then does nothing.
				object = new GoodClientHelper().getDriverPhone();
			} catch (SystemException e) {
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i(TAG, "监听手机号码拉哈：" + result);
			try {
				if (result != null) {
					String status = result.getString("status");
					// Only status "1" counts as a valid list; any other status, or a JSON error
					// caught below, ends without a request.
					if (status.equals("1")) {
						JSONArray array = result.getJSONArray("data");
						incomeBeans = IncomeBean.constractList(array);
						for (int i = 0; i < incomeBeans.size(); i++) {
							/** 客户呼出的手机等于服务器下发的手机号码 **/
							if (phoneNumber.equals(incomeBeans.get(i)
									.getMobile())) {
								String driver_id = incomeBeans.get(i).getId();
								/* 我的电话 */
								String mobile = SharedPrefUtil
										.getMobile(context);
								/* 会员id */
								String member_id = SharedPrefUtil
										.getLoginBean(context);
								// One request is sent per matching entry, so a number listed twice
								// sends two requests. Longitude goes in as departure_x and
								// latitude as departure_y.
								new CallDriverTask(driver_id, mobile,
										member_id, mLocInfo.lon, mLocInfo.lat)
										.execute();
							}
						}
					}
				}
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	class CallDriverTask extends AsyncTask<String, Void, JSONObject> {

		private String driver_Id;
		private String mobile;
		private String member_id;
		
		private String departure_x;
		private String departure_y;

		public CallDriverTask(String driver_Id, String mobile,
				String member_id, String departure_x,
				String departure_y) {
			this.driver_Id = driver_Id;
			this.mobile = mobile;
			this.member_id = member_id;
			
			this.departure_x = departure_x;
			this.departure_y = departure_y;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject object = null;
			// Any exception leaves the result null, which onPostExecute reports as a failed call
			// in a long toast.
			try {
				object = new GoodClientHelper().callDriver(driver_Id, mobile,
						member_id, departure_x, departure_y, "2");
			} catch (Exception e) {
			}

			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			String result_code, msg;
			if (result != null) {
				try {
					result_code = result.getString("status");
					msg = result.getString("msg");
					// Status "1" and "0" both show the server's msg; any other code shows nothing.
					if (result_code.equals("1")) {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					} else {
						if (result_code.equals("0")) {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (Exception e) {
					// A missing status or msg key lands here and is reported to the analytics
					// service instead of being shown.
					MobclickAgent.reportError(context,
							StringUtil.getExceptionInfo(e));
				}

			} else {
				Toast.makeText(context, "呼叫失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
