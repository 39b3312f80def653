/*
 * Shows nearby drivers for the saved location in a list, and opens a driver's detail screen when a
 * row is tapped. onCreate reads the stored location and binds the list view and its item listener.
 * It then calls fillData, which checks the network, shows a progress dialog and starts
 * LoadDriverListTask. The task asks GoodClientHelper for drivers near that location off the main
 * thread. Back on the main thread it turns the "data" array into DriverListBean rows bound through
 * MapAdapter, or offers a call to customer service when no result came back. The progress dialog
 * is shared by fillData, the task and onDestroy.
 */
package com.synetro.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synetro.client.R;
import com.synetro.client.SystemException;
import com.synetro.client.bean.DriverListBean;
import com.synetro.client.bean.LocInfo;
import com.synetro.client.help.GoodClientHelper;
import com.synetro.client.util.NetUtil;
import com.synetro.client.util.SharedPrefUtil;
import com.synetro.client.util.StringUtil;
import com.synetro.client.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/** 
 * @Description: 司机列表
 */
public class DriverListActivity extends Activity implements View.OnClickListener{

    /** 输出TAG */
    private static final String TAG = "DriverListActivity";

    /**
     * Intent extra key under which the tapped DriverListBean is passed to DriverInfoActivity.
     */
    public final static String SER_KEY = "ser_key";

    /**
     * Holds the most recently tapped driver; it is set in the item click listener just before
     * being passed on.
     */
    private DriverListBean info;

    /**
     * Drivers from the latest load with status "1"; stays null until such a response arrives.
     */
    private List<DriverListBean> driverBeans;
    
    private MyListView lv_driver;
    
    /**
     * Created only after a load with status "1", so it is null before then; the item click
     * listener reads rows from it.
     */
    private MapAdapter mapAdapter;

    /**
     * Location read from shared preferences in onCreate; its lon and lat are the query point for
     * the driver request.
     */
    private LocInfo mLocInfo;

    // 进度 dialog
    private ProgressDialog pd;
    
