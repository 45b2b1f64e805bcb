/*
 * Shows one doctor's details, passed in as intent extras, above a two-page ViewPager. Page 0 is a
 * RegistrationListFragment given the doctor's and section's ids and names; page 1 is a
 * DoctorInfoFragment given the doctor id. initViews builds both fragments and the adapter, and
 * onCreate then picks the starting page from the "index" extra and fills the header. Tapping a tab
 * moves the pager, and onPageSelected moves the underline, so the divider follows the page whether
 * the change came from a tap or a swipe.
 */
package com.rendaro.hospitalandroid.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.Doctor;
import com.rendaro.hospitalandroid.fragment.DoctorInfoFragment;
import com.rendaro.hospitalandroid.fragment.RegistrationListFragment;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DoctorExpertInfoActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    //顶部两个标签控件
    private LinearLayout mLayoutTab1, mLayoutTab2;
    /**
     * These underline the two tabs; setTabBtnStatus keeps at most one of them visible.
     */
    private View mViewDivider1, mViewDivider2;
    //中间ViewPage控件
    private ViewPager mViewPager;

    //页卡对象
    private RegistrationListFragment mTab1;
    /**
     * Both fragments are created once in initViews and receive their ids through setters in
     * onCreate.
     */
    private DoctorInfoFragment mTab2;

    //页卡视图集合
    private List<Fragment> mFragments = new ArrayList<>();
    //ViewPager的适配器
    private FragmentPagerAdapter mAdapter;
    private FragmentManager mFragmentManager;


    private int tabIndex = 0; //默认是0，切换到放号界面


    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("医师信息");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.viewpager_doctor_expert_info);
        mLayoutTab1 = (LinearLayout) findViewById(R.id.layout_doctor_expert_info_registration);
        mLayoutTab2 = (LinearLayout) findViewById(R.id.layout_doctor_expert_info_doctor_info);

        mViewDivider1 = findViewById(R.id.view_doctor_expert_info_registration_divider);
        mViewDivider2 = findViewById(R.id.view_doctor_expert_info_doctor_info_divider);

        mTab1 = new RegistrationListFragment();
        mTab2 = new DoctorInfoFragment();

        mFragments.add(mTab1);
        mFragments.add(mTab2);


        mFragmentManager = getSupportFragmentManager();
        // Serves the fixed mFragments list, so getItem returns the same two instances every time.
        mAdapter = new FragmentPagerAdapter(mFragmentManager) {

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);

        mViewPager.setOnPageChangeListener(this);
        mLayoutTab1.setOnClickListener(this);
        mLayoutTab2.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_doctor_expert_info);
        super.onCreate(savedInstanceState);

        tabIndex = getIntent().getIntExtra("index",0);
        // Any value other than 1 falls back to page 0. For example, index 5 or a missing extra
        // both give 0.
        if(1 !=tabIndex){
            tabIndex = 0;
        }
        // mViewPager, the dividers and both fragments must already have been set by initViews
        // here, or these calls throw. The divider is set directly instead of waiting for
        // onPageSelected.
        setTabBtnStatus(tabIndex);
        mViewPager.setCurrentItem(tabIndex);

        String doctorName = Util.formatString(getIntent().getStringExtra("doctorName")); //doctorName、levelCn、fee、sectionName、worktimeCn
        String levelCn = Util.formatString(getIntent().getStringExtra("levelCn"));
        String fee = Util.formatString(getIntent().getStringExtra("fee"));
        String sectionName = Util.formatString(getIntent().getStringExtra("sectionName"));
        String worktimeCn = Util.formatString(getIntent().getStringExtra("worktimeCn"));
        String sex = Util.formatString(getIntent().getStringExtra("sex"));
        String image = Util.formatString(getIntent().getStringExtra("image"));

        ImageView imageView = (ImageView) findViewById(R.id.iv_doctor_expert_info_image);

        // A photo URL wins. Otherwise SEX_MALE and SEX_FEMALE pick the default icons, and any other value
        // keeps the layout's image.
        if (!TextUtils.isEmpty(image))
            new BaseRequest().loadImageByVolley(MyApplication.getContext(), image, imageView, R.drawable.ico_nanyisheng, R.drawable.ico_nanyisheng);
        else if(sex.equals(Doctor.SEX_MALE))
            imageView.setImageResource(R.drawable.ico_nanyisheng);
        else if(sex.equals(Doctor.SEX_FEMALE))
            imageView.setImageResource(R.drawable.ico_nvyisheng);

        ((TextView) findViewById(R.id.tv_doctor_expert_info_name)).setText(doctorName);
        ((TextView) findViewById(R.id.tv_doctor_expert_info_level)).setText(levelCn);


        ((TextView) findViewById(R.id.tv_doctor_expert_info_fee)).setText("挂号费：" + fee + "元");
        ((TextView) findViewById(R.id.tv_doctor_expert_info_section)).setText(sectionName);
        ((TextView) findViewById(R.id.tv_doctor_expert_info_worktime)).setText("出诊时间：" + worktimeCn);


        //获取数据
        String doctorId = Util.formatString(getIntent().getStringExtra("doctorId"));
        // doctorId and sectionId go only to the fragments; the header uses the display strings
        // read above.
        String sectionId = Util.formatString(getIntent().getStringExtra("sectionId"));

        mTab1.setDoctorId(doctorId);
        mTab1.setSectionId(sectionId);
        mTab1.setSectionName(sectionName);
        mTab1.setDoctorName(doctorName);

        mTab2.setDoctorId(doctorId);

    }

    /**
     * Both dividers are hidden first, then the one for index 0 or 1 is shown; any other index
     * leaves both hidden.
     */
    private void setTabBtnStatus(int index) {
        //默认隐藏两条分隔线
        mViewDivider1.setVisibility(View.GONE);
        mViewDivider2.setVisibility(View.GONE);
        switch (index) {
            case 0:

                mViewDivider1.setVisibility(View.VISIBLE);
                break;
            case 1:

                mViewDivider2.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the pager is moved here; the divider changes through onPageSelected.
        switch (v.getId()) {
            case R.id.layout_doctor_expert_info_registration:

                mViewPager.setCurrentItem(0);
                break;
            case R.id.layout_doctor_expert_info_doctor_info:

                mViewPager.setCurrentItem(1);
                break;
        }

    }

    /**
     * Required by ViewPager.OnPageChangeListener; scroll progress is not used.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Called for both swipes and tab taps, keeping the underline on the shown page.
        setTabBtnStatus(position);
    }

}
