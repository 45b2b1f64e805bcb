/*
 * Wraps a location client built on the application context with one registered listener. start and
 * stop pass straight through to that client.
 */
package com.rendaro.hospitalandroid.helper;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.rendaro.hospitalandroid.MyApplication;

/**
 * 定位: starts and stops the location client for one listener.
 */
public class LocationHelper {

    private LocationClient mLocationClient;

    public LocationHelper(BDLocationListener listener) {
        mLocationClient = new LocationClient(MyApplication.getContext());
        mLocationClient.registerLocationListener(listener);
    }

    public void start() {
        mLocationClient.start();
    }

    public void stop() {
        mLocationClient.stop();
    }
}
