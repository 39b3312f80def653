/*
 * Only inflates the map layout; it wires no views or listeners of its own.
 */
package com.synetro.client.activity;

import android.app.Activity;
import android.os.Bundle;

import com.synetro.client.R;

/**
 * The main screen's "地图" tab.
 */
public class HomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
	}
}
