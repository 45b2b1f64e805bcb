/*
 * Stand-in for the Getui push SDK (an outside push service that is not rebuilt here). initialize()
 * does nothing; the service's broadcasts to PushReceiver (action 10001 payload, 10002 client id)
 * are played by whoever plays the service: a test or the README example.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
