/*
 * Collects the patient for an appointment whose date, time slot, section and doctor arrive as
 * intent extras, fetches that patient's registration fee and submits the booking. Tapping the card
 * row loads the bookable cards and shows a picker dialog. Picking a card, or coming back from the
 * add-patient screen with one, stores mClinicCardNum and requests the fee. The fee reply is
 * handled by this activity's own onParseHttpResponse, which re-enables submit and shows the fee,
 * any discount and the notice. Submit sends the slot, the card, the old fee and the notice, and
 * opens the booking detail on success; from each fee request until a successful reply, submit
 * stays disabled.
 */
package com.rendaro.hospitalandroid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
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
 * 预约，填写信息
 */
public class BespeakAddActivity extends BaseActivity {

    private String mBespeakDate;
    /**
     * Machine value sent to the server as timeType, while mTimeTypeCn is only the label shown on
     * screen.
     */
    private String mTimeType;// 预约时间，上午、下午、晚上
    private String mTimeTypeCn;// 预约时间，上午、下午、晚上 中午
    private String mSectionId;// 科室ID
    private String mDoctorId;// 医生ID
    private String mClinicLabel;
    private String mAddress;// 院区
    /**
     * mFee, mOldFee and mNotice are filled from the latest fee reply; mOldFee and mNotice are
     * later sent back with the submit request.
     */
    private String mFee;
    private String mOldFee;
    private String mNotice;

    private Button mBtnSubmit;
    /**
     * An empty string means no patient has been chosen yet; doHttpSubmit refuses to submit in that
     * case.
     */
    private String mClinicCardNum;// 就诊卡
    private TextView mTvClinicCardNumName;// 就诊卡
    private TextView mTvFee;
    private TextView mTvOldFee;
    private TextView mTvNotice;

