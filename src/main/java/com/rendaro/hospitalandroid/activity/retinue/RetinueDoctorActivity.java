/*
 * Hosts a RetinueDoctorFragment in this screen's list container and asks the fragment to show a
 * back button.
 */
package com.rendaro.hospitalandroid.activity.retinue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.activity.BaseActivity;
import com.rendaro.hospitalandroid.fragment.RetinueDoctorFragment;

public class RetinueDoctorActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_retinue_doctor_list);
        super.onCreate(savedInstanceState);

        // The fragment gets only the showBackBtn flag as its arguments; no intent extras are
        // passed on to it.
        Fragment listDoctor = new RetinueDoctorFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showBackBtn", true);
        listDoctor.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.layout_retinuedoctor_list, listDoctor).commit();
    }

    @Override
    protected void initViews() {
    }
}
