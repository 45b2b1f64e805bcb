/*
 * Runs the first password-recovery step, where the user gives a real name and ID card number.
 * These are validated and posted to the forgot-password SMS-code endpoint. On a successful reply
 * that carries data, the returned user's mobile, name and ID number are handed to
 * UserResetPwdActivity2, and this screen closes.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.User;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

public class UserResetPwdActivity1 extends BaseActivity {

    private Button mBtnSubmit;
    private EditText mEtUserName;
    private EditText mEtUserIdCardNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first because initViews looks up its views by id.
        setContentView(R.layout.activity_user_resetpwd1);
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
                UserResetPwdActivity1.this.finish();
            }
        });
        mBtnSubmit = (Button) findViewById(R.id.btn_user_resetpwd1_submit);
        mEtUserName = (EditText) findViewById(R.id.et_user_resetpwd1_user_name);
        mEtUserIdCardNum = (EditText) findViewById(R.id.et_user_resetpwd1_user_idcardnum);
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
    }

    private void doSubmit() {
        final String name = mEtUserName.getText().toString().trim();
        final String idCardNum = mEtUserIdCardNum.getText().toString().trim();
        // Name is checked before ID card; the first failure shows its toast and no request is
        // made.
        if (!Util.isUserNameValid(name)) {
            Toast.makeText(MyApplication.getContext(), "请填写正确的真实姓名", Toast.LENGTH_SHORT).show();
        } else if (!Util.isIdCardNumValid(idCardNum)) {
            Toast.makeText(MyApplication.getContext(), "身份证错误，请重新输入", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("name", name);
            params.put("idCardNum", idCardNum);
            // Passing this sends the reply to this activity's onParseHttpResponse.
            doHttpSubmit("/api/user_forgetpass/getSmsCode/v2.01", params, this);
        }
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        // The base handler runs first for every reply.
        super.onParseHttpResponse(httpRequestResponse);
        if (httpRequestResponse.result) {
            // A successful reply without data starts nothing, so the user stays on this screen.
            if (httpRequestResponse.data != null) {
                // The TypeToken subclass gives gsonParse the User type at runtime.
                final User user = new BaseRequest().gsonParse(httpRequestResponse.data, new TypeToken<User>() {
                }.getType());
                final Intent intent = new Intent(MyApplication.getContext(), UserResetPwdActivity2.class);
                intent.putExtra("mobile", user.mobile);
                intent.putExtra("name", user.name);
                intent.putExtra("idCardNum", user.idCardNum);
                // The next step starts before this one finishes, so pressing back from step 2 will
                // not reopen this form.
                startActivity(intent);
                UserResetPwdActivity1.this.finish();
            }
        }
    }

}
