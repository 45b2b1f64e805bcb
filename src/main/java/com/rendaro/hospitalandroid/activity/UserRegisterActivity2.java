/*
 * Runs the second registration screen, which collects real name, ID card number and password for
 * the mobile passed in through the intent. Submitting validates the three fields, posts them with
 * the password hashed, and sends the reply to this activity's own onParseHttpResponse. A
 * successful reply chains a login using the stored mobile and password. That login saves the
 * returned profile to shared preferences and returns to MainActivity.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class UserRegisterActivity2 extends BaseActivity {

    private EditText mEtUserName;
    private EditText mEtIdcardNum;
    private EditText mEtPassword;
    /**
     * Read from the "mobile" intent extra in onCreate and used only for the automatic login after
     * registration.
     */
    private String mobile;
    /**
     * Set by doSubmit before validation so the response handler can hash it again for login; it
     * holds the trimmed text from the most recent submit.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first because initViews looks up its views by id.
        setContentView(R.layout.activity_user_register2);
        super.onCreate(savedInstanceState);
        mobile = Util.formatString(getIntent().getStringExtra("mobile"));
    }

    @Override
    protected void initViews() {
        //title bar
        final TextView tvTitleBarTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        tvTitleBarTitle.setText("用户注册");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserRegisterActivity2.this.finish();
            }
        });
        mEtUserName = (EditText) findViewById(R.id.et_user_register2_user_name);
        mEtIdcardNum = (EditText) findViewById(R.id.et_user_register2_user_idcard_num);
        mEtPassword = (EditText) findViewById(R.id.et_include_layout_inputpwd_pwd);
        findViewById(R.id.btn_inclue_layout_inputpwd_showpwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.changePwdVisible((EditText) findViewById(R.id.et_include_layout_inputpwd_pwd));
            }
        });
        findViewById(R.id.btn_user_register2_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        // The base handler runs first for every reply, and only the success path below adds
        // anything here.
        super.onParseHttpResponse(httpRequestResponse);
        if (httpRequestResponse.result) {
            //自动登录
            final Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", mobile);
            params.put("password", Util.toSHA256(password));
            params.put("clientId", SharedPreferencesHelper.getSharedPreferences().getString("clientId", ""));
            // The login reply goes to a separate anonymous handler rather than this method, so it
            // is never taken for a registration reply that would start another login.
            doHttpSubmit("/api/user_passport/login/v2.01", params, new OnParseHttpResponse() {
                @Override
                public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                    dismissProgressDialog();
                    // A failed login, or one without data, leaves the user on this screen with no
                    // further action from this code.
                    if (httpRequestResponse.result && httpRequestResponse.data != null) {
                        User userProfile = new BaseRequest().gsonParse(httpRequestResponse.data, new TypeToken<User>() {
                        }.getType());
                        //保存登录信息
                        SharedPreferencesHelper.putString("key_user_mobile", userProfile.mobile);
                        SharedPreferencesHelper.putString("key_user_name", userProfile.name);
                        SharedPreferencesHelper.putString("key_user_sex", userProfile.sex);
                        SharedPreferencesHelper.putString("user_idCardNum", userProfile.idCardNum);
                        Toast.makeText(MyApplication.getContext(), "注册成功", Toast.LENGTH_SHORT).show();
                        UserRegisterActivity2.this.finish();
                        Intent intent = new Intent(MyApplication.getContext(), MainActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                        // MainActivity in the task, so the user lands on it with the registration
                        // screens gone.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void doSubmit() {
        final String username = mEtUserName.getText().toString().trim();
        final String idcardNum = mEtIdcardNum.getText().toString().trim();
        password = mEtPassword.getText().toString().trim();

        // Name, ID card and password are checked in that order, and the first failure shows its
        // toast and sends nothing.
        if (!Util.isUserNameValid(username)) {
            Toast.makeText(MyApplication.getContext(), "请填写正确的真实姓名", Toast.LENGTH_SHORT).show();
        } else if (!Util.isIdCardNumValid(idcardNum)) {
            Toast.makeText(MyApplication.getContext(), "身份证错误，请确认后重新输入。", Toast.LENGTH_SHORT).show();
        } else if (!Util.isPWDValid(password)) {
            Toast.makeText(MyApplication.getContext(), "密码格式错误，请重新输入", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("name", username);
            params.put("idCardNum", idcardNum);
            params.put("password", Util.toSHA256(password));
            // Passing this routes the reply to onParseHttpResponse above.
            doHttpSubmit("/api/user_register/saveOtherInfo/v2.01", params, this);
        }
    }
}
