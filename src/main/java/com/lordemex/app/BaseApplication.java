/*
 * Keeps app-wide state for the process: on start it initializes xUtils, stores itself and the
 * application context in statics, creates two in-memory key/value maps, reads the screen size,
 * sets session and client identifiers, and registers receivers that refresh cached network and
 * external-storage flags. Callers read this state through getInstance(), getAppContext() and the
 * accessors, while the pref methods read and write one SharedPreferences file named by
 * SYS_SETTING. The statics, and both maps behind every map accessor, stay null until onCreate has
 * run, so no accessor should be used before that.
 */
package com.lordemex.app;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.Display;

import com.lordemex.ui.http.api.BaseApi;
import com.lordemex.util.AppUtil;
import com.lordemex.util.MobileUtil;
import com.lordemex.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.xutils.x;

public class BaseApplication extends MultiDexApplication {
    public static final String TAG = "wqx";

    public static final String SYS_SETTING = "XN_SYS_SETTTING";

    /**
     * Set in onCreate; getInstance() returns null if called before the application object is
     * created.
     */
    protected static BaseApplication instance = null;

    private static Context context = null;

    public int mScreenWidth = 0;
    public int mScreenHeight = 0;

    public String uuid = "";
    public String sid = "";
    public String cid = "";

    /**
     * Strongly held map: entries live for the whole process until removed or cleared.
     */
    private Map<String, Object> mAppStatus = null;

    /**
     * Weakly keyed map: an entry can be dropped by the garbage collector once its key string is no
     * longer strongly referenced elsewhere, so a later getCacheValue for that key may return null.
     */
    private Map<String, Object> mCacheStatus = null;

    NetworkReceiver mReceiver = null;

    MediaReceiver sReceiver = null;

    /**
     * Optimistic defaults that hold only until checkNetwork() and checkSdcard() run in onCreate.
     */
    private boolean mHasNetwork = true;
    private String mNetworkStatus = "mobile";

    private boolean mHasSdcard = true;
    private String mSdcardStatus = Environment.MEDIA_MOUNTED;

    public int uid = 0;
    public String userid = "";
    public String username = "";
    public double lat = 0.0d;
    public double lng = 0.0d;
    public String cityId;
    public String address;

    @Override
    public void onCreate() {
        super.onCreate();

        x.Ext.init(this);
        
        instance = this;

        context = getApplicationContext();

        mAppStatus = new HashMap<String, Object>();

        mCacheStatus = new WeakHashMap<String, Object>();

        Display display = MobileUtil.getDisplay();

        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();

        ////start debug tools////////////////////////
        startDebugTool();
        ////////////////////////////////////////////

        initUserInfo();

        // Reads the state once before registering, so the fields are current even if no broadcast
        // arrives.
        checkNetwork();
        mReceiver = new NetworkReceiver();
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mfilter);

