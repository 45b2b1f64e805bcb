/*
 * Logs a user in with a mobile number and password, and links to registration and password reset.
 * Every button routes its clicks to onClick, with this activity as the listener; the register and
 * reset buttons open their screens and close this one. doSubmit validates input and posts the
 * mobile number, the SHA-256 hashed password and the stored push client ID. onParseHttpResponse
 * parses the returned user with Gson, records the login, calls accessWifi and closes the screen; a
 * failure leaves it open.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户登录界面
 * 登录成功：关闭本界面
 * 登录失败：停留在本界面
 */
public class UserLogonActivity extends BaseActivity implements OnParseHttpResponse {

    private static final String TAG = UserLogonActivity.class.getName();
    private EditText mEtMobile;
    private EditText mEtPwd;
    private ImageButton mBtnShowPwd;
    private Button mBtnSubmit;
    private Button mBtnRegister;
    private Button mBtnResetPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is attached before super.onCreate, so it is already in place when the base
        // class's creation code runs.
        setContentView(R.layout.activity_user_logon);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.tv_title_bar_title)).setText("用户登录");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEtMobile = (EditText)findViewById(R.id.et_user_logon_mobile);
        mEtPwd = (EditText)findViewById(R.id.et_include_layout_inputpwd_pwd);
        mEtPwd.setHint("请输入登录密码");
        mBtnShowPwd = (ImageButton)findViewById(R.id.btn_inclue_layout_inputpwd_showpwd);
        mBtnShowPwd.setOnClickListener(this);
        mBtnSubmit = (Button)findViewById(R.id.btn_user_logon_submit);
        mBtnSubmit.setOnClickListener(this);

        mBtnRegister = (Button)findViewById(R.id.btn_user_logon_register);
        mBtnRegister.setOnClickListener(this);

        mBtnResetPwd = (Button)findViewById(R.id.btn_user_logon_reset_pwd);
        mBtnResetPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intentRegister,intentResetPwd;
        // Each id matches a button wired in initViews; clicks from any other view are ignored.
        switch (v.getId()){
            case R.id.btn_user_logon_submit:
                doSubmit();
                break;
            case R.id.btn_user_logon_register:
                // Register and reset both finish this screen after starting the next one, so
                // pressing back from there does not return to the login form.
                intentRegister = new Intent(MyApplication.getContext(),UserRegisterActivity1.class);
                startActivity(intentRegister);
                finish();
                break;
            case R.id.btn_user_logon_reset_pwd:
                intentResetPwd = new Intent(MyApplication.getContext(),UserResetPwdActivity2.class);
                startActivity(intentResetPwd);
                finish();
                break;
            case R.id.btn_inclue_layout_inputpwd_showpwd:
                Util.changePwdVisible(mEtPwd);
                break;
            default:
                break;
        }
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        super.onParseHttpResponse(httpRequestResponse);
        if(httpRequestResponse.result) {
            // A success that carries no data neither records a login nor closes the screen.
            if (httpRequestResponse.data != null) {
                User user = new BaseRequest().gsonParse(httpRequestResponse.data, new TypeToken<User>() {
                }.getType());

                MyApplication.logon(user);
                // 接入WiFi
                accessWifi();
                finish();
            }
        }
    }
    private void doSubmit(){
        //强激活个推服务
        PushManager.getInstance().initialize(this.getApplicationContext());

        // 获取输入的手机号和密码
        String mobile = mEtMobile.getText().toString().trim();
        // The mobile number is checked before the password; only the first failure is shown, and
        // nothing is sent.
        String pwd = mEtPwd.getText()
                .toString().trim();

        // 校验手机号和密码
        if (!Util.isMobileValid(mobile)) {
            Toast.makeText(MyApplication.getContext(), "手机号错误，请重新输入。", Toast.LENGTH_SHORT)
                    .show();
        } else if (!Util.isPWDValid(pwd)) {
            Toast.makeText(MyApplication.getContext(), "请填写正确的密码", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("mobile", mobile);
            map.put("password", Util.toSHA256(pwd));
            // The push client ID comes from shared preferences, with an empty string when none has
            // been stored.
            map.put("clientId", SharedPreferencesHelper.getSharedPreferences().getString("clientId", ""));
            doHttpSubmit("/api/user_passport/login/v2.01",map,this);
        }
    }
}
