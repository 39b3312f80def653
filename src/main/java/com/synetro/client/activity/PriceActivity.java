/*
 * Shows a price table screen. On creation it shows a progress dialog and starts LoadPriceTask,
 * which calls GoodClientHelper.loadPrice off the UI thread. When the reply arrives on the UI
 * thread, the dialog is dismissed, the reply's content HTML is rendered in the WebView, and its
 * data array becomes PriceBean rows shown through PriceAdapter. onCreate calls findView before
 * starting the task, so the views exist when results arrive. A null reply shows a failure toast,
 * while parse errors are only reported to analytics.
 */
package com.synetro.client.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.synetro.client.GoodClientApplication;
import com.synetro.client.R;
import com.synetro.client.SystemException;
import com.synetro.client.bean.PriceBean;
import com.synetro.client.help.GoodClientHelper;
import android.os.AsyncTask;
import com.synetro.client.impl.IBaseActivity;
import com.synetro.client.util.StringUtil;
import com.synetro.client.view.ListViewInScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PriceActivity extends Activity implements IBaseActivity,
		View.OnClickListener {
	private static final String TAG = "PriceActivity";

	private Button btnLeft;
	private TextView tvTitle;
	private Button btnRight;
	private ListViewInScrollView lvPrice;
	private WebView tvContent;
	private ProgressDialog pd = null;

	private PriceAdapter priceAdapter;
	private List<PriceBean> beans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price);
		// Starts empty so the field is never null before the task replaces it with the parsed
		// list.
		beans = new ArrayList<PriceBean>();
		findView();
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("正在加载数据~~");
		}
		// The dialog is shown before the task starts and is only dismissed in onPostExecute, so it
		// stays up for the whole request whatever the outcome.
		pd.show();
		new LoadPriceTask().execute();
		((GoodClientApplication) getApplicationContext()).addActivity(this);
	}

	@Override
	public void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_back);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("价格表");
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		lvPrice = (ListViewInScrollView) findViewById(R.id.lvPrice);
		tvContent = (WebView) findViewById(R.id.tvContent);
	}

	@Override
	public void fillData() {
	}

	@Override
	public void onClick(View v) {
		// Only btnLeft has an action, which closes the screen; clicks from any other view,
		// btnRight included, fall to default and are ignored.
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Binds each PriceBean to one price_item row, reusing recycled rows through ViewHolder so
	 * findViewById runs only when a row is first inflated.
	 */
	class PriceAdapter extends BaseAdapter {
		private Context mContext;
		private List<PriceBean> priceBeans;

		public PriceAdapter(Context mContext, List<PriceBean> priceBeans) {
			this.mContext = mContext;
			this.priceBeans = priceBeans;
		}

		@Override
		public int getCount() {
			return priceBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return priceBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			final PriceBean bean = priceBeans.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.price_item, null);
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				viewHolder.tvMoney = (TextView) convertView
						.findViewById(R.id.tvMoney);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Fields absent from the JSON stay null and print as "null". Example: starttime 22:00,
			// endtime 23:00, startprice 39 and startkm 10 give 22:00-23:00 and 39元(10公里以内).
			viewHolder.tvTime.setText(bean.getStarttime() + "-" + bean.getEndtime());
			viewHolder.tvMoney.setText(bean.getStartprice()+"元(" + bean.getStartkm() + "公里以内)");
			return convertView;
		}

		class ViewHolder {
			public TextView tvTime;
			public TextView tvMoney;
		}
	}

	class LoadPriceTask extends AsyncTask<Void, Void, JSONObject> {

		public LoadPriceTask() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// A SystemException from the request is reported to analytics and null is returned,
			// which onPostExecute turns into the failure toast.
			JSONObject object = null;
			try {
				object = new GoodClientHelper().loadPrice();
			} catch (SystemException se) {
				MobclickAgent.reportError(PriceActivity.this,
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
			String result_code = null;
			if (result != null) {
				try {
					// getString throws if status or content is missing. content is read before the
					// status check, so a reply without it lands in the catch even when status is
					// not 1.
					result_code = result.getString("status");
					Log.i("i******", result_code);
					String content = result.getString("content");
					// Only status 1 fills the screen; any other status leaves the WebView and list
					// empty with no message.
					if (result_code.equals("1")) {
						// Wraps the content in a minimal page with centred black text on white and
						// loads it with no base URL.
						tvContent.loadDataWithBaseURL(null, "<style type=\"text/css\">body{text-align:center;color:black;background:#FFFFFF;}</style><body>"+content+"</body>", "text/html", "utf-8", null);
						beans = PriceBean.constractList(result
								.getJSONArray("data"));
						// A fresh adapter is built over the newly parsed list each time rather
						// than updating an existing one.
						priceAdapter = new PriceAdapter(
								getApplicationContext(), beans);
						lvPrice.setAdapter(priceAdapter);
					}
				} catch (Exception e) {
					MobclickAgent.reportError(PriceActivity.this,
							StringUtil.getExceptionInfo(e));
				}
			} else {
				Toast.makeText(PriceActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
