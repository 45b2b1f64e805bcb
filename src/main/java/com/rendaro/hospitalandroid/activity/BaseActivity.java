package com.rendaro.hospitalandroid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.helper.NetworkHelper;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.helper.StorageHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.LOG;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener , OnParseHttpResponse {

    private static final String TAG = BaseActivity.class.getName();

    private static long LAST_GET_MESSAGE_TIME = 0;

    private static final String WIFI_CACHED_PATH = StorageHelper.getCachedFilePath("wifi");

    protected abstract void initViews();

    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initViews();

        super.onCreate(savedInstanceState);

        if (NetworkHelper.isNetworkConnected(MyApplication.getContext())) {
            if (MyApplication.isUserLogon(false)) {
                getUnReadMessage(false);
            }

            if (getIntent().getBooleanExtra("needUpdateMsg", false)) {
                updateUnReadMessage(getIntent().getStringExtra("idStr"));
            }
        }
    }

    @Override
    protected void onResume() {
        if (!LOG.getFlag()) {
            MobclickAgent.onResume(this);
        }

        super.onResume();
    }

    public void getUnReadMessage(boolean isASAP) {
        long time = Calendar.getInstance().getTimeInMillis();
        long elapseTime = (time - LAST_GET_MESSAGE_TIME) / 1000;
        LOG.d(TAG, "elapseTime: " + elapseTime);
        // query at most once every 180 seconds unless forced
        if (isASAP || elapseTime >= 180) {
            doHttpSubmitBackground("/api/message/hasUnReadMessage/v2.01", null, new OnParseHttpResponse() {
                @Override
                public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                    if (httpRequestResponse.result && httpRequestResponse.data != null) {
                        JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
                        if (jsonObject != null && jsonObject.has("hasUnRead")) {
                            MyApplication.hasUnReadMessage = jsonObject.get("hasUnRead").getAsBoolean();
                            LAST_GET_MESSAGE_TIME = Calendar.getInstance().getTimeInMillis();
                            if (!MyApplication.hasUnReadMessage && BaseActivity.this instanceof MainActivity) {
                                MainActivity mainActivity = (MainActivity) BaseActivity.this;
                                if (mainActivity.getCurrentFragmentIndex() == 1) {
                                    mainActivity.toggleBadgeView();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public void updateUnReadMessage(String idStr) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("idStr", idStr);
        doHttpSubmitBackground("/api/message/updateReadStatus/v2.01", params, null);
    }

    protected void doHttpSubmit(String url, Map<String, String> params, OnParseHttpResponse onParseHttpResponse) {
        if (!NetworkHelper.isNetworkConnected(MyApplication.getContext())) {
            Toast.makeText(MyApplication.getContext(), "网络不给力，请检查网络连接", Toast.LENGTH_SHORT).show();
            return;
        }

        mProgressDialog = new AlertDialog.Builder(this, R.style.DialogTheme).create();
        mProgressDialog.show();
        mProgressDialog.setContentView(R.layout.dialog);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        doHttpSubmitBackground(url, params, onParseHttpResponse);
    }

    protected void doHttpSubmitBackground(String url, Map<String, String> params, OnParseHttpResponse onParseHttpResponse) {
        List<OnParseHttpResponse> httpParseList = new ArrayList<OnParseHttpResponse>();
        if (onParseHttpResponse != null) {
            httpParseList.add(onParseHttpResponse);
        }
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.doAsyncHttpPost(url, params, httpParseList);
    }

    protected void doHttpSubmitFile(String url, Map<String, File> params, OnParseHttpResponse onParseHttpResponse) {
        if (!NetworkHelper.isNetworkConnected(MyApplication.getContext())) {
            Toast.makeText(MyApplication.getContext(), "网络不给力，请检查网络连接", Toast.LENGTH_SHORT).show();
            return;
        }

        mProgressDialog = new AlertDialog.Builder(this, R.style.DialogTheme).create();
        mProgressDialog.show();
        mProgressDialog.setContentView(R.layout.dialog);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        List<OnParseHttpResponse> httpParseList = new ArrayList<OnParseHttpResponse>();
        if (onParseHttpResponse != null) {
            httpParseList.add(onParseHttpResponse);
        }
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.doAsyncHttpPostFile(url, params, httpParseList);
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        dismissProgressDialog();

        if (!LOG.getFlag()) {
            MobclickAgent.onPause(this);
        }

        super.onPause();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        dismissProgressDialog();
    }

    protected void checkWifi() {
        if (MyApplication.isUserLogon(false) && NetworkHelper.isWifiConnected(MyApplication.getContext())) {
            WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            String wifiId = wifiMgr.getConnectionInfo().getMacAddress();
            LOG.d(TAG, wifiId);
            if (!TextUtils.isEmpty(wifiId)) {
                wifiId = wifiId.replace(":", "-");

                Map<String, String> params = new HashMap<String, String>();
                params.put("openId", wifiId);
                doHttpSubmitBackground("/api/common/wifi/v2.01", params, new OnParseHttpResponse() {
                    @Override
                    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                        if (httpRequestResponse.result) {

                            String day = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
                            SharedPreferencesHelper.putString("check_wifi", day);

                            // cache the response for accessWifi()
                            if (httpRequestResponse.data != null) {
                                FileWriter fileWriter = null;
                                try {
                                    fileWriter = new FileWriter(WIFI_CACHED_PATH);
                                    fileWriter.write(httpRequestResponse.toString());
                                    fileWriter.flush();
                                } catch (IOException e) {
                                    LOG.e(TAG, e.toString());
                                } finally {
                                    if (fileWriter != null) {
                                        try {
                                            fileWriter.close();
                                        } catch (IOException e) {
                                            LOG.e(TAG, e.toString());
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    protected void accessWifi() {
        if (!MyApplication.isUserLogon(false)) {
            LOG.d(TAG, "not login");
            return;
        }

        if (!NetworkHelper.isWifiConnected(MyApplication.getContext())) {
            LOG.d(TAG, "not via wifi");
            return;
        }

        File wifiFile = new File(WIFI_CACHED_PATH);
        if (!wifiFile.exists()) {
            LOG.d(TAG, "no wifi file");
            return;
        }

        StringBuilder stb = new StringBuilder();
        BufferedReader bufReader = null;
        try {
            bufReader = new BufferedReader(new FileReader(WIFI_CACHED_PATH));
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                stb.append(line);
            }
        } catch (Exception e) {
            LOG.e(TAG, e.toString());
            return;
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    LOG.e(TAG, e.toString());
                }
            }
        }

        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String curWifiSsid = wifiMgr.getConnectionInfo().getSSID().replace("\"", "");
        LOG.d(TAG, curWifiSsid);
        LOG.d(TAG, stb.toString());

        HttpRequestResponse httpRequestResponse = new BaseRequest().parseHttpRequestResponse(stb.toString());
        if (httpRequestResponse.result && httpRequestResponse.data != null) {
            JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
            if (jsonObject != null && jsonObject.has("list")) {
                List<WIFI> list = new BaseRequest().gsonParse(jsonObject.get("list"), new TypeToken<List<WIFI>>() {
                }.getType());
                if (list != null) {
                    boolean find = false;
                    String visitUrl = "";
                    for (WIFI wifi : list) {
                        if (wifi.isWifi(curWifiSsid)) {
                            LOG.d(TAG, "wifi find");
                            LOG.d(TAG, wifi.toString());
                            find = true;
                            visitUrl = wifi.url;

                            String day = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
                            SharedPreferencesHelper.putString("access_wifi", day);
                            break;
                        }
                    }

                    if (find && !TextUtils.isEmpty(visitUrl)) {
                        final String finalVisitUrl = visitUrl;
                        new Thread() {
                            @Override
                            public void run() {
                                new BaseRequest().doSyncHttpGet(finalVisitUrl);
                                LOG.d(TAG, finalVisitUrl);
                            }
                        }.start();
                    }
                }
            }
        }
    }

    class WIFI {
        String name = "";
        String url = "";

        boolean isWifi(String ssid) {
            return name.equals(ssid);
        }

        @Override
        public String toString() {
            return name + ":" + url;
        }
    }

    public void setTitleText(String text) {
        TextView tvTitle = (TextView) this.findViewById(R.id.tv_title_bar_title);
        tvTitle.setText(text);
    }

    public void setLeftButton(Boolean show){
        if(show){
            this.findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }else {
            this.findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);
        }
    }

    public void setRightButton(Boolean right){

    }

}
