/*
 * Shows a driver's photo full screen, taken from the DriverListBean passed in the launching Intent
 * under DriverListActivity.SER_KEY, and closes the screen when the image is tapped.
 */
package com.synetro.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.synetro.client.R;
import com.synetro.client.bean.DriverListBean;
import com.synetro.client.help.GoodClientHelper;

public class BigImgActivity extends Activity implements View.OnClickListener {
	private ImageView bigimgImageView;
	private DriverListBean info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_img);
		info = (DriverListBean) getIntent().getSerializableExtra(DriverListActivity.SER_KEY);
		bigimgImageView = (ImageView) findViewById(R.id.ivBigimg);
		bigimgImageView.setOnClickListener(this);
		// TextUtils.isEmpty treats null and empty alike, so the image loader is only called with a
		// non-empty photo string and the view otherwise stays blank.
		if (!TextUtils.isEmpty(info.getPhoto())) {
			GoodClientHelper.loadImg(info.getPhoto(), bigimgImageView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBigimg:
			finish();
			break;
		}
	}

}
