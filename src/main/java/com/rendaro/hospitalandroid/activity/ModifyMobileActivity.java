/*
 * Runs the first step of changing the account's mobile number, where the user proves their
 * identity with an SMS code sent to the registered number and the login password. getSMSCode
 * checks the typed number, requests a code through doHttpSubmit with its own response handler, and
 * on success starts a 60-second countdown on the send button. doSubmit checks the code and
 * password and posts them with this activity as handler. onParseHttpResponse then opens
 * ModifyMobileActivity2, passing along any clinic cards the server returned, and closes this
 * screen.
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifyMobileActivity extends BaseActivity {
	private EditText mEtMobile;
	private EditText mEtSMSCode;
	private EditText mEtPassword;
	private Button mBtnGetSMSCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_mobile);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText("修改手机号码");
		findViewById(R.id.iv_title_bar_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// The hint asks for the registered number, because the code in this step is requested for
		// that number.
		mEtMobile = (EditText) findViewById(R.id.et_include_layout_getsmscode_mobile);
		mEtMobile.setHint("请输入注册手机号码");
		mEtSMSCode = (EditText) findViewById(R.id.et_include_layout_getsmscode_smscode);
		mBtnGetSMSCode = (Button) findViewById(R.id.btn_include_layout_getsmscode_getsmscode);

		mBtnGetSMSCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSMSCode();
			}
		});
		mEtPassword = (EditText) findViewById(R.id.et_include_layout_inputpwd_pwd);
		mEtPassword.setHint("请输入登录密码");
		findViewById(R.id.btn_inclue_layout_inputpwd_showpwd).setVisibility(
				View.GONE);
		findViewById(R.id.btn_modify_mobile_next).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doSubmit();
					}
				});
	}

	private void disableGetSmsCode() {
		mBtnGetSMSCode.setEnabled(false);
		// The label is saved before the countdown changes it, so the closing update can put the
		// original text back.
		final String defaultText = mBtnGetSMSCode.getText().toString();
		// Count down 60 seconds on the button, then restore its text
		new Thread() {
			@Override
			public void run() {
				// Each pass sleeps first and then updates the label. The button shows "60秒" after
				// one second and "1秒" after sixty, then is re-enabled at once. It stays disabled
				// for about 60 seconds in all.
				// The countdown ends with the screen, so a destroyed screen is neither held nor updated.
				for (int i = 60; i > 0 && !ModifyMobileActivity.this.isDestroyed(); i--) {
					final int secondsLeft = i;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mBtnGetSMSCode.setText(secondsLeft + "秒");
						}
					});
				}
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

	private void getSMSCode() {
		String mobile = mEtMobile.getText().toString().trim();
		if (!Util.isMobileValid(mobile)) {
			Toast.makeText(MyApplication.getContext(), "手机号码格式错误，请重新输入。",
					Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", mobile);
			// This anonymous handler replaces the activity's onParseHttpResponse for this request
			// only. It closes the progress dialog itself, and its success path never opens the
			// next screen.
			doHttpSubmit("/api/user_center/getRegMobileSmsCode/v2.01", params,
					new OnParseHttpResponse() {

						@Override
						public void onParseHttpResponse(
								HttpRequestResponse httpRequestResponse) {
							dismissProgressDialog();
							if (httpRequestResponse.result) {
								// The countdown starts only after the server accepts the request;
								// a failed request leaves the button enabled for another try.
								disableGetSmsCode();
								// A noticeText from the server takes priority and is shown as a
								// long toast; a missing or empty one falls back to the fixed
								// "sent" message.
								String noticeText = "";
								JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
								if (jsonObject.has("noticeText")) {
									noticeText = jsonObject.get("noticeText")
											.getAsString();
								}
								if (!TextUtils.isEmpty(noticeText)) {
									Toast.makeText(
											MyApplication.getContext(),
											noticeText, Toast.LENGTH_LONG)
											.show();
								} else {
									Toast.makeText(MyApplication.getContext(),
											"验证码已经发送", Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
					});
		}
	}

	@Override
	public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
		super.onParseHttpResponse(httpRequestResponse);
		// Only a successful identity check moves on. If data is null or has no list, the intent
		// carries no clinicCardList extra, and the next screen starts with an empty list.
		if (httpRequestResponse.result) {
			Intent intent = new Intent(MyApplication.getContext(),
					ModifyMobileActivity2.class);
			ArrayList<ClinicCard> clinicCardList = null;
			if (httpRequestResponse.data != null) {
				JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
				if (jsonObject.has("list")) {
					// TypeToken keeps the generic List<ClinicCard> type, so gsonParse can build
					// typed elements for the extra.
					Type type = new TypeToken<List<ClinicCard>>() {
					}.getType();
					BaseRequest baseRequest = new BaseRequest();
					clinicCardList = baseRequest
							.gsonParse(jsonObject.get("list"), type);
					intent.putExtra("clinicCardList", clinicCardList);
				}
			}
			startActivity(intent);
			// finish removes this step from the back stack, so leaving the second step does not
			// return here.
			finish();
		}
	}

	private void doSubmit() {
		String smsCode = mEtSMSCode.getText().toString().trim();
		// Checks run in order, code first and then password; the first failure shows its toast and
		// returns before anything is sent.
		if (!Util.isSMSCodeValid(smsCode)) {
			Toast.makeText(MyApplication.getContext(), "验证码错误，请重新输入。",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		String password = mEtPassword.getText().toString().trim();
		if (!Util.isPWDValid(password)) {
			Toast.makeText(MyApplication.getContext(), "密码格式错误，请重新输入。",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the output of Util.toSHA256 goes into the request; the typed password itself is
		// never put in params.
		params.put("password", Util.toSHA256(password));
		params.put("code", smsCode);
		doHttpSubmit("/api/user_center/identityAccountInfo/v2.01", params, this);
	}
}
