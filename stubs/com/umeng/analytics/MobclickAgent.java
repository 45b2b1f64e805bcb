/*
 * Stand-in for the Umeng analytics SDK (an outside analytics service that is not rebuilt here).
 * It keeps the calls the app makes and records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
