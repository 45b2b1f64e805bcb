/*
 * Books an outpatient registration slot that earlier screens pass in through intent extras, once
 * the user picks a patient card. Picking a card, either from the card-list dialog or from a screen
 * returning RESULT_OK, stores its number and starts a fee lookup. This activity's own
 * onParseHttpResponse handles that reply: it fills the fee texts and re-enables submit. Submitting
 * sends the slot, the card and the fetched fee details to applyRegno, then branches into payment,
 * a detail screen, or a confirm dialog for an already pending registration or appointment.
 */
package com.rendaro.hospitalandroid.activity;

import android.app.Activity;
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
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.constants.Constants;
import com.rendaro.hospitalandroid.data.CanRegnoCard;
import com.rendaro.hospitalandroid.data.ClinicCard;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 挂号-新增挂号
 *
 *
 */
public class RegistrationAddActivity extends BaseActivity {

    private TextView mTvClinicCardNumName;
    private TextView mTvTips;
    private Button mBtnSubmit;
    private TextView mTvFee;
    private TextView mTvNotice;
    private TextView mTvOldFee;

    /**
     * Only the most recent dialog is kept here; the cancel buttons close it through this field and
     * onPause dismisses it.
     */
    private Dialog mDialog;
    private Context mContext = RegistrationAddActivity.this;

    /**
     * Slot identifiers are copied from the intent in onCreate and sent unchanged with both the fee
     * lookup and applyRegno.
     */
    private String mSectionId;
    private String mDoctorId;
    /**
     * Number of the chosen patient card; empty means none is chosen, which doHttpSubmit rejects
     * with a toast.
     */
    private String mClinicCardNum;
    /**
     * Filled from the last successful fee lookup; a key missing from a later reply leaves the
     * earlier value in place, and mOldFee and mNotice are sent back with applyRegno.
     */
    private String mFee;
    private String mOldFee;
    private String mNotice;
    private String mAddress;
    private String mRegnoDate;
    private String mClinicLabel;
    private String mTimeType;
    private String mTimeTypeCn;//上午||下午

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the views exist for lookups made during it;
        // mTvClinicCardNumName is assigned only in initViews, so initViews must have run before
        // the label is set further down.
        setContentView(R.layout.activity_registration_add);
        super.onCreate(savedInstanceState);

        mRegnoDate = Util.formatString(getIntent().getStringExtra("date"));
        mTimeType = Util.formatString(getIntent().getStringExtra("time"));
        mTimeTypeCn = Util.formatString(getIntent().getStringExtra("timecn"));
        String week = Util.formatString(getIntent().getStringExtra("week"));
        ((TextView)findViewById(R.id.tv_registration_add_date)).setText(mRegnoDate + "  " + week + "  " + mTimeTypeCn);
        ((TextView)findViewById(R.id.tv_registration_add_clinic_type)).setText(Util.formatString(getIntent().getStringExtra("clinic_type")));
        mAddress = Util.formatString(getIntent().getStringExtra("address"));
        ((TextView)findViewById(R.id.tv_registration_add_address)).setText(mAddress);
        mClinicLabel = Util.formatString(getIntent().getStringExtra("clinic_label"));
        ((TextView)findViewById(R.id.tv_registration_add_section_name)).setText(Util.formatString(getIntent().getStringExtra("section_name")));
        String doctorName = Util.formatString(getIntent().getStringExtra("doctor_name"));
        // Without a doctor name the whole doctor row is hidden rather than shown blank.
        if (TextUtils.isEmpty(doctorName)) {
            findViewById(R.id.layout_registration_add_doctor_name).setVisibility(View.GONE);
        } else {
            ((TextView)findViewById(R.id.tv_registration_add_doctor_name)).setText(doctorName);
        }
        mSectionId = Util.formatString(getIntent().getStringExtra("sectionId"));
        mDoctorId = Util.formatString(getIntent().getStringExtra("doctorId"));

