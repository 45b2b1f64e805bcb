package com.rendaro.hospitalandroid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rendaro.hospitalandroid.R;

public class CopyRightActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout must be set before super.onCreate, like the other activities.
        setContentView(R.layout.activity_copyright);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.tv_title_bar_title)).setText("版权声明");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
