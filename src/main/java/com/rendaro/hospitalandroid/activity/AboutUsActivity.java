package com.rendaro.hospitalandroid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rendaro.hospitalandroid.ApplicationWrapper;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.helper.DownloadInstallApkHelper;

import java.util.HashMap;
import java.util.Map;

public class AboutUsActivity extends BaseActivity {

    private Dialog mUpdateDialog;
    private boolean isKillSelf=false;
    private boolean mForcedUpdate;
    private static final String TAG = "AboutUsActivity";
    private Context mContext = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_aboutus);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        TextView tvTitle = (TextView) this.findViewById(R.id.tv_title_bar_title);
        tvTitle.setText("关于我们");
        TextView tvDescripe = (TextView) this.findViewById(R.id.tv_aboutus_description);
        tvDescripe.setText(getString(R.string.app_name) + "V" + ApplicationWrapper.getInstance().versionName);

        this.findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.finish();
            }
        });
        this.findViewById(R.id.layout_aboutus_copyright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.getContext(), CopyRightActivity.class);
                AboutUsActivity.this.startActivity(intent);
            }
        });
        this.findViewById(R.id.layout_aboutus_app_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.getContext(), WebViewActivity.class);
                intent.putExtra("from", WebViewActivity.FROM_ABOUTUS);
                AboutUsActivity.this.startActivity(intent);
            }
        });
        this.findViewById(R.id.layout_aboutus_app_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.checkAppVersion();
            }
        });
        this.findViewById(R.id.layout_aboutus_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = getString(R.string.server_tel).replace("转", ",");
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                AboutUsActivity.this.startActivity(intent);
            }
        });
        this.findViewById(R.id.layout_aboutus_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.getContext(), FeedbackActivity.class);
                AboutUsActivity.this.startActivity(intent);
            }
        });
    }

    private void checkAppVersion() {

        Map<String, String> params = new HashMap<>();
        params.put("appType", "android");
        params.put("versionNum", String.valueOf(ApplicationWrapper.getInstance().versionCode));
        params.put("version", ApplicationWrapper.getInstance().versionName);
        doHttpSubmit("/api/common/appVersion/v2.01", params, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The forced update dialog closed on pause comes back, so leaving the screen does not pass it.
        if (mForcedUpdate) {
            mUpdateDialog.show();
        }
    }

    @Override
    protected void onPause() {
        if (mUpdateDialog != null) {
            mUpdateDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(isKillSelf){
            MyApplication.exitApp();
        }
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        super.onParseHttpResponse(httpRequestResponse);
        if (!httpRequestResponse.result || httpRequestResponse.data == null) {
            return;
        }

        JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
        if (jsonObject == null) {
            return;
        }

        String url = "";
        String msg = "";
        int updateStatus = 0;

        if (jsonObject.has("version")) {
            jsonObject.get("version").getAsString();
        }

        if (jsonObject.has("versionNum")) {
            jsonObject.get("versionNum").getAsInt();
        }

        if (jsonObject.has("url")) {
            url = jsonObject.get("url").getAsString();
        }

        if (jsonObject.has("msg")) {
            msg = jsonObject.get("msg").getAsString();
        }

        if (jsonObject.has("updateStatus")) {
            updateStatus = jsonObject.get("updateStatus").getAsInt();
        }
        final String finalUrl=url;
        switch (updateStatus) {
            case 0://no new version
                Toast.makeText(MyApplication.getContext(), "您使用的已经是最新版本", Toast.LENGTH_SHORT).show();
                break;

            case 1:
                mUpdateDialog = new AlertDialog.Builder(mContext).setTitle("有新版本").setMessage(msg)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        ).
                                setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DownloadInstallApkHelper.getInstance().downloadInstallApk(MyApplication.getContext(), finalUrl, getString(R.string.app_name_en) + ".apk");
                                    }
                                }
                        ).create();
                mUpdateDialog.show();
                break;

            case 2:
                mUpdateDialog = new AlertDialog.Builder(mContext).setTitle("有新版本").setMessage(msg)

                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DownloadInstallApkHelper.getInstance().downloadInstallApk(MyApplication.getContext(), finalUrl, getString(R.string.app_name_en) + ".apk");
                                        isKillSelf=true;
                                        AboutUsActivity.this.finish();
                                    }
                                }
                        ).setCancelable(false).create();
                mUpdateDialog.setCanceledOnTouchOutside(false);
                mForcedUpdate = true;
                mUpdateDialog.show();
                break;
            default:
                break;
        }
    }
}