        // 就诊人默认 请选择
        mTvClinicCardNumName.setText("请选择就诊人");
        // Starts with no patient chosen, so a submit before picking a card only shows the toast.
        mClinicCardNum = "";
    }

    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.tv_title_bar_title)).setText("挂号");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton homeBtn = (ImageButton) findViewById(R.id.ibtn_title_bar_home);
        homeBtn.setVisibility(View.VISIBLE);
        homeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent2home = new Intent(RegistrationAddActivity.this, MainActivity.class);
                intent2home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2home);
            }
        });

        mTvFee = (TextView) findViewById(R.id.tv_registration_add_fee);
        mTvOldFee = (TextView) findViewById(R.id.tv_registration_add_old_fee);
        mTvNotice = (TextView) findViewById(R.id.tv_registration_add_notice);

        // 就诊人可更改
        mTvClinicCardNumName = (TextView) findViewById(R.id.tv_registration_add_clinic_card_num_name);
        // Each tap fetches the card list again, so the choices include cards added since the
        // dialog was last opened.
        findViewById(R.id.layout_registration_add_clinic_card_num_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 在此处调接口获得该院是否有其他就诊卡，以确定改就诊卡列表的逻辑
                doHttpGetRegnoCardList();
            }
        });

        mTvTips = (TextView) findViewById(R.id.tv_registration_add_tips);
        mBtnSubmit = (Button) findViewById(R.id.btn_registration_add_submit);
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doHttpSubmit();
            }
        });

    }

    private void doHttpSubmit() {
        if (TextUtils.isEmpty(mClinicCardNum)) {
            Toast.makeText(MyApplication.getContext(), "请选择就诊人", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("clinicLabel", mClinicLabel);
            params.put("sectionId", mSectionId);
            params.put("doctorId", mDoctorId);
            params.put("clinicCardNum", mClinicCardNum);
            params.put("regnoDate", mRegnoDate);
            params.put("timeType", mTimeType);
            params.put("address", mAddress);
            params.put("clinicLabel", mClinicLabel);
            // oldFee and noticeText come from the fee lookup and are null if no lookup has
            // succeeded yet; the fee itself is not sent.
            params.put("oldFee", mOldFee);
            params.put("noticeText", mNotice);
            // Success means a new registration was created. The codes wantToPayVisitIdRegno and
            // wantToPayVisitIdBespeak mean an unpaid registration or appointment already exists,
            // and the server's message is offered in a confirm dialog. Any other failure gets no
            // action in this callback.
            doHttpSubmit("/api/regno/applyRegno/v2.01", params, new OnParseHttpResponse() {
                @Override
                public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                    // This callback dismisses the progress dialog itself before branching.
                    dismissProgressDialog();
                    if (httpRequestResponse.result) {
                        doRegFirst(httpRequestResponse);
                    } else if (httpRequestResponse.code.equals("wantToPayVisitIdRegno")) {
                        doRegRepeat(httpRequestResponse);
                    } else if (httpRequestResponse.code.equals("wantToPayVisitIdBespeak")) {
                        doBes2RegRepeat(httpRequestResponse);
                    }
                }
            });
        }
    }

    /**
     * A fee counts as zero only when it is exactly "0.00" or "0". In that case the registration
     * needs no payment and its detail screen opens; otherwise the bill, registration id, serial
     * number and order go to the payment screen. Either way this screen finishes, so Back does not
     * return to the submitted form.
     */
    private void doRegFirst(HttpRequestResponse httpRequestResponse) {
        ApplyRegnoResult applyRegnoResult = new BaseRequest().gsonParse(httpRequestResponse.data, new TypeToken<ApplyRegnoResult>() {
        }.getType());
        String regnoId = applyRegnoResult.regnoId;
        String serialNum = applyRegnoResult.serialNum;
        String billId = applyRegnoResult.billId;
        String orderId = applyRegnoResult.orderId;
        String fee = applyRegnoResult.fee;
        if (fee.equals("0.00") || fee.equals("0")) {
            Intent intent = new Intent(MyApplication.getContext(), MyRegistrationDetailActivity.class);
            intent.putExtra("id", regnoId);
            startActivity(intent);
            finish();
        } else {
            MoneyPayActivity.startActivity(RegistrationAddActivity.this, billId, regnoId, serialNum, orderId, MoneyPayActivity.PAYTYPE_KUAIQIAN, MoneyPayActivity.BIZTYPE_REGISTRATION);
            finish();
        }
    }

    /**
     * Handles an existing unpaid registration, using the server's error text as the dialog title.
     * Confirming opens the bill detail for a zero fee, or payment for the existing registration
     * otherwise. Unlike doRegFirst, the zero-fee case shows the bill, keyed by billId, and not the
     * registration.
     */
    private void doRegRepeat(HttpRequestResponse httpRequestResponse) {
        String message = httpRequestResponse.error;
        ApplyRegnoResult applyRegnoResult = new BaseRequest().gsonParse(httpRequestResponse.data, new TypeToken<ApplyRegnoResult>() {
        }.getType());
        final String finalRegnoId = applyRegnoResult.regnoId;
        final String finalSerialNum = applyRegnoResult.serialNum;
        final String finalOrderId = applyRegnoResult.orderId;
        final String finalFee = applyRegnoResult.fee;
        final String finalBillId = applyRegnoResult.billId;
        mDialog = new AlertDialog.Builder(mContext).setTitle(message).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finalFee.equals("0.00") || finalFee.equals("0")) {
                    Intent intent = new Intent(MyApplication.getContext(), MyBillDetailActivity.class);
                    intent.putExtra("id", finalBillId);
                    startActivity(intent);
                    finish();
                } else {
                    MoneyPayActivity.startActivity(RegistrationAddActivity.this, finalBillId, finalRegnoId, finalSerialNum, finalOrderId, MoneyPayActivity.PAYTYPE_KUAIQIAN, MoneyPayActivity.BIZTYPE_REGISTRATION);
                    finish();
                }
            }
        }).create();
        mDialog.show();
    }

    /**
     * Handles an existing unpaid appointment that is to become a registration. Confirming with a
     * zero fee reports success to regnoSuccess with the order id and the bespeak-to-registration
     * biz type, then opens the registration detail for the regnoId it returns. A non-zero fee goes
     * to payment with the bespeak id in place of a registration id.
     */
    private void doBes2RegRepeat(HttpRequestResponse httpRequestResponse) {
        String message = httpRequestResponse.error;
        ApplyRegnoResult applyRegnoResult = new BaseRequest().gsonParse(httpRequestResponse.data, new TypeToken<ApplyRegnoResult>() {
        }.getType());
        final String finalSerialNum = applyRegnoResult.serialNum;
        final String finalOrderId = applyRegnoResult.orderId;
        final String finalFee = applyRegnoResult.fee;
        final String finalBillId = applyRegnoResult.billId;
        final String finalBespeakId = applyRegnoResult.bespeakId;
        mDialog = new AlertDialog.Builder(mContext).setTitle(message).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finalFee.equals("0.00") || finalFee.equals("0")) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("orderId", finalOrderId);
                    params.put("bizType", MoneyPayActivity.BIZTYPE_BESPEAK_TO_REGISTRATION);
                    doHttpSubmit("/api/regno/regnoSuccess/v2.01", params, new OnParseHttpResponse() {
                        @Override
                        public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                            dismissProgressDialog();

                            // The detail screen opens only when the reply carries a regnoId;
                            // otherwise the user stays on this screen.
                            if (httpRequestResponse.result && (httpRequestResponse.data != null)) {
                                JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
                                if (jsonObject != null && jsonObject.has("regnoId")) {
                                    String regnoId = jsonObject.get("regnoId").getAsString();
                                    Intent intent = new Intent(MyApplication.getContext(), MyRegistrationDetailActivity.class);
                                    intent.putExtra("id", regnoId);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    });
                } else {
                    MoneyPayActivity.startActivity(RegistrationAddActivity.this, finalBillId, finalBespeakId, finalSerialNum, finalOrderId, MoneyPayActivity.PAYTYPE_KUAIQIAN, MoneyPayActivity.BIZTYPE_BESPEAK_TO_REGISTRATION);
                    finish();
                }
            }
        }).create();
        mDialog.show();
    }

    /**
     * Dismissing here keeps the last dialog from staying up over a screen the user has left, for
     * instance after a confirm opened payment.
     */
    @Override
    protected void onPause() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Any RESULT_OK is accepted whatever the requestCode; the only screen started for a result
     * here is the add-card screen. Both extras must be non-empty to select a card: name "A" with
     * number "123" sets the label and fetches the fee, while a missing number resets to the
     * unselected state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            String clinicCardName = data.getStringExtra("clinicCardName");
            String clinicCardNum = data.getStringExtra("clinicCardNum");
            if (!TextUtils.isEmpty(clinicCardName) && !TextUtils.isEmpty(clinicCardNum)) {
                mTvClinicCardNumName.setText(clinicCardName);
                mClinicCardNum = clinicCardNum;
                doHttpGetFee();
            } else {
                mTvClinicCardNumName.setText("请选择就诊人");
                mClinicCardNum = "";
            }
        }
    }

    /**
     * Disables submit and clears the fee, old fee and notice while the lookup runs, so values for
     * the previous card are not shown. Passing this as the callback routes the reply to
     * onParseHttpResponse below.
     */
    private void doHttpGetFee() {
        mBtnSubmit.setEnabled(false);
        mTvFee.setText("");
        mTvOldFee.setText("");
        mTvNotice.setText("");
        Map<String, String> params = new HashMap<String, String>();
        params.put("sectionId", mSectionId);
        params.put("doctorId", mDoctorId);
        params.put("clinicCardNum", mClinicCardNum);
        params.put("regnoDate", mRegnoDate);
        params.put("timeType", mTimeType);
        params.put("clinicLabel", mClinicLabel);
        doHttpSubmit("/api/regno/getRegnoFee/v2.01", params, this);
    }

    /**
     * Receives the fee lookup reply, the only request in this class sent with this as its
     * callback. Submit is re-enabled only for a successful reply carrying a JSON object, so a
     * failed lookup leaves it disabled.
     */
    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        super.onParseHttpResponse(httpRequestResponse);
        if (httpRequestResponse.result && (httpRequestResponse.data != null)) {
            JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
            if (jsonObject != null) {
                mBtnSubmit.setEnabled(true);
                if (jsonObject.has("oldFee")) {
                    mOldFee = jsonObject.get("oldFee").getAsString();
                }
                if (jsonObject.has("fee")) {
                    mFee = jsonObject.get("fee").getAsString();
                }
                if (jsonObject.has("noticeText")) {
                    mNotice = jsonObject.get("noticeText").getAsString();
                }
                // Example: fee "15.00" with oldFee "20.00" shows a red 15.00元, a struck-through
                // 20.00元, the tips and a 去支付 button. Fee "0" with oldFee "0" shows 0元 in the
                // default color, hides the old fee and the tips, and labels the button 提交.
                mTvFee.setText(mFee + "元");
                if (mFee.equals("0") || mFee.equals("0.00")) {
                    mTvTips.setVisibility(View.GONE);
                    mBtnSubmit.setText("提交");
                } else {
                    mTvTips.setVisibility(View.VISIBLE);
                    mBtnSubmit.setText("去支付");
                }
                if (mFee.equals(mOldFee)) {
                    mTvFee.setTextColor(getResources().getColor(R.color.text_default));
                    mTvOldFee.setVisibility(View.GONE);
                } else {
                    mTvFee.setTextColor(getResources().getColor(R.color.red));
                    mTvOldFee.setVisibility(View.VISIBLE);
                    mTvOldFee.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    mTvOldFee.setText(mOldFee + "元");
                }
                // The notice row is hidden when neither this reply nor an earlier one supplied
                // notice text.
                if (TextUtils.isEmpty(mNotice)) {
                    mTvNotice.setVisibility(View.GONE);
                } else {
                    mTvNotice.setText(mNotice);
                    mTvNotice.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fetches the current hospital's patient cards; the selection dialog appears only for a
     * successful reply that has data.
     */
    private void doHttpGetRegnoCardList(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("hospitalId", MyApplication.getHospitalID());
        doHttpSubmit("/api/multicard/getRegnoCardList/v2.01", params, new OnParseHttpResponse() {
            @Override
            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                dismissProgressDialog();
                if (httpRequestResponse.result && (httpRequestResponse.data != null)) {
                    CanRegnoCard canRegnoCard = new BaseRequest().gsonParse(httpRequestResponse.data.toString(),
                            CanRegnoCard.class);
                    showSelectClinicCardDialog(canRegnoCard);
                }
            }
        });
    }

    /**
     * Parse target for applyRegno's data in all three outcomes; bespeakId is read only on the
     * appointment path.
     */
    class ApplyRegnoResult {
        public String bespeakId = "";
        public String regnoId = "";
        public String serialNum = "";
        public String billId = "";
        public String orderId = "";
        public String fee = "";
    }

    /**
     * Lists the cards by name, with an optional first 新增就诊人 entry and a last 取消 entry. Example:
     * cards A and B with the add flag "true" give [新增就诊人, A, B, 取消], and tapping index 2 becomes
     * list index 1, card B. With the flag off the items are [A, B, 取消] and the index maps
     * directly.
     */
    private void showSelectClinicCardDialog(CanRegnoCard canRegnoCard) {
        final List<ClinicCard> list = canRegnoCard.getList();
        final String[] items;
        // Both flags are strings and count as set only when exactly "true".
        final boolean showAddButton = canRegnoCard.getAddFlag().equals("true");
        final boolean showSelectBtn = canRegnoCard.getGetNoRegnoCardListFlag().equals("true");
        // A null card list shows no dialog at all.
        if (null != list) {
            if (showAddButton) {
                items = new String[list.size() + 2];
                items[0] = "新增就诊人";
                for(int i=0; i < list.size(); i++){
                    items[i+1] = list.get(i).name;
                }
            } else {
                items = new String[list.size()+1];
                for(int i=0; i < list.size(); i++){
                    items[i] = list.get(i).name;
                }
            }
            items[items.length-1] = "取消";
            mDialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(showAddButton && which == 0) {
                        // The add screen is told whether it may offer choosing an existing card;
                        // its result returns through onActivityResult.
                        Intent intent = new Intent(RegistrationAddActivity.this, ClinicCardAddActivity.class);
                        intent.putExtra("from", "from_beapeak_registration");
                        intent.putExtra("showSelectBtn", showSelectBtn);
                        startActivityForResult(intent, Constants.REQUEST_ADD_REGISTRATION);
                    } else if (items.length-1 == which) {
                        mDialog.dismiss();
                    } else {
                        if(showAddButton){
                            which--;
                        }
                        mTvClinicCardNumName.setText(list.get(which).name);
                        mClinicCardNum = list.get(which).clinicCardNum;
                        doHttpGetFee();
                    }
                }
            }).create();
            mDialog.setTitle("选择就诊人");
            // The reply can arrive after the activity has started finishing, so the dialog is
            // shown only while it is not.
            if (!isFinishing()) {
                mDialog.show();
            }
        }
    }
}
