/*
 * Hosts four bottom tabs and runs once-a-day checks each time the screen resumes. setTabBtnStatus
 * swaps the fragment for the given index into layout_main and recolors the tab icons and labels.
 * toggleBadgeView then picks the message icon from the unread flag and from whether that tab is
 * selected. Each daily check compares today's yyyyMMdd string with a date saved in shared
 * preferences. The version reply reaches onParseHttpResponse, which may show an optional or a
 * forced update dialog; the forced path sets isKillSelf so onDestroy exits the app.
 */
package com.rendaro.hospitalandroid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rendaro.hospitalandroid.ApplicationWrapper;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.fragment.MainTab1Fragment;
import com.rendaro.hospitalandroid.fragment.MainTab2Fragment;
import com.rendaro.hospitalandroid.fragment.MainTab4Fragment;
import com.rendaro.hospitalandroid.fragment.RetinueDoctorFragment;
import com.rendaro.hospitalandroid.helper.DownloadInstallApkHelper;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.util.LOG;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主窗口.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    private Context mContext = this;
    /**
     * Set only by the forced-update button; onDestroy then calls MyApplication.exitApp.
     */
    private boolean isKillSelf = false;

    private LinearLayout mTabLayoutShouye;
    private LinearLayout mTabLayoutXiaoxi;
    private LinearLayout mTabLayoutSuizhen;
    private LinearLayout mTabLayoutGerenzhongxin;

    private ImageButton mTabBtnShouye;
    private ImageButton mTabBtnXiaoxi;
    private ImageButton mTabBtnSuizhen;
    private ImageButton mTabBtnGerenzhongxin;

    private TextView mTvBtnShouye;
    private TextView mTvBtnXiaoxi;
    private TextView mTvBtnSuizhen;
    private TextView mTvBtnGerenzhongxin;

    /**
     * Today's date as yyyyMMdd, set in onResume. It is saved as the version check date when the
     * reply's status allows.
     */
    private String mCurrentDate;

    private FragmentManager mFragmentManager;
    private MainTab1Fragment mTab01;
    private MainTab2Fragment mTab02;
    private RetinueDoctorFragment mTab03;
    private MainTab4Fragment mTab04;

    /**
     * The add order fixes the indexes used by setTabBtnStatus and onClick: 0 mTab01, 1 mTab02, 2
     * mTab03, 3 mTab04. Index 1 is the tab toggleBadgeView checks.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();/**用于对Fragment进行管理*/
    /**
     * -1 means no tab is shown yet, so the first setTabBtnStatus call always passes its index
     * check.
     */
    private int mCurrentFragmentIndex = -1;

    @Override
    protected void initViews(){
        mTabLayoutShouye = (LinearLayout) findViewById(R.id.layout_main_bottom_bar_tab1);
        mTabLayoutXiaoxi = (LinearLayout) findViewById(R.id.layout_main_bottom_bar_tab2);
        mTabLayoutSuizhen = (LinearLayout) findViewById(R.id.layout_main_bottom_bar_tab3);
        mTabLayoutGerenzhongxin = (LinearLayout) findViewById(R.id.layout_main_bottom_bar_tab4);

        mTabBtnShouye = (ImageButton) findViewById(R.id.btn_main_bottom_bar_tab1);
        mTabBtnXiaoxi = (ImageButton) findViewById(R.id.btn_main_bottom_bar_tab2);
        mTabBtnSuizhen = (ImageButton) findViewById(R.id.btn_main_bottom_bar_tab3);
        mTabBtnGerenzhongxin = (ImageButton) findViewById(R.id.btn_main_bottom_bar_tab4);

        mTvBtnShouye = (TextView) findViewById(R.id.tv_main_bottom_bar_tab1);
        mTvBtnXiaoxi = (TextView) findViewById(R.id.tv_main_bottom_bar_tab2);
        mTvBtnSuizhen = (TextView) findViewById(R.id.tv_main_bottom_bar_tab3);
        mTvBtnGerenzhongxin = (TextView) findViewById(R.id.tv_main_bottom_bar_tab4);

        mTab01 = new MainTab1Fragment();
        mTab02 = new MainTab2Fragment();
        mTab03 = new RetinueDoctorFragment();
        mTab04 = new MainTab4Fragment();

        mFragments.add(mTab01);
        mFragments.add(mTab02);
        mFragments.add(mTab03);
        mFragments.add(mTab04);

        mFragmentManager = getSupportFragmentManager();

        // All four tab layouts share this activity's onClick, which tells them apart by view id.
        mTabLayoutShouye.setOnClickListener(this);
        mTabLayoutXiaoxi.setOnClickListener(this);
        mTabLayoutSuizhen.setOnClickListener(this);
        mTabLayoutGerenzhongxin.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. setTabBtnStatus(0) then needs mFragmentManager
        // and mFragments, which initViews fills.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        setTabBtnStatus(0);

    }

    @Override
    protected void onResume() {
        // 检查版本
        mCurrentDate = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        String versionCheckDate = SharedPreferencesHelper.getSharedPreferences().getString("version_check_date", "");
        LOG.d(TAG, "version " + mCurrentDate + "===" + versionCheckDate);
        // The version date is saved by onParseHttpResponse only for status 0 or 1, so a forced
        // update is checked again on every resume.
        if (!mCurrentDate.equals(versionCheckDate)) {
            checkAppVersion();
        }

        // 每日检查wifi
        String wifiCheckDate = SharedPreferencesHelper.getSharedPreferences().getString("check_wifi", "");
        LOG.d(TAG, "wifi check " + mCurrentDate + "===" + wifiCheckDate);
        if (!mCurrentDate.equals(wifiCheckDate)) {
            checkWifi();
        }

        // 每日wifi接入
        String wifiAccessDate = SharedPreferencesHelper.getSharedPreferences().getString("access_wifi", "");
        LOG.d(TAG, "wifi access " + mCurrentDate + "===" + wifiAccessDate);
        if (!mCurrentDate.equals(wifiAccessDate)) {
            accessWifi();
        }

        // Re-reads MyApplication.hasUnReadMessage on every resume so the message icon follows the
        // current flag.
        toggleBadgeView();
        super.onResume();
    }

    /**
     *  根据标记修改底部消息图标
     */
    public void toggleBadgeView() {
        LOG.d(TAG, "toggleBadgeView");
        // Picks one of four icons: unread and selected, unread only, selected only, or neither.
        // Selected means index 1 is the current tab.
        if (MyApplication.hasUnReadMessage) {
            if (mCurrentFragmentIndex == 1) {
                mTabBtnXiaoxi.setImageResource(R.drawable.ico_xiaoxidianjidian);
            } else {
                mTabBtnXiaoxi.setImageResource(R.drawable.ico_xiaoxidian);
            }
        } else {
            if (mCurrentFragmentIndex == 1) {
                mTabBtnXiaoxi.setImageResource(R.drawable.ico_xiaoxidianji);
            } else {
                mTabBtnXiaoxi.setImageResource(R.drawable.ico_xiaoxi);
            }
        }
    }

    /**设置底部按钮状态*/
    public void setTabBtnStatus(int index) {
        // Tapping the current tab again does nothing: no fragment replace and no recolor.
        if(mCurrentFragmentIndex != index){
            mCurrentFragmentIndex = index;

            // replace removes whatever fragment is in layout_main, so only one tab fragment is
            // attached at a time.
            mFragmentManager.beginTransaction().replace(R.id.layout_main, mFragments.get(index)).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

            // All tabs are reset to their unselected icon and white label, then only the chosen
            // one is highlighted below.
            mTabBtnShouye.setImageResource(R.drawable.ico_shouye);
            mTabBtnXiaoxi.setImageResource(R.drawable.ico_xiaoxi);
            mTabBtnSuizhen.setImageResource(R.drawable.ico_yuyue);
            mTabBtnGerenzhongxin.setImageResource(R.drawable.ico_gerenzhongxin);
            mTvBtnShouye.setTextColor(getResources().getColor(R.color.white));
            mTvBtnXiaoxi.setTextColor(getResources().getColor(R.color.white));
            mTvBtnSuizhen.setTextColor(getResources().getColor(R.color.white));
            mTvBtnGerenzhongxin.setTextColor(getResources().getColor(R.color.white));

            switch (index){
                case 0:
                    mTabBtnShouye.setImageResource(R.drawable.ico_shouyedianji);
                    mTvBtnShouye.setTextColor(getResources().getColor(R.color.text_tab_selected));
                    break;
                case 1:
                    mTabBtnXiaoxi.setImageResource(R.drawable.ico_xiaoxidianji);
                    mTvBtnXiaoxi.setTextColor(getResources().getColor(R.color.text_tab_selected));
                    break;
                case 2:
                    mTabBtnSuizhen.setImageResource(R.drawable.ico_yuyuedianji);
                    mTvBtnSuizhen.setTextColor(getResources().getColor(R.color.text_tab_selected));
                    break;
                case 3:
                    mTabBtnGerenzhongxin.setImageResource(R.drawable.ico_gerenzhongxindianji);
                    mTvBtnGerenzhongxin.setTextColor(getResources().getColor(R.color.text_tab_selected));
                    break;
                default:
                    break;
            }

            // Runs last so the message icon reflects the unread flag, overriding the plain icon
            // set above.
            toggleBadgeView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_main_bottom_bar_tab1:
                setTabBtnStatus(0);
                break;
            case R.id.layout_main_bottom_bar_tab2:
                // 消息 需要登录
                if (MyApplication.isUserLogon(true)) {
                    // A tap on the already open message tab calls updateMessage, because
                    // setTabBtnStatus(1) would then do nothing.
                    if (mCurrentFragmentIndex == 1) {
                        mTab02.updateMessage();
                    }
                    setTabBtnStatus(1);
                }
                break;
            case R.id.layout_main_bottom_bar_tab3:
                if (MyApplication.isUserLogon(true)) {
                    setTabBtnStatus(2);
                }
                break;
            case R.id.layout_main_bottom_bar_tab4:
                // 个人中心 需要登录
                if (MyApplication.isUserLogon(true)) {
                    setTabBtnStatus(3);
                }
                break;
            default:
                break;
        }
    }
    //检查版本更新
    private void checkAppVersion() {


        // Sends the installed version code and name from ApplicationWrapper; the reply is parsed
        // in onParseHttpResponse.
        Map<String,String> params = new HashMap<String,String>();
        params.put("appType", "android");
        params.put("versionNum", String.valueOf(ApplicationWrapper.getInstance().versionCode));
        params.put("version", ApplicationWrapper.getInstance().versionName);
        this.doHttpSubmitBackground("/api/common/appVersion/v2.01", params, this);


    }

    private Dialog mUpdateDialog;
    @Override
    protected void onPause() {
        // Any update dialog is dismissed on pause. A dismissed forced dialog comes back, because
        // the next onResume checks the version again.
        if (null != mUpdateDialog) {
            mUpdateDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isKillSelf is set only by the forced-update button, so the whole app exits only after
        // that path finishes this activity.
        if (isKillSelf) {
            MyApplication.exitApp();
        }
    }

    public int getCurrentFragmentIndex() {
        return mCurrentFragmentIndex;
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse response) {
        super.onParseHttpResponse(response);

        if (response.result && null != response.data) {
            String versionName = "";     // 版本
            int versionCode = 0;     // 版本number
            String url = "";       // 下载地址
            String msg = "";             // 更新说明信息
            int updateStatus = 0;   // (0.不提示；1.提示；2强制)

            // The reply is read as version data. Any field that is missing keeps the default set
            // above, so a reply without updateStatus counts as status 0.
            JsonObject data = response.data.getAsJsonObject();
            if (data.has("version")) {
                versionName = data.get("version").getAsString();
            }
            if (data.has("versionNum")) {
                versionCode = data.get("versionNum").getAsInt();
            }
            if (data.has("url")) {
                url = data.get("url").getAsString();
            }
            if (data.has("msg")) {
                msg = data.get("msg").getAsString();
            }
            if (data.has("updateStatus")) {
                updateStatus = data.get("updateStatus").getAsInt();
            }


            // 处理版本更新，0.不提示；1.提示；2强制;
            final String finalUrl = url;
            // Example: status 1 shows a cancelable dialog and saves today, so the prompt appears
            // at most once that day; status 2 saves nothing.
            switch (updateStatus) {
                case 0:
                    // Status 0 only saves today, so the check is skipped until the date changes.
                    SharedPreferencesHelper.putString("version_check_date", mCurrentDate);
                    break;
                case 1: {
                    mUpdateDialog = new AlertDialog.Builder(mContext)
                            .setTitle("有新版本")
                            .setMessage(msg)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    DownloadInstallApkHelper.getInstance().downloadInstallApk(
                                            MyApplication.getContext(),
                                            finalUrl,
                                            getString(R.string.app_name_en) + ".apk"
                                    );
                                }
                            })
                            .create();
                    // The date is saved right after showing, whether the user then chooses update
                    // or cancel.
                    mUpdateDialog.show();
                    SharedPreferencesHelper.putString("version_check_date", mCurrentDate);
                    break;
                }
                // Forced update: the dialog has a single button and cannot be cancelled by back or
                // by an outside touch.
                case 2: {
                    mUpdateDialog = new AlertDialog.Builder(mContext)
                            .setTitle("有新版本")
                            .setMessage(msg)
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // 下载并安装应用
                                    DownloadInstallApkHelper.getInstance().downloadInstallApk(
                                            MyApplication.getContext(),
                                            finalUrl,
                                            getString(R.string.app_name_en) + ".apk"
                                    );
                                    // Marks the exit so that onDestroy calls MyApplication.exitApp
                                    // after finish.
                                    isKillSelf = true;
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .create();
                    mUpdateDialog.setCanceledOnTouchOutside(false);
                    mUpdateDialog.show();
                    break;
                }
                // Any other status is ignored and leaves the date unsaved, so the check repeats on
                // the next resume.
                default:
                    break;
            }
        }

    }
}
