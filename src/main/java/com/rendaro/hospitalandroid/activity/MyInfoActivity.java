/*
 * Shows the signed-in user's name, mobile and ID card number, and links to screens that edit the
 * name, mobile and password. The fields are read from shared preferences in onResume, so changes
 * saved by those screens appear on return. Logging out asks for confirmation and calls the logout
 * endpoint. Only on a successful response does it clear the local session through
 * MyApplication.logout and return to MainActivity.
 */
package com.rendaro.hospitalandroid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.util.Util;

public class MyInfoActivity extends BaseActivity {
	private Dialog mDialog;
	private Context mContext = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_info);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		((TextView)findViewById(R.id.tv_title_bar_title)).setText("个人信息");

		findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        // The dialog is kept in mDialog so the cancel button and onPause can dismiss it.
        findViewById(R.id.btn_my_info_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog = new AlertDialog.Builder(mContext).setTitle("是否要退出当前账号")
						.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								doHttpSubmit();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mDialog.dismiss();
							}
                }).create();
                mDialog.show();
			}
		});

        findViewById(R.id.layout_my_info_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyApplication.getContext(), ModifyNameActivity.class);
				startActivity(intent);
			}
		});

        findViewById(R.id.layout_my_info_mobile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyApplication.getContext(), ModifyMobileActivity.class);
				startActivity(intent);
			}
		});

        findViewById(R.id.layout_my_info_modify_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyApplication.getContext(), ModifyPasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	private void doHttpSubmit() {
		// The logout request sends no parameters; its response arrives in this activity's
		// onParseHttpResponse.
		doHttpSubmit("/api/user_passport/logout/v2.01", null, this);
	}

	@Override
	public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
		super.onParseHttpResponse(httpRequestResponse);
		// On failure nothing happens beyond the base handling, so the user stays signed in on this
		// screen.
		if (httpRequestResponse.result) {
			MyApplication.logout();
			finish();
			Intent intent = new Intent(MyApplication.getContext(), MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity forward and drops the activities above it
			// in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
        }
    }

	@Override
	protected void onPause() {
        if (mDialog != null) mDialog.dismiss();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Missing keys fall back to empty strings. The mobile and ID card number go through
		// Util.getEncodeMobile and Util.getEncodeIdCardNum before display, while the name is shown
		// as stored.
		String name = SharedPreferencesHelper.getSharedPreferences().getString("key_user_name", "");
		String mobile = SharedPreferencesHelper.getSharedPreferences().getString("key_user_mobile", "");
		String idCardNum = SharedPreferencesHelper.getSharedPreferences().getString("user_idCardNum", "");
		((TextView)findViewById(R.id.tv_my_info_name)).setText(name);
		((TextView)findViewById(R.id.tv_my_info_mobile)).setText(Util.getEncodeMobile(mobile));
		((TextView)findViewById(R.id.tv_my_info_idcard_num)).setText(Util.getEncodeIdCardNum(idCardNum));
	}
}
