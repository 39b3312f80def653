/*
 * Collects feedback text and an email address and sends them to the server together with the
 * logged-in member id. onCreate reads the member id from shared preferences, wires the back and
 * submit buttons, and registers the activity with the application's activity list. On submit,
 * onClick shows a progress dialog, validates both fields and starts FeedBackTask. The task calls
 * GoodClientHelper off the main thread, then shows the server's message and closes the screen when
 * the status is "1".
 */
package com.synetro.client.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synetro.client.GoodClientApplication;
import com.synetro.client.R;
import com.synetro.client.SystemException;
import com.synetro.client.help.GoodClientHelper;
import com.synetro.client.impl.IBaseActivity;
import com.synetro.client.util.SharedPrefUtil;
import com.synetro.client.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/** 
* @Description: 用户反馈
 */
public class FeedBackActivity extends Activity implements IBaseActivity, View.OnClickListener{

    /** 输出TAG */
    private static final String TAG = "FeedActivity";

    private Button btnLeft;
    private TextView tvTitle;
    private Button btnSubmit;
    private EditText etContent;
    private EditText etEmail;
    private String content;
    private String email;
    /**
     * Read once in onCreate and passed unchanged with every submission.
     */
    private String memberId;
    /**
     * Created on the first submit and reused. It is shown before validation and dismissed when
     * validation fails or when the task finishes.
     */
    private ProgressDialog pd;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed);
        
        memberId = SharedPrefUtil.getLoginBean(getApplicationContext());
        findView();
        fillData();
        
        // 添加 activity 到管理列表
		GoodClientApplication application = (GoodClientApplication) getApplicationContext();
		application.addActivity(this);
    }

    public void findView() {
        btnLeft = (Button)findViewById(R.id.btnLeft);
        btnLeft.setBackgroundResource(R.drawable.ic_back);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(this);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("意见反馈");
        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        etContent = (EditText) findViewById(R.id.etContent);
        etEmail = (EditText) findViewById(R.id.etEmail);

    }

	/**
	 * Empty, because the form has nothing to preload.
	 */
	public void fillData() {
	}

    // 处理事件的方法
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnSubmit:
        	if (pd == null) {
                pd = new ProgressDialog(this);
                pd.setMessage("正在发送...");
            }
            pd.show();
            // The email is trimmed before it is checked and sent; the content is sent exactly as
            // typed.
            content = etContent.getText().toString();
            email = etEmail.getText().toString().trim();
            // Rejects empty fields and the literal text "null" in either field. The dialog was
            // already shown, so it is dismissed here before the toast.
            if(StringUtil.isBlank(content) || content.equals("null")||StringUtil.isBlank(email)|| email.equals("null")){
            	 pd.dismiss();
            	Toast.makeText(getApplicationContext(), "评价内容或邮箱地址不能为空", Toast.LENGTH_LONG).show();
            }else{
            	// 提交服务器
                new FeedBackTask(content,email,memberId).execute();
            }
            break;
        case R.id.btnLeft:
            finish();
            break;
        default:
            break;
        }
    }

    protected void onPause() {
        super.onPause();
    }
    /**
     * Keeps its own copies of the three values taken at submit time, so later edits to the form do
     * not change what is sent; the execute params are unused.
     */
    class FeedBackTask extends AsyncTask<String, String, JSONObject> {
        private String content;
        private String email;
        private String memberId;
        public FeedBackTask(String content,String email,String memberId) {
            this.content = content;
            this.email = email;
            this.memberId = memberId;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject resultJson = null;
            try {
                GoodClientHelper goodClientHelper = new GoodClientHelper();
                resultJson = goodClientHelper.feedBack(content, email, memberId);
           } catch (SystemException se) {
               MobclickAgent.reportError(FeedBackActivity.this,
                        StringUtil.getExceptionInfo(se));
                resultJson = null;
            }
            return resultJson;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            if (result != null) {
                try {
                    // Both keys are read before the status is checked, so a response without "msg"
                    // goes to the catch block and shows nothing.
                    String result_code = result.getString("status");
                    String msg = result.getString("msg");
                    // Status "1" shows the server message and closes the screen. Status "0" shows
                    // the message and keeps the form open for another try. Any other status shows
                    // nothing.
                    if (result_code.equals("1")) {
                    	 pd.dismiss();
                    	 Toast.makeText(FeedBackActivity.this, msg, Toast.LENGTH_SHORT).show();
                         finish();
                    } else if (result_code.equals("0")) {
                    	
                        Toast.makeText(FeedBackActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    MobclickAgent.reportError(FeedBackActivity.this,
                            StringUtil.getExceptionInfo(e));
                }
            } else {
                Toast.makeText(FeedBackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
