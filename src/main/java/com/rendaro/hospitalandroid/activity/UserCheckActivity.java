/*
 * Confirms the user's identity with an ID card number and password, then opens the mobile,
 * password or name editing screen chosen by the "from" extra. The submit button validates both
 * fields and posts them, with the password as a SHA-256 hash. When the server reports success,
 * onParseHttpResponse opens the chosen screen and closes this one; on failure the screen stays
 * open.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：进入修改手机、修改密码、修改姓名前，进行身份验证
 */

public class UserCheckActivity extends BaseActivity {

    private static final String TAG = UserCheckActivity.class.getName();
    /**
     * Selects the screen opened after confirmation; it is read from the "from" extra in onCreate
     * and falls back to the mobile screen when the extra is missing.
     */
    private int intentFrom = INTENT_FROM_MODIFY_MOBILE;
    public static final int INTENT_FROM_MODIFY_MOBILE = 0;
    public static final int INTENT_FROM_MODIFY_PASSWORD = 1;
    public static final int INTENT_FROM_MODIFY_NAME = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is attached before super.onCreate, so it is already in place when the base
        // class's creation code runs.
        setContentView(R.layout.activity_usercheck);
        super.onCreate(savedInstanceState);
        intentFrom = getIntent().getIntExtra("from", INTENT_FROM_MODIFY_MOBILE);
    }

    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.tv_title_bar_title)).setText("身份确认");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_inclue_layout_inputpwd_showpwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText pwd = (EditText) findViewById(R.id.et_include_layout_inputpwd_pwd);
                Util.changePwdVisible(pwd);
            }
        });
        findViewById(R.id.btn_usercheck_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        super.onParseHttpResponse(httpRequestResponse);
        // Only a successful result moves on; otherwise nothing happens here beyond the base
        // class's handling.
        if (httpRequestResponse.result) {
            Intent intent = null;
            switch(intentFrom){
                case INTENT_FROM_MODIFY_MOBILE:
                    intent = new Intent(MyApplication.getContext(),ModifyMobileActivity.class);
                    break;
                case INTENT_FROM_MODIFY_PASSWORD:
                    intent = new Intent(MyApplication.getContext(),ModifyPasswordActivity.class);
                    break;
                case INTENT_FROM_MODIFY_NAME:
                    intent = new Intent(MyApplication.getContext(),ModifyNameActivity.class);
                    break;
            }
            // A "from" value other than the three constants leaves intent null, so the screen just
            // closes without opening anything.
            if(intent != null){
                startActivity(intent);
            }
            finish();
        }
    }

    private void doSubmit(){
        // 获取输入的身份证号和密码
        String idCardNum = ((EditText) findViewById(R.id.et_usercheck_idcard_num)).getText()
                .toString().trim();
        // The checks run in order, ID number first, so only the first failing field is reported
        // and nothing is sent.
        String password = ((EditText) findViewById(R.id.et_include_layout_inputpwd_pwd)).getText()
                .toString().trim();

        // 校验身份证号和密码
        if (!Util.isIdCardNumValid(idCardNum)) {
            Toast.makeText(MyApplication.getContext(), "请填写正确的身份证号码", Toast.LENGTH_SHORT)
                    .show();
        } else if (!Util.isPWDValid(password)) {
            Toast.makeText(MyApplication.getContext(), "请填写密码", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("idCardNum", idCardNum);
            // Only the SHA-256 hash of the trimmed password is sent, and this activity is passed
            // as the callback, so the reply arrives in onParseHttpResponse.
            map.put("password", Util.toSHA256(password));
            doHttpSubmit("/api/user_center/identityConfirm/v2.01", map, this);
        }
    }
}
