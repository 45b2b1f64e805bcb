/*
 * Collects a feedback text with an optional phone number and email, posts them to the feedback
 * endpoint and closes the screen. initViews wires the back and submit buttons, and doSubmit checks
 * the input and sends it.
 */
package com.rendaro.hospitalandroid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

	private EditText mEtContent;
	private EditText mEtPhone;
	private EditText mEtEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {

		((TextView) findViewById(R.id.tv_title_bar_title)).setText("意见反馈");

		findViewById(R.id.iv_title_bar_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}

				});

		mEtContent = (EditText) findViewById(R.id.et_feedback_content);
		mEtPhone = (EditText) findViewById(R.id.et_feedback_phone);
		mEtEmail = (EditText) findViewById(R.id.et_feedback_email);

		mEtContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}

		});
		
		mEtPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}

		});
		
		mEtEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}

		});
		
		findViewById(R.id.btn_feedback_submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doSubmit();
					}

				});
	}

	private void doSubmit() {

		String content = mEtContent.getText().toString().trim();

		// Text that is empty after trimming is refused with a toast, and nothing is sent.
		if (content == null || content.length() <= 0) {
			Toast.makeText(MyApplication.getContext(), "建议和意见不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, String> map = new HashMap<String, String>();

		map.put("suggestion", content);

		String phone = mEtPhone.getText().toString().trim();
		// Phone and email are each added only when their check passes. An invalid or blank value
		// is left out silently, and the suggestion is still sent.
		if (Util.isMobileValid(phone)) {
			map.put("mobile", phone);
		}

		String email = mEtEmail.getText().toString().trim();
		if (Util.isValidEmail(email)) {
			map.put("email", email);
		}

		// No listener is passed and nothing here checks the reply, so the sent toast and finish
		// follow the call whatever the server answers.
		super.doHttpSubmit("/api/common/feedBack/v2.01", map, null);

		Toast.makeText(MyApplication.getContext(), "反馈已发送", Toast.LENGTH_SHORT)
			.show();
		
		finish();

	}

}
