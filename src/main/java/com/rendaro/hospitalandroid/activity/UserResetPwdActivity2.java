/*
 * Runs the second password-recovery step, where the user enters the registered mobile to request
 * an SMS code and then submits the code for checking. Requesting a code uses its own anonymous
 * handler, which starts a 60-second lockout of the code button on a background thread and shows
 * the server's notice text. Checking the code sends the reply to this activity's
 * onParseHttpResponse. A successful check opens UserResetPwdActivity3 and passes along any clinic
 * cards the server returned.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.ClinicCard;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserResetPwdActivity2 extends BaseActivity {

    private EditText mEtMobile;
    private EditText mEtSmsCode;
    /**
     * Kept as a field because the countdown thread keeps relabelling it after initViews has
     * returned.
     */
    private Button mBtnGetSMSCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first because initViews looks up its views by id.
        setContentView(R.layout.activity_user_resetpwd2);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        //title bar
        final TextView textView = (TextView) findViewById(R.id.tv_title_bar_title);
        textView.setText("找回密码");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserResetPwdActivity2.this.finish();
            }
        });
        mBtnGetSMSCode = (Button) findViewById(R.id.btn_include_layout_getsmscode_getsmscode);
        mBtnGetSMSCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetSmsCode();
            }
        });
        mEtMobile = (EditText) findViewById(R.id.et_include_layout_getsmscode_mobile);
        // Replaces the hint in the shared get-code layout with one asking for the registered
        // number.
        mEtMobile.setHint("请输入注册手机号");
        mEtSmsCode = (EditText) findViewById(R.id.et_include_layout_getsmscode_smscode);
        findViewById(R.id.btn_user_resetpwd2_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
    }

    private void doSubmit() {
        final String smsCode = mEtSmsCode.getText().toString().trim();
        // Only the code is checked and sent; the mobile typed above is not part of this request.
        if (!Util.isSMSCodeValid(smsCode)) {
            Toast.makeText(MyApplication.getContext(), "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("code", smsCode);
            // Passing this makes onParseHttpResponse below handle only the check reply, because
            // code requests use their own handler. Asking for a code therefore never navigates
            // away.
            doHttpSubmit("/api/user_forgetpass/checkSmsCode/v2.01", params, this);
        }
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        // The base handler runs first for every reply.
        super.onParseHttpResponse(httpRequestResponse);
        if (httpRequestResponse.result) {
            // The intent is built before data is examined, so step 3 opens on success even when no
            // data or no list comes back.
            final Intent intent = new Intent(MyApplication.getContext(), UserResetPwdActivity3.class);
            if (httpRequestResponse.data != null) {
                final JsonObject data = httpRequestResponse.data.getAsJsonObject();
                if (data.has("list")) {
                    // The TypeToken subclass tells gsonParse to build a list of ClinicCard from
                    // the "list" element; as an ArrayList it goes into the intent as a
                    // Serializable extra.
                    final ArrayList<ClinicCard> clinicCardList = new BaseRequest().gsonParse(data.get("list"), new TypeToken<List<ClinicCard>>() {
                    }.getType());
                    intent.putExtra("clinicCardList", clinicCardList);
                }
            }
            startActivity(intent);
            // The next step starts before this one finishes, so pressing back from step 3 will not
            // return here.
            UserResetPwdActivity2.this.finish();
        }
    }

    private void disableGetSmsCode() {
        // Disabled before the thread starts, so a second tap cannot start another countdown.
        mBtnGetSMSCode.setEnabled(false);
        // The current label is captured so the last step can restore it.
        final String defaultText = mBtnGetSMSCode.getText().toString();
        new Thread() {
            @Override
            public void run() {
                // The countdown ends with the screen, so a destroyed screen is neither held nor updated.
                for (int i = 60; i > 0 && !UserResetPwdActivity2.this.isDestroyed(); i--) {
                    // Each pass sleeps a second and then shows i, so the label runs from 60秒 down
                    // to 1秒 before it is restored.
                    final int remainingSeconds = i;
                    // An interrupt only cuts that second short, and the loop carries on.
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBtnGetSMSCode.setText(remainingSeconds + "秒");
                        }
                    });
                }
                // Runs whether the loop ran out or stopped early, re-enabling the button and
                // restoring its label.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBtnGetSMSCode.setEnabled(true);
                        mBtnGetSMSCode.setText(defaultText);
                    }
                });
            }
        }.start();
    }

    private void doGetSmsCode() {
        // The trimmed text passes through Util.formatString before the mobile check and is sent in
        // that form.
        final String mobile = Util.formatString(mEtMobile.getText().toString().trim());
        if (!Util.isMobileValid(mobile)) {
            Toast.makeText(MyApplication.getContext(), "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", mobile);
            doHttpSubmit("/api/user_forgetpass/getSmsCode/v2.01", params, new OnParseHttpResponse() {
                @Override
                public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                    dismissProgressDialog();
                    if (httpRequestResponse.result) {
                        // The countdown begins only after a successful reply, so a failed request
                        // leaves the button enabled.
                        disableGetSmsCode();

                        String noticeText = "";
                        // On success, data may be a JSON object. A non-empty noticeText in it
                        // replaces the default message and is shown for longer.
                        JsonObject data = httpRequestResponse.data != null ? httpRequestResponse.data.getAsJsonObject() : null;
                        if (data != null && data.has("noticeText")) {
                            noticeText = data.get("noticeText").getAsString();
                        }
                        if(!TextUtils.isEmpty(noticeText)){
                            Toast.makeText(MyApplication.getContext(), noticeText, Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(MyApplication.getContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }
}