    private Context context;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_list);
        context = getApplicationContext();
        // 获取本地保存的地址
        mLocInfo = SharedPrefUtil.getLocInfo();
        // findView must run before the load starts, because onPostExecute sets the adapter on
        // lv_driver.
        findView();
        fillData();
        
    }

    @Override
    protected void onResume() {
        super.onResume();   
    }

    private void findView() {
    	
        lv_driver = (MyListView)findViewById(R.id.lv_driver);
        
       
        initListener();
    }
    
    
    /**
     * Starts one load only when a network is available. The dialog is created once and reused, and
     * it is dismissed in onPostExecute or onDestroy. Without a network, a toast is shown and no
     * task starts.
     */
    public void fillData() {
        if (NetUtil.checkNet(this)) {
            if (pd == null) {
                pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.loading));
            }
            pd.show();
            new LoadDriverListTask().execute();
        } else {
            Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG)
                    .show();
        }
    }
    
	private void initListener() {
		lv_driver.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// 列表首项为头部视图，数据位置需减一
				info = (DriverListBean) mapAdapter.getItem(position-1);
				
				// Passes the tapped row's bean to DriverInfoActivity under SER_KEY.
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),DriverInfoActivity.class);
				intent.putExtra(SER_KEY, info);
				startActivity(intent);
			}
			
		});	
	}
	
	/**
	 * Asks whether to phone customer service. Only the positive button places the call;
	 * ACTION_CALL dials directly instead of opening the dialer and needs the CALL_PHONE
	 * permission. The negative button just closes the dialog.
	 */
	private void callService(){
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("附近暂无司机，为您客服派单！");
		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.show();
	}

    /**
     * Both title bar buttons close the screen; any other id is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.btnLeft:
            finish();
            break;
        case R.id.btnRight:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Dismisses the shared dialog before the activity is destroyed, so it is not left attached to
     * a window that no longer exists.
     */
    protected void onDestroy() {
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Loads nearby drivers in the background; the String params passed to execute are not used.
     */
    class LoadDriverListTask extends AsyncTask<String, Void, JSONObject> {

        /**
         * Set true in onPreExecute and false at the end of onPostExecute.
         */
        private boolean isLoad;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.isLoad = true;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject resultJson = null;
            try {
            	GoodClientHelper goodClientHelper = new GoodClientHelper();
            	// Requests drivers around the saved longitude and latitude, passing 0 and 5 as the
            	// last two arguments.
            	resultJson = goodClientHelper.getMemberDriverList(mLocInfo.lon, mLocInfo.lat,0,5);
            } catch (SystemException se) {
                // A SystemException is reported to analytics and becomes a null result, which
                // onPostExecute treats as no drivers.
                MobclickAgent.reportError(DriverListActivity.this,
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
            // Only a null result, on a screen still open, leads to callService. A response whose
            // status is not "1" leaves the list unbound and shows no message. Parse errors are only
            // reported to analytics.
            if (result != null) {
                try {
                	// Each response with status "1" replaces both the previous list and the
                	// previous adapter.
                	if(result.getString("status").equals("1")){
                		driverBeans = DriverListBean.constractList(result.getJSONArray("data"));
                		mapAdapter = new MapAdapter(DriverListActivity.this, driverBeans);
                		lv_driver.setAdapter(mapAdapter);
                	}
                } catch (Exception e) {
                    MobclickAgent.reportError(DriverListActivity.this,
                            StringUtil.getExceptionInfo(e));
                }
            }else{
            	if (pd != null) {
    				pd.dismiss();
    			}
            	// Skips the dialog when the activity is finishing, because its window would
            	// already be going away.
            	if (!isFinishing()) {
            		callService();
            	}
            }
            this.isLoad = false;
        }

    }
    /**
     * Renders each DriverListBean as one driver_list_item row, and reuses row views through a
     * ViewHolder stored in the view's tag.
     */
    private class MapAdapter extends BaseAdapter{
		
		private Context mContext;
		private List<DriverListBean> driverListBeans;

		public MapAdapter(Context mContext, List<DriverListBean> driverListBeans){
			this.mContext = mContext;
			this.driverListBeans = driverListBeans;
		}
		
		public int getCount() {
			return driverListBeans.size();
		}

		public Object getItem(int position) {
			return driverListBeans.get(position);
		}

		/**
		 * Uses the list position as the id, so an id refers to a place in the current list, not to
		 * a driver.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			DriverListBean driverListBean = driverListBeans.get(position);
			ViewHolder viewHolder;
			// Inflation and view lookups happen only for a new row. Recycled rows get their holder
			// from the tag and are rebound below, so every field must be set on every call or
			// values from an earlier driver would show.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.driver_list_item, null);
				viewHolder.tv_driverName = (TextView) convertView.findViewById(R.id.tv_driverName);
				viewHolder.tv_state_free = (TextView) convertView.findViewById(R.id.tv_state_free);
				viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				viewHolder.tvTimes = (TextView) convertView.findViewById(R.id.tvTimes);
				viewHolder.iv_driverImage = (ImageView) convertView.findViewById(R.id.iv_driverImage);
				viewHolder.tv_driverAge = (TextView) convertView.findViewById(R.id.tv_driverAge);
				viewHolder.tv_native = (TextView) convertView.findViewById(R.id.tv_native);
				viewHolder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_driverName.setText(driverListBean.getName());
			viewHolder.tv_state_free.setText(driverListBean.getWork_status());
			viewHolder.tv_native.setText(driverListBean.getNative_place());
			// Unit suffixes are appended to the raw values, e.g. years "3" becomes "3年" and trips
			// "12" becomes "12次".
			viewHolder.tv_driverAge.setText(driverListBean.getDri_years()+"年");
			viewHolder.tvTimes.setText(driverListBean.getDriver_times()+"次");
			String score = driverListBean.getGrade();
			// A blank grade shows a zero rating. Otherwise the text is parsed as a float, e.g.
			// "4.5" sets a rating of 4.5, and non-numeric text throws NumberFormatException.
			if(StringUtil.isBlank(score)){
				 viewHolder.ratingbar.setRating(0);
			}else{
				 viewHolder.ratingbar.setRating(Float.parseFloat(score));
			}
			
			
			// The bar is display-only and unfocusable, so taps reach the list's item click
			// listener instead of the rating bar.
			viewHolder.ratingbar.setFocusable( false);
			viewHolder.ratingbar.setIsIndicator(true);
			// A non-blank distance is parsed as a double and formatted by StringUtil.getDistance.
			// A blank distance clears the field, so a recycled row does not keep another driver's
			// value.
			if(!StringUtil.isBlank(driverListBean.getDistance())){
				 viewHolder.tv_distance.setText(StringUtil.getDistance(Double.parseDouble(driverListBean.getDistance())));
			} else {
				viewHolder.tv_distance.setText("");
			}
			// A row without a photo has its image cleared, so a recycled row does not keep a
			// previous driver's picture.
			if (!TextUtils.isEmpty(driverListBean.getPhoto())) {
				GoodClientHelper.loadImg(driverListBean.getPhoto(),
						viewHolder.iv_driverImage);
			} else {
				viewHolder.iv_driverImage.setImageDrawable(null);
			}

			return convertView;
		}
		 /**
		  * Caches the row's child views, so findViewById runs only once per inflated row.
		  */
		 class ViewHolder {
			private ImageView iv_driverImage;
			private TextView tv_driverName;
			private TextView tv_state_free;
			private TextView tv_native;
			private TextView tv_distance;
			private TextView tvTimes;

			private TextView tv_driverAge;
			private RatingBar ratingbar;
		}
	}
    /**
     * Serializable holder for a driver list response: a status, a message and a list of Data
     * entries.
     */
    public static class DriverInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String status;
        public String msg;
        public List<Data> data;

        /**
         * True only when status is "1"; a null status throws NullPointerException.
         */
        public boolean ok() {
            return status.equals("1");
        }

        public List<Data> getData() {
            return data;
        }

        /**
         * One driver entry; every field is kept as a String, including counts, coordinates,
         * distance and star rating.
         */
        public static class Data implements Serializable {
            private static final long serialVersionUID = 1L;
            public String driver_sn;
            public String driver_id;
            public String user_name;
            public String image;
            public String driver_count;
            public String driver_x_point;
            public String driver_y_point;
            public String driver_year;
            public String distance;
            public String star;
        }

    }
    
}
