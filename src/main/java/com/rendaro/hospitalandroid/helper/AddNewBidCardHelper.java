/*
 * Builds and drives one form for binding a clinic card: a hospital row plus a card-number area
 * made of four panels, of which a status switch shows only one at a time. Clicks go through
 * onClick either to the host's OnAddBidCardListener (pick a hospital, fetch or create a number
 * over the network) or to local panel switches. The host reports network results back through
 * getCardNumFailed, getCardNumSuccessed or createCardNumSuccessed, which move the form to its next
 * status. createView must run before any other method that touches widgets, because the widget
 * fields are only assigned there. getClinicCardNum and getBidCard read the hospital fields, the
 * current status and the text fields to build the result.
 */
package com.rendaro.hospitalandroid.helper;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.ClinicCardBidCard;
import com.rendaro.hospitalandroid.util.Util;

public class AddNewBidCardHelper implements View.OnClickListener {

    // 自选当日医院名称
    private RelativeLayout layoutHospitalName;
    private TextView tvHospitalName;
    // 卡号规则一：先获取默认卡号，失败则自选
    private LinearLayout layoutClinicCardNum1;
    private Button btnClinicCardNumLayout1Get;
    // 卡号规则二：自选卡号时，可输入或者直接创建新的卡号
    private LinearLayout layoutClinicCardNum2;
    private Button btnClinicCardNumLayout2Input;
    private Button btnClinicCardNumLayout2Create;
    // 手动输入卡号的界面
    private LinearLayout layoutClinicCardNum3;
    private EditText etClinicCardNumLayout3;
    private Button btnClinicCardNumLayout3Back;
    // 显示最终卡号
    private LinearLayout layoutClinicCardNum4;
    private EditText etClinicCardNumLayout4;
    private ImageView ivClinicCardNumLayout4;

    /**
     * The helper passes itself to selectHospital and the two do* calls so the host can answer
     * later through setHospitalId/setHospitalName or the result methods. Each onStatusChange2*
     * call fires right after its panel becomes visible.
     */
    public interface OnAddBidCardListener {

        void selectHospital(AddNewBidCardHelper helper);
        void onStatusChange2Get();
        void doHttpGetCardNum(AddNewBidCardHelper helper);
        void onStatusChange2Select();
        void onStatusChange2Input();
        void onStatusChange2Create();
        void doHttpCreateCardNum(AddNewBidCardHelper helper);

    }

    /**
     * Each value picks one panel in switchClinicCardNumLayout: GET is panel 1, SELECT panel 2,
     * INPUT panel 3, CREATE panel 4.
     */
    private static final int CARD_STATUS_GET = 1;
    private static final int CARD_STATUS_SELECT = 2;
    private static final int CARD_STATUS_INPUT = 3;
    private static final int CARD_STATUS_CREATE = 4;

    /**
     * getBidCard uses this to decide which EditText holds the card number, so it must match the
     * visible panel.
     */
    private int clinicCardNumStatus = CARD_STATUS_GET;

    private View view;

    private OnAddBidCardListener mListener;

    private String hospitalId;
    private String hospitalName;
    private String clinicCardNum;

    /**
     * The listener must not be null, because switchClinicCardNumLayout calls it with no check,
     * already during createView.
     */
    public AddNewBidCardHelper(OnAddBidCardListener listener) {
        this.mListener = listener;
    }

