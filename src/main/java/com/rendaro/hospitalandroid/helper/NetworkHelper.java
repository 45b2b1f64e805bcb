/*
 * Reports connectivity from DeviceHelper's active network info. A null info, meaning no active
 * network, counts as not connected.
 */
package com.rendaro.hospitalandroid.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkHelper {

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = DeviceHelper.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = DeviceHelper.getActiveNetworkInfo();
        // True only when the active network is connected and is Wi-Fi; mobile data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
