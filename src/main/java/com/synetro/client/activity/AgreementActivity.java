/*
 * Shows the user agreement from a bundled HTML asset in a WebView with a transparent background
 * and waits for a choice. Agreeing records the first-login flag in shared preferences, opens
 * MainActivity and finishes this screen. Refusing ends the whole process. The back key is
 * swallowed, so these two buttons are the only ways to leave.
 */
package com.synetro.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.synetro.client.R;
import com.synetro.client.impl.IBaseActivity;
import com.synetro.client.util.SharedPrefUtil;

public class AgreementActivity extends Activity implements IBaseActivity, View.OnClickListener {

    private WebView tvContent;
    private Button btnAgree;
    private Button btnRefuse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.agreement);
        findView();
        fillData();
    }

    @Override
    public void findView() {
        tvContent = (WebView) findViewById(R.id.tvContent);
        btnAgree = (Button) findViewById(R.id.btnAgree);
        btnAgree.setOnClickListener(this);
        btnRefuse = (Button) findViewById(R.id.btnRefuse);
        btnRefuse.setOnClickListener(this);
        tvContent.setBackgroundColor(Color.TRANSPARENT);
        tvContent.loadUrl("file:///android_asset/isdn.html");
    }

    /**
     * Empty; findView already loads the content.
     */
    @Override
    public void fillData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAgree:
                SharedPrefUtil.setFistLogined(this);
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                this.finish();
                break;
            case R.id.btnRefuse:
                // Ends the whole process, not only this activity, so the user cannot go on without
                // agreeing.
                System.exit(0);
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true marks the key as handled, so back neither closes the screen nor
                // reaches the superclass.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
