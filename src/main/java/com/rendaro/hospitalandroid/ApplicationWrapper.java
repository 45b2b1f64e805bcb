/*
 * Holds the app's package name, version code and version name, created on first getInstance and
 * filled from MyApplication's context. When MyApplication.onCreate runs, its context is already
 * set, so getInstance fills the fields and the following init call reads them again. If the
 * context is still null on first access, the defaults stay until a later init.
 */
package com.rendaro.hospitalandroid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用包信息 (package name and version), read once from the package manager.
 */
public class ApplicationWrapper {

    private static ApplicationWrapper mInstance;

    public String packageName = "";
    public int versionCode = 0;
    public String versionName = "";

    public static synchronized ApplicationWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new ApplicationWrapper();
            mInstance.init(MyApplication.getContext());
        }
        return mInstance;
    }

    /**
     * With a null context every field keeps its default. If the package cannot be found,
     * versionName is reset to "" and versionCode keeps its earlier value.
     */
    void init(Context context) {
        if (context == null) {
            return;
        }
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
            versionName = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
    }
}
