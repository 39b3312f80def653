/*
 * Shows the invite layout under a title bar whose left button is given the back icon and closes
 * the screen. The title text is set here in code, after the layout is inflated.
 */
package com.synetro.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synetro.client.R;

/**
 * Invite friends, opened from the sliding menu and from More.
 */
public class InviteActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_back);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing else is started, so finishing returns to whichever screen opened this
				// one.
				finish();
			}
		});
		((TextView) findViewById(R.id.tvTitle)).setText("邀请好友");
	}
}
