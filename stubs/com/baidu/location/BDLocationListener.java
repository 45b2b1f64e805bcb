/*
 * Stand-in for the Baidu location SDK's listener (the SDK is an outside service that is not rebuilt here).
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
