/*
 * Shows a hospital's introduction. A JSON detail request supplies the grade and banner image, and
 * three tabs each load a server HTML page into a WebView. onCreate requests the window progress
 * feature, selects tab 0 and starts the detail request, whose reply reaches onParseHttpResponse
 * and then initData. Tapping a tab goes through onClick to setTabBtnStatus, which moves the
 * divider marker and loads that tab's page with a freshly signed URL.
 */
package com.rendaro.hospitalandroid.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.HospitalDetail;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.util.LOG;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 医院简介
 */
public class HospitalInfoActivity extends BaseActivity {

	private static final String TAG = HospitalInfoActivity.class.getName();

	// ----- data ----

	private HospitalDetail mHospitalDetail;

	/**
	 * Page paths indexed by tab number 0 to 2, in the same order as the three tab layouts and
	 * dividers.
	 */
	private static final String[] URLS = { "/html/about/index/v2.01",
			"/html/visit/index/v2.01", "/html/work_time/index/v2.01" };

	// ----- view ----

	private LinearLayout mLayoutTab1;
	private LinearLayout mLayoutTab2;
	private LinearLayout mLayoutTab3;

	private View mViewDivider1;
	private View mViewDivider2;
	private View mViewDivider3;

	private TextView mHospitalGrade;
	private ImageView mIvHospitalBannerurl;
	private WebView mWebview;

	@Override
	protected void initViews() {

		((TextView) findViewById(R.id.tv_title_bar_title)).setText("医院简介");

		findViewById(R.id.iv_title_bar_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}

				});

		mWebview = (WebView) findViewById(R.id.wv_hospital_info);

		mWebview.getSettings().setJavaScriptEnabled(true);

		mLayoutTab1 = (LinearLayout) findViewById(R.id.layout_hospital_info_tab1);
		mLayoutTab2 = (LinearLayout) findViewById(R.id.layout_hospital_info_tab2);
		mLayoutTab3 = (LinearLayout) findViewById(R.id.layout_hospital_info_tab3);

		mViewDivider1 = findViewById(R.id.view_hospital_info_tab1_divider);
		mViewDivider2 = findViewById(R.id.view_hospital_info_tab2_divider);
		mViewDivider3 = findViewById(R.id.view_hospital_info_tab3_divider);

		mHospitalGrade = (TextView) findViewById(R.id.tv_hospital_info_grade);
		mIvHospitalBannerurl = (ImageView) findViewById(R.id.iv_hospital_info_image);

		// The activity itself handles tab taps; onClick maps each layout id to a tab index.
		mLayoutTab1.setOnClickListener(this);
		mLayoutTab2.setOnClickListener(this);
		mLayoutTab3.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature must come before setContentView, because Android rejects window features
		// once content has been added.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.activity_hospital_info);
		super.onCreate(savedInstanceState);

		// This reads the dividers and WebView found in initViews, so those must already be bound.
		setTabBtnStatus(0);

		doHttpGetDetail();
	}

	private void doHttpGetDetail() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("hospitalId", MyApplication.getHospitalID());

		doHttpSubmit("/api/hospital/detail/v2.01", map, this);
	}

	@Override
	public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
		super.onParseHttpResponse(httpRequestResponse);
		if (httpRequestResponse.result && httpRequestResponse.data != null) {
			HospitalDetail hospitalDetail = new BaseRequest().gsonParse(
					httpRequestResponse.data,
					new TypeToken<HospitalDetail>() {
					}.getType());

			// mHospitalDetail keeps the last detail that parsed to a non-null object; initData
			// still receives this reply's value.
			if (hospitalDetail != null) {
				mHospitalDetail = hospitalDetail;
			}

			this.initData(hospitalDetail);
		}

	}

	public void initData(HospitalDetail hospitalDetail) {

		((TextView) findViewById(R.id.tv_hospital_info_name))
				.setText(MyApplication.getHospitalNAME());
		mHospitalGrade.setText(hospitalDetail.getGradeCn());

		String image = hospitalDetail.getBannerurl();

		// The same drawable is passed for both image arguments. A null or empty URL shows that
		// drawable directly, without a request.
		if (!TextUtils.isEmpty(image)) {

			new BaseRequest().loadImageByVolley(
					MyApplication.getContext(),
					image,
					mIvHospitalBannerurl,
					R.drawable.ico_jiazhaizhong,
					R.drawable.ico_jiazhaizhong);

		} else {
			mIvHospitalBannerurl.setImageResource(R.drawable.ico_jiazhaizhong);
		}
	}

	@SuppressWarnings("deprecation")
	private void setTabBtnStatus(int i) {
		// All dividers are hidden first, so exactly one is visible after a call with 0, 1 or 2.
		// Any other value leaves none visible and indexes past the end of URLS.
		mViewDivider1.setVisibility(View.GONE);
		mViewDivider2.setVisibility(View.GONE);
		mViewDivider3.setVisibility(View.GONE);
		switch (i) {
		case 0:
			mViewDivider1.setVisibility(View.VISIBLE);
			break;
		case 1:
			mViewDivider2.setVisibility(View.VISIBLE);
			break;
		case 2:
			mViewDivider3.setVisibility(View.VISIBLE);
			break;
		}

		// The time is in whole seconds and the token is derived from it, so each tab tap signs a
		// new URL. For tab 2 this is the API server plus the work_time path, followed by appId,
		// time, token, sessionId and hospitalId as query parameters.
		long time = Calendar.getInstance().getTimeInMillis() / 1000;
		String token = BaseRequest.getToken(time);

		String url = BaseRequest.getApiServer() + URLS[i] + "?appId=android"
				+ "&time=" + time + "&token=" + token + "&sessionId="
				+ MyApplication.getSessionID() + "&hospitalId="
				+ MyApplication.getHospitalID();

		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.setVisibility(View.VISIBLE);
		mWebview.loadUrl(url);

		// token and session id are kept out of the log
		LOG.d(TAG, BaseRequest.getApiServer() + URLS[i]);

		// Each tab switch installs a new client in place of the last one. On a load error it hides
		// the WebView and shows a toast, and the next switch makes the WebView visible again
		// before loading.
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mWebview.setVisibility(View.GONE);
				Toast.makeText(MyApplication.getContext(), "网络服务不可用",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Ids other than the three tab layouts fall through with no effect.
		switch (v.getId()) {
		case R.id.layout_hospital_info_tab1:
			setTabBtnStatus(0);
			break;

		case R.id.layout_hospital_info_tab2:
			setTabBtnStatus(1);
			break;

		case R.id.layout_hospital_info_tab3:
			setTabBtnStatus(2);
			break;
		}
	}

}
