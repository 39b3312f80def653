/*
 * Sets up process-wide services when the app starts and gives other code one shared place to reach
 * them. onCreate stores the instance in the static mInstance first, then creates the database
 * adapter, starts the map engine manager with strKey, gives the image loader default options that
 * cache in memory and on disk, and starts LocationService. The nested listener reports map network
 * and permission results as toasts and records whether the key passed in m_bKeyRight. getFilePath
 * picks a storage folder, and addActivity keeps every registered Activity in one list.
 */
package com.synetro.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.synetro.client.db.DataBaseAdapter;
import com.synetro.client.service.LocationService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GoodClientApplication extends Application {

    public static final String strKey = "YOUR_BAIDU_MAP_KEY";
    private DataBaseAdapter dataBaseAdapter;

    /**
     * Null until onCreate runs; the listener callbacks and the failure toast in initEngineManager
     * all reach the context through this field.
     */
    public static GoodClientApplication mInstance = null;

    public static GoodClientApplication getInstance() {
        return mInstance;
    }

    /**
     * Starts true and is rewritten by every permission callback: true only for code 0, false for
     * any other code.
     */
    public boolean m_bKeyRight = true;    //授权Key正确，验证通过
    BMapManager mBMapManager = null;
    /**
     * getActivities returns this same list, not a copy, so callers see and change the live
     * contents.
     */
    public List<Activity> activities = new ArrayList<Activity>();    //应用打开的所有Activity


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initEngineManager, because a failed init shows its toast through
        // getInstance().
        mInstance = this;
        dataBaseAdapter = new DataBaseAdapter();
        initEngineManager(this);

        initImageLoader();

        startService(new Intent(mInstance, LocationService.class));


    }

    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.
                Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions).build();

        ImageLoader.getInstance().init(config);
    }

    public void initEngineManager(Context context) {
        // An existing manager is reused, but init with the key runs on every call.
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(context);
        }

        // A false return only shows a toast; the key check itself comes back later through
        // onGetPermissionState.
        if (!mBMapManager.init(strKey, new MyGeneralListener())) {
            Toast.makeText(GoodClientApplication.getInstance().getApplicationContext(),
                    "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
        }
    }

    // 常用事件监听，用来处理通常的网络错误，授权验证错误等
    static class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetNetworkState(int iError) {
            // 2: 网络连接错误，3: 网络数据错误
            if (iError == 2) {
                Toast.makeText(GoodClientApplication.getInstance().getApplicationContext(), "您的网络出错啦！",
                        Toast.LENGTH_LONG).show();
            } else if (iError == 3) {
                Toast.makeText(GoodClientApplication.getInstance().getApplicationContext(), "输入正确的检索条件！",
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
            if (iError != 0) {
                Toast.makeText(GoodClientApplication.getInstance().getApplicationContext(),
                        "请在 DemoApplication.java文件输入正确的授权Key,并检查您的网络连接是否正常！error: " + iError, Toast.LENGTH_LONG).show();
                GoodClientApplication.getInstance().m_bKeyRight = false;
            } else {
                GoodClientApplication.getInstance().m_bKeyRight = true;
            }
        }
    }

    public BMapManager getBMapManager() {
        return mBMapManager;
    }


    public String getFilePath() {
        String mFilePath;
        // With external storage mounted, the returned path is the synetro_client folder under its
        // root, created here if absent; otherwise it is the app's internal files directory, with
        // no subfolder.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    .concat("/synetro_client");
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    "synetro_client");
            if (!folder.exists()) {
                folder.mkdir();
            }
        } else {
            mFilePath = GoodClientApplication.getInstance().getFilesDir()
                    .getAbsolutePath();
        }
        return mFilePath;
    }

    public DataBaseAdapter getDbAdapter() {
        return this.dataBaseAdapter;
    }


    public List<Activity> getActivities() {
        return activities;
    }

    public void addActivity(Activity mActivity) {
        activities.add(mActivity);
    }

}
