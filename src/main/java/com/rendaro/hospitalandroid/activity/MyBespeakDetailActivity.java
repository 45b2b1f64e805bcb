/*
 * Shows the details of one appointment, taken by id and an optional serialized copy from the
 * starting Intent. Every onResume fetches the record again, so returning from payment or from a
 * cancel shows current data. setViewData fills the fields and sets up the single action button by
 * status. Status "1" leads to taking a number: a free visit posts regnoSuccess and opens the
 * registration detail, and any other fee opens MoneyPayActivity. Status "6" offers a confirmed
 * cancel, followed by a reload. On leaving, the latest record goes back to the caller, but only if
 * one was passed in.
 */
package com.rendaro.hospitalandroid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.MyBespeak;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MyBespeakDetailActivity extends BaseActivity {
    private static final String TAG = "MyBespeakDetailActivity";

    private String mId;
    /**
     * Non-null only when the caller supplied "object"; it decides whether a result Intent is
     * returned.
     */
    private MyBespeak mMyBespeak;
    /**
     * Kept as a field so onPause and both dialog buttons can dismiss the cancel dialog.
     */
    private Dialog mDialog;
    private Context mContext = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_bespeak_detail);
        super.onCreate(savedInstanceState);
        mId = Util.formatString(getIntent().getStringExtra("id"));
        // The extra is optional; without it, refreshed data is shown but never returned.
        Serializable object = getIntent().getSerializableExtra("object");
        if (object != null) {
            mMyBespeak = (MyBespeak)object;
        }
    }

    @Override
    protected void onResume() {
        // Fetching in onResume rather than onCreate refreshes the screen each time it comes back
        // to the front.
        doHttpSubmit();
        super.onResume();
    }

    private void doHttpSubmit() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", mId);
        doHttpSubmit("/api/bespeak/detail/v2.01", params, this);
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        super.onParseHttpResponse(httpRequestResponse);
        // A failed call or empty data leaves the current screen as it is.
        if (httpRequestResponse.result && httpRequestResponse.data != null) {
            BaseRequest baseRequest = new BaseRequest();
            MyBespeak myBespeak = baseRequest.gsonParse(httpRequestResponse.data, new TypeToken<MyBespeak>() {}.getType());
            // The stored copy is replaced only when the caller gave one, so setResultIntent
            // returns the newest data only in that case.
            if (mMyBespeak != null) {
                mMyBespeak = myBespeak;
            }
            setViewData(myBespeak);
        }
    }

    private void setViewData(final MyBespeak myBespeak) {
        ((TextView)findViewById(R.id.tv_my_bespeak_detail_status)).setText("状态: " + myBespeak.bespeakStatusCn);
        ((TextView)findViewById(R.id.tv_my_bespeak_detail_date)).setText(myBespeak.bespeakDate + "  " + myBespeak.week + "  " + myBespeak.timeTypeCn);
        ((TextView)findViewById(R.id.tv_my_bespeak_detail_regdate)).setText(myBespeak.bespeakToRegnoNoticeText);
        ((TextView)findViewById(R.id.tv_my_bespeak_detail_cancel_end_time)).setText(myBespeak.cancelEndTime);
        ((TextView)findViewById(R.id.tv_my_bespeak_detail_section_name)).setText(myBespeak.sectionName);
        ((TextView)findViewById(R.id.tv_my_bespeak_detail_patient)).setText(myBespeak.patientName);
        ((TextView)findViewById(R.id.tv_my_bespeak_detail_clinic_card_num)).setText(myBespeak.cardNo);
        ((TextView)findViewById(R.id.tv_my_bespeak_detail_clinic_type)).setText(myBespeak.clinicTypeCn);
        ((TextView)findViewById(R.id.tv_my_bespeak_detail_address)).setText(myBespeak.address);
        ((TextView)findViewById(R.id.tv_my_bespeak_detail_hospitalname)).setText(myBespeak.hospitalName);
        if (TextUtils.isEmpty(myBespeak.doctorName)) {
            findViewById(R.id.layout_my_bespeak_detail_doctor_name).setVisibility(View.GONE);
        }else {
            ((TextView)findViewById(R.id.tv_my_bespeak_detail_doctor_name)).setText(myBespeak.doctorName);
        }

        TextView tvFee = (TextView)findViewById(R.id.tv_my_bespeak_detail_fee);
        TextView tvOldFee = (TextView)findViewById(R.id.tv_my_bespeak_detail_old_fee);
        TextView tvNotice = (TextView)findViewById(R.id.tv_my_bespeak_detail_notice);

        tvFee.setText(myBespeak.getFee());
        // Fees are compared as strings. When they differ, say "10.00" against "20.00", the current
        // fee turns red and the old fee appears struck through.
        if (myBespeak.getFee().equals(myBespeak.getOldFee()))
        {
            tvFee.setTextColor(getResources().getColor(R.color.text_default));
            tvOldFee.setVisibility(View.GONE);
        }
        else
        {
            tvFee.setTextColor(getResources().getColor(R.color.red));
            tvOldFee.setVisibility(View.VISIBLE);
            tvOldFee.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvOldFee.setText(myBespeak.getOldFee());
        }
        if (TextUtils.isEmpty(myBespeak.noticeText)) {
            tvNotice.setVisibility(View.GONE);
        }
        else {
            tvNotice.setVisibility(View.VISIBLE);
            tvNotice.setText(myBespeak.noticeText);
        }
        // The button and both optional rows are reset to hidden on every render, because a reload
        // can change the status. A cancel, for example, must not leave the cancel controls
        // showing.
        Button btnSubmit = (Button)findViewById(R.id.btn_my_bespeak_detail_submit);
        btnSubmit.setVisibility(View.GONE);
        View layoutRegdate = findViewById(R.id.layout_my_bespeak_detail_regdate);
        layoutRegdate.setVisibility(View.GONE);
        View layoutCancelEndTime = findViewById(R.id.layout_my_bespeak_detail_cancel_end_time);
        layoutCancelEndTime.setVisibility(View.GONE);

        if (myBespeak.bespeakStatus.equals("1"))
        {
            btnSubmit.setVisibility(View.VISIBLE);
            btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.color.btn_red_selector));
            btnSubmit.setText("在线取号");
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the exact text "0.00" counts as free and skips payment; any other value
                    // goes through MoneyPayActivity.
                    if (myBespeak.fee.equals("0.00")) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("orderId", myBespeak.orderId);
                        map.put("bizType", MoneyPayActivity.BIZTYPE_BESPEAK_TO_REGISTRATION);

                        doHttpSubmit("/api/regno/regnoSuccess/v2.01", map, new OnParseHttpResponse() {
                            @Override
                            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                                dismissProgressDialog();
                                if (httpRequestResponse.result && httpRequestResponse.data != null) {
                                    JsonObject jo = httpRequestResponse.data.getAsJsonObject();
                                    // The registration detail opens only when the response carries
                                    // a regnoId; otherwise nothing further happens.
                                    if (jo != null && jo.has("regnoId")) {
                                        String regnoId = jo.get("regnoId").getAsString();
                                        Intent intent = new Intent(MyApplication.getContext(), MyRegistrationDetailActivity.class);
                                        intent.putExtra("id", regnoId);
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                    }
                    else {
                        MoneyPayActivity.startActivity(MyBespeakDetailActivity.this, myBespeak.id, myBespeak.id,
                                myBespeak.serialNum, myBespeak.orderId, MoneyPayActivity.PAYTYPE_KUAIQIAN, MoneyPayActivity.BIZTYPE_BESPEAK_TO_REGISTRATION);
                    }
                }
            });
        }
        else if (myBespeak.bespeakStatus.equals("6")) {
            layoutRegdate.setVisibility(View.VISIBLE);
            layoutCancelEndTime.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.VISIBLE);
            btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.color.btn_blue_selector));
            btnSubmit.setText("取消预约");
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog = new AlertDialog.Builder(mContext)
                            .setTitle("确定取消预约?")
                            .setMessage("三月内预约取消只有5次，到达上限将不可再进行预约!")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    mDialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("id", myBespeak.id);
                                    doHttpSubmit("/api/bespeak/cancelBespeak/v2.01", map, new OnParseHttpResponse() {
                                        @Override
                                        public void onParseHttpResponse(
                                                HttpRequestResponse httpRequestResponse) {
                                            dismissProgressDialog();
                                            // After a successful cancel the dialog is closed and
                                            // the record is fetched again, so the new status
                                            // re-renders the buttons.
                                            if (httpRequestResponse.result) {
                                                mDialog.dismiss();
                                                doHttpSubmit();
                                            }
                                        }
                                    });
                                }
                            })
                            .create();
                    mDialog.show();
                }
            });
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the dialog on pause keeps it from outliving the activity window.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("预约详情");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title-bar back arrow returns the same result as the system back key.
                        setResultIntent();
                        finish();
                    }
                });
        ImageButton homeBtn = (ImageButton) findViewById(R.id.ibtn_title_bar_home);
        homeBtn.setVisibility(View.VISIBLE);
        homeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent2home = new Intent(MyBespeakDetailActivity.this,
                        MainActivity.class);
                // CLEAR_TOP brings back an existing MainActivity in the task and finishes the
                // activities above it, this one included.
                intent2home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2home);
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResultIntent();
        super.onBackPressed();
    }

    private void setResultIntent() {
        // No result is set when the caller passed no object, so the caller gets its default
        // result.
        if (mMyBespeak != null) {
            Intent intent = new Intent();
            intent.putExtra("object", mMyBespeak);
            setResult(RESULT_OK, intent);
        }
    }
}
