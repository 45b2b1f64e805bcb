/*
 * Opens a payment page in a WebView for a bill, carrying serial number, receipt number, pay type
 * and business type from the starting screen. The URL also carries a time-stamped token and the
 * session id. The page sends the user on by loading URLs whose scheme contains
 * "shoujiyiyuan-call". Its action parameter chooses home, the queue list or a bill detail screen,
 * and this screen then closes. The caller's class name is stored in from so a bill detail screen
 * is not opened again over the screen that started the payment.
 */
package com.rendaro.hospitalandroid.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.util.LOG;
import com.rendaro.hospitalandroid.util.Util;

import java.util.Calendar;

@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
@SuppressWarnings("deprecation")
public class MoneyPayActivity extends BaseActivity {
	
	public final static String TAG = MoneyPayActivity.class.getName();
	
	// Business-type codes, passed as strings in the bizType extra and forwarded unchanged in the
	// payment URL.
	public static final String BIZTYPE_REGISTRATION = "1";			// 1挂号
	public static final String BIZTYPE_HUAYANDAN = "2";		// 2化验单
	public static final String BIZTYPE_MEDICINE = "3";			// 3药品
	public static final String BIZTYPE_BESPEAK_TO_REGISTRATION = "4";	// 4预约转挂号
	
	// Pay-type codes. Only PAYTYPE_KUAIQIAN makes onCreate load a page.
	public static final String PAYTYPE_ZHIFUBAO = "1";		// 1支付宝
	public static final String PAYTYPE_YINLIANG = "2";	// 2银联
	public static final String PAYTYPE_KUAIQIAN = "3";	// 3快钱
	

	private WebView mWebView;
	// Class name of the activity that started this screen, compared in the URL handler to skip
	// reopening that same detail screen.
	private String from;
	
	/**
	 *  activity - 发起支付的界面
	 *  billId - 账单id
	 *  id - 登记号 | 化验单号
	 *  serialNum - 流水号
	 *  orderId - 收据号
	 *  payType - 支付方式  PAYTYPE_XXXX
	 *  bizType - 业务类型  BIZTYPE_XXXX
	 * */
	public static void startActivity(Activity activity, String billId, String id, String serialNum, String orderId,
			String payType, String bizType) {
		// A null activity starts nothing.
		if (activity != null) {
			Intent intent = new Intent(MyApplication.getContext(), MoneyPayActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("billId", billId);
			intent.putExtra("serialNum", serialNum);
			intent.putExtra("orderId", orderId);
			intent.putExtra("payType", payType);	
			intent.putExtra("bizType", bizType);	
			// The caller's class name goes into the extras so the URL handler can tell where the
			// payment began.
			intent.putExtra("from", activity.getClass().getName());
			activity.startActivity(intent);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_money_pay);
		super.onCreate(savedInstanceState);
		String appId = "android";
		// Seconds since the epoch. The same value goes into getToken and into the URL's time
		// parameter, so the two always match.
		long time = Calendar.getInstance().getTimeInMillis() / 1000;
		String token = BaseRequest.getToken(time);
		String sessionId = MyApplication.getSessionID();
		
		String serialNum = Util.formatString(getIntent().getStringExtra("serialNum"));
		String orderId = Util.formatString(getIntent().getStringExtra("orderId"));
		String payType = Util.formatString(getIntent().getStringExtra("payType"));
		String bizType = Util.formatString(getIntent().getStringExtra("bizType"));
		this.from = Util.formatString(getIntent().getStringExtra("from"));
		// Only the KUAIQIAN pay type has a case. For any other pay type the WebView is left with
		// nothing loaded.
		switch (payType) {
			case PAYTYPE_KUAIQIAN:
				String postUrl = BaseRequest.getApiServer() +"/html/pay/send/v2.01?appId="+appId+"&time="+time+"&token="+
						token+"&sessionId="+sessionId+
						"&serialNum="+	serialNum+
						"&orderId="+	orderId+
						"&payType="+	payType+
						"&bizType="+	bizType;
				// token 与 sessionId 不写入日志
				LOG.d(TAG, "pay: serialNum=" + serialNum + "&orderId=" + orderId + "&payType=" + payType + "&bizType=" + bizType);
				// Loads the page with GET, with every value appended as a query parameter.
				mWebView.loadUrl(postUrl);
				break;
		}
	}
	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText("交易信息");
		findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoneyPayActivity.this.finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.wv_money_pay);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag = true;
				Uri uri = Uri.parse(url);
				// A URL whose scheme contains the app's call marker is handled here and never
				// loaded. For example, action=wait opens the queue list, then this screen finishes
				// and true is returned.
				if(uri.getScheme().contains("shoujiyiyuan-call")){
					String action = uri.getQueryParameter("action");
					String id = uri.getQueryParameter("id"); 
					switch (action) {
					case "index"://返回首页
						Intent intent2home = new Intent(MoneyPayActivity.this, MainActivity.class);
						intent2home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent2home);	
						break;
						
					//排队列表
					case "wait":
						Intent intent2queseList = new Intent(MoneyPayActivity.this, QueueListActivity.class);
						startActivity(intent2queseList);	
						break;
						
					case "regnoDetail"://挂号账单详情
						// When payment started from the registration bill detail screen, finishing
						// returns the user there, so no second copy is opened.
						if(!from.equals(MyBillDetailActivity.class.getName())){
							Intent intent = new Intent(MyApplication.getContext(), MyBillDetailActivity.class);
							intent.putExtra("id", id);
							startActivity(intent);
						}
						break;
						
					case "billDetail"://其他账单详情
						if(!from.equals(MyBillDetailActivity2.class.getName())){
							Intent intent = new Intent(MyApplication.getContext(), MyBillDetailActivity2.class);
							intent.putExtra("id", id);
							// Marks this pay screen as the origin for the second bill detail
							// screen.
							intent.putExtra("from", MoneyPayActivity.class.getName());
							startActivity(intent);
						}
						break;
					}
					// Runs for every action, including one with no matching case, so the pay
					// screen always closes after a call URL.
					MoneyPayActivity.this.finish();
				}else{
					// Any other URL is left to the default client behaviour.
					flag = super.shouldOverrideUrlLoading(view, url);
				}
				return flag;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On a load error the page is hidden and a network-unavailable toast is shown
				// instead.
				view.setVisibility(View.INVISIBLE);
				Toast.makeText(MyApplication.getContext(), "网络服务不可用", Toast.LENGTH_SHORT).show();
			}
		}) ;
	}

}
