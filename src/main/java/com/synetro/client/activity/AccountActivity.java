/*
 * Shows a member's account in two tabs: the current balance and a paged history of past charges.
 * The member id read from shared preferences feeds two AsyncTasks. Each calls GoodClientHelper off
 * the main thread and updates views in onPostExecute. Both tasks set and clear the shared isLoad
 * flag, and history loads start only while it is false. History pages of 10 rows are requested
 * from the offset in first, triggered by the first switch to the history tab, by scrolling to the
 * list's end and by pull-to-refresh. They are appended to the beans list, which the adapter reads
 * directly.
 */
package com.synetro.client.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.synetro.client.GoodClientApplication;
import com.synetro.client.R;
import com.synetro.client.bean.HistoryAccountBean;
import com.synetro.client.help.GoodClientHelper;
import com.synetro.client.util.NetUtil;
import com.synetro.client.util.SharedPrefUtil;
import com.synetro.client.util.StringUtil;
import com.synetro.client.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final String TAG = "AccountActivity";
    private Button btnLeft;
    private TextView tvTitle;
    private Button btnRight;
    private RadioButton rbCurrent;
    private RadioButton rbHistory;
    private MyListView lvMyHistoryConsume;
    private MyHistoryConsumeAdapter myHistoryConsumeAdapter;

    /**
     * Set before each history request. A page fetched from offset 0 while it is set replaces the
     * rows instead of being appended, and that page clears the flag.
     */
    private boolean isReflush;
    /**
     * True from a task's onPreExecute until the end of its onPostExecute, for either task; the
     * history triggers start nothing while it is set.
     */
    boolean isLoad = false;
    /**
     * Once true, scrolling to the bottom no longer requests pages. A page from offset 0 that
     * replaces the rows resets it.
     */
    boolean isLoadDone = false;
    private LinearLayout llCurrentMoney;
    private TextView tvMoney;
    private TextView tvLoadMsg;
    private View progress;
    private TextView tvMore;
    private View footerView;
    /**
     * Offset of the next history page. It grows by 10 only for a non-empty page and goes back to 0
     * on refresh. Example: once pages at 0 and 10 both return rows, it is 20.
     */
    private Integer first = 0;

    /**
     * Used only for the first balance load; every balance result dismisses it, failed ones
     * included.
     */
    private ProgressDialog pd = null;
    private List<HistoryAccountBean> beans;
    private String memberId;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);

        // The list must exist before findView, which hands this same object to the adapter; the
        // tasks later clear and fill it in place.
        beans = new ArrayList<HistoryAccountBean>();
        memberId = SharedPrefUtil.getLoginBean(getApplicationContext());
        // isLoad is still false on a fresh create, so the dialog and the balance load run each
        // time the activity is created.
        if (!isLoad) {
            if (pd == null) {
                pd = new ProgressDialog(this);
                pd.setMessage("正在加载数据~~");
            }
            pd.show();
            if (NetUtil.checkNet(this)) {
                // Started before findView, yet its onPostExecute, which touches tvMoney and
                // rbHistory, runs on the main thread only after onCreate returns, so those views
                // are found by then.
                new LoadCurrentMoneyTask(memberId).execute();
            } else {
                pd.dismiss();
                Toast.makeText(getApplicationContext(), R.string.NoSignalException, Toast.LENGTH_LONG).show();
            }
        }
        findView();
        ((GoodClientApplication) getApplicationContext()).addActivity(this);
    }


    public void findView() {
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        btnLeft.setBackgroundResource(R.drawable.ic_back);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("我的账户");
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(this);
        rbCurrent = (RadioButton) findViewById(R.id.rbCurrent);
        rbHistory = (RadioButton) findViewById(R.id.rbHistory);
        llCurrentMoney = (LinearLayout) findViewById(R.id.llCurrentMoney);
        tvMoney = (TextView) findViewById(R.id.tvMoney);

        lvMyHistoryConsume = (MyListView) findViewById(R.id.lvMyHistoryConsume);

        progress = findViewById(R.id.progress);
        progress.setVisibility(View.GONE);
        tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);

        // Inflated without a parent and kept below the rows; its progress bar and tvMore show the
        // paging state.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer, null);
        progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
        tvMore = (TextView) footerView.findViewById(R.id.tvMore);
        lvMyHistoryConsume.setonRefreshListener(refreshListener);
        lvMyHistoryConsume.setOnScrollListener(loadListener);
        // The footer is added before setAdapter, which older platform versions require.
        lvMyHistoryConsume.addFooterView(footerView);
        myHistoryConsumeAdapter = new MyHistoryConsumeAdapter(this, beans);
        lvMyHistoryConsume.setAdapter(myHistoryConsumeAdapter);
    }

    /**
     * Requests the first page and marks it to replace the current rows. It does nothing while any
     * load runs; without network it puts the no-signal text in the progress view and hides the
     * list.
     */
    public void fillData() {
        if (!isLoad) {
            if (NetUtil.checkNet(this)) {
                isReflush = true;
                first = 0;
                new LoadHistoryTask(memberId, first, 10).execute();
            } else {
                tvLoadMsg.setText(R.string.NoSignalException);
                tvMore.setText("");
                lvMyHistoryConsume.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbCurrent:
                rbCurrent.setTextColor(getResources().getColor(R.color.white));
                rbHistory.setTextColor(getResources().getColor(R.color.menu_text_blue));
                lvMyHistoryConsume.setVisibility(View.GONE);
                llCurrentMoney.setVisibility(View.VISIBLE);
                // The balance reloads on every switch to this tab, with no isLoad check, so it can
                // run beside a history load.
                new LoadCurrentMoneyTask(memberId).execute();
                break;
            case R.id.rbHistory:
                rbCurrent.setTextColor(getResources().getColor(R.color.menu_text_blue));
                rbHistory.setTextColor(getResources().getColor(R.color.white));
                lvMyHistoryConsume.setVisibility(View.VISIBLE);
                llCurrentMoney.setVisibility(View.GONE);
                // Only a history load's onPostExecute hides this again; without network it stays
                // up, showing the no-signal text that fillData sets.
                progress.setVisibility(View.VISIBLE);
                fillData();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                this.finish();
                break;
        }
    }

     /*LoadCurrentMoneyTask异步加载数据*/

    class LoadCurrentMoneyTask extends AsyncTask<String, Void, JSONObject> {
        private String memberId;

        public LoadCurrentMoneyTask(String memberId) {
            this.memberId = memberId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the background work begins, so any trigger that fires
            // meanwhile already sees it.
            isLoad = true;

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {
                // Any exception, network failure included, is reported to analytics and leaves
                // result null, which onPostExecute turns into the load-failed toast.
                result = new GoodClientHelper().getCurrentMoney(memberId);
            } catch (Exception e) {
                MobclickAgent.reportError(AccountActivity.this, StringUtil.getExceptionInfo(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }

            if (null != result) {
                try {
                    // getString throws when a key is missing, so a reply without status, msg or
                    // content lands in the catch and changes no view. Status 1 shows content as
                    // the balance, 0 shows msg, and any other status does nothing.
                    String result_code = result.getString("status");
                    String msg = result.getString("msg");
                    String content = result.getString("content");
                    if (result_code.equals("1")) {
                        tvMoney.setText(content);
                    } else if (result_code.equals("0")) {
                        Toast.makeText(AccountActivity.this, msg, Toast.LENGTH_SHORT).show();
                        tvMore.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    MobclickAgent.reportError(AccountActivity.this, StringUtil.getExceptionInfo(e));
                }
            } else {
                Toast.makeText(AccountActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
            }

            // Cleared on every outcome, so a failed balance load does not block later history
            // loads.
            isLoad = false;
            // A switch to the history tab during this load started no history load; it starts now.
            if (rbHistory.isChecked()) {
                fillData();
            }
        }
    }

    /*LoadHistoryTask异步加载数据*/

    class LoadHistoryTask extends AsyncTask<String, Void, JSONObject> {
        private String memberId;
        private int first;
        private int pageSize;

        /**
         * The offset is captured when the task is built; onPostExecute compares it with the
         * activity's current offset to detect a refresh that happened meanwhile.
         */
        public LoadHistoryTask(String memberId, int first, int pageSize) {
            this.memberId = memberId;
            this.first = first;
            this.pageSize = pageSize;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoad = true;

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {
                result = new GoodClientHelper().getHistoryAccount(memberId, first, pageSize);
            } catch (Exception e) {
                MobclickAgent.reportError(AccountActivity.this, StringUtil.getExceptionInfo(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // All three loading indicators stop on every outcome, a null result included.
            progress.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            lvMyHistoryConsume.onRefreshComplete();

            if (null != result) {
                try {
                    String result_code = result.getString("status");
                    String msg = result.getString("msg");
                    if (result_code.equals("1")) {

                        List<HistoryAccountBean> lists = HistoryAccountBean.constractList(result.getJSONArray("data"));
                        boolean isLastPage = false; 
                        if (null != lists && lists.size() > 0) {
                            // Only a page requested from offset 0 with the flag set clears the old
                            // rows. A scroll load also sets the flag but uses a nonzero offset, so
                            // it appends and leaves the flag set.
                            if (isReflush) {
                                if (first == 0) {
                                    beans.clear();
                                    isLoadDone = false;
                                    isReflush = false;
                                }
                            }
                            beans.addAll(lists);
                            myHistoryConsumeAdapter.notifyDataSetChanged();
                            // The shared offset advances only when rows arrive, so an empty or
                            // failed page is requested again from the same offset next time. A
                            // refresh during this load reset it to 0, and it stays 0 for the refresh.
                            if (AccountActivity.this.first == first) {
                                AccountActivity.this.first += 10;
                            }
                        } else {
                            // A null or empty list means there are no more rows.
                            isLastPage = true;
                        }

                        if (isLastPage) {

                            tvMore.setVisibility(View.GONE);
                            isLoadDone = true;
                        } else {
                            // Fewer than 10 rows in total means the first page was short, so
                            // paging ends. Example: a first page of 7 rows ends it, while 10 rows
                            // keep it open. A short later page does not end paging: 10 then 3 rows
                            // make 13, so one more request is made, and its empty page sets
                            // isLoadDone.
                            if (beans.size() < 10) {
                                tvMore.setVisibility(View.GONE);
                                isLoadDone = true;
                            } else {
                                progressBar.setVisibility(View.GONE);
                                tvMore.setText("");
                            }
                        }

                    } else if (result_code.equals("0")) {
                        // The status 0 and 2 branches only show a toast; they leave the rows, the
                        // offset and isLoadDone as they were.
                        Toast.makeText(AccountActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else if (result_code.equals("2")) {
                        Toast.makeText(AccountActivity.this, "您目前还没有历史消费", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    MobclickAgent.reportError(AccountActivity.this, StringUtil.getExceptionInfo(e));
                }
            } else {
                Toast.makeText(AccountActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
            }
            // Cleared after every branch, so the refresh check below and later triggers can start
            // loads.
            isLoad = false;
            // A refresh asked for during this load starts now.
            if (AccountActivity.this.first == 0 && first != 0) {
                // If the finished load itself started at offset 0, nothing more starts here.
                new LoadHistoryTask(memberId, 0, 10).execute();
            }

        }
    }

    /*ListView滚动监听事件 */


    AbsListView.OnScrollListener loadListener = new AbsListView.OnScrollListener() {

        private int lastItem;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            lastItem = firstVisibleItem + visibleItemCount - 1;   
        }

        // Acts only when scrolling stops while the list's last visible position is two past the
        // last row index; these positions count the footer as well. Example: with 10 rows,
        // getCount() - 1 is 9, so a load starts when position 11 is the last one visible.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            //当底部listview可见的position为最后一个的时候
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (lvMyHistoryConsume.getLastVisiblePosition() - 2) == (myHistoryConsumeAdapter.getCount() - 1)) {

                if (NetUtil.checkNet(AccountActivity.this)) {
                    // isLoadDone blocks requests after the last page; isLoad stops a second
                    // request for the same offset, which has not advanced yet.
                    if (!isLoad && !isLoadDone) {
                       
                        isReflush = true;
                        new LoadHistoryTask(memberId, first, 10).execute();

                    }
                } else {
                    Toast.makeText(AccountActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
                }
            }
        }
    };
   /*MyListView刷新监听事件 */

    MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Without network only the message changes; isReflush and first keep their values.
            if (NetUtil.checkNet(AccountActivity.this)) {
                // Reset happens even when a load is running, in which case no new task starts here:
                // that load starts the refresh from offset 0 when it ends.
                isReflush = true;
                first = 0;
                if (!isLoad) {
                    new LoadHistoryTask(memberId, first, 10).execute();
                }
            } else {
                tvLoadMsg.setText(R.string.NoSignalException);
            }

        }
    };

    /**
     * Holds the activity's beans list by reference, so rows the tasks add or clear appear after
     * notifyDataSetChanged; item ids are just positions.
     */
    class MyHistoryConsumeAdapter extends BaseAdapter {
        private Context mContext;
        private List<HistoryAccountBean> beans;

        public MyHistoryConsumeAdapter(Context mContext, List<HistoryAccountBean> beans) {
            this.mContext = mContext;
            this.beans = beans;
        }


        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are reused: the holder stored as the view's tag saves the five view lookups on
            // each later bind.
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.my_account_consume, null);
                viewHolder.tvOrderTime = (TextView) convertView.findViewById(R.id.tvOrderTime);
                viewHolder.tvMile = (TextView) convertView.findViewById(R.id.tvMile);
                viewHolder.tvWait = (TextView) convertView.findViewById(R.id.tvWait);
                viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
                viewHolder.tvPay = (TextView) convertView.findViewById(R.id.tvPay);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            HistoryAccountBean historyBean = beans.get(position);
            // A blank value or the literal text null shows only the label. The wait time falls
            // back to 0 minutes instead.
            if (StringUtil.isBlank(historyBean.getSubcribe_time()) || historyBean.getSubcribe_time().equals("null")) {
                viewHolder.tvOrderTime.setText("订单时间：");
            } else {
                viewHolder.tvOrderTime.setText("订单时间：" + historyBean.getSubcribe_time());
            }
            if (StringUtil.isBlank(historyBean.getMileage()) || historyBean.getMileage().equals("null")) {
                viewHolder.tvMile.setText("计程：");
            } else {
                viewHolder.tvMile.setText("计程：" + historyBean.getMileage() + "公里");
            }

            if (StringUtil.isBlank(historyBean.getMember_late_time()) || historyBean.getMember_late_time().equals("null")) {
                viewHolder.tvWait.setText("等候0分钟");
            } else {
                viewHolder.tvWait.setText("等候" + historyBean.getMember_late_time() + "分钟");
            }
            if (StringUtil.isBlank(historyBean.getStartprice()) || historyBean.getStartprice().equals("null")) {
                viewHolder.tvMoney.setText("单价：");
            } else {
                viewHolder.tvMoney.setText("单价：" + historyBean.getStartprice() + "元");
            }
            if (StringUtil.isBlank(historyBean.getPay_fee()) || historyBean.getPay_fee().equals("null")) {
                viewHolder.tvPay.setText("消费金额：");
            } else {
                viewHolder.tvPay.setText("消费金额：" + historyBean.getPay_fee() + "元");
            }
            return convertView;
        }

        class ViewHolder {
            public TextView tvOrderTime;
            public TextView tvMile;
            public TextView tvWait;
            public TextView tvMoney;
            public TextView tvPay;
        }

    }

}
