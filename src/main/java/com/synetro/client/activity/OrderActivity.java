/*
 * Shows a one-tap call screen with a back button that finishes the activity and a call button that
 * dials the app's phone string resource. All view wiring happens in findView, which onCreate calls
 * once after the layout is set.
 */
package com.synetro.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synetro.client.R;

public class OrderActivity extends Activity {

	private TextView tvTitle;
	private static final String TAG = "OrderActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		findView();
	}

	public void findView() {
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_back);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("一键呼叫");

		Button btn_call = (Button) findViewById(R.id.btn_call);
		btn_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentPhone = new Intent();
				intentPhone.setAction(Intent.ACTION_CALL);
				// The number is read from the string resource on each tap and prefixed with "tel:"
				// to form the call URI.
				intentPhone.setData(Uri.parse("tel:"
						+ getResources().getString(R.string.phone)));
				startActivity(intentPhone);
			}
		});

	}
}
