/*
 * Final step of password recovery: it reads the clinic cards passed from the previous step and
 * shows one ID-number row per card, for at most two cards. On submit it checks each shown ID
 * number and the new password, then posts the card names, ID numbers and a SHA-256 hash of the
 * password. A successful server reply closes the screen.
 */
package com.rendaro.hospitalandroid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.ClinicCard;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置新密码
 */
public class UserResetPwdActivity3 extends BaseActivity {

    /**
     * Rows and labels for up to two clinic cards; only as many rows become visible as the intent
     * supplied cards.
     */
    private LinearLayout mLayoutIdcard1, mLayoutIdcard2;
    private TextView mTvTips, mTvName1, mTvName2;
    private EditText mEtIdcard1, mEtIdcard2, mEtPassword;

    /**
     * Cards handed over under the "clinicCardList" extra; initData sets this field, and its size
     * decides how many ID numbers doSubmit checks.
     */
    ArrayList<ClinicCard> clinicCardList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_resetpwd3);
        super.onCreate(savedInstanceState);
        // initData writes to the view fields that initViews assigns, so those must already be set
        // when this call runs.
        initData();
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("找回密码");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLayoutIdcard1 = (LinearLayout) findViewById(R.id.layout_checkidcard_idcard1);
        mLayoutIdcard2 = (LinearLayout) findViewById(R.id.layout_checkidcard_idcard2);
        mTvTips = (TextView) findViewById(R.id.tv_checkidcard_tips);
        mTvName1 = (TextView) findViewById(R.id.tv_checkidcard_name1);
        mTvName2 = (TextView) findViewById(R.id.tv_checkidcard_name2);
        mEtIdcard1 = (EditText) findViewById(R.id.et_checkidcard_idcard1);
        mEtIdcard2 = (EditText) findViewById(R.id.et_checkidcard_idcard2);
        mEtPassword = (EditText) findViewById(R.id.et_include_layout_inputpwd_pwd);
        mEtPassword.setHint("请输入新密码，6-20位字母、数字、符号");
        findViewById(R.id.btn_inclue_layout_inputpwd_showpwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.changePwdVisible((EditText)findViewById(R.id.et_include_layout_inputpwd_pwd));
            }
        });
        findViewById(R.id.btn_user_resetpwd3_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
    }

    private void initData() {
        Serializable object = getIntent().getSerializableExtra("clinicCardList");
        // A missing extra gives an empty list, so no ID rows show and doSubmit skips both ID
        // checks.
        if (object == null){
            clinicCardList = new ArrayList<>();
        }else {
            clinicCardList = (ArrayList<ClinicCard>) object;
            // Case 2 falls through into case 1, so two cards show both rows (names from index 1
            // and 0), one card shows only the first row, and zero or more than two cards show
            // none.
            switch (clinicCardList.size()) {
                case 2:
                    mLayoutIdcard2.setVisibility(View.VISIBLE);
                    mTvName2.setText(clinicCardList.get(1).name);
                case 1:
                    mTvTips.setVisibility(View.VISIBLE);
                    mLayoutIdcard1.setVisibility(View.VISIBLE);
                    mTvName1.setText(clinicCardList.get(0).name);
                    break;
                default:
                    break;
            }
        }
    }

    private void doSubmit(){
        Map<String,String> params = new HashMap<>();

        String idCard1 = mEtIdcard1.getText().toString().trim();
        String idCard2 = mEtIdcard2.getText().toString().trim();

        // Each ID number is checked only when a card exists for its row; with one card the second
        // field is sent unchecked.
        if (clinicCardList.size() > 0 && !Util.isIdCardNumValid(idCard1)) {
            Toast.makeText(MyApplication.getContext(), "请填写正确的身份证号码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Once validation passes, name1/id1 and name2/id2 are all put, so the request carries all
        // four keys even when a row stayed hidden.
        params.put("name1",mTvName1.getText().toString());
        params.put("id1",idCard1);
        if (clinicCardList.size() > 1 && !Util.isIdCardNumValid(idCard2)) {
            Toast.makeText(MyApplication.getContext(), "请填写正确的身份证号码", Toast.LENGTH_SHORT).show();
            return;
        }
        params.put("name2",mTvName2.getText().toString());
        params.put("id2",idCard2);

        String pwd = mEtPassword.getText().toString().trim();
        // The password is checked after the ID numbers; the first failed check shows a toast and
        // stops the submit.
        if (!Util.isPWDValid(pwd)) {
            Toast.makeText(MyApplication.getContext(), "密码格式错误，请重新输入。", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the SHA-256 hash of the trimmed password goes into the request; the plain text is
        // not sent.
        params.put("password", Util.toSHA256(pwd));

        // Passing this activity lets the reply come back to onParseHttpResponse below.
        doHttpSubmit("/api/user_forgetpass/modifyPassword/v2.01", params, this);
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        super.onParseHttpResponse(httpRequestResponse);
        // Only a successful result closes the screen; otherwise it stays open with the entered
        // values so the user can correct them.
        if (httpRequestResponse.result) {
            Toast.makeText(MyApplication.getContext(),"密码修改成功",Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
