/*
 * Collects a patient's name, ID card number, mobile, relationship and one hospital clinic card
 * number, then saves them through the saveCard endpoint and returns the name and card number to
 * the caller with RESULT_OK. An embedded AddNewBidCardHelper view manages the card number part: it
 * calls back into this activity to look up or create a card number, to pick a hospital, and to
 * report status changes that show or hide the tips and not-found areas. The lookup and create
 * requests reuse the same name, ID and mobile checks as the final submit, and read those values
 * from the shared form fields. Opening from the appointment flow fixes the hospital to the app's
 * current one and can offer a list of existing patients to fill the form.
 */
package com.rendaro.hospitalandroid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.constants.Constants;
import com.rendaro.hospitalandroid.data.ClinicCard;
import com.rendaro.hospitalandroid.data.HospitalInformation;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.helper.AddNewBidCardHelper;
import com.rendaro.hospitalandroid.helper.DataHelper;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClinicCardAddActivity extends BaseActivity implements AddNewBidCardHelper.OnAddBidCardListener {

    private final static String TAG = ClinicCardAddActivity.class.getName();

    /**
     * Compared against the "from" intent extra in initViews; a match fixes the hospital and
     * enables the existing-patient picker button.
     */
    public static final String FROM_BESPEAK_REGISTRATION = "from_beapeak_registration";

    /**
     * Set to this in the constructor and used as the context for the AlertDialog builders.
     */
    private Context mContext;

    private EditText mEtName;
    private Button mBtnName;

    private EditText mEtIdcard;
    private EditText mEtMobile;
    private TextView mTvRelationship;
    private RelativeLayout mLayoutRelationship;

    private LinearLayout mLayoutNotfoundcardnum;

    private TextView mTvNotfoundcardnum;

    private TextView mTvTips;

    private AddNewBidCardHelper addNewBidCardHelper;

    /**
     * The "from" intent extra as received; stays null when the caller did not send one.
     */
    private String from;

    /**
     * Relationship code sent to the server; "5" matches the fifth dialog item, "本人", since
     * showRelationshipDialog stores the item index plus one.
     */
    private String mRelationship = "5";

    /**
     * Holds whichever selection dialog was shown last, so onPause can dismiss it.
     */
    private Dialog mDialog;

    public ClinicCardAddActivity() {
        mContext = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that it is already in place when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_clinic_card_add);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.tv_title_bar_title)).setText("添加就诊人信息");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
        // The skip button stays hidden unless the caller passes showRightBtn as true.
        boolean showRightBtn = getIntent().getBooleanExtra("showRightBtn", false);
        if (showRightBtn) {
            Button rightBtn = (Button)findViewById(R.id.btn_title_bar_right);
            rightBtn.setText("跳过");
            rightBtn.setOnClickListener(this);
            rightBtn.setVisibility(View.VISIBLE);
        }

        mEtName = (EditText) findViewById(R.id.et_clinic_card_add_name);
        mBtnName = (Button) findViewById(R.id.btn_clinic_card_add_name);
        mEtIdcard = (EditText) findViewById(R.id.et_clinic_card_add_idcard_num);
        mEtMobile = (EditText) findViewById(R.id.et_clinic_card_add_mobile);
        mTvRelationship = (TextView) findViewById(R.id.tv_clinic_card_add_relationship);
        mLayoutRelationship = (RelativeLayout) findViewById(R.id.layout_clinic_card_add_relationship);
        mLayoutNotfoundcardnum = (LinearLayout) findViewById(R.id.layout_clinic_card_add_notfoundcardnum);
        mTvNotfoundcardnum = (TextView) findViewById(R.id.tv_clinic_card_add_notfoundcardnum);

        mTvTips = (TextView) findViewById(R.id.tv_clinic_card_add_tips);

        // Shows the label for the default relationship before the user picks one.
        mTvRelationship.setText(ClinicCard.getRelationshipCn(mRelationship));

        LinearLayout mLayoutBidCardNew = (LinearLayout) findViewById(R.id.layout_clinic_card_add_bidcard_list_new);

        mLayoutRelationship.setOnClickListener(this);
        findViewById(R.id.btn_clinic_card_add_submit).setOnClickListener(this);

        addNewBidCardHelper = new AddNewBidCardHelper(this);
        mLayoutBidCardNew.addView(addNewBidCardHelper.createView());

        // In the appointment flow the hospital comes from the application and cannot be changed;
        // otherwise the helper lets the user choose one through selectHospital.
        from = getIntent().getStringExtra("from");
        if (from != null && from.equals(FROM_BESPEAK_REGISTRATION)) {
            mBtnName.setOnClickListener(this);
            addNewBidCardHelper.setHospitalId(MyApplication.getHospitalID());
            addNewBidCardHelper.setHospitalName(MyApplication.getHospitalNAME());
            addNewBidCardHelper.setHospitalSelectable(false);
            // The picker button gets its click listener in this branch only, and is shown only
            // when showSelectBtn is also true.
            boolean showSelectBtn = getIntent().getBooleanExtra("showSelectBtn", false);
            if(showSelectBtn){
                mBtnName.setVisibility(View.VISIBLE);
            }else{
                mBtnName.setVisibility(View.GONE);
            }

        } else {
            mBtnName.setVisibility(View.GONE);
            addNewBidCardHelper.setHospitalSelectable(true);
        }

        // For a first add, the form is filled from the logged-in user's stored name, ID number and
        // mobile; a missing key leaves the field empty.
        boolean isfirstadd = getIntent().getBooleanExtra("isfirstadd", false);
        if(isfirstadd){
            String name = SharedPreferencesHelper.getSharedPreferences().getString(
                    "key_user_name", "");
            String idCardNum = SharedPreferencesHelper.getSharedPreferences().getString(
                    "user_idCardNum", "");
            String mobile = SharedPreferencesHelper.getSharedPreferences().getString(
                    "key_user_mobile", "");
            ((EditText) findViewById(R.id.et_clinic_card_add_name)).setText(name);
            ((EditText) findViewById(R.id.et_clinic_card_add_idcard_num)).setText(idCardNum);
            ((EditText) findViewById(R.id.et_clinic_card_add_mobile)).setText(mobile);
        }
    }

    /**
     * Turns the user detail fields and the relationship row on or off together; only
     * onStatusChange2Select calls it here, with false.
     */
    private void toggleUserMessageEditable(boolean enable){
        mEtName.setEnabled(enable);
        mEtIdcard.setEnabled(enable);
        mEtMobile.setEnabled(enable);
        mTvRelationship.setEnabled(enable);
        mLayoutRelationship.setEnabled(enable);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_title_bar_left:
                finish();
                break;
            case R.id.btn_clinic_card_add_name:
                doHttpGetNoRegnoCardList();
                break;
            case R.id.layout_clinic_card_add_relationship:
                showRelationshipDialog();
                break;
            case R.id.btn_clinic_card_add_submit:
                doSubmit();
                break;
            // Skip goes to MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen
            // without returning a result.
            case R.id.btn_title_bar_right:
                Intent intent = new Intent(MyApplication.getContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                break;

        }

    }

    @Override
    protected void onPause() {
        // A dialog still showing when the activity pauses is dismissed here so its window is not
        // left attached to a leaving activity.
        if (mDialog != null)
            mDialog.dismiss();
        super.onPause();
    }

    private void doSubmit() {
        // Fields are checked in the order name, ID number, mobile, card number; the first invalid
        // one shows a toast and stops the submit.
        String name = mEtName.getText().toString().trim();
        if (!Util.isUserNameValid(name)) {
            Toast.makeText(MyApplication.getContext(), "请填写正确的姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        String idCardNum = mEtIdcard.getText().toString().trim();
        if (!Util.isIdCardNumValid(idCardNum)) {
            Toast.makeText(MyApplication.getContext(), "身份证号码错误，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        String mobile = mEtMobile.getText().toString().trim();
        if (!Util.isMobileValid(mobile)) {
            Toast.makeText(MyApplication.getContext(), "手机号码错误，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        String clinicCardNum = addNewBidCardHelper.getClinicCardNum();
        if(!Util.isClinicNumValid(clinicCardNum) ){
            Toast.makeText(MyApplication.getContext(), "病历号(ID)错误，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("idCardNum", idCardNum);
        params.put("mobile", mobile);
        params.put("relationship", mRelationship);
        // The single card is sent as hospital id and card number joined by a comma, so hospital
        // "12" with card "3456" gives "12,3456".
        params.put("bidCardList", addNewBidCardHelper.getHospitalId() + "," + addNewBidCardHelper.getClinicCardNum());

        // Passing this makes onParseHttpResponse below handle the save response.
        doHttpSubmit("/api/multicard/saveCard/v2.01", params, this);
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        super.onParseHttpResponse(httpRequestResponse);
        if(httpRequestResponse.result){
            Toast.makeText(MyApplication.getContext(), "就诊人添加成功", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent();
            intent.putExtra("clinicCardName", mEtName.getText().toString().trim());
            intent.putExtra("clinicCardNum", addNewBidCardHelper.getClinicCardNum());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void showRelationshipDialog() {
        // The last item is a cancel entry; the other indexes map to codes "1" to "5", so choosing
        // "子女" (index 1) stores "2".
        final String[] strings = {"父母", "子女", "其他家人", "朋友", "本人", "取消"};
        mDialog = new AlertDialog.Builder(mContext).setItems(strings,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog and keeps the current relationship.
                        if ((strings.length - 1) == which) {
                            dialog.dismiss();
                        } else {
                            mRelationship = String.valueOf(which + 1);
                            mTvRelationship.setText(ClinicCard.getRelationshipCn(mRelationship));
                            dialog.dismiss();
                        }
                    }
                }).create();
        mDialog.show();
    }

    /**
     * Fetches the existing patients for the application's current hospital and, when the response
     * carries a "list", shows them for selection.
     */
    private void doHttpGetNoRegnoCardList(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("hospitalId", MyApplication.getHospitalID());

        doHttpSubmit("/api/multicard/getNoRegnoCardList/v2.01", params, new OnParseHttpResponse() {
            @Override
            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                // The progress dialog is dismissed before the result is checked, so it closes on
                // failure as well.
                dismissProgressDialog();
                if(httpRequestResponse.result && httpRequestResponse.data != null){
                    JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
                    if(jsonObject != null && jsonObject.has("list")){
                        // The list is parsed from its JSON text into ClinicCard objects; a null
                        // parse result shows no dialog.
                        List<ClinicCard> list = new BaseRequest().gsonParse(jsonObject.get("list").toString(), new TypeToken<List<ClinicCard>>(){}.getType());
                        if(list != null){
                            showSelectClinicCardDialog(list);
                        }
                    }
                }
            }
        });
    }


    /**
     * Builds one item per patient name plus a trailing cancel entry, so a list of 2 patients gives
     * 3 items and index 2 cancels.
     */
    private void showSelectClinicCardDialog(final List<ClinicCard> list){
        if(list != null){
            // the last entry is the cancel item
            final String[] items = new String[list.size() + 1];
            int i = 0;
            for (; i < list.size(); i++){
                items[i] = list.get(i).name;
            }
            items[i] = "取消";
            mDialog = new AlertDialog.Builder(mContext).setItems(items,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if ((items.length - 1) == which) {
                                mDialog.dismiss();
                            } else {
                                // Choosing a patient fills the name, ID, mobile and relationship
                                // from that card; the card number itself is not filled in here.
                                ClinicCard clinicCard = list.get(which);
                                mEtName.setText(clinicCard.name);
                                mEtIdcard.setText(clinicCard.idCardNum);
                                mEtMobile.setText(clinicCard.mobile);
                                mRelationship = clinicCard.relationship;
                                // The relationship label here comes from DataHelper, while
                                // showRelationshipDialog and initViews use ClinicCard for the same
                                // code.
                                mTvRelationship.setText(DataHelper.getRelationshipCn(mRelationship));
                            }
                        }
                    }).create();
            mDialog.setTitle("选择就诊人");
            // The response can arrive after the activity has started finishing, so the dialog is
            // shown only while it is still live.
            if(!isFinishing()) mDialog.show();
        }
    }

    @Override
    public void doHttpGetCardNum(final AddNewBidCardHelper addNewBidCardHelper) {
        String name = mEtName.getText().toString().trim();
        if (!Util.isUserNameValid(name)) {
            Toast.makeText(MyApplication.getContext(), "请填写正确的姓名", Toast.LENGTH_SHORT).show();
            return;
        }

        String idCardNum = mEtIdcard.getText().toString().trim();
        if (!Util.isIdCardNumValid(idCardNum)) {
            Toast.makeText(MyApplication.getContext(), "身份证号码错误，请重新输入！", Toast.LENGTH_SHORT).show();
            return;
        }

        String mobile = mEtMobile.getText().toString().trim();
        if (!Util.isMobileValid(mobile)) {
            Toast.makeText(MyApplication.getContext(), "手机号码错误，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(addNewBidCardHelper.getHospitalId())) {
            Toast.makeText(MyApplication.getContext(), "请选择医院", Toast.LENGTH_SHORT).show();
            return;
        }

        // The lookup sends hospital, name and ID number only; the mobile is checked above but not
        // sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("hospitalId", addNewBidCardHelper.getHospitalId());
        params.put("name", name);
        params.put("idCardNum", idCardNum);

        doHttpSubmit("/api/multicard/getCard/v2.01", params, new OnParseHttpResponse() {

            @Override
            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                dismissProgressDialog();
                // Nothing is done when the request fails; the helper keeps its current state.
                if (httpRequestResponse.result) {
                    String clinicCardNum = null;
                    JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
                    if (jsonObject.has("cardNo"))
                        clinicCardNum = jsonObject.get("cardNo").getAsString();
                    // The failure path is taken only when no card number came back and the server
                    // sent a "notFindCardText", which is then shown to the user; otherwise the
                    // helper is told of success with the value read from "cardNo".
                    if (TextUtils.isEmpty(clinicCardNum) && jsonObject.has("notFindCardText")) {
                        addNewBidCardHelper.getCardNumFailed();
                        mTvNotfoundcardnum.setVisibility(View.VISIBLE);
                        mTvNotfoundcardnum.setText(jsonObject.get("notFindCardText").getAsString());
                    } else {
                        addNewBidCardHelper.getCardNumSuccessed(clinicCardNum);
                    }

                }
            }
        });
    }

    @Override
    public void doHttpCreateCardNum(final AddNewBidCardHelper addNewBidCardHelper) {
        String name = mEtName.getText().toString().trim();
        if (!Util.isUserNameValid(name)) {
            Toast.makeText(MyApplication.getContext(), "请填写正确的姓名", Toast.LENGTH_SHORT).show();
            return;
        }

        String idCardNum = mEtIdcard.getText().toString().trim();
        if (!Util.isIdCardNumValid(idCardNum)) {
            Toast.makeText(MyApplication.getContext(), "身份证号码错误，请重新输入！", Toast.LENGTH_SHORT).show();
            return;
        }

        String mobile = mEtMobile.getText().toString().trim();
        if (!Util.isMobileValid(mobile)) {
            Toast.makeText(MyApplication.getContext(), "手机号码错误，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(addNewBidCardHelper.getHospitalId())) {
            Toast.makeText(MyApplication.getContext(), "请选择医院", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("hospitalId", addNewBidCardHelper.getHospitalId());
        params.put("name", name);
        params.put("idCardNum", idCardNum);
        params.put("mobile", mobile);

        doHttpSubmit("/api/multicard/createCard/v2.01", params, new OnParseHttpResponse() {

            @Override
            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                dismissProgressDialog();
                if (httpRequestResponse.result) {
                    String clinicCardNum = null;
                    JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
                    if (jsonObject.has("cardNo"))
                        clinicCardNum = jsonObject.get("cardNo").getAsString();
                    // An empty or missing "cardNo" in a successful response is shown as a retry
                    // toast and the helper is not updated.
                    if (TextUtils.isEmpty(clinicCardNum)) {
                        Toast.makeText(MyApplication.getContext(), "病历号生成失败，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        addNewBidCardHelper.createCardNumSuccessed(clinicCardNum);
                    }

                }
            }
        });
    }

    @Override
    public void onStatusChange2Get() {
        mLayoutNotfoundcardnum.setVisibility(View.GONE);
        mTvTips.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStatusChange2Select() {
        // Besides the visibility change, the select status locks the name, ID, mobile and
        // relationship fields.
        toggleUserMessageEditable(false);
        mTvTips.setVisibility(View.GONE);
        mLayoutNotfoundcardnum.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStatusChange2Input() {
        mTvTips.setVisibility(View.GONE);
        mLayoutNotfoundcardnum.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStatusChange2Create() {
        mTvTips.setVisibility(View.GONE);
        mLayoutNotfoundcardnum.setVisibility(View.GONE);
    }

    /**
     * Remembers which helper asked for a hospital between selectHospital and onActivityResult.
     */
    private AddNewBidCardHelper tempAddNewBidCardHelper;

    @Override
    public void selectHospital(AddNewBidCardHelper addNewBidCardHelper) {
        tempAddNewBidCardHelper = addNewBidCardHelper;
        Intent intent = new Intent(this, SelectHospitalActivity.class);
        // request code for the hospital selection
        startActivityForResult(intent, Constants.REQUEST_HOSPITAL_INFORMATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The request code must match the one used in selectHospital. The selected hospital comes
            // back as a Serializable under "object".
            if (requestCode == Constants.REQUEST_HOSPITAL_INFORMATION) {
                // The hospital id and name are copied onto the helper that started the selection.
                HospitalInformation hospitalInformation = (HospitalInformation)data.getSerializableExtra("object");
                tempAddNewBidCardHelper.setHospitalId(hospitalInformation.getHospitalId());
                tempAddNewBidCardHelper.setHospitalName(hospitalInformation.getHospitalName());
            }
        }
        // The remembered helper is cleared after every result, whether or not a hospital was
        // chosen.
        tempAddNewBidCardHelper = null;
    }


}
