/*
 * Hosts a FindRetinueDoctorFragment in this screen's container, passing on the hospital id and any
 * doctor search key from the starting intent and asking the fragment for a back button.
 */
package com.rendaro.hospitalandroid.activity.retinue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.activity.BaseActivity;
import com.rendaro.hospitalandroid.fragment.FindRetinueDoctorFragment;

public class FindRetinueDoctorActivity extends BaseActivity {

    private static final String TAG = "FindDoctorActivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_find_retinue_doctor);
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager has restored the fragment with its arguments.
        if (savedInstanceState != null) {
            return;
        }

        Fragment fragment = new FindRetinueDoctorFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showBackBtn", true);
        bundle.putString("hospitalId", getIntent().getStringExtra("hospitalId"));
        // An empty or missing doctorKey is not put in the arguments at all, so the fragment sees
        // it as absent.
        String doctorKey = getIntent().getStringExtra("doctorKey");
        if (!TextUtils.isEmpty(doctorKey)) {
            bundle.putString("doctorKey", doctorKey);
        }
        fragment.setArguments(bundle);
        // The fragment is added rather than replaced, which is why the restored case above returns
        // early: otherwise a second copy would be stacked in the container.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_activity_finddoctor, fragment).commit();
    }

    @Override
    protected void initViews() {

    }
}
