/*
 * Drives the home tab of the hospital app: a header showing the current hospital, a slideshow of
 * that hospital's notices, and tiles that open feature screens. The hospital id, name, logo and
 * enabled-feature string are kept in MyApplication, and the header and tiles read them from there.
 * A result from the picker screen, a detail refresh in onResume and a nearby lookup after a
 * location fix all end in onActivityResult, which applies any HospitalInformation found in the
 * "object" extra, redraws the header and reloads the notices. Most tiles check in turn that a
 * hospital is selected, that the user is logged on, and that the feature key appears in the
 * operation string. Location runs only while no hospital is selected, and stops at the first
 * usable fix or when the view is destroyed.
 */
package com.rendaro.hospitalandroid.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.activity.HospitalInfoActivity;
import com.rendaro.hospitalandroid.activity.IllNessListActivity;
import com.rendaro.hospitalandroid.activity.MyBespeakRegistrationListActivity;
import com.rendaro.hospitalandroid.activity.MyBillListActivity;
import com.rendaro.hospitalandroid.activity.QueueListActivity;
import com.rendaro.hospitalandroid.activity.ReportListActivity;
import com.rendaro.hospitalandroid.activity.SectionListActivity;
import com.rendaro.hospitalandroid.activity.SelectHospitalActivity;
import com.rendaro.hospitalandroid.constants.Constants;
import com.rendaro.hospitalandroid.data.HospitalInformation;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.helper.LocationHelper;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.LOG;
import com.rendaro.hospitalandroid.view.SlideShowView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for location fixes itself, and also handles the notice-list response through its own
 * onParseHttpResponse.
 */
public class MainTab1Fragment extends BaseFragment implements BDLocationListener
{

