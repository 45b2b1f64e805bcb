/*
 * Lets the user change their name. doSubmit checks the trimmed entry and posts it with this
 * activity as response handler, and on success onParseHttpResponse stores the same name in shared
 * preferences and closes the screen.
 */
package com.rendaro.hospitalandroid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

public class ModifyNameActivity extends BaseActivity {
	/**
	 * Set at submit time and read in onParseHttpResponse, so preferences receive the name that was
	 * sent.
	 */
	private String mName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_name);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText("修改姓名");
		findViewById(R.id.iv_title_bar_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.btn_modify_name_submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doSubmit();
					}
				});
	}

	@Override
	public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
		super.onParseHttpResponse(httpRequestResponse);
		// A failed response leaves the screen open with the typed name, so the user can edit and
		// submit again.
		if (httpRequestResponse.result) {
			SharedPreferencesHelper.putString("key_user_name",
					mName);
			Toast.makeText(MyApplication.getContext(), "姓名修改成功",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void doSubmit() {
		mName = ((EditText) findViewById(R.id.et_modify_name_name)).getText()
				.toString().trim();
		// An invalid name only shows a toast; no request is made, though mName already holds the
		// rejected text.
		if (!Util.isUserNameValid(mName)) {
			Toast.makeText(MyApplication.getContext(), "请输入正确的姓名",
					Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("name", mName);
			doHttpSubmit("/api/user_center/modifyName/v2.01", params, this);
		}
	}
}
