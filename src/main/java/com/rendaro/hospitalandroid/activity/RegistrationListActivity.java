/*
 * Shows ordinary registration slots for one section and clinic label, titled with the label
 * followed by 普通号. The section id, section name and label come from the intent extras. They are
 * handed to a RegistrationListFragment hosted in the layout_registration_list container.
 */
package com.rendaro.hospitalandroid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.fragment.RegistrationListFragment;
import com.rendaro.hospitalandroid.util.Util;

/**
 * 挂号-挂号列表
 *
 *
 */
public class RegistrationListActivity extends BaseActivity {

    private String mSectionId;
    private String mSectionName;
    private String mClinicLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_registration_list);
        super.onCreate(savedInstanceState);
        mSectionId = Util.formatString(getIntent().getStringExtra("sectionId"));
        mSectionName = Util.formatString(getIntent().getStringExtra("sectionName"));
        // For example, a label of 内科 gives the title 内科普通号.
        mClinicLabel = Util.formatString(getIntent().getStringExtra("clinicLabel"));
        ((TextView)findViewById(R.id.tv_title_bar_title)).setText(mClinicLabel + "普通号");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The section and label are set on the fragment before it starts. After a recreation the
        // fragment manager has restored the fragment, which gets them again and is not added twice.
        RegistrationListFragment fragment = savedInstanceState == null ? new RegistrationListFragment()
                : (RegistrationListFragment) getSupportFragmentManager().findFragmentById(R.id.layout_registration_list);
        fragment.setSectionId(mSectionId);
        fragment.setSectionName(mSectionName);
        fragment.setClinicLabel(mClinicLabel);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_registration_list, fragment).commit();
        }
    }

    /**
     * Left empty because all setup for this screen happens in onCreate.
     */
    @Override
    protected void initViews() {

    }
}
