/*
 * Keeps the application context and static helpers over SharedPreferencesHelper for the session,
 * the user and the chosen hospital. Every getter goes through getString, so a missing or null
 * value comes back as "". logon writes the user fields and BaseRequest writes the session when a
 * response carries one. isUserLogon needs both before it reports logged on. logout clears the
 * store and resets the unread flag.
 */
package com.rendaro.hospitalandroid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.rendaro.hospitalandroid.activity.UserLogonActivity;
import com.rendaro.hospitalandroid.data.User;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;

/**
 * 应用: keeps the application context, the logged-on state and the current hospital.
 */
public class MyApplication extends Application {

    private static Context mContext;

    /**
     * A process-wide flag kept only in memory, so it starts false on each launch and logout resets
     * it.
     */
    public static boolean hasUnReadMessage = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // By this point mContext is set, so a getInstance that creates the wrapper here fills it
        // from the real context; the explicit init then reads the same package data again.
        ApplicationWrapper.getInstance().init(mContext);
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Logged on while a session and the user's mobile are stored (a login or a registration stores the
     * mobile; the server hands out a session to logged-out clients too). With promptLogin the login
     * screen opens when logged out.
     */
    public static boolean isUserLogon(boolean promptLogin) {
        // Both values must be non-empty. A session alone is not enough, because the server also
        // gives one to a client that has not logged on. A mobile without a session also counts as
        // logged out.
        if (getSessionID().length() > 0 && getString(SharedPreferencesHelper.KEY_USER_MOBILE).length() > 0) {
            return true;
        }
        if (promptLogin) {
            Intent intent = new Intent(mContext, UserLogonActivity.class);
            // The intent is started from the application context, not an activity, so NEW_TASK is
            // required to launch it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        return false;
    }

    /**
     * Stores only the user's profile fields. The session comes separately from BaseRequest, and
     * isUserLogon needs both.
     */
    public static void logon(User user) {
        SharedPreferencesHelper.putString(SharedPreferencesHelper.KEY_USER_MOBILE, user.mobile);
        SharedPreferencesHelper.putString(SharedPreferencesHelper.KEY_USER_NAME, user.name);
        SharedPreferencesHelper.putString(SharedPreferencesHelper.KEY_USER_SEX, user.sex);
        SharedPreferencesHelper.putString(SharedPreferencesHelper.KEY_USER_IDCARD_NUM, user.idCardNum);
    }

    public static void logout() {
        // Clears the whole preference store, not only the user keys, so the getters below return
        // "" for any key it removes.
        SharedPreferencesHelper.clear();
        hasUnReadMessage = false;
    }

    public static void exitApp() {
        // Kills the process at once, without finishing the activities or running their lifecycle
        // callbacks.
        Process.killProcess(Process.myPid());
    }

    public static String getSessionID() {
        return getString(SharedPreferencesHelper.KEY_SESSIONID);
    }

    public static String getHospitalID() {
        return getString(SharedPreferencesHelper.KEY_HOSPITALID);
    }

    public static void setHospitalID(String hospitalID) {
        SharedPreferencesHelper.putString(SharedPreferencesHelper.KEY_HOSPITALID, hospitalID);
    }

    public static String getHospitalNAME() {
        return getString(SharedPreferencesHelper.KEY_HOSPITALNAME);
    }

    public static void setHospitalNAME(String hospitalName) {
        SharedPreferencesHelper.putString(SharedPreferencesHelper.KEY_HOSPITALNAME, hospitalName);
    }

    public static String getHospitalLogo() {
        return getString(SharedPreferencesHelper.KEY_HOSPITALLOGO);
    }

    public static void setHospitalLogo(String hospitalLogo) {
        SharedPreferencesHelper.putString(SharedPreferencesHelper.KEY_HOSPITALLOGO, hospitalLogo);
    }

    public static String getOperation() {
        return getString(SharedPreferencesHelper.KEY_OPERATION);
    }

    public static void setOperation(String operation) {
        SharedPreferencesHelper.putString(SharedPreferencesHelper.KEY_OPERATION, operation);
    }

    /**
     * A missing key defaults to "" and a stored null maps to "", so callers such as isUserLogon
     * can call length() without a null check.
     */
    private static String getString(String key) {
        String value = SharedPreferencesHelper.getSharedPreferences().getString(key, "");
        return value == null ? "" : value;
    }
}
