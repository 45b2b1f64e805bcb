/*
 * Static queries about the device, each going through MyApplication.getContext(): a cached device
 * identifier, a check on the release string, GPS and network state, and the navigation-bar
 * setting. Only getDeviceId keeps state, in mDeviceId; once that is filled, every later call
 * returns it without asking the system again.
 */
package com.rendaro.hospitalandroid.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.util.LOG;

/**
 * 设备Helper
 */
public class DeviceHelper {
    private static final String TAG = "DeviceHelper";

    private final static String DEFAULT_DEVICE_ID = "00000000000-0";

    private static String mDeviceId = "";

    /**
     * 获取Android的DeviceId
     *
     * @return AndroidDeviceId
     */
    public static String getDeviceId() {
        if(!TextUtils.isEmpty(mDeviceId)){
            return mDeviceId;
        }else {
            // The default is stored before the lookups, so if one of them throws, later calls
            // return this default instead of retrying.
            mDeviceId = DEFAULT_DEVICE_ID;
            Context context = MyApplication.getContext();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                androidId = "0";
            }

            // A null telephony id is written as "null" by string concatenation. An empty Android
            // ID has already been replaced by "0", giving for example "<id>-0".
            mDeviceId = id + "-" + androidId;
            return mDeviceId;
        }
    }

    public static boolean isXiaomiDevice() {
        LOG.d(TAG, "build.version=" + Build.VERSION.RELEASE);
        // True only when the lowercased release string contains "miui"; a numeric release such as
        // "9" gives false.
        if(Build.VERSION.RELEASE.toLowerCase().contains("miui"))
            return true;
        else
            return false;
    }

    /**
     * 判断系统的GPS是否开启
     *
     * @return
     */
    public static boolean isGpsOpen() {
        LocationManager manager = (LocationManager)MyApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (null == manager) {
            return false;
        }
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gps;
    }

    public static NetworkInfo getActiveNetworkInfo(){
        ConnectivityManager cm = (ConnectivityManager)MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        //检查网络连接
        NetworkInfo info = cm.getActiveNetworkInfo();

        return info;
    }

    /**
     * 判断当前应用程序是否存在虚拟按键
     * @param activity
     * @return
     */
    public static boolean isVirtualKeyShow(Activity activity){

        Resources resources = activity.getResources();
        // getIdentifier returns 0 when the framework has no resource by that name, and the result
        // then stays false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = false;
        if (id > 0) {
            hasNavigationBar = resources.getBoolean(id);
        }

        return hasNavigationBar;
    }
}