        checkSdcard();
        sReceiver = new MediaReceiver();
        IntentFilter sfilter = new IntentFilter();
        sfilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        sfilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        sfilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file URI as their data, and a filter without a matching data
        // scheme would not receive them.
        sfilter.addDataScheme("file");
        registerReceiver(sReceiver, sfilter);
    }

    /**
     * Whether the debug service class is present in the build decides the mode: if found, its
     * service is started and BaseApi.isProduct is set to false; if not, the stack trace is printed
     * and isProduct keeps its existing value.
     */
    private void startDebugTool() {
        try {
            Class<?> sClass = Class.forName("com.lordemex.debugtool.SensorService");
            Intent intent = new Intent(this, sClass);
            startService(intent);
            BaseApi.isProduct = false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void initUserInfo() {
        uuid = AppUtil.getDeviceId();
        // Regenerated on every process start from "xn", the current millisecond time and five
        // random characters, so it differs per launch.
        sid = "xn" + System.currentTimeMillis() + StringUtil.randomString(5);

        // The cid is persisted and only generated when the stored value is missing or empty, so it
        // stays the same across launches until preferences are cleared.
        String key = "_x_c_cid_";
        cid = getPrefString(key, null);
        if (cid == null || cid.length() < 1) {
            cid = "c_" + System.currentTimeMillis() + StringUtil.randomString(3);
            setPrefString(key, cid);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(mReceiver);
        unregisterReceiver(sReceiver);
        Log.d(TAG, "app terminate...");
    }

    public static Context getAppContext() {
        return context;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public Object getCacheValue(String key) {
        return mCacheStatus.get(key);
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public String getCacheString(String key) {
        Object obj = mCacheStatus.get(key);
        return obj != null ? obj.toString() : null;
    }

    public void setCacheValue(String key, Object value) {
        mCacheStatus.put(key, value);
    }

    public void removeCacheValue(String key) {
        mCacheStatus.remove(key);
    }

    public void clearCacheValues() {
        mCacheStatus.clear();
    }

    public Map<String, Object> getAppStatus() {
        return mAppStatus;
    }

    public Object getAppValue(String key) {
        return mAppStatus.get(key);
    }

    public String getAppString(String key) {
        Object obj = mAppStatus.get(key);
        return obj != null ? obj.toString() : null;
    }

    public void setAppValue(String key, Object value) {
        mAppStatus.put(key, value);
    }

    public void removeAppValue(String key) {
        mAppStatus.remove(key);
    }

    public void clearAppValues() {
        mAppStatus.clear();
    }

    public SharedPreferences getPreferences() {
        return getSharedPreferences(SYS_SETTING, Context.MODE_PRIVATE);
    }

    public Map<String, Object> getPrefStatus() {
        SharedPreferences settings = getSharedPreferences(SYS_SETTING, Context.MODE_PRIVATE);

        // Unchecked cast of the stored values; the result reflects the preferences at the time of
        // the call.
        return (Map<String, Object>) settings.getAll();
    }

    public int getPrefInt(String key, int defv) {
        SharedPreferences settings = getSharedPreferences(SYS_SETTING, Context.MODE_PRIVATE);
        return settings.getInt(key, defv);
    }

    public String getPrefString(String key, String defv) {
        SharedPreferences settings = getSharedPreferences(SYS_SETTING, Context.MODE_PRIVATE);
        return settings.getString(key, defv);
    }

    /**
     * commit() writes synchronously and returns whether the write succeeded.
     */
    public boolean setPrefInt(String key, int value) {
        SharedPreferences settings = getSharedPreferences(SYS_SETTING, Context.MODE_PRIVATE);

        return settings.edit().putInt(key, value).commit();
    }

    public boolean setPrefString(String key, String value) {
        SharedPreferences settings = getSharedPreferences(SYS_SETTING, Context.MODE_PRIVATE);

        return settings.edit().putString(key, value).commit();
    }

    public boolean removePrefValue(String key) {
        SharedPreferences settings = getSharedPreferences(SYS_SETTING, Context.MODE_PRIVATE);
        return settings.edit().remove(key).commit();
    }

    public boolean hasNetwork() {
        return mHasNetwork;
    }

    public String getNetworkStatus() {
        return mNetworkStatus;
    }

    /**
     * Checks in priority order, none, then wifi, then cmwap, then mobile, so only one label is
     * ever stored.
     */
    public void checkNetwork() {
        mHasNetwork = MobileUtil.hasNetwork();
        if (!mHasNetwork) {
            mNetworkStatus = "none";
        } else {
            if (MobileUtil.isWIFI()) {
                mNetworkStatus = "wifi";
            } else {
                if (MobileUtil.isCMWAP()) {
                    mNetworkStatus = "cmwap";
                } else {
                    mNetworkStatus = "mobile";
                }
            }
        }
    }

    public boolean hasSdcard() {
        return mHasSdcard;
    }

    public String getSdcardStatus() {
        return mSdcardStatus;
    }

    /**
     * Mounted, removed and unmounted use the Environment constants, read-only is stored as
     * "readonly", and any other state leaves mSdcardStatus at its previous value while mHasSdcard
     * becomes false.
     */
    public void checkSdcard() {
        mHasSdcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (mHasSdcard) {
            mSdcardStatus = Environment.MEDIA_MOUNTED;
        } else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
                mSdcardStatus = Environment.MEDIA_REMOVED;
            } else {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
                    mSdcardStatus = Environment.MEDIA_UNMOUNTED;
                } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                    mSdcardStatus = "readonly";
                }
            }
        }
    }

    /**
     * Returns true only when running in the app's main process; with a null context returns false,
     * and when the process list is unavailable returns the given value.
     */
    public static boolean shouldInit(Context context, boolean result) {
        if (context == null) {
            result = false;
        } else {
            ActivityManager am = ((ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos != null) {
                String mainProcessName = context.getPackageName();
                int myPid = android.os.Process.myPid();
                // Once a process list is available the caller's value is discarded, so it only
                // decides the result when the list is null.
                result = false;
                for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                    // Both pid and name must match, so a secondary process of this app, whose name
                    // differs from the package name, gets false.
                    if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs on the main thread for each connectivity broadcast and rewrites the same fields
     * hasNetwork() and getNetworkStatus() return.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetwork();
            Log.d(TAG, "network receiver>>> hasNetwork:" + mHasNetwork + " , net status:"
                    + mNetworkStatus);
        }
    }

    /**
     * Re-reads the storage state on each mount, removal or unmount broadcast and updates the
     * fields returned by hasSdcard() and getSdcardStatus().
     */
    class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkSdcard();
            Log.d(TAG, "media receiver>>> hasSdcard:" + mHasSdcard + " , sd status:"
                    + mSdcardStatus);
        }
    }
}
