/*
 * Splash screen that starts LocationService, waits three seconds, then opens LoginActivity with a
 * slide-in transition and finishes itself so Back does not return here.
 */
package com.synetro.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.synetro.client.GoodClientApplication;
import com.synetro.client.R;
import com.synetro.client.service.LocationService;
import com.synetro.client.util.SharedPrefUtil;
import com.umeng.analytics.MobclickAgent;

public class LogoActivity extends Activity {

	private GoodClientApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);

		startService(new Intent(this, LocationService.class));

		LinearLayout rlLogo = (LinearLayout) findViewById(R.id.rlLogo);

		// Alpha stays at 1.0 from start to end, so nothing visibly changes; the animation serves
		// only as a 3000 ms timer whose end triggers navigation.
		AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
		aa.setDuration(3000);

		rlLogo.startAnimation(aa);
		// The listener is attached right after startAnimation, and the animation only begins on a
		// later frame, so onAnimationEnd still arrives.
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startActivity(new Intent(LogoActivity.this, LoginActivity.class));
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				finish();
				SharedPrefUtil.isFistLogin(LogoActivity.this);
			}
		});

		application = (GoodClientApplication) getApplication();

	}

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
