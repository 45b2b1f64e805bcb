/*
 * Shows one bill's details and offers payment while it is unpaid. onCreate reads the bill id, the
 * caller's class name and an optional bill object from the intent. Every onResume requests the
 * detail for that id; the reply is parsed, fills the views in setViewData and, when a bill was
 * passed in, replaces it. Leaving through the back key or the title-bar arrow hands that bill back
 * to the caller in the result.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.MyBill;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.util.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MyBillDetailActivity extends BaseActivity {
	private MyBill mMyBill;
	private String id;
	private String from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_my_bill_detail);

		super.onCreate(savedInstanceState);

		// from holds the caller's class name and decides, in the pay button, whether to go back or
		// to open the payment screen.
		from = Util.formatString(getIntent().getStringExtra("from"));
		id = Util.formatString(getIntent().getStringExtra("id"));

		Serializable object = getIntent().getSerializableExtra("object");
		if (object != null) {
			mMyBill = (MyBill) object;
		}

	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the bill is fetched again after the user returns from another
		// screen such as the payment one.
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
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
		((TextView) findViewById(R.id.tv_my_bill_detail_status)).setText("状态: "
				+ myBill.statusCn);
		((TextView) findViewById(R.id.tv_my_bill_detail_date))
				.setText("生成时间:    " + myBill.createTimeCn);
		((TextView) findViewById(R.id.tv_my_bill_detail_patient))
				.setText(myBill.patientName);
		((TextView) findViewById(R.id.tv_my_bill_detail_clinic_num))
				.setText(myBill.clinicCardNum);
		((TextView) findViewById(R.id.tv_my_bill_detail_clinic_type))
				.setText(myBill.orderName);
		((TextView) findViewById(R.id.tv_my_bill_detail_address))
				.setText(myBill.orderDescript);

		((TextView) findViewById(R.id.tv_my_bill_detail_pay_type))
				.setText("在线支付");

		TextView tvFee = (TextView) findViewById(R.id.tv_my_bill_detail_fee);
		TextView tvOldFee = (TextView) findViewById(R.id.tv_my_bill_detail_old_fee);
		tvFee.setText(myBill.getMoney());

		// Equal amounts show a plain fee; otherwise the fee turns red and the old amount is shown
		// struck through beside it.
		if (myBill.getMoney().equals(myBill.getOldMoney())) {
			tvFee.setTextColor(getResources().getColor(R.color.text_default));
			tvOldFee.setVisibility(View.GONE);
		} else {
			tvFee.setTextColor(getResources().getColor(R.color.red));
			tvOldFee.setVisibility(View.VISIBLE);
			tvOldFee.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvOldFee.setText(myBill.getOldMoney());
		}
		View layoutSubmit = findViewById(R.id.layout_my_bill_detail_submit);
		// Hidden first, so a reload that finds the bill no longer in status "1" removes a pay
		// button shown earlier.
		layoutSubmit.setVisibility(View.GONE);

		if (myBill.status.equals("1")) {
			layoutSubmit.setVisibility(View.VISIBLE);
			Button btnSubmit = (Button) findViewById(R.id.btn_my_bill_detail_submit);
			btnSubmit.setText("去支付");
			btnSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// When this screen was opened from the payment screen, finishing returns there
					// instead of stacking a second payment screen.
					if (from.equals(MoneyPayActivity.class.getName())) {
						finish();
					} else {
						MoneyPayActivity.startActivity(
								MyBillDetailActivity.this, myBill.id,
								myBill.id, myBill.serialNum, myBill.orderId,
								MoneyPayActivity.PAYTYPE_KUAIQIAN, MoneyPayActivity.BIZTYPE_REGISTRATION);
					}
				}
			});
		}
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
	 * Called before finish or super.onBackPressed closes the activity, so the result is in place;
	 * with no bill passed in, nothing is set here.
	 */
	private void setResultIntent() {
		if (mMyBill != null) {
			Intent intent = new Intent();
			intent.putExtra("object", mMyBill);
			setResult(RESULT_CANCELED, intent);
		}
	}
}
