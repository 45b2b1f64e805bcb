/*
 * Shows one bill with its fee summary and a server-rendered detail page in a WebView, and offers
 * payment while the bill is unpaid. Intent extras give the bill id, the caller's class name and an
 * optional bill object. Each onResume requests the bill detail, and the reply fills the title, fee
 * lines and pay button in setViewData, which also loads the page URL built by getUrl. The bill
 * passed in, once refreshed by a reply, goes back to the caller when the user leaves by the back
 * key or the title-bar arrow.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.MyBill;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.util.LOG;
import com.rendaro.hospitalandroid.util.Util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MyBillDetailActivity2 extends BaseActivity {
	private MyBill mMyBill;
	private String id;
	private String from;

	private static final String TAG = MyBillDetailActivity2.class.getName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_my_bill_detail2);

		super.onCreate(savedInstanceState);

		from = Util.formatString(getIntent().getStringExtra("from"));
		id = Util.formatString(getIntent().getStringExtra("id"));

		Serializable object = getIntent().getSerializableExtra("object");
		if (object != null) {
			mMyBill = (MyBill) object;
		}

	}

	@Override
	protected void onResume() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		// Refetches on every resume, so returning from payment reloads both the fields and the web
		// page.
		doHttpSubmit("/api/bill/detail/v2.01", map, this);
		super.onResume();
	}

	@Override
	public void onParseHttpResponse(HttpRequestResponse response) {
		super.onParseHttpResponse(response);

		if (response.result && response.data != null) {

			MyBill myBill = new BaseRequest().gsonParse(response.data,
					new TypeToken<MyBill>() {
					}.getType());
			// Only refresh the bill that gets handed back to the caller when one was passed in
			if (mMyBill != null) {
				mMyBill = myBill;
			}
			setViewData(myBill);
		}
	}

	private void setViewData(final MyBill myBill) {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText("交费详情 ("+myBill.orderName+")");

		TextView tvFeeName = (TextView) findViewById(R.id.tv_my_bill_detail2_fee_name);
		// Bills with bizType "11" get a separate fee label; all others get the general one.
		if(myBill.bizType.equals("11")) {
			tvFeeName.setText("药费:");
		}
		else {
			tvFeeName.setText("费用:");
		}
		
		((TextView) findViewById(R.id.tv_my_bill_detail2_status)).setText("状态: "
				+ myBill.statusCn);

		((TextView) findViewById(R.id.tv_my_bill_detail2_pay_type))
				.setText("在线支付");

		TextView tvFee = (TextView) findViewById(R.id.tv_my_bill_detail2_fee);
		TextView tvOldFee = (TextView) findViewById(R.id.tv_my_bill_detail2_old_fee);
		tvFee.setText(myBill.getMoney());

		// The old amount is shown struck through only when it differs from the current one.
		if (myBill.getMoney().equals(myBill.getOldMoney())) {
			tvOldFee.setVisibility(View.GONE);
		} else {
			tvOldFee.setVisibility(View.VISIBLE);
			tvOldFee.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvOldFee.setText(myBill.getOldMoney());
		}
		View layoutSubmit = findViewById(R.id.layout_my_bill_detail2_submit);
		// The pay area is hidden on each fill, so a reload with a different status removes it; the
		// footer is shown for every bill.
		layoutSubmit.setVisibility(View.GONE);
		View layoutFooter = findViewById(R.id.layout_my_bill_detail2_footer);
		layoutFooter.setVisibility(View.VISIBLE);
		
		
		if (myBill.status.equals("1")) {
			layoutSubmit.setVisibility(View.VISIBLE);
			Button btnSubmit = (Button) findViewById(R.id.btn_my_bill_detail2_submit);
			btnSubmit.setText("去支付");
			btnSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (from.equals(MoneyPayActivity.class.getName())) {
						finish();
					} else {
						// Unlike MyBillDetailActivity, this passes the bill's own bizType as the
						// business type.
						MoneyPayActivity.startActivity(
								MyBillDetailActivity2.this, myBill.id,
								myBill.id, myBill.serialNum, myBill.orderId,
								MoneyPayActivity.PAYTYPE_KUAIQIAN, myBill.bizType);
					}
				}
			});
		}
		
		WebView webView = (WebView) findViewById(R.id.wv_my_bill_detail2);
		webView.loadUrl(getUrl(myBill.id));
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
	    webSettings.setLoadWithOverviewMode(true);
		// A new client, with a fresh failure flag, is installed on each fill, so a later reload
		// can show the page again.
		webView.setWebViewClient(new WebViewClient() {
			private boolean mFailed;
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The page is shown only after it has finished loading, and not after a failed load.
				if (!mFailed) {
					view.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Set before onPageFinished, which the WebView also calls after a failed load, so
				// that call leaves the view hidden.
				mFailed = true;
				view.setVisibility(View.INVISIBLE);
				Toast.makeText(MyApplication.getContext(), "网络服务不可用", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// Builds the signed detail page URL; the time is in seconds
	private String getUrl(String billId) {
		Calendar c = Calendar.getInstance();
		// Milliseconds divided by 1000 with truncation, so 12,345,678 ms gives 12345; the same
		// value goes into both the token and the time parameter, so the two describe one moment.
		long time = c.getTimeInMillis() / 1000;
		String token = BaseRequest.getToken(time);
		// An empty session id is sent when none has been stored.
		String sessionId = SharedPreferencesHelper.getSharedPreferences().getString("key_sessionId","");

		String url = BaseRequest.getApiServer()+"/html/bill/detail/v2.01?appId=android&time="+time+"&token="+token+"&sessionId="+sessionId+"&id="+billId;
		// Only the bill id is logged, not the URL with its token and session id.
		LOG.d(TAG,"bill detail url for id="+billId);
		return url;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText("交费详情");
		findViewById(R.id.iv_title_bar_left).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						setResultIntent();
						finish();
					}
				});
	}

	@Override
	public void onBackPressed() {
		setResultIntent();
		super.onBackPressed();
	}

	/**
	 * Result data is set only when a bill was passed in; both exits call this before the activity
	 * finishes.
	 */
	private void setResultIntent() {
		if (mMyBill != null) {
			Intent intent = new Intent();
			intent.putExtra("object", mMyBill);
			setResult(RESULT_CANCELED, intent);
		}
	}
}
