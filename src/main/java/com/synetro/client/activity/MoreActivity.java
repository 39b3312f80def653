/*
 * Shows a menu screen whose rows open other screens, phone the number shown in tvNumber, or check
 * for an app update. onCreate sets the layout, then findView binds each row and the back button to
 * this activity's single onClick dispatcher, and the activity is registered with the application
 * object. An update check goes through the Umeng update agent: its callback copies the download
 * path and release log into fields that createVersionDialog later reads. The dialog must therefore
 * be built only after the callback has filled those fields.
 */
package com.synetro.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synetro.client.GoodClientApplication;
import com.synetro.client.R;
import com.synetro.client.impl.IBaseActivity;
import com.synetro.client.util.StringUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MoreActivity extends Activity implements IBaseActivity,
		View.OnClickListener {

	private TextView tvTitle, tvNumber, tvUpdate;
	private LinearLayout llFeedback, llDeal, llPrice, llTel, llIndent;
	private LinearLayout ll_invite;
	/**
	 * Download location from the latest "has update" response; the dialog's update button opens
	 * it.
	 */
	String path;
	/**
	 * Release log from the same response, used as the dialog message.
	 */
	String updateContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		findView();
		fillData();
		((GoodClientApplication) getApplicationContext()).addActivity(this);
	}

	@Override
	public void findView() {
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_back);
		btnLeft.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("更多");

		llTel = (LinearLayout) findViewById(R.id.llTel);
		llTel.setOnClickListener(this);
		tvNumber = (TextView) findViewById(R.id.tvNumber);

		llFeedback = (LinearLayout) findViewById(R.id.llFeedback);
		llFeedback.setOnClickListener(this);
		llDeal = (LinearLayout) findViewById(R.id.llDeal);
		llDeal.setOnClickListener(this);
		llIndent = (LinearLayout) findViewById(R.id.llIndent);
		llIndent.setOnClickListener(this);
		ll_invite = (LinearLayout) findViewById(R.id.llInvite);
		ll_invite.setOnClickListener(this);
		llPrice = (LinearLayout) findViewById(R.id.llPrice);
		llPrice.setOnClickListener(this);
		tvUpdate = (TextView) findViewById(R.id.tvUpdate);
		tvUpdate.setOnClickListener(this);
	}

	@Override
	public void fillData() {

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Branches on the clicked view's id; the back button finishes this screen, and ids not
		// listed fall through and do nothing.
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.tvUpdate:
			versionUpdate();
			break;
		case R.id.llTel:
			Intent intentPhone = new Intent();
			// The number is whatever tvNumber currently displays, trimmed and prefixed with
			// "tel:", so " 123 " becomes the URI tel:123.
			String number = tvNumber.getText().toString().trim();
			intentPhone.setAction(Intent.ACTION_CALL);
			intentPhone.setData(Uri.parse("tel:" + number));
			startActivity(intentPhone);
			break;
		case R.id.llFeedback:
			intent = new Intent(this, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.llDeal:
			intent = new Intent(this, DealActivity.class);
			startActivity(intent);
			break;
		case R.id.llInvite:
			intent = new Intent(this, InviteActivity.class);
			startActivity(intent);
			break;
		case R.id.llIndent:
			intent = new Intent(this, OrderListActivity.class);
			startActivity(intent);
			break;
		case R.id.llPrice:
			intent = new Intent(this, PriceActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 版本更新
	 */
	private void versionUpdate() {
		// Lets the check run on any network, not just Wi‑Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// The listener is set before update() is called, so the result of this check is delivered
		// to it.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int statusCode,
					UpdateResponse updateInfo) {
				switch (statusCode) {
				// Both path and log must be non-blank before the dialog is shown; if either is
				// blank, nothing is displayed.
				case 0: // has update
					path = updateInfo.path;
					updateContent = updateInfo.updateLog;
					if (!StringUtil.isBlank(path)
							&& !StringUtil.isBlank(updateContent)) {
						createVersionDialog();
					}
					break;
				case 1: // has no update
					Toast.makeText(MoreActivity.this, "暂无新版本",
							Toast.LENGTH_LONG).show();
					break;

				// Any other status code is ignored, with no message to the user.
				default:
					break;
				}
			}
		});
		// Starts the check; its result arrives later in the listener above.
		UmengUpdateAgent.update(this);
	}

	/**
	 * 创建版本更新
	 */
	public void createVersionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更新");
		builder.setMessage(updateContent);
		builder.setNeutralButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Hands the stored path to whichever app handles ACTION_VIEW for that URI, such as
				// a browser for an http address.
				Uri uri = Uri.parse(path);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling only closes the dialog; path and updateContent keep their values
				// until the next check overwrites them.
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}
}
