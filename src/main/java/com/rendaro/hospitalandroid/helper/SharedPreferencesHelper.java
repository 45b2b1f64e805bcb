/*
 * Static wrapper around one private SharedPreferences file named "hospitalandroid". It stores
 * hospital selection, session, user profile, wifi and version-check values under the listed keys.
 * The SharedPreferences object is fetched lazily from the application context and cached in a
 * static field. Each put opens its own editor and commits synchronously. clear() blanks only the
 * user and session keys.
 */
package com.rendaro.hospitalandroid.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.rendaro.hospitalandroid.MyApplication;

public class SharedPreferencesHelper {

    private static final String TAG = "SharedPreferencesHelper";
    /**
     * Null until the first getSharedPreferences() call, and reused after that.
     */
    private static SharedPreferences mSharedPreferences = null;
    //sharedpreference名字
    public static final String SHAREDPREFERENCE_NAME = "hospitalandroid";
    //当前医院id
    public static final String KEY_HOSPITALID = "hospital_id";
    //当前医院名字
    public static final String KEY_HOSPITALNAME = "hospital_name";
    //当前医院LOGO
    public static final String KEY_HOSPITALLOGO = "hospital_logo";
    //SESSION_ID
    public static final String KEY_SESSIONID = "key_sessionId";
    //手机号
    public static final String KEY_USER_MOBILE = "key_user_mobile";
    //姓名
    public static final String KEY_USER_NAME = "key_user_name";
    //性别
    public static final String KEY_USER_SEX = "key_user_sex";
    //诊疗卡数量
    public static final String KEY_USER_CLINIC_CARD_COUNT = "user_clinicCardCount";
    //查询默认的诊疗卡姓名
    public static final String KEY_DEFAULT_CLINIC_CARD_NAME = "default_clinicCard_name";
    //默认的诊疗卡就诊人id
    public static final String KEY_DEFAULT_PATIENT_ID = "default_patient_id";
    //身份证
    public static final String KEY_USER_IDCARD_NUM = "user_idCardNum";
    //检查wifi
    public static final String KEY_CHECK_WIFI = "check_wifi";
    //接入wifi
    public static final String KEY_ACCESS_WIFI = "access_wifi";
    //wifi运行状态
    public static final String KEY_OPERATION = "operation";
    //检查新版本的日期
    public static final String KEY_VERSION_CHECK_DATE = "version_check_date";
    //用户当前设备识别号
    public static final String KEY_CLIENTID = "clientId";

    public static SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            // MODE_PRIVATE keeps the file readable only by this app.
            mSharedPreferences = MyApplication.getContext().getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    /**
     * Writes "" rather than removing keys, so later reads return "" instead of the caller's
     * default. The hospital, wifi, version-check and client id keys are left untouched. This makes
     * eight separate commits, each a synchronous write.
     */
    public static void clear() {
        putString(KEY_SESSIONID, "");
        putString(KEY_USER_MOBILE, "");
        putString(KEY_USER_NAME, "");
        putString(KEY_USER_SEX, "");
        putString(KEY_USER_IDCARD_NUM, "");
        // The count key is reset with a String value, so afterwards it holds a String whatever
        // type it held before.
        putString(KEY_USER_CLINIC_CARD_COUNT, "");
        putString(KEY_DEFAULT_CLINIC_CARD_NAME, "");
        putString(KEY_DEFAULT_PATIENT_ID, "");
    }

    public static void putBoolean(String key, boolean b) {
        // commit() writes synchronously on the calling thread, and its boolean result is discarded
        // here and in every other put method.
        getSharedPreferences().edit().putBoolean(key, b).commit();
    }

    public static void putString(String key, String values) {
        getSharedPreferences().edit().putString(key, values).commit();
    }

    public static void putInt(String key, int values) {
        getSharedPreferences().edit().putInt(key, values).commit();
    }

    public static void putFloat(String key, float values) {
        getSharedPreferences().edit().putFloat(key, values).commit();
    }

    public static void putLong(String key, long values) {
        getSharedPreferences().edit().putLong(key, values).commit();
    }
}
