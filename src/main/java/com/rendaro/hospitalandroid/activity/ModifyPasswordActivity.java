/*
 * Drives a change-password screen where the user types a registered mobile number, an SMS code,
 * the current password and a new one. The get-code button checks the mobile number and requests a
 * code, and on success starts a 60-second countdown and shows the server's notice. The submit
 * button checks both passwords and the code, then posts the code with both passwords SHA-256
 * hashed. This activity is the handler for the submit response, so a successful change shows a
 * toast and closes the screen.
 */
package com.rendaro.hospitalandroid.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ModifyPasswordActivity extends BaseActivity {
	
	private EditText mEtMobile;
	private EditText mEtSmscode;
	private Button mBtnGetSMSCode;
	private EditText mEtPassword;
	private EditText mEtNewPassword;
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_password);
        super.onCreate(savedInstanceState);
    }
    

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText("修改密码");
		findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mEtMobile = (EditText) findViewById(R.id.et_include_layout_getsmscode_mobile);
		mEtMobile.setHint("请输入注册手机号码");
		mEtSmscode = (EditText) findViewById(R.id.et_include_layout_getsmscode_smscode);
		mBtnGetSMSCode = (Button) findViewById(R.id.btn_include_layout_getsmscode_getsmscode);
		mBtnGetSMSCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doGetSmsCode();
			}
		});
		
		mEtPassword = (EditText) findViewById(R.id.et_modify_password_pwd);
		mEtNewPassword = (EditText) findViewById(R.id.et_include_layout_inputpwd_pwd);
		mEtNewPassword.setHint("请输入新密码，6-20位字母、数字、符号");
		
		findViewById(R.id.btn_inclue_layout_inputpwd_showpwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the new-password field toggles its visibility; the current-password field
				// keeps its own display mode.
				Util.changePwdVisible((EditText)findViewById(R.id.et_include_layout_inputpwd_pwd));
			}
		});
		
		
		findViewById(R.id.btn_modify_password_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});
	}

	@Override
	public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
		super.onParseHttpResponse(httpRequestResponse);
		if(httpRequestResponse.result) {
			Toast.makeText(MyApplication.getContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Reads the fields through findViewById with the same ids the fields hold. The password check
	 * runs before the code check, so with both passwords valid and a bad code only the code toast
	 * shows and nothing is sent.
	 */
	private void doSubmit() {
		String password = ((EditText) findViewById(R.id.et_modify_password_pwd)).getText().toString().trim();
		String newpassword = ((EditText) findViewById(R.id.et_include_layout_inputpwd_pwd)).getText().toString().trim();
		if (!Util.isPWDValid(password) || !Util.isPWDValid(newpassword)) {
			Toast.makeText(MyApplication.getContext(), "密码格式错误，请重新输入。", Toast.LENGTH_SHORT).show();
			return;
		}
		String smsCode = ((EditText) findViewById(R.id.et_include_layout_getsmscode_smscode)).getText().toString().trim();
		if (!Util.isSMSCodeValid(smsCode)) {
			Toast.makeText(MyApplication.getContext(), "验证码错误，请重新输入。", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		// Only the code and the two hashes are posted; the mobile number is not part of this
		// request.
		params.put("code", smsCode);
		// Both passwords are trimmed, then hashed with SHA-256, so neither plain password is put
		// into the request.
		params.put("oldpassword", Util.toSHA256(password));
		params.put("newpassword", Util.toSHA256(newpassword));
		super.doHttpSubmit("/api/user_center/modifyPass/v2.01", params, ModifyPasswordActivity.this);
	}
	
	private void disableGetSmsCode() {
		// Disabling the button for the countdown blocks another code request until the final post
		// re-enables it.
		mBtnGetSMSCode.setEnabled(false);
		// The label is captured before the countdown overwrites it, so the original text can be
		// restored at the end.
		final String buttonText = mBtnGetSMSCode.getText().toString();
		// 60 秒倒计时后恢复按钮
		new Thread() {
			public void run() {
				// Sleeps on a worker thread so the UI thread never blocks, and posts each label
				// back with runOnUiThread. Each label appears after its one-second sleep: "60秒" at
				// 1 s, "1秒" at 60 s, then the button is re-enabled.
				// The countdown ends with the screen, so a destroyed screen is neither held nor updated.
				for (int seconds = 60; seconds > 0 && !ModifyPasswordActivity.this.isDestroyed(); seconds--) {
					// Copies the loop counter into a final local so the anonymous Runnable can
					// read this second's value.
					final int innerSeconds = seconds;
					// An interrupt is ignored and the loop simply moves to the next second.
					try {Thread.sleep(1000);} catch (InterruptedException e) {}
					runOnUiThread(new Runnable() {
						public void run() {
							mBtnGetSMSCode.setText(innerSeconds + "秒");
						}
					});
				}
				runOnUiThread(new Runnable() {
					public void run() {
						mBtnGetSMSCode.setEnabled(true);
						mBtnGetSMSCode.setText(buttonText);
					}
				});
			}
		}.start();
	}
	
	/**
	 * An invalid mobile number stops here with a toast and sends no request. A valid one gets its
	 * own callback rather than the activity's submit handler.
	 */
	private void doGetSmsCode() {
		String mobile = mEtMobile.getText().toString().trim();
		if (!Util.isMobileValid(mobile)) {
			Toast.makeText(MyApplication.getContext(), "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		super.doHttpSubmit("/api/user_center/getRegMobileSmsCode/v2.01", params, new OnParseHttpResponse() {
			@Override
			public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
				// The progress dialog is dismissed first, whether or not the request succeeded.
				dismissProgressDialog();
				if(httpRequestResponse.result) {
					disableGetSmsCode();
					// An empty default means a missing or empty noticeText falls back to the fixed
					// message. For example, data of {} shows "验证码已经发送" for a short time, while a
					// non-empty notice shows for a long time.
					String noticeText = "";
					JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
					if (jsonObject.has("noticeText")) {
						noticeText = jsonObject.get("noticeText").getAsString();
					}
					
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
