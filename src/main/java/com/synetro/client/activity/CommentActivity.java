/*
 * Lets the user rate and review an order. onCreate reads the IndentListBean from the "KEY" extra,
 * findView wires the back and submit buttons, and onClick checks the star rating and text before
 * starting PostCommentTask. The task sends the driver id, order id, logged-in member id, rating,
 * content and type "1" through GoodClientHelper.addComment on a background thread. onPostExecute
 * then shows the server message and closes the screen on status "1". The indent field must be set
 * before findView runs, because the service-quality label is built from its name.
 */
package com.synetro.client.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synetro.client.GoodClientApplication;
import com.synetro.client.R;
import com.synetro.client.bean.IndentListBean;
import com.synetro.client.help.GoodClientHelper;
import com.synetro.client.impl.IBaseActivity;
import com.synetro.client.util.NetUtil;
import com.synetro.client.util.SharedPrefUtil;
import com.synetro.client.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends Activity implements IBaseActivity,
		View.OnClickListener {

	private static final String TAG = "CommentActivity";

	private Button btnLeft;
	private TextView tvTitle;
	private EditText etContent;
	private Button btnSubmit;
	private RatingBar ratingBar2;
	private ProgressDialog pd;

	private IndentListBean indent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment1);
		indent = (IndentListBean) getIntent().getSerializableExtra("KEY");// 获取传递过来的value
		findView();
		fillData();
		((GoodClientApplication) getApplicationContext()).addActivity(this);
	}

	@Override
	public void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_back);
		btnLeft.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.comment);

		ratingBar2 = (RatingBar) findViewById(R.id.ratingbar2);// 服务质量

		TextView tvServiceQuality = (TextView) findViewById(R.id.tvServiceQuality);
		tvServiceQuality.setText(indent.getName() + "的服务质量");

		etContent = (EditText) findViewById(R.id.etContent);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void fillData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnSubmit:
			String content = etContent.getText().toString().trim(); // 评论内容
			// A rating of 0 means no star was chosen. This check comes first, so the missing
			// rating is reported even when the text is also blank.
			if (ratingBar2.getRating() == 0) {
				Toast.makeText(this, "请选择评论星级", Toast.LENGTH_LONG).show();
			} else if (StringUtil.isBlank(content)) {
				Toast.makeText(this, "请输入评论内容", Toast.LENGTH_LONG).show();
			} else if (NetUtil.checkNet(this)) {

				// Swaps ASCII double quotes, single quotes and semicolons for full-width forms
				// before sending, so it's; becomes it‘s； and those characters never reach the
				// request unchanged.
				content = content.replaceAll("\"", "“").replaceAll("'", "‘")
						.replaceAll(";", "；");
				// The rating is sent as float text, so three stars becomes "3.0". The type
				// argument is fixed at "1".
				new PostCommentTask(indent.getDriver_id(), indent.getId(),
						SharedPrefUtil.getLoginBean(getApplicationContext()),
						String.valueOf(ratingBar2.getRating()), content, "1")
						.execute();

			} else {
				Toast.makeText(this, R.string.NoSignalException,
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	class PostCommentTask extends AsyncTask<Void, Void, JSONObject> {

		private String memberId, driver_id, order_id, point, type, content;

		public PostCommentTask(String driver_id, String order_id,
				String memberId, String point, String content, String type) {
			this.driver_id = driver_id;
			this.order_id = order_id;
			this.memberId = memberId;
			this.point = point;
			this.content = content;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Any exception from the request is reported to analytics and leaves json null, which
			// onPostExecute treats as a failure.
			JSONObject json = null;
			try {
				GoodClientHelper ch = new GoodClientHelper();
				json = ch.addComment(driver_id, order_id, memberId, point,
						content, type);
			} catch (Exception e) {
				MobclickAgent.reportError(CommentActivity.this,
						StringUtil.getExceptionInfo(e));
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				String result_code, msg;
				try {
					result_code = result.getString("status");
					msg = result.getString("msg");

					// Only status "1" closes the screen. Status "0" shows the server message and
					// keeps the form open for another try, and any other status shows nothing.
					if (result_code.equals("1")) {// 评论成功
						Toast.makeText(CommentActivity.this, msg,
								Toast.LENGTH_LONG).show();
						finish();
					} else if (result_code.equals("0")) { // 评论失败
						Toast.makeText(CommentActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					// A response missing status or msg is reported and shown as a generic failure
					// instead of crashing on the UI thread.
					MobclickAgent.reportError(CommentActivity.this,
							StringUtil.getExceptionInfo(e));
					Toast.makeText(CommentActivity.this, "评论失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(CommentActivity.this, "评论失败", Toast.LENGTH_LONG)
						.show();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
