/*
 * Hosts MainTab3Fragment in layout_section_list, passing it this class name as "from" and index 1
 * in its arguments; the layout is set before super.onCreate and the fragment is added afterwards
 * in a single transaction.
 */
package com.rendaro.hospitalandroid.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.fragment.MainTab3Fragment;

/**
 * 科室列表界面
 *
 */
public class SectionListActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_section_list);
        super.onCreate(savedInstanceState);

        Fragment fragment = new MainTab3Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("from", SectionListActivity.class.getName());
        bundle.putInt("index", 1);
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().add(R.id.layout_section_list, fragment).commit();
    }

    @Override
    protected void initViews() {
    }

}
