/*
 * Runs the second step of changing the mobile number. The user confirms the ID card number for
 * each clinic card passed from ModifyMobileActivity, then enters a new number and an SMS code sent
 * to it. onCreate sets up the views and only then calls initData, which reads the clinicCardList
 * extra and shows one ID row per card. doGetSmsCode requests a code for the new number with its
 * own handler and starts a 60-second countdown on success. doSubmit checks every shown field,
 * locks the mobile field and posts the change; onParseHttpResponse saves the number and closes the
 * screen, or unlocks the field on failure.
 */
package com.rendaro.hospitalandroid.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.ClinicCard;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ModifyMobileActivity2 extends BaseActivity {
	private LinearLayout mLayoutIdcard1;
	private LinearLayout mLayoutIdcard2;
	private TextView mTvTips;
	private TextView mTvName1;
	private TextView mTvName2;
	private EditText mEtIdcard1;
	private EditText mEtIdcard2;
	private EditText mEtMobile;
	private EditText mEtSmsCode;
	private Button mBtnGetSMSCode;
	/**
	 * Holds the cards from the previous step, or an empty list when no extra was passed; its size
	 * decides which ID checks doSubmit runs.
	 */
	ArrayList<ClinicCard> clinicCardList;
	/**
	 * Set by doSubmit to the formatted number that goes into the request.
	 */
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_mobile2);
		super.onCreate(savedInstanceState);
		// initData writes to views held in fields that initViews assigns, so it must run after
		// those fields are filled.
		initData();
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
		mLayoutIdcard1 = (LinearLayout) findViewById(R.id.layout_checkidcard_idcard1);
		mLayoutIdcard2 = (LinearLayout) findViewById(R.id.layout_checkidcard_idcard2);
		mTvTips = (TextView) findViewById(R.id.tv_checkidcard_tips);
		mTvName1 = (TextView) findViewById(R.id.tv_checkidcard_name1);
		mTvName2 = (TextView) findViewById(R.id.tv_checkidcard_name2);

		mEtIdcard1 = (EditText) findViewById(R.id.et_checkidcard_idcard1);
		mEtIdcard2 = (EditText) findViewById(R.id.et_checkidcard_idcard2);

		mBtnGetSMSCode = (Button) findViewById(R.id.btn_include_layout_getsmscode_getsmscode);
		mBtnGetSMSCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doGetSmsCode();
			}
		});
		mEtMobile = (EditText) findViewById(R.id.et_include_layout_getsmscode_mobile);
		mEtMobile.setHint("请输入新手机号");
		mEtSmsCode = (EditText) findViewById(R.id.et_include_layout_getsmscode_smscode);
		findViewById(R.id.btn_modify_mobile2_submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doSubmit();
					}
				});
	}

	private void initData() {
		Serializable object = getIntent().getSerializableExtra("clinicCardList");
		// With no extra, the list is left empty and the ID rows stay as the layout defines them;
		// doSubmit then skips both ID checks.
		if (object == null) {
			clinicCardList = new ArrayList<ClinicCard>();
			return;
		} else {
			clinicCardList = (ArrayList<ClinicCard>) object;
		}
		// Show one ID card field per clinic card (at most two)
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

	private void doSubmit() {
		String id1 = mEtIdcard1.getText().toString().trim();
		String id2 = mEtIdcard2.getText().toString().trim();
		Map<String, String> params = new HashMap<String, String>();
		// The names sent are read back from the labels that initData filled, so name1 and name2
		// follow the card order in the list.
		if (clinicCardList.size() > 0) {
			if (!Util.isIdCardNumValid(id1)) {
				Toast.makeText(
						MyApplication.getContext(),
						"请正确填写" + mTvName1.getText().toString() + "的身份证号码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			params.put("name1", mTvName1.getText().toString());
			params.put("id1", id1);
		}
		if (clinicCardList.size() > 1) {
			if (!Util.isIdCardNumValid(id2)) {
				Toast.makeText(
						MyApplication.getContext(),
						"请正确填写" + mTvName2.getText().toString() + "的身份证号码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			params.put("name2", mTvName2.getText().toString());
			params.put("id2", id2);
		}
		// After trimming, the text also goes through Util.formatString before the check, and that
		// result is what gets sent.
		mobile = Util.formatString(mEtMobile.getText().toString().trim());
		if (!Util.isMobileValid(mobile)) {
			Toast.makeText(MyApplication.getContext(), "手机号格式错误，请重新输入",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The code is trimmed like the mobile, so surrounding spaces never reach isSMSCodeValid.
		final String smsCode = mEtSmsCode.getText().toString().trim();
		if (!Util.isSMSCodeValid(smsCode)) {
			Toast.makeText(MyApplication.getContext(), "验证码错误，请重新输入",
					Toast.LENGTH_SHORT).show();
			return;
		}
		params.put("mobile", mobile);
		params.put("code", smsCode);
		// The mobile field is locked while the request is pending, so the number shown cannot
		// change from the one sent; onParseHttpResponse unlocks it on failure.
		mEtMobile.setEnabled(false);
		doHttpSubmit("/api/user_center/modifyMobile/v2.01", params, this);
	}

	@Override
	public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
		super.onParseHttpResponse(httpRequestResponse);
		if (httpRequestResponse.result) {
			Toast.makeText(MyApplication.getContext(), "手机号修改成功",
					Toast.LENGTH_SHORT).show();
			// The field's trimmed text is saved as the user's mobile. The field has been locked
			// since submit, so it still holds what was typed for this request.
			SharedPreferencesHelper.putString("key_user_mobile", mEtMobile.getText().toString().trim());
			finish();
		} else {
			mEtMobile.setEnabled(true);
		}
	}

	private void disableGetSmsCode() {
		mBtnGetSMSCode.setEnabled(false);
		final String defaultText = mBtnGetSMSCode.getText().toString();
		// Count down 60 seconds on the button, then restore its text
		new Thread() {
			@Override
			public void run() {
				// The countdown ends with the screen, so a destroyed screen is neither held nor updated.
				for (int i = 60; i > 0 && !ModifyMobileActivity2.this.isDestroyed(); i--) {
					// A label of N秒 appears after 61-N seconds: first 60秒 at one second and last
					// 1秒 at sixty, after which the closing update re-enables the button.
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

	private void doGetSmsCode() {
		// This local mobile shadows the field, so asking for a code does not change the value
		// doSubmit sets.
		String mobile = Util.formatString(mEtMobile.getText().toString().trim());
		if (!Util.isMobileValid(mobile)) {
			Toast.makeText(MyApplication.getContext(), "手机号格式错误，请重新输入",
					Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", mobile);
			// This handler replaces the activity's onParseHttpResponse for this request, so it
			// dismisses the progress dialog itself and never saves a number or finishes.
			doHttpSubmit("/api/user_center/getNewMobileSmsCode/v2.01", params,
					new OnParseHttpResponse() {

						@Override
						public void onParseHttpResponse(
								HttpRequestResponse httpRequestResponse) {
							dismissProgressDialog();
							if (httpRequestResponse.result) {
								// The button is locked only after the server accepts the request;
								// a failed request leaves it free for a retry.
								disableGetSmsCode();
								// A non-empty noticeText from the server is shown as a long toast;
								// otherwise the fixed "sent" message is shown.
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
}