    /**
     * Card picker dialog, kept so the cancel item and onPause can dismiss it.
     */
    private Dialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bespeak_add);
        super.onCreate(savedInstanceState);

        mBespeakDate = Util.formatString(getIntent().getStringExtra("date"));
        mTimeType = Util.formatString(getIntent().getStringExtra("time"));
        mTimeTypeCn = Util.formatString(getIntent().getStringExtra("timecn"));
        String week = Util.formatString(getIntent().getStringExtra("week"));
        ((TextView) findViewById(R.id.tv_bespeak_add_date)).setText(mBespeakDate + "  " + week + "  " + mTimeTypeCn);

        ((TextView) findViewById(R.id.tv_bespeak_add_clinic_type)).setText(Util.formatString(getIntent().getStringExtra("clinic_type")));

        mAddress = Util.formatString(getIntent().getStringExtra("address"));
        mClinicLabel = Util.formatString(getIntent().getStringExtra("clinic_label"));
        ((TextView) findViewById(R.id.tv_bespeak_add_section_name)).setText(Util.formatString(getIntent().getStringExtra("section_name")));

        String doctorName = Util.formatString(getIntent().getStringExtra("doctor_name"));
        // When no doctor name was passed in, the whole doctor row is hidden rather than left
        // blank.
        if (TextUtils.isEmpty(doctorName)) {
            findViewById(R.id.layout_bespeak_add_doctor_name).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tv_bespeak_add_doctor_name)).setText(doctorName);
        }
        mSectionId = Util.formatString(getIntent().getStringExtra("sectionId"));
        mDoctorId = Util.formatString(getIntent().getStringExtra("doctorId"));

        // Starts with the prompt text and no card, so submitting before a card is picked only
        // shows a toast.
        mTvClinicCardNumName.setText("请选择就诊人");
        mClinicCardNum = "";
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("预约");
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
                // 回到主页
                Intent intent2home = new Intent(BespeakAddActivity.this, MainActivity.class);
                // If MainActivity is already in the back stack, the activities above it, including
                // this one, are closed rather than a new copy being stacked on top.
                intent2home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2home);
            }
        });

        mTvFee = (TextView) findViewById(R.id.tv_bespeak_add_fee);
        mTvOldFee = (TextView) findViewById(R.id.tv_bespeak_add_old_fee);
        mTvClinicCardNumName = (TextView) findViewById(R.id.tv_bespeak_add_clinic_name);
        mTvNotice = (TextView) findViewById(R.id.tv_bespeak_add_notice);

        // Tapping the card row always fetches a fresh card list from the server before showing the
        // picker.
        findViewById(R.id.layout_bespeak_add_clinic_card_num).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选卡，可新增
                doHttpGetRegnoCardList();
            }
        });

        mBtnSubmit = (Button) findViewById(R.id.btn_bespeak_add_submit);
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doHttpSubmit();
            }
        });
    }

    /**
     * 提交预约
     */
    private void doHttpSubmit() {
        // A card number is the one required choice; everything else came from the previous screen.
        if (TextUtils.isEmpty(mClinicCardNum)) {
            Toast.makeText(MyApplication.getContext(), "请选择就诊人", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("clinicLabel", mClinicLabel);
            params.put("sectionId", mSectionId);
            params.put("doctorId", mDoctorId);
            params.put("clinicCardNum", mClinicCardNum);
            params.put("bespeakDate", mBespeakDate);
            params.put("timeType", mTimeType);
            params.put("address", mAddress);
            params.put("clinicLabel", mClinicLabel);
            // mOldFee and mNotice come from the most recent fee reply for the currently chosen
            // card.
            params.put("oldFee", mOldFee);
            params.put("noticeText", mNotice);

            doHttpSubmit("/api/bespeak/addBespeak/v2.01", params, new OnParseHttpResponse() {
                @Override
                public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {

                    // The progress dialog is closed first, whether or not the request succeeded.
                    dismissProgressDialog();
                    if (httpRequestResponse.result) {
                        // 解析
                        JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
                        // Without a bespeakId in the reply nothing happens, and the user stays on
                        // this screen and can retry.
                        if (null != jsonObject && jsonObject.has("bespeakId")) {
                            String id = jsonObject.get("bespeakId").getAsString();

                            // 详情
                            Intent intent = new Intent(MyApplication.getContext(), MyBespeakDetailActivity.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                            // Finishing removes this form from the back stack, so going back from
                            // the detail does not return to an already submitted form.
                            finish();
                        }
                    }
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any OK result is treated as a card choice.
        if (RESULT_OK == resultCode) {
            String clinicCardName = data.getStringExtra("clinicCardName");
            String clinicCardNum = data.getStringExtra("clinicCardNum");
            // Both the display name and the number are required; if either is missing, the
            // selection is reset to the prompt and no fee is fetched.
            if (!TextUtils.isEmpty(clinicCardName) && !TextUtils.isEmpty(clinicCardNum)) {
                mTvClinicCardNumName.setText(clinicCardName);
                mClinicCardNum = clinicCardNum;

                // A newly chosen card can change the price, so the fee is requested again.
                doHttpGetFee();
            } else {
                mTvClinicCardNumName.setText("请选择就诊人");
                mClinicCardNum = "";
            }
        }
    }

    /**
     * 获取挂号费用
     */
    private void doHttpGetFee() {
        // 防止点了，直接提交
        mBtnSubmit.setEnabled(false);
        // Only the views are cleared here, so figures from the previous card do not stay on screen
        // while the new fee loads.
        mTvFee.setText("");
        mTvOldFee.setText("");
        mTvNotice.setText("");

        Map<String, String> params = new HashMap<>();
        params.put("sectionId", mSectionId);
        params.put("doctorId", mDoctorId);
        params.put("clinicCardNum", mClinicCardNum);
        params.put("regnoDate", mBespeakDate);
        params.put("timeType", mTimeType);
        params.put("clinicLabel", mClinicLabel);

        // Passing this as the callback routes the reply to the onParseHttpResponse override below,
        // not to an anonymous handler.
        doHttpSubmit("/api/regno/getRegnoFee/v2.01", params, this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes the card picker so it is not left showing when the activity leaves the
        // foreground.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        // The base handling runs first, and then the fee is applied only when the reply succeeded
        // and carries data.
        super.onParseHttpResponse(httpRequestResponse);

        if (httpRequestResponse.result && httpRequestResponse.data != null) {
            // 可提交了
            mBtnSubmit.setEnabled(true);

            JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
            // Each field is overwritten only when present, so a reply missing a field keeps the
            // value from an earlier reply.
            if (jsonObject.has("oldFee")) {
                mOldFee = jsonObject.get("oldFee").getAsString();
            }
            if (jsonObject.has("fee")) {
                mFee = jsonObject.get("fee").getAsString();
            }
            if (jsonObject.has("noticeText")) {
                mNotice = jsonObject.get("noticeText").getAsString();
            }

            // 显示
            mTvFee.setText(mFee + "元");
            // Equal fees mean no discount: default colour and no old price. Otherwise, e.g. fee 5
            // against oldFee 10, the fee turns red and the old fee shows as a struck-through
            // "10元".
            if (mFee.equals(mOldFee)) {
                // 没优惠
                mTvFee.setTextColor(getResources().getColor(R.color.text_default));
                mTvOldFee.setVisibility(View.GONE);
            } else {
                // 有优惠
                mTvFee.setTextColor(getResources().getColor(R.color.red));
                mTvOldFee.setVisibility(View.VISIBLE);
                // Draws the old price with a line through it.
                mTvOldFee.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                mTvOldFee.setText(mOldFee + "元");
            }

            // 通知
            if (TextUtils.isEmpty(mNotice)) {
                mTvNotice.setVisibility(View.GONE);
            } else {
                mTvNotice.setVisibility(View.VISIBLE);
                mTvNotice.setText(mNotice);
            }
        }
    }

    /**
     * 获取可挂号就诊卡
     */
    private void doHttpGetRegnoCardList() {
        final Map<String, String> params = new HashMap<>();
        params.put("hospitalId", MyApplication.getHospitalID());

        doHttpSubmit("/api/multicard/getRegnoCardList/v2.01", params, new OnParseHttpResponse() {
            @Override
            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                dismissProgressDialog();
                if (httpRequestResponse.result && null != httpRequestResponse.data) {
                    // data中包含就诊卡列表list，以及addFlag（是否显示新增按钮）等标志
                    CanRegnoCard canRegnoCard = new BaseRequest().gsonParse(httpRequestResponse.data, CanRegnoCard.class);
                    showSelectClinicCardDialog(canRegnoCard);
                }
            }
        });
    }

    /**
     * 选择就诊卡
     */
    private void showSelectClinicCardDialog(CanRegnoCard canRegnoCard) {
        final List<ClinicCard> list = canRegnoCard.getList();
        // The flags are strings, and only the exact text "true" turns an option on.
        final boolean showAddButton = (canRegnoCard.getAddFlag().equals("true"));
        final boolean showSelectBtn = (canRegnoCard.getGetNoRegnoCardListFlag().equals("true"));

        // With no list in the reply, no dialog is shown.
        if (null != list) {
            // 显示选择框
            final String[] choices;

            if (showAddButton) {
                // Two extra slots are added: index 0 for the add-patient item and the last index
                // for cancel.
                choices = new String[list.size() + 2];
                choices[0] = "新增就诊人";
                for (int i = 0; i < list.size(); i++) {
                    choices[i + 1] = list.get(i).name;
                }
            } else {
                // One extra slot, at the end, for cancel; the cards start at index 0.
                choices = new String[list.size() + 1];
                for (int i = 0; i < list.size(); i++) {
                    choices[i] = list.get(i).name;
                }
            }

            // 加入取消
            choices[choices.length - 1] = "取消";


            // For two cards with adding allowed, the choices are [add, card0, card1, cancel];
            // without adding, they are [card0, card1, cancel].
            mDialog = new AlertDialog.Builder(BespeakAddActivity.this)
                    .setItems(choices, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            // 新增就诊人
                            if (showAddButton && which == 0) {
                                Intent intent = new Intent(BespeakAddActivity.this, ClinicCardAddActivity.class);
                                intent.putExtra("from", "from_beapeak_registration");
                                intent.putExtra("showSelectBtn", showSelectBtn);
                                // The add-patient screen's result comes back through
                                // onActivityResult, which reads the new card's name and number
                                // from it.
                                startActivityForResult(intent, Constants.REQUEST_ADD_REGISTRATION);
                            } else if (choices.length - 1 == which) {
                                // 取消
                                mDialog.dismiss();
                            } else {
                                // 选择某一项了
                                int index = showAddButton ? which - 1 : which;
                                // The add item shifts cards down by one: with adding allowed,
                                // which = 2 gives index 1 (card1); without it, which = 1 gives
                                // index 1.
                                mTvClinicCardNumName.setText(list.get(index).name);
                                mClinicCardNum = list.get(index).clinicCardNum;

                                // 获取挂号费用
                                doHttpGetFee();
                            }
                        }
                    })
                    .create();
            mDialog.setTitle("选择就诊人");
            // The card-list reply can arrive after the activity has started finishing, and showing
            // a dialog on a finishing activity is skipped.
            if (!isFinishing()) {
                mDialog.show();
            }
        }
    }

}
