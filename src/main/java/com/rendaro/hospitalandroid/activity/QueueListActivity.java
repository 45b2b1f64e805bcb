/*
 * Shows the waiting queue for the hospital given by MyApplication.getHospitalID as a
 * pull-down-to-refresh list. initViews wires up the list and makes the first request. Every
 * refresh clears mList and sends one unpaged request; onParseHttpResponse appends the returned
 * entries and switches between the list with its tips layout and the no-data text.
 */
package com.rendaro.hospitalandroid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.adapter.QueueListAdapter;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.Queue;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.util.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户 候诊排队 记录 view 界面
 */
public class QueueListActivity extends BaseActivity {

    private static final String TAG = QueueListActivity.class.getName();

    private List<Queue> mList;///< 候诊排队列表
    private PullToRefreshListView mListView;
    private QueueListAdapter mAdapter;
    private TextView mTvNoData;

    private View mLayoutTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; loading starts from initViews, not here.
        setContentView(R.layout.activity_queue_list);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_title_bar_title);
        title.setText("候诊排队");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mTvNoData = (TextView) findViewById(R.id.tv_listview_no_data);
        mLayoutTips = findViewById(R.id.layout_queue_list_tips);
        mList = new ArrayList<>();
        mListView = (PullToRefreshListView) findViewById(R.id.lv_queue_list);
        // Only pull-down is enabled: the request carries no page parameter, and each refresh
        // reloads everything.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); //设置下拉刷新
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) { //下拉刷新
                doHttpSubmit(true);
            }
        });
        mAdapter = new QueueListAdapter(this, mList);
        ListView actualListView = mListView.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setAdapter(mAdapter);

        // The first load starts as soon as the list and adapter exist.
        doHttpSubmit(true);
    }

    //发送排队查询URL请求
    private void doHttpSubmit(boolean isClear) {
        // Both call sites pass true, so mList only ever holds the latest reply's entries.
        if (isClear) {
            mList.clear();
            mAdapter.setData(mList);
            mAdapter.notifyDataSetChanged();
        }

        Map<String, String> params = new HashMap<>();
        params.put("hospitalId", MyApplication.getHospitalID());
        doHttpSubmit("/api/wait/index/v2.01", params, this);
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        super.onParseHttpResponse(httpRequestResponse);
        // Called for every reply, failed or not, so the refresh header always closes.
        mListView.onRefreshComplete();
        if(httpRequestResponse.result && httpRequestResponse.data != null) {
            JsonObject objectQueue = httpRequestResponse.data.getAsJsonObject();
            if(objectQueue != null && objectQueue.has("list")) {
                List<Queue> queue = new BaseRequest().gsonParse(objectQueue.get("list"), new TypeToken<List<Queue>>(){}.getType());
                if(queue != null && !queue.isEmpty()) {
                    LOG.d(TAG, queue.size() + "");
                    mList.addAll(queue);
                    mAdapter.setData(mList);
                    mAdapter.notifyDataSetChanged();
                }
                // Reached only for a successful reply that has "list"; otherwise the views keep
                // their last state.
                if (mList.isEmpty()) {
                    mListView.setVisibility(View.GONE);
                    mLayoutTips.setVisibility(View.GONE);
                    mTvNoData.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    // The tips layout is shown only together with a non-empty queue.
                    mLayoutTips.setVisibility(View.VISIBLE);
                    mTvNoData.setVisibility(View.GONE);
                }
            }
        }
    }
}