    public View createView() {
        view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.layout_bidcard_new, null);
        // 医院名
        layoutHospitalName = (RelativeLayout) view.findViewById(R.id.layout_add_cliniccard_hospitalname);
        tvHospitalName = (TextView) view.findViewById(R.id.tv_add_cliniccard_hospitalname);
        // setHospitalSelectable(true) later registers this same listener again on the same row.
        view.findViewById(R.id.layout_add_cliniccard_hospitalname).setOnClickListener(this);
        // 卡号规则一
        layoutClinicCardNum1 = (LinearLayout) view.findViewById(R.id.layout_clinic_card_add_cliniccardnum_layout1);
        btnClinicCardNumLayout1Get = (Button) view.findViewById(R.id.btn_clinic_card_add_cliniccardnum_layout1_get);
        btnClinicCardNumLayout1Get.setOnClickListener(this);
        // 卡号规则二
        layoutClinicCardNum2 = (LinearLayout) view.findViewById(R.id.layout_clinic_card_add_cliniccardnum_layout2);
        btnClinicCardNumLayout2Input = (Button) view.findViewById(R.id.btn_clinic_card_add_cliniccardnum_layout2_input);
        btnClinicCardNumLayout2Create = (Button) view.findViewById(R.id.btn_clinic_card_add_cliniccardnum_layout2_create);
        btnClinicCardNumLayout2Input.setOnClickListener(this);
        btnClinicCardNumLayout2Create.setOnClickListener(this);
        // 手动输入卡号
        layoutClinicCardNum3 = (LinearLayout) view.findViewById(R.id.layout_clinic_card_add_cliniccardnum_layout3);
        etClinicCardNumLayout3 = (EditText) view.findViewById(R.id.et_clinic_card_add_cliniccardnum_layout3);
        btnClinicCardNumLayout3Back = (Button) view.findViewById(R.id.btn_clinic_card_add_cliniccardnum_layout3_back);
        btnClinicCardNumLayout3Back.setOnClickListener(this);
        // 显示最终卡号
        layoutClinicCardNum4 = (LinearLayout) view.findViewById(R.id.layout_clinic_card_add_cliniccardnum_layout4);
        etClinicCardNumLayout4 = (EditText) view.findViewById(R.id.et_clinic_card_add_cliniccardnum_layout4);
        ivClinicCardNumLayout4 = (ImageView) view.findViewById(R.id.iv_clinic_card_add_cliniccardnum_layout4);
        ivClinicCardNumLayout4.setOnClickListener(this);

