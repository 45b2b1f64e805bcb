/*
 * Wraps android.util.Log so that messages are written only while FLAG is set. String.valueOf turns
 * a null message into the text "null".
 */
package com.rendaro.hospitalandroid.util;

import android.util.Log;

/**
 * 日志: writes only while the debug flag is on.
 */
public class LOG {

    private static final boolean FLAG = true;

    public static boolean getFlag() {
        return FLAG;
    }

    public static void d(String tag, String msg) {
        if (FLAG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (FLAG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
