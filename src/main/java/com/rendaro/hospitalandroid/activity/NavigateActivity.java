/*
 * Startup screen that prepares the app and then hands over to MainActivity. It sets up the API
 * server and the push service, plus the online analytics configuration when LOG.getFlag() is
 * false. After half a second it opens MainActivity and finishes itself, so back does not return
 * here.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.util.LOG;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

public class NavigateActivity extends BaseActivity {

    @SuppressWarnings("unused")
	private static final String TAG = NavigateActivity.class.getName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(!LOG.getFlag())
			MobclickAgent.updateOnlineConfig(this);
        // Initialises the API server before any screen can send a request.
        BaseRequest.initApiServer();
		setContentView(R.layout.activity_navigate);
		super.onCreate(savedInstanceState);

		PushManager.getInstance().initialize(this.getApplicationContext());

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(MyApplication.getContext(), MainActivity.class));
				NavigateActivity.this.finish();
			}
		}, 500);
	}

	/**
	 * This screen has no views to wire up.
	 */
	@Override
	protected void initViews() {
	}
}