        // Starting in GET also calls onStatusChange2Get before the view is returned, so the host's
        // callback must cope with running while the view is not yet attached.
        switchClinicCardNumLayout(CARD_STATUS_GET);
        return view;
    }

    /**
     * Hides all four panels and then shows only the one for status. An unknown value leaves every
     * panel hidden, but the value is still stored as the current status.
     */
    private void switchClinicCardNumLayout(int status) {
        clinicCardNumStatus = status;
        layoutClinicCardNum1.setVisibility(View.GONE);
        layoutClinicCardNum2.setVisibility(View.GONE);
        layoutClinicCardNum3.setVisibility(View.GONE);
        layoutClinicCardNum4.setVisibility(View.GONE);

        switch (status) {
            case CARD_STATUS_GET:
                layoutClinicCardNum1.setVisibility(View.VISIBLE);
                mListener.onStatusChange2Get();
                break;
            case CARD_STATUS_SELECT:
                layoutClinicCardNum2.setVisibility(View.VISIBLE);
                mListener.onStatusChange2Select();
                break;
            case CARD_STATUS_INPUT:
                // Clears the old input on every entry into INPUT. Going back to SELECT and
                // choosing input again therefore starts empty.
                etClinicCardNumLayout3.setText("");
                layoutClinicCardNum3.setVisibility(View.VISIBLE);
                mListener.onStatusChange2Input();
                break;
            case CARD_STATUS_CREATE:
                // Once a number is shown, the hospital row is locked, so the chosen hospital can
                // no longer be changed from this row.
                Util.hideSoftInputForce(etClinicCardNumLayout4);
                layoutClinicCardNum4.setVisibility(View.VISIBLE);
                setHospitalSelectable(false);
                mListener.onStatusChange2Create();
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_add_cliniccard_hospitalname:
                // 点击医院名称列，清空之前的数据再添加
                setHospitalId("");
                setHospitalName("");
                mListener.selectHospital(this);
                break;
            case R.id.btn_clinic_card_add_cliniccardnum_layout1_get:
                mListener.doHttpGetCardNum(this);
                // Only starts the host's request. The panel changes later, when the host calls
                // getCardNumSuccessed or getCardNumFailed.
                Util.hideSoftInputForce(btnClinicCardNumLayout1Get);
                break;
            case R.id.btn_clinic_card_add_cliniccardnum_layout2_input:
                switchClinicCardNumLayout(CARD_STATUS_INPUT);
                etClinicCardNumLayout3.requestFocus();
                Util.showSoftInputForce(etClinicCardNumLayout3);
                break;
            case R.id.btn_clinic_card_add_cliniccardnum_layout2_create:
                // Creation goes through the host. A result arrives only through
                // createCardNumSuccessed, so a failed request leaves the SELECT panel showing.
                mListener.doHttpCreateCardNum(this);
                break;
            case R.id.btn_clinic_card_add_cliniccardnum_layout3_back:
                Util.hideSoftInputForce(btnClinicCardNumLayout3Back);
                switchClinicCardNumLayout(CARD_STATUS_SELECT);
                break;
            case R.id.iv_clinic_card_add_cliniccardnum_layout4:
                // Makes the shown number editable and opens the keyboard on it. The caret goes
                // after the last character: for "12345", length 5 puts it after the final 5.
                etClinicCardNumLayout4.setEnabled(true);
                etClinicCardNumLayout4.setCursorVisible(true);
                etClinicCardNumLayout4.requestFocus();
                etClinicCardNumLayout4.setFocusableInTouchMode(true);
                Util.showSoftInputForce(etClinicCardNumLayout4);
                int position = etClinicCardNumLayout4.length();
                Editable etext = etClinicCardNumLayout4.getText();
                Selection.setSelection(etext, position);
                break;
        }
    }

    // -- 默认方式获取卡号失败,要求用户自选/手动输入/创建新的卡号
    public void getCardNumFailed() {
        switchClinicCardNumLayout(CARD_STATUS_SELECT);
    }

    // -- 默认方式获取卡号成功
    public void getCardNumSuccessed(String cardNum) {
        // Has the same effect as createCardNumSuccessed: it stores the number, shows it in panel 4
        // and moves to CREATE.
        this.clinicCardNum = cardNum;
        etClinicCardNumLayout4.setText(cardNum);
        switchClinicCardNumLayout(CARD_STATUS_CREATE);
    }

    // -- 自选创建卡号成功
    public void createCardNumSuccessed(String cardNum) {
        this.clinicCardNum = cardNum;
        etClinicCardNumLayout4.setText(cardNum);
        switchClinicCardNumLayout(CARD_STATUS_CREATE);
    }

    // -- 选择医院后,保存选择的医院
    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
        tvHospitalName.setText(hospitalName);
    }

    // -- 获取卡号
    public String getClinicCardNum() {
        // Prefers panel 4's text and also overwrites the stored number with it. If that text is
        // empty it falls back to panel 3: with panel 4 "" and panel 3 "888" it returns "888".
        clinicCardNum = etClinicCardNumLayout4.getText().toString();
        if (TextUtils.isEmpty(clinicCardNum)) {
            return etClinicCardNumLayout3.getText().toString();
        }
        return clinicCardNum;
    }

    /**
     * The false branch also removes the row's compound drawables. The true branch only turns
     * clicks back on and leaves the drawables as they are.
     */
    public void setHospitalSelectable(boolean selectable) {
        if (selectable) {
            layoutHospitalName.setClickable(true);
            layoutHospitalName.setEnabled(true);
            layoutHospitalName.setOnClickListener(this);
        } else {
            tvHospitalName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            layoutHospitalName.setClickable(false);
            layoutHospitalName.setEnabled(false);
        }
    }

    /**
     * Sets the card number only in INPUT or CREATE. In GET or SELECT it is left unset, and unlike
     * getClinicCardNum there is no fallback between the two fields.
     */
    public ClinicCardBidCard getBidCard() {
        ClinicCardBidCard bidCard = new ClinicCardBidCard();
        bidCard.setHospitalId(hospitalId);
        bidCard.setHospitalName(hospitalName);
        if (clinicCardNumStatus == CARD_STATUS_INPUT) {
            bidCard.setClinicCardNum(etClinicCardNumLayout3.getEditableText().toString());
        } else if (clinicCardNumStatus == CARD_STATUS_CREATE) {
            bidCard.setClinicCardNum(etClinicCardNumLayout4.getText().toString());
        }
        return bidCard;
    }

}
