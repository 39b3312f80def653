/*
 * Phone-number login screen: the user enters a mobile number, asks the server to send a
 * verification code, then types that code to log in. The code returned by the send request is kept
 * in c_code and compared with the typed input before LoginTask starts, so login only runs after a
 * successful code request in this activity instance. On success the member id and mobile are saved
 * through SharedPrefUtil. The user then goes to AgreementActivity on first login or to
 * MainActivity otherwise. initData makes the same choice at startup when a saved login exists, and
 * MyCount locks the code button for 60 seconds after each sent code.
 */
package com.synetro.client.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.synetro.client.GoodClientApplication;
import com.synetro.client.R;
import com.synetro.client.SystemException;
import com.synetro.client.bean.IncomeBean;
import com.synetro.client.bean.UserBean;
import com.synetro.client.help.GoodClientHelper;
import com.synetro.client.util.NetUtil;
import com.synetro.client.util.SharedPrefUtil;
import com.synetro.client.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";
	private Button btnLogin;
	private EditText etUserName;
	private EditText etPwd;
	private Button tvGetPwd;
	/**
	 * Code from the last successful send request. It stays null until then, which makes the login
	 * click fall into its catch branch.
	 */
	private String c_code;
	private ProgressDialog pd;
	/**
	 * Captured when the code is requested, not when login is pressed, so editing the number field
	 * afterwards does not change which number logs in.
	 */
	private String userName;
	/**
	 * Countdown started after each sent code. onDestroy cancels it so its ticks stop touching the
	 * button once the activity is gone.
	 */
	private MyCount myCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPwd = (EditText) findViewById(R.id.etPwd);
		tvGetPwd = (Button) findViewById(R.id.tvGetPwd);
		tvGetPwd.setOnClickListener(this);
		// May start another activity and finish this one straight away when a login is already
		// stored.
		initData();
		((GoodClientApplication) getApplicationContext()).addActivity(this);

	}

	/**
	 * Skips the form when SharedPrefUtil reports a saved login, using the same first-login branch
	 * that LoginTask uses after a fresh login.
	 */
	private void initData() {
		if (SharedPrefUtil.checkLogin(this)) {
			if (SharedPrefUtil.isFistLogin(this)) {
				Intent intent = new Intent(getApplicationContext(),
						AgreementActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			String pwd = etPwd.getText().toString().trim();
			try {
				// A stored code of "0" is always rejected, even when the user typed 0. If no code
				// was ever requested, c_code is null, this call throws, and the catch below
				// prompts for a code.
				if (!c_code.equals("0")) {
					if (pwd.equals(c_code)) {
						if (NetUtil.checkNet(this)) {
							// The dialog is created once and reused for later attempts;
							// LoginTask.onPostExecute dismisses it.
							if (pd == null) {
								pd = new ProgressDialog(this);
								pd.setMessage(getString(R.string.login));
							}
							pd.show();
							// Passes userName from the code request rather than re-reading the
							// number field.
							new LoginTask(userName, pwd).execute();
						} else {
							Toast.makeText(this, R.string.NoSignalException,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "您输入的验证码不正确", Toast.LENGTH_SHORT)
							.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "请输入手机号码获取验证码", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.tvGetPwd:
			userName = etUserName.getText().toString().trim();
			if (StringUtil.isMobile(userName)) {
				loadCode(userName);
			} else {
				Toast.makeText(this, R.string.phone_number, Toast.LENGTH_LONG)
						.show();
			}
			break;

		}
	}

	/**
	 * 加载验证码
	 * 
	 * @param tel
	 */
	private void loadCode(String tel) {
		RequestParams params = new RequestParams();
		params.put("tel", tel);

		GoodClientHelper.get("Custom/sendms", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						if (pd != null) {
							pd.dismiss();
						}
						// The body is parsed with fastjson into IncomeBean; status "1" means the
						// code was sent and getCode carries it, while any other status shows the
						// server msg.
						IncomeBean codeBean = JSON.parseObject(result,
								IncomeBean.class);
						String msg = codeBean.getMsg();
						if (codeBean.getStatus().equals("1")) {
							c_code = codeBean.getCode();
							Toast.makeText(LoginActivity.this, "验证码已发送，请注意查收",
									Toast.LENGTH_LONG).show();
							// 60000 ms with a 1000 ms interval gives about one onTick per second,
							// so the label counts down from about 60s before onFinish re-enables
							// the button.
							myCount = new MyCount(60000, 1000);
							myCount.start();
						} else {
							Toast.makeText(LoginActivity.this, msg,
									Toast.LENGTH_LONG).show();
						}

						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable error, String errorMsg) {
						if (pd != null) {
							pd.dismiss();
						}
						Toast.makeText(LoginActivity.this, errorMsg,
								Toast.LENGTH_LONG).show();
						Log.d(TAG, "onFailure()" + errorMsg);
					}

				});
	}

	@Override
	protected void onDestroy() {
		if (myCount != null) {
			myCount.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs the login request off the main thread. A SystemException from GoodClientHelper.login is
	 * reported to MobclickAgent and leaves the result null, which onPostExecute shows as a failed
	 * login.
	 */
	class LoginTask extends AsyncTask<Void, Void, JSONObject> {

		private String mobile;
		private String code;

		public LoginTask(String mobile, String code) {
			this.mobile = mobile;
			this.code = code;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject object = null;
			try {
				object = new GoodClientHelper().login(mobile, code);
			} catch (SystemException se) {
				MobclickAgent.reportError(LoginActivity.this,
						StringUtil.getExceptionInfo(se));
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}

			// A JSONException from a missing key such as memberId or msg is only reported to
			// MobclickAgent, with no toast shown.
			try {
				if (result != null) {
					String status = result.getString("status");
					if (status.equals("1")) {
						String memberId = result.getString("memberId");
						UserBean userBean = new UserBean();
						userBean.setMemberId(memberId);
						userBean.setMobile(mobile);
						SharedPrefUtil.setLoginBean(getApplicationContext(),
								userBean);
						if (SharedPrefUtil.isFistLogin(LoginActivity.this)) {
							Intent intent = new Intent(
									getApplicationContext(),
									AgreementActivity.class);
							startActivity(intent);
							finish();
						} else {
							startActivity(new Intent(LoginActivity.this, MainActivity.class));
							finish();
						}
					} else {
						Toast.makeText(LoginActivity.this, result.getString("msg"),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				MobclickAgent.reportError(LoginActivity.this,
						StringUtil.getExceptionInfo(e));
			}
		}

	}

	/**
	 * Each tick shows the whole seconds left (45300 ms gives "45s") and disables clicks; onFinish
	 * restores the label, background and clickability.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tvGetPwd.setText("获取验证码");
			tvGetPwd.setBackgroundResource(R.drawable.ic_code);
			tvGetPwd.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tvGetPwd.setText("获取中" + millisUntilFinished / 1000 + "s");
			tvGetPwd.setBackgroundResource(R.drawable.ic_code2);
			tvGetPwd.setClickable(false);
		}
	}

	/**
	 * MobclickAgent session tracking is paired across onResume and onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
