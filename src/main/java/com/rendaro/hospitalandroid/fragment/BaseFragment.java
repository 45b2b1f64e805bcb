/*
 * Lets fragments send form parameters through BaseRequest while a non-cancellable progress dialog
 * blocks the screen. doHttpSubmit checks connectivity and shows the dialog, then passes the call
 * to doHttpSubmitBackground, which sends the request without a dialog. The dialog field is shared
 * state that both the default onParseHttpResponse and onPause dismiss, so subclasses that override
 * the callback must call super to clear it.
 */
package com.rendaro.hospitalandroid.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.helper.NetworkHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements
		OnParseHttpResponse {

	private static final String TAG = BaseFragment.class.getName();

	protected Dialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void doHttpSubmit(String url, Map<String, String> params,
			OnParseHttpResponse onParseHttpResponse) {
		// When offline, only a network-warning toast is shown and nothing is sent, so no response
		// callback ever runs.
		if (!NetworkHelper.isNetworkConnected(MyApplication.getContext())) {
			Toast.makeText ( MyApplication.getContext (), "网络不给力，请检查网络连接", Toast.LENGTH_SHORT ).show ();
			return;
		}
		// A detached fragment has no activity to host the dialog, so the request still goes out
		// but without a dialog.
		if (getActivity() != null) {
			mProgressDialog = new AlertDialog.Builder(getActivity(),
					R.style.DialogTheme).create();
			mProgressDialog.show();
			// The custom layout is set after show() so that it replaces the alert's built-in
			// content instead of being overwritten by it.
			mProgressDialog.setContentView(R.layout.dialog);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		doHttpSubmitBackground(url, params, onParseHttpResponse);
	}

	protected void doHttpSubmitBackground(String url,
			Map<String, String> params, OnParseHttpResponse onParseHttpResponse) {
		List<OnParseHttpResponse> httpParseList = new ArrayList<OnParseHttpResponse>();
		// A null listener gives an empty list, so the request is still sent but no one is
		// notified.
		if (onParseHttpResponse != null) {
			httpParseList.add(onParseHttpResponse);
		}
	    new BaseRequest(). doAsyncHttpPost(url,
				params, httpParseList);
	}

	protected void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onPause() {
		dismissProgressDialog();
		super.onPause();
	}

	@Override
	public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
		dismissProgressDialog();
	}

}
