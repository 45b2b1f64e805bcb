/*
 * Shows one registration fetched by id from the server and offers the action its registerStatus
 * allows: pay when "1", cancel when "2", and a waiting note when "7". The detail is requested
 * again on every onResume, so returning from payment or a cancel shows the current state. When the
 * caller passed a MyRegistration as "object", the latest fetched copy replaces it. That copy is
 * handed back as the result when leaving by the back key or the title-bar back button.
 */
package com.rendaro.hospitalandroid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.MyRegistration;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MyRegistrationDetailActivity extends BaseActivity {
	private String mId;
	/**
	 * Non-null only when the caller supplied an "object" extra; it decides whether a result intent
	 * is set on exit.
	 */
	private MyRegistration mMyRegistration;
	private Dialog mDialog;
	private Context mContext = this;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_registration_detail);
		super.onCreate(savedInstanceState);
		mId = Util.formatString(getIntent().getStringExtra("id"));
		Serializable object = getIntent().getSerializableExtra("object");
		if (object != null) mMyRegistration = (MyRegistration)object;
    }

	@Override
	protected void onResume() {
		// Reloads before super.onResume, both on first show and on each return to the screen.
		doHttpSubmit();
		super.onResume();
    }

	private void doHttpSubmit() {
		Map<String, String> params = new HashMap<String, String>();
        params.put("id", mId);
		doHttpSubmit("/api/regno/detail/v2.01", params, this);
    }

	@Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
		super.onParseHttpResponse(httpRequestResponse);
        if (httpRequestResponse.result && httpRequestResponse.data != null) {
			MyRegistration myRegistration = new BaseRequest().gsonParse(httpRequestResponse.data, new TypeToken<MyRegistration>() {}.getType());
            // The fetched copy replaces mMyRegistration only if the caller supplied one, so a
            // screen opened with just an id never sets a result; the views are filled either way.
            if (mMyRegistration != null) {
				mMyRegistration = myRegistration;
			}
            setViewData(myRegistration);
        }
    }

	private void setViewData(final MyRegistration myRegistration) {
		((TextView)findViewById(R.id.tv_my_registration_detail_status)).setText("状态: "+myRegistration.registerStatusCn);
		((TextView)findViewById(R.id.tv_my_registration_detail_date)).setText(myRegistration.regnoDate + "  " + myRegistration.week + "  " + myRegistration.timeTypeCn+" "+myRegistration.seeDoctorTime);
		((TextView)findViewById(R.id.tv_my_registration_detail_section_name)).setText(myRegistration.sectionName);
		((TextView)findViewById(R.id.tv_my_registration_detail_patient)).setText(myRegistration.patientName);
		((TextView)findViewById(R.id.tv_my_registration_detail_clinic_card_num)).setText(myRegistration.cardNo);
		((TextView)findViewById(R.id.tv_my_registration_detail_clinic_type)).setText(myRegistration.clinicTypeCn);
		((TextView)findViewById(R.id.tv_my_registration_detail_address)).setText(myRegistration.address);
		((TextView)findViewById(R.id.tv_my_registration_detail_hospitalname)).setText(myRegistration.hospitalName);

		if (TextUtils.isEmpty(myRegistration.doctorName)) {
			findViewById(R.id.layout_my_registration_detail_doctor_name).setVisibility(View.GONE);
        } else {
			((TextView)findViewById(R.id.tv_my_registration_detail_doctor_name)).setText(myRegistration.doctorName+" "+myRegistration.doctorLevelCn);
        }

		View layoutVisitId = findViewById(R.id.layout_my_registration_detail_visit_id);
		// The visit id row is shown for every status except "1", "5" and "7".
		if (!myRegistration.registerStatus.equals("1") && !myRegistration.registerStatus.equals("5") && !myRegistration.registerStatus.equals("7")) {
			layoutVisitId.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_my_registration_detail_visit_id)).setText(myRegistration.visitId);
		} else {
			layoutVisitId.setVisibility(View.GONE);
		}

		TextView tvFee = ((TextView)findViewById(R.id.tv_my_registration_detail_fee));
		TextView tvOldFee = ((TextView)findViewById(R.id.tv_my_registration_detail_old_fee));
		TextView tvNotice = (TextView) findViewById(R.id.tv_my_registration_detail_notice);

		tvFee.setText(myRegistration.getFee());
		// When the current and old fee match, the fee shows alone in the default colour; otherwise
		// it turns red and the old fee appears struck through beside it.
		if(myRegistration.getFee().equals(myRegistration.getOldFee())) {
			tvFee.setTextColor(getResources().getColor(R.color.text_default));
			tvOldFee.setVisibility(View.GONE);
		} else {
			tvFee.setTextColor(getResources().getColor(R.color.red));
			tvOldFee.setVisibility(View.VISIBLE);
			tvOldFee.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvOldFee.setText(myRegistration.getOldFee());
		}

		if(TextUtils.isEmpty(myRegistration.noticeText)) {
			tvNotice.setVisibility(View.GONE);
		} else {
			tvNotice.setVisibility(View.VISIBLE);
			tvNotice.setText(myRegistration.noticeText);
		}

		Button btnSubmit = (Button) findViewById(R.id.btn_my_registration_detail_submit);
		TextView tvWaitingTips =  (TextView) findViewById(R.id.tv_my_registration_detail_waiting_tips);
		// The action button and the waiting tips both start hidden, so a reload after a status
		// change does not leave the previous state's controls visible.
		btnSubmit.setVisibility(View.GONE);
		tvWaitingTips.setVisibility(View.GONE);

		if(myRegistration.registerStatus.equals("1")) {
			btnSubmit.setVisibility(View.VISIBLE);
			btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.color.btn_red_selector));
			btnSubmit.setText("去支付");
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens payment for this registration with its bill id, id, serial number and
					// order id, using the registration bizType.
					MoneyPayActivity.startActivity(MyRegistrationDetailActivity.this, myRegistration.billId, myRegistration.id, myRegistration.serialNum, myRegistration.orderId, MoneyPayActivity.PAYTYPE_KUAIQIAN, MoneyPayActivity.BIZTYPE_REGISTRATION);
				}
			});
		} else if(myRegistration.registerStatus.equals("2")) {
			btnSubmit.setVisibility(View.VISIBLE);
			btnSubmit.setText("取消挂号");
			btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.color.btn_blue_selector));
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog = new AlertDialog.Builder(mContext).setTitle("确定取消挂号?").setMessage("取消之后，将不可恢复!"+"当天同一科室取消后将不能进行挂号.\n（挂号费将在7个工作日内,原路退回）")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
								public void onClick(DialogInterface dialog, int which) {
                            mDialog.dismiss();
								}
							}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Map<String, String> params = new HashMap<String, String>();
									params.put("id", myRegistration.id);
									// Cancels by registration id. On success the detail is fetched
									// again, which re-runs setViewData and shows whatever the new
									// status allows.
									doHttpSubmit("/api/regno/cancelRegno/v2.01", params, new OnParseHttpResponse() {
										@Override
										public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
											// This callback is used instead of the activity's own
											// handler, so it closes the progress dialog itself.
											dismissProgressDialog();
											if (httpRequestResponse.result) {
												doHttpSubmit();
											}
										}
									});
								}
							}).create();
					mDialog.show();
				}
			});
		} else if(myRegistration.registerStatus.equals("7")) {
			tvWaitingTips.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mDialog != null) mDialog.dismiss();
	}

	@Override
	protected void initViews() {
		((TextView)findViewById(R.id.tv_title_bar_title)).setText("挂号详情");

		findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title-bar back button sets the result just as the back key does; the home
				// button below does not, so no result is set on that path.
				setResultIntent();
				finish();
			}
		});

		ImageButton homeBtn = (ImageButton) findViewById(R.id.ibtn_title_bar_home);
		homeBtn.setVisibility(View.VISIBLE);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2home = new Intent(MyRegistrationDetailActivity.this, MainActivity.class);
				// CLEAR_TOP returns to an existing MainActivity and drops the screens above it,
				// including this one.
				intent2home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent2home);
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResultIntent();
		super.onBackPressed();
	}

	/**
	 * The result is sent with RESULT_CANCELED and carries the latest registration under "object";
	 * nothing is set when mMyRegistration is null.
	 */
	private void setResultIntent() {
		if (mMyRegistration != null) {
			Intent intent = new Intent();
			intent.putExtra("object", mMyRegistration);
			setResult(RESULT_CANCELED, intent);
		}
	}
}
