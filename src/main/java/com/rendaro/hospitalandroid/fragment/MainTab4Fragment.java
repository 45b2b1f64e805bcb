/*
 * Builds the personal-center tab. It shows the cached mobile number at once and wires each row to
 * open its own screen. On every resume, if the user is logged in, it requests the user-center
 * data. A successful response is saved into shared preferences and then updates the number, the
 * avatar and the clinic-card count. The preference key "key_user_mobile" links the two halves: a
 * response writes it, and the next view creation reads it.
 */
package com.rendaro.hospitalandroid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.activity.AboutUsActivity;
import com.rendaro.hospitalandroid.activity.ClinicCardListActivity;
import com.rendaro.hospitalandroid.activity.IllNessListActivity;
import com.rendaro.hospitalandroid.activity.MyBespeakRegistrationListActivity;
import com.rendaro.hospitalandroid.activity.MyBillListActivity;
import com.rendaro.hospitalandroid.activity.MyInfoActivity;
import com.rendaro.hospitalandroid.activity.PhysicalListActivity;
import com.rendaro.hospitalandroid.activity.ReportListActivity;
import com.rendaro.hospitalandroid.activity.WebViewActivity;
import com.rendaro.hospitalandroid.activity.retinue.RetinueDoctorActivity;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.User;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.util.Util;

import java.lang.reflect.Type;

/**
 * 主页面-个人中心
 */
public class MainTab4Fragment extends BaseFragment {

    /**
     * Set in onCreateView and written by onParseHttpResponse, so the view must be created before a
     * response is parsed.
     */
    private TextView mTvMobile;
    private ImageView mIvImage;
    private TextView mTvClinicCardCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tab4, container, false);

        ((TextView) view.findViewById(R.id.tv_title_bar_title)).setText("个人中心");
        view.findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);

        mTvMobile = (TextView) view.findViewById(R.id.tv_fragment_main_tab4_mobile);
        // Shows the number saved by an earlier response straight away, with "" when nothing is
        // stored yet; the response to the resume request replaces it.
        mTvMobile.setText(Util.getEncodeMobile(SharedPreferencesHelper.getSharedPreferences().getString("key_user_mobile", "")));

        mIvImage = (ImageView) view.findViewById(R.id.iv_fragment_main_tab4_image);

        mTvClinicCardCount = (TextView) view.findViewById(R.id.tv_fragment_main_tab4_clinic_card_count);

        //就诊人列表
        view.findViewById(R.id.layout_fragment_main_tab4_clinic_card_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built with the application context, but startActivity on the
                // fragment launches it through the host activity.
                Intent intent = new Intent(MyApplication.getContext(), ClinicCardListActivity.class);
                startActivity(intent);
            }
        });


        //我的随诊医生
        view.findViewById(R.id.layout_fragment_main_tab4_my_retinue_doctor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.getContext(), RetinueDoctorActivity.class);
                startActivity(intent);
            }
        });


        //我的预约登记
        view.findViewById(R.id.layout_fragment_main_tab4_my_registration_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.getContext(), MyBespeakRegistrationListActivity.class);
                startActivity(intent);
            }
        });


        //个人信息
        view.findViewById(R.id.layout_fragment_main_tab4_myinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.getContext(), MyInfoActivity.class);
                startActivity(intent);
            }
        });


        //我的病历
        view.findViewById(R.id.layout_fragment_main_tab4_my_illness_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.getContext(), IllNessListActivity.class);
                startActivity(intent);
            }
        });




        //我的报告
        view.findViewById(R.id.layout_fragment_main_tab4_my_report_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.getContext(), ReportListActivity.class);
                startActivity(intent);
            }
        });


        //我的体检
        view.findViewById(R.id.layout_fragment_main_tab4_my_physical_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.getContext(), PhysicalListActivity.class);
                startActivity(intent);
            }
        });




        //我的账单
        view.findViewById(R.id.layout_fragment_main_tab4_my_bill_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.getContext(), MyBillListActivity.class);
                startActivity(intent);
            }
        });



        //须知
        view.findViewById(R.id.layout_fragment_main_tab4_instruction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.getContext(), WebViewActivity.class);
                // WebViewActivity reads "from" to choose its content.
                intent.putExtra("from", WebViewActivity.FROM_INSTRUCTION);
                startActivity(intent);
            }
        });


        /**
         * 关于我们
         */
        view.findViewById(R.id.layout_fragment_main_tab4_aboutus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.getContext(), AboutUsActivity.class);
                startActivity(intent);
            }
        });

        // Rows that are not wired above do nothing when tapped; each listener only starts its
        // activity and waits for no result.
        return view;
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        super.onParseHttpResponse(httpRequestResponse);
        // A failed response, or one with no data, leaves the stored values and the current views
        // unchanged.
        if (httpRequestResponse.result) {
            if (httpRequestResponse.data != null) {
                // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson can
                // build a User from the data element.
                Type type = new TypeToken<User>() {
                }.getType();
                BaseRequest request = new BaseRequest();
                User user = request.gsonParse(httpRequestResponse.data, type);

                //保存用户信息
                SharedPreferencesHelper.putString("key_user_mobile", user.mobile);
                // These stored values outlive this fragment; only the mobile key is read back
                // here, in onCreateView.
                SharedPreferencesHelper.putString("key_user_name", user.name);
                SharedPreferencesHelper.putString("key_user_sex", user.sex);
                SharedPreferencesHelper.putString("user_idCardNum", user.idCardNum);
                SharedPreferencesHelper.putInt("user_clinicCardCount", user.clinicCardCount);

                // Refreshes the number now, because onCreateView only reads the stored value when
                // the view is built.
                mTvMobile.setText(Util.getEncodeMobile(user.mobile));


                //性别
                if (User.SEX_MALE.equals(user.sex)) {
                    // The constant is the receiver of equals, so a null sex causes no exception;
                    // any value other than the two constants keeps whatever image the layout set.
                    mIvImage.setImageResource(R.drawable.pic_man);
                } else if (User.SEX_FEMALE.equals(user.sex)) {
                    mIvImage.setImageResource(R.drawable.pic_woman);
                }

                //就诊人数
                if (user.clinicCardCount > 0) {
                    // The count is shown with a unit suffix; for example, 3 becomes "3人".
                    mTvClinicCardCount.setText(user.clinicCardCount + "人");
                } else {
                    // Zero or a negative count shows the placeholder text instead of a number.
                    mTvClinicCardCount.setText("尚未添加就诊人");
                }
            }
        }

    }

    private void doHttpSubmit() {
        // Sends no parameters and names this fragment as the callback, so the reply arrives in
        // onParseHttpResponse above.
        doHttpSubmit("/api/user_center/index/v2.01", null, this);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning from any screen opened here reloads the data; the
        // request is issued before super.onResume.
        if (MyApplication.isUserLogon(true)) {
            doHttpSubmit();
        }
        super.onResume();
    }


}
