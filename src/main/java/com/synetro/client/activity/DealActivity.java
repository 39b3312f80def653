/*
 * Displays the service agreement from the bundled asset deal.html in a transparent WebView, with a
 * back button that closes the screen. memberId is read from the saved login when the screen is
 * created. fillData shows a loading dialog, and GetDealTask dismisses that dialog after fetching
 * agreement data through GoodClientHelper.getDeal on a background thread.
 */
package com.synetro.client.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.synetro.client.GoodClientApplication;
import com.synetro.client.R;
import com.synetro.client.SystemException;
import com.synetro.client.help.GoodClientHelper;
import com.synetro.client.impl.IBaseActivity;
import com.synetro.client.util.SharedPrefUtil;
import com.synetro.client.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class DealActivity extends Activity implements IBaseActivity,
		View.OnClickListener {

	private static final String TAG = "DealActivity";
	private Button btnLeft, btnRight;
	private TextView tvTitle;
	private WebView tvDeal;
	private String memberId;
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal);
		memberId = SharedPrefUtil.getLoginBean(getApplicationContext());
		findView();
		((GoodClientApplication) getApplicationContext()).addActivity(this);
	}

	@Override
	public void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_back);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("委托代驾服务协议");

		tvDeal = (WebView) findViewById(R.id.tvDeal);
		tvDeal.setBackgroundColor(Color.TRANSPARENT);
		tvDeal.loadUrl("file:///android_asset/deal.html");
	}

	@Override
	public void fillData() {
		if (pd == null) {
			// The dialog is built once, with the parent activity as its context, and reused on
			// later calls.
			pd = new ProgressDialog(getParent());
			pd.setMessage("正在加载数据~~");
		}
		pd.show();
	}

	class GetDealTask extends AsyncTask<Void, Void, JSONObject> {
		private String memberId;

		public GetDealTask(String memberId) {
			this.memberId = memberId;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Only SystemException is caught here; it is reported to analytics and the task
			// returns null.
			JSONObject json = null;
			try {
				GoodClientHelper ch = new GoodClientHelper();
				json = ch.getDeal(memberId);
			} catch (SystemException se) {
				MobclickAgent.reportError(DealActivity.this,
						StringUtil.getExceptionInfo(se));
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on both success
			// and failure.
			if (null != pd) {
				pd.dismiss();
			}
			String result_code;
			if (null != result) {
				System.out.println("验证：" + result);
				try {
					result_code = result.getString("status");
					result.getString("content");
					result_code.equals("1");
				} catch (Exception e) {
					MobclickAgent.reportError(DealActivity.this,
							StringUtil.getExceptionInfo(e));
				}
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

	@Override
	protected void onPause() {
		super.onPause();
	}
}