    private static final String TAG = MainTab1Fragment.class.getName();
    private TextView selectHospital;
    private SlideShowView mSlideShowView;
    /**
     * Stays null unless onViewCreated found no hospital selected, so the null checks before stop()
     * cover views that never started location.
     */
    private LocationHelper mLocationHelper;
    private LinearLayout selectHospitalLinearLayout;
    private LinearLayout quickRegistrationLinearLayout;
    private ImageView defaultHospitalLogo;
    private TextView defaultHospitalName;
    private TextView defaultHospitalType;
    /**
     * Set on each onResume to today's date; it is only compared against the stored check date.
     */
    private String mCurrentDate="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_main_tab1, container, false);
        selectHospital = (TextView) view.findViewById(R.id.tv_main_tab1_title_selecthospital);
        mSlideShowView = (SlideShowView) view.findViewById(R.id.layout_fragment_main_tab1_slideshow);
        defaultHospitalName = (TextView) view.findViewById(R.id.iv_main_tab1_hospital_name);
        defaultHospitalType = (TextView) view.findViewById(R.id.iv_main_tab1_hospital_type);
        quickRegistrationLinearLayout = (LinearLayout) view.findViewById(R.id.ll_main_tab1_quickRegistration);
        selectHospitalLinearLayout = (LinearLayout) view.findViewById(R.id.ll_main_tab1_select_hospital);
        defaultHospitalLogo = (ImageView) view.findViewById(R.id.iv_main_tab1_hospital_logo);
        selectHospital.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both title views open the same picker with the same request code. The result arrives
                // in onActivityResult.
                startActivityForResult(new Intent(getActivity(), SelectHospitalActivity.class), Constants.REQUEST_HOSPITAL_INFORMATION);
            }
        });
        view.findViewById(R.id.layout_fragment_main_tab1_select_hospital).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivityForResult(new Intent(getActivity(), SelectHospitalActivity.class), Constants.REQUEST_HOSPITAL_INFORMATION);
            }
        });
        view.findViewById(R.id.layout_fragment_main_tab1_section_choose).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // This tile checks only the feature key. It does not require a selected hospital
                // or a logged-on user, unlike the tiles below.
                if (MyApplication.getOperation().contains("yuyueguahao")) {
                    startActivity(new Intent(getActivity(), SectionListActivity.class));
                }else{
                    Toast.makeText(MyApplication.getContext(),"暂时未开通此功能", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //医院信息
        view.findViewById(R.id.layout_fragment_main_tab1_tab1).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hospital details need only a selected hospital; no login or feature check is
                // made.
                if (isSelectHospital())
                {
                    Intent intent = new Intent(MyApplication.getContext(), HospitalInfoActivity.class);
                    startActivity(intent);
                } else
                {
                    Toast.makeText(MyApplication.getContext(), "请选择医院", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 候诊排队
        view.findViewById(R.id.layout_fragment_main_tab1_tab3).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isSelectHospital())
                {
                    // When isUserLogon returns false, nothing else happens here and no toast is
                    // shown; any prompt is left to that call.
                    if (MyApplication.isUserLogon(true))
                    {
                        // The feature test is a substring match on the operation string. For
                        // example, an operation value of "yuyueguahao,jiaofei" enables this tile
                        // only if it also contains "houzhenpaidui", which it does not, so the
                        // not-available toast shows.
                        if (MyApplication.getOperation().contains("houzhenpaidui")) {
                            Intent intent = new Intent(MyApplication.getContext(), QueueListActivity.class);
                            startActivity(intent);
                        }else{
                            Toast.makeText(MyApplication.getContext(),"暂时未开通此功能", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(MyApplication.getContext(), "请选择医院", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //门诊缴费
        view.findViewById(R.id.layout_fragment_main_tab1_tab6).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isSelectHospital())
                {
                    if (MyApplication.isUserLogon(true))
                    {
                        if (MyApplication.getOperation().contains("jiaofei")) {

                        Intent intent = new Intent(MyApplication.getContext(), MyBillListActivity.class);
                        // The target screen receives the hospital id as it stands when the tile is
                        // tapped.
                        intent.putExtra("hospitalid", MyApplication.getHospitalID());
                        startActivity(intent);
                        }else
                        {
                            Toast.makeText(MyApplication.getContext(),"暂时未开通此功能", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(MyApplication.getContext(), "请选择医院", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //预约挂号
        view.findViewById(R.id.layout_fragment_main_tab1_tab2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isSelectHospital())
                {
                    if (MyApplication.isUserLogon(true))
                    {
                        if (MyApplication.getOperation().contains("yuyueguahao")) {
                            Intent intent = new Intent(MyApplication.getContext(), MyBespeakRegistrationListActivity.class);
                            // The appointment tab is the first tab of the booking records.
                            intent.putExtra("tab_index", MyBespeakRegistrationListActivity.INDEX_TAB_BESPEAK);
                            intent.putExtra("hospitalid", MyApplication.getHospitalID());
                            startActivity(intent);
                        }else
                        {
                            Toast.makeText(MyApplication.getContext(),"暂时未开通此功能", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(MyApplication.getContext(), "请选择医院", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //电子病历
        view.findViewById(R.id.layout_fragment_main_tab1_tab4).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isSelectHospital())
                {
                    if (MyApplication.isUserLogon(true))
                    {
                        if (MyApplication.getOperation().contains("dianzibingli")) {
                            Intent intent = new Intent(MyApplication.getContext(), IllNessListActivity.class);
                            intent.putExtra("hospitalid", MyApplication.getHospitalID());
                            startActivity(intent);
                        }else
                        {
                            Toast.makeText(MyApplication.getContext(),"暂时未开通此功能", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(MyApplication.getContext(), "请选择医院", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //化验报告
        view.findViewById(R.id.layout_fragment_main_tab1_tab5).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isSelectHospital())
                {
                    if (MyApplication.isUserLogon(true))
                    {
                        if (MyApplication.getOperation().contains("huayanbaogao")) {

                        Intent intent = new Intent(MyApplication.getContext(), ReportListActivity.class);
                        intent.putExtra("hospitalid", MyApplication.getHospitalID());
                        startActivity(intent);
                        }else
                        {
                            Toast.makeText(MyApplication.getContext(),"暂时未开通此功能", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(MyApplication.getContext(), "请选择医院", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // Produces an eight-digit year-month-day string in the device's default time zone, so it
        // changes at local midnight.
        mCurrentDate = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        String versionDate=SharedPreferencesHelper.getSharedPreferences().getString("version_check_date", "");
        LOG.d(TAG, "version " +mCurrentDate +"==="+versionDate );
        // The stored date defaults to an empty string, so with no saved value the two never match
        // and the detail request is always sent.
        if(!mCurrentDate.equals(versionDate)){
        doHttpGetHospitalInfo();
        }
        super.onResume();
    }
    private void doHttpGetHospitalInfo()
    {
        Map<String, String> params = new HashMap<String, String>();
        // Sends the current id even when none is selected; the response is then ignored by the
        // isSelectHospital check below.
        params.put("hospitalId", MyApplication.getHospitalID());
        doHttpSubmit("/api/hospital/detail/v2.01", params, new OnParseHttpResponse()
        {
            @Override
            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse)
            {
                // The progress dialog is dismissed before parsing, so it closes even when the data
                // is missing or not an object.
                dismissProgressDialog();
                if (httpRequestResponse.data != null && httpRequestResponse.data.isJsonObject())
                {
                    HospitalInformation hospitalInformation = new BaseRequest().gsonParse(httpRequestResponse.data, HospitalInformation.class);
                    LOG.d(TAG, hospitalInformation.getOperation());
                    // Applies the refreshed detail only if a hospital is still selected when the
                    // response arrives.
                    if (isSelectHospital())
                    {
                        Intent intent = new Intent();
                        intent.putExtra("object", hospitalInformation);
                        // Reuses the picker's result path so the header, the globals and the
                        // notices update the same way; onActivityResult does not look at the two
                        // code arguments.
                        onActivityResult(Activity.RESULT_OK, Constants.REQUEST_HOSPITAL_INFORMATION, intent);
                    }
                }
            }
        });
    }
    /**
     * Gson model for one entry of the notice list. Only image and url are read, to fill the
     * slideshow's pictures and their link targets.
     */
    class ImageURI
    {
        public String id;
        public String name;
        public String detail;
        public String status;
        public String beginTime;
        public String endTime;
        public String showOrder;
        public String addTime;
        public String image;
        public String url;
    }
    private void getNoticeList()
    {
        // Clears the previous hospital's banners with a single empty entry while the new list
        // loads. If the response lacks a "list" key, this placeholder stays.
        mSlideShowView.setView(new String[]{""}, new String[]{""});
        Map<String, String> params = new HashMap<String, String>();
        params.put("hospitalId", MyApplication.getHospitalID());
        // Passing this sends the response to the fragment's own onParseHttpResponse below.
        doHttpSubmitBackground("/api/notice/getNoticeList/v2.01", params, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request and result codes are not checked: any intent carrying a serializable "object"
        // extra is treated as a HospitalInformation. A different serializable type there would
        // fail the cast.
        if (data != null)
        {
            Serializable serializable = data.getSerializableExtra("object");
            if (serializable != null)
            {
                HospitalInformation object = (HospitalInformation) serializable;
                // The globals must be written before getNoticeList and isSelectHospital, because
                // both read the hospital id and name back from MyApplication.
                MyApplication.setHospitalNAME(object.getHospitalName());
                MyApplication.setHospitalID(object.getHospitalId());
                MyApplication.setHospitalLogo(object.getLogourl());
                MyApplication.setOperation(object.getOperation());
                getNoticeList();
                // The grade text is set whether or not the result counts as a selection.
                defaultHospitalType.setText(object.getGradeCn());
                String uri =object.getLogourl();
                // A result with an empty id or name counts as no selection, and the header falls
                // back to the select-hospital layout.
                if (isSelectHospital())
                {
                    defaultHospitalName.setText(MyApplication.getHospitalNAME());
                    selectHospitalLinearLayout.setVisibility(View.GONE);
                    quickRegistrationLinearLayout.setVisibility(View.VISIBLE);
                    selectHospital.setVisibility(View.VISIBLE);
                }else{
                    defaultHospitalName.setText("手机医院");
                    selectHospital.setVisibility(View.GONE);
                    selectHospitalLinearLayout.setVisibility(View.VISIBLE);
                    quickRegistrationLinearLayout.setVisibility(View.GONE);

                }
                if (!TextUtils.isEmpty(uri))
                {
                    // The same default logo is passed for both the loading image and the error
                    // image, so a failed load looks like no logo.
                    new BaseRequest().loadImageByVolley(MyApplication.getContext(), uri, defaultHospitalLogo, R.drawable.ico_yiyuanlogo0, R.drawable.ico_yiyuanlogo0);
                } else
                {
                    defaultHospitalLogo.setImageResource(R.drawable.ico_yiyuanlogo0);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Shows the name already held in MyApplication, since the view may be recreated after a
        // hospital was chosen earlier.
        defaultHospitalName.setText(MyApplication.getHospitalNAME());

        if (isSelectHospital())
        {
            defaultHospitalName.setText(MyApplication.getHospitalNAME());
            selectHospitalLinearLayout.setVisibility(View.GONE);
            quickRegistrationLinearLayout.setVisibility(View.VISIBLE);
            selectHospital.setVisibility(View.VISIBLE);
        }else{
            defaultHospitalName.setText("手机医院");
            selectHospitalLinearLayout.setVisibility(View.VISIBLE);
            quickRegistrationLinearLayout.setVisibility(View.GONE);
            selectHospital.setVisibility(View.GONE);
        }
        String uri = MyApplication.getHospitalLogo();
        if (!TextUtils.isEmpty(uri))
        {
            new BaseRequest().loadImageByVolley(MyApplication.getContext(), uri, defaultHospitalLogo, R.drawable.ico_yiyuanlogo0, R.drawable.ico_yiyuanlogo0);
        } else
        {
            defaultHospitalLogo.setImageResource(R.drawable.ico_yiyuanlogo0);
        }
        // Notices are requested for the stored hospital id, even if it is empty.
        getNoticeList();

        // Location is only needed to suggest a hospital, so it starts only while none is selected.
        if(!isSelectHospital())
        {
            mLocationHelper = new LocationHelper(this);
            mLocationHelper.start();
        }
    }

    /**
     * Location started with this view stops with it; the next view starts it again.
     */
    @Override
    public void onDestroyView()
    {
        // Stops tracking with this view so fixes do not arrive after its widgets are gone.
        if (mLocationHelper != null)
        {
            mLocationHelper.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse)
    {
        // The base class handles the response first; the slideshow is updated only after that.
        super.onParseHttpResponse(httpRequestResponse);
        // A failed request resets the slideshow to the empty placeholder. A successful one changes
        // it only when the body has a "list" key.
        if (httpRequestResponse.result)
        {
            if(httpRequestResponse.data!=null)
            {
                JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
                if (jsonObject != null)
                {
                    if (jsonObject.has("list"))
                    {
                        // Parses the "list" array into ImageURI entries, using a TypeToken to keep
                        // the generic List type.
                        List<ImageURI> list = new BaseRequest().gsonParse(jsonObject.get("list").toString(), new TypeToken<List<ImageURI>>() {}.getType());
                        // A missing or empty list leaves a single empty entry, so the slideshow
                        // always gets at least one item.
                        if (list != null && !list.isEmpty())
                        {
                            // Both arrays share one index. For example, with three notices,
                            // imageUrls[2] and pageUrls[2] both come from the third entry, so each
                            // picture stays paired with its own link.
                            String[] imageUrls = new String[list.size()];
                            String[] pageUrls = new String[list.size()];
                            for (int i = 0; i < list.size(); i++)
                            {
                                imageUrls[i] =(list.get(i)).image;
                                pageUrls[i] =(list.get(i)).url;
                            }
                            mSlideShowView.setView(imageUrls, pageUrls);
                        }else{
                            mSlideShowView.setView(new String[]{""}, new String[]{""});
                        }
                    }
                }
            }
        }else
        {
            mSlideShowView.setView(new String[]{""}, new String[]{""});
        }
    }
    private boolean isSelectHospital(){
        // Both the id and the name must be non-empty. An id with an empty name, or a name with an
        // empty id, counts as not selected.
        if(!TextUtils.isEmpty(MyApplication.getHospitalID())&&!TextUtils.isEmpty(MyApplication.getHospitalNAME()))
        {
            return true;
        }
        return false;
    }

    /**
     * 根据经度和纬度获取附近医院
     *
     * @param longitude  经度
     * @param latitude 纬度
     */
    private void doHttpGetNearbyHospital(String longitude, String latitude)
    {
        Map<String, String> params = new HashMap<String, String>();
        // Coordinates are sent as the plain text of the doubles from the location fix, longitude
        // under "lng" and latitude under "lat".
        params.put("lng", longitude);
        params.put("lat", latitude);
        doHttpSubmit("/api/hospital/getHospitalNearby/v2.01", params, new OnParseHttpResponse()
        {
            @Override
            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse)
            {
                // The dialog is dismissed before the data check, as in the detail request.
                dismissProgressDialog();
                if (httpRequestResponse.data != null && httpRequestResponse.data.isJsonObject())
                {
                    //解析数据
                    HospitalInformation hospitalInformation = new BaseRequest().gsonParse(httpRequestResponse.data, HospitalInformation.class);
                    LOG.d(TAG, hospitalInformation.getHospitalName());
                    // The nearby hospital is applied only if the user has not picked one in the
                    // meantime, so a late response never replaces a manual choice.
                    if (!isSelectHospital())
                    {
                        Intent intent = new Intent();
                        intent.putExtra("object", hospitalInformation);
                        // Goes through the same path as a picker result, so the nearby hospital is
                        // stored and shown as if chosen by the user.
                        onActivityResult(Activity.RESULT_OK, Constants.REQUEST_HOSPITAL_INFORMATION, intent);
                    }
                }
            }
        });
    }

    @Override
    public void onReceiveLocation(BDLocation location)
    {
        int locationResultType = location.getLocType();
        LOG.d(TAG, "OnReceiveLocation errorCode is " + locationResultType);
        switch (locationResultType)
        {
            // These three types count as a usable fix; every other type is handled as a failure
            // below.
            case BDLocation.TypeGpsLocation: //61
            case BDLocation.TypeNetWorkLocation: //161
            case BDLocation.TypeOffLineLocation: //66
                double longitude  =location.getLongitude();      //获取经度
                double latitude  = location.getLatitude();            //获取纬度
                LOG.d(TAG, "定位成功，纬度 ："+latitude+" , 经度 ："+longitude);
                // Stops after the first usable fix, so at most one nearby request is sent for each
                // time location is started.
                if (mLocationHelper != null)
                {
                    mLocationHelper.stop();
                }
                // Checked again because a hospital may have been picked while location was still
                // running.
                if(!isSelectHospital()) {
                    doHttpGetNearbyHospital(String.valueOf(longitude),String.valueOf(latitude));
                }
                break;
            default:
                LOG.d(TAG, "定位失败");
                // 仅在页面已不可用时停止定位，否则继续尝试
                if (getActivity() == null || getActivity().isFinishing())
                {
                    if (mLocationHelper != null)
                    {
                        mLocationHelper.stop();
                    }
                }
                break;
        }
    }

}
