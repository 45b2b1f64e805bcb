/*
 * Runs the first registration screen, where the user enters a mobile number, requests an SMS code,
 * sets a password and accepts the agreement before submitting. Asking for a code posts the number.
 * Only once the server reports success does a 60-second lockout of the code button start, on a
 * background thread that hands each label change back to the UI thread. Submitting registers the
 * number, then logs in with the same number and hashed password, saves the returned profile to
 * shared preferences and opens the clinic card screen. Each reply arrives in an anonymous
 * OnParseHttpResponse that dismisses the progress dialog itself.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.User;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

public class UserRegisterActivity1 extends BaseActivity {

    /**
     * Read and trimmed separately by doSubmit and doGetSmsCode, so each request sends whatever the
     * field holds at that click.
     */
    private EditText mEtMobile;
    private EditText mEtSmsCode;
    private EditText mEtPassword;
    /**
     * Kept as a field because disableGetSmsCode disables it, and its countdown thread keeps
     * rewriting its label after initViews has returned.
     */
    private TextView mBtnGetSMSCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first because initViews finds every view with findViewById, which only
        // finds these ids once this layout is in place.
        setContentView(R.layout.activity_user_register1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        //title bar
        TextView tvTitleBarTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        tvTitleBarTitle.setText("用户注册");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserRegisterActivity1.this.finish();
            }
        });
        findViewById(R.id.btn_user_register1_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
        mBtnGetSMSCode = (TextView) findViewById(R.id.btn_include_layout_getsmscode_getsmscode);
        mBtnGetSMSCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetSmsCode();
            }
        });
        mEtMobile = (EditText) findViewById(R.id.et_include_layout_getsmscode_mobile);
        mEtSmsCode = (EditText) findViewById(R.id.et_include_layout_getsmscode_smscode);
        mEtPassword = (EditText) findViewById(R.id.et_include_layout_inputpwd_pwd);
        mEtPassword.setHint("请设置登录密码，6-20位字母、数字、符号");
        findViewById(R.id.btn_inclue_layout_inputpwd_showpwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.changePwdVisible2(mEtPassword);
            }
        });
        ((CheckBox)findViewById(R.id.chk_user_register1_agreement)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Submit can only be used while the agreement box is ticked, and unticking
                // disables it again; its state before the first change comes from the layout.
                findViewById(R.id.btn_user_register1_submit).setEnabled(isChecked);
            }
        });
        findViewById(R.id.tv_user_register1_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(MyApplication.getContext(), WebViewActivity.class);
                // The "from" extra marks this web view as opened from registration.
                intent.putExtra("from", WebViewActivity.FROM_USERREGISTER);
                startActivity(intent);
            }
        });
    }

    private void doSubmit() {
        // Trimming means leading or trailing spaces neither fail validation nor reach the server;
        // for the password it also changes the text that gets hashed.
        final String mobile = mEtMobile.getText().toString().trim();
        final String smsCode = mEtSmsCode.getText().toString().trim();
        final String password = mEtPassword.getText().toString().trim();

        // Checks run in the order mobile, SMS code, password, and the first failure shows its own
        // toast and sends nothing. A bad mobile with an empty code shows only the mobile message.
        if (!Util.isMobileValid(mobile)) {
            Toast.makeText(MyApplication.getContext(), "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
        } else if (!Util.isSMSCodeValid(smsCode)) {
            Toast.makeText(MyApplication.getContext(), "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
        } else if (!Util.isPWDValid(password)) {
            Toast.makeText(MyApplication.getContext(), "密码格式错误，请重新输入", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", mobile);
            params.put("code", smsCode);
            // Only the SHA-256 form of the password is sent; the login below hashes the same
            // trimmed text again, so both requests carry the same value.
            params.put("password", Util.toSHA256(password));
            doHttpSubmit("/api/user_register/saveMobile/v2.01", params, new OnParseHttpResponse() {
                @Override
                public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                    // If registration fails, nothing beyond closing the dialog happens, and the
                    // form stays filled in for another try.
                    dismissProgressDialog();
                    if (httpRequestResponse.result) {
                        //自动登录
                        final Map<String, String> params = new HashMap<String, String>();
                        params.put("mobile", mobile);
                        params.put("password", Util.toSHA256(password));
                        // clientId comes from shared preferences and is sent as an empty string
                        // when it was never stored.
                        params.put("clientId", SharedPreferencesHelper.getSharedPreferences().getString("clientId", ""));
                        // Login is chained inside the registration callback, so it starts only
                        // after the server has accepted the mobile, code and password.
                        doHttpSubmit("/api/user_passport/login/v2.01", params, new OnParseHttpResponse() {
                            @Override
                            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                                dismissProgressDialog();
                                // Both a true result and non-null data are required; otherwise the
                                // user stays on this screen with no message from this code.
                                if (httpRequestResponse.result && httpRequestResponse.data != null) {
                                    // The anonymous TypeToken subclass carries the User type to
                                    // gsonParse at runtime.
                                    User userProfile = new BaseRequest().gsonParse(httpRequestResponse.data, new TypeToken<User>() {
                                    }.getType());
                                    //保存登录信息
                                    SharedPreferencesHelper.putString("key_user_mobile", userProfile.mobile);
                                    SharedPreferencesHelper.putString("key_user_name", userProfile.name);
                                    SharedPreferencesHelper.putString("key_user_sex", userProfile.sex);
                                    SharedPreferencesHelper.putString("user_idCardNum", userProfile.idCardNum);
                                    Toast.makeText(MyApplication.getContext(), "注册成功", Toast.LENGTH_SHORT).show();
                                    // Finishing before starting the card screen still opens it,
                                    // and pressing back there will not return to this form.
                                    UserRegisterActivity1.this.finish();
                                    final Intent intent = new Intent(MyApplication.getContext(), ClinicCardAddActivity.class);
                                    intent.putExtra("showRightBtn", true);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void disableGetSmsCode() {
        // Disabled before the thread starts, so a second tap cannot start another countdown.
        mBtnGetSMSCode.setEnabled(false);
        // The current label is captured so the last step can restore it, whatever text the layout
        // gave it.
        final String defaultText = mBtnGetSMSCode.getText().toString();
        new Thread() {
            @Override
            public void run() {
                // The countdown ends with the screen, so a destroyed screen is neither held nor updated.
                for (int i = 60; i > 0 && !UserRegisterActivity1.this.isDestroyed(); i--) {
                    // Each pass sleeps a second and then shows i, so the label reads 60秒 after the
                    // first second and 1秒 after the sixtieth, just before it is restored. The copy
                    // into a final local lets the Runnable read it.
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
                // Runs whether the loop ran out or stopped because the screen was destroyed; it
                // re-enables the button and puts back the captured label.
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
        final String mobile = mEtMobile.getText().toString().trim();
        // Only the mobile is checked here; the code and password fields play no part in asking for
        // a code.
        if (!Util.isMobileValid(mobile)) {
            Toast.makeText(MyApplication.getContext(), "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", mobile);
            doHttpSubmit("/api/user_register/getBindCode/v2.01", params, new OnParseHttpResponse() {
                @Override
                public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                    dismissProgressDialog();
                    // The countdown starts only on a successful reply, so a failed request leaves
                    // the button usable for an immediate retry.
                    if (httpRequestResponse.result) {
                        disableGetSmsCode();
                        String noticeText = "";
                        // noticeText stays empty unless data is a JSON object holding that key.
                        JsonObject data = httpRequestResponse.data.getAsJsonObject();
                        if (data.has("noticeText")) {
                            noticeText = data.get("noticeText").getAsString();
                        }
                        // A non-empty server text replaces the default message and stays on screen
                        // longer.
                        if (!TextUtils.isEmpty(noticeText)) {
                            Toast.makeText(MyApplication.getContext(), noticeText, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MyApplication.getContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }
}
