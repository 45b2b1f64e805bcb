/*
 * Shows the user's physical exam reports for one hospital as a paged pull-to-refresh list, with a
 * file cache for offline use. With no network, doHttpSubmit loads the cached first page; otherwise
 * it requests page page+1 with ten items. onParseHttpResponse appends the returned items, caches
 * the response when it was the first page, advances page and switches between the list and the
 * no-data text. Pulling down restarts from the first page, pulling up fetches the next one, and
 * tapping a row opens WebViewActivity for that report's id.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.adapter.PhysicalListAdapter;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.Physical;
import com.rendaro.hospitalandroid.helper.FileHelper;
import com.rendaro.hospitalandroid.helper.NetworkHelper;
import com.rendaro.hospitalandroid.helper.StorageHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.util.LOG;
import com.rendaro.hospitalandroid.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户 体检报告 记录 view 界面
 */
public class PhysicalListActivity extends BaseActivity {
    private static final String TAG = PhysicalListActivity.class.getName();

    private List<Physical> mList;
    private PullToRefreshListView mListView;
    private PhysicalListAdapter mAdapter;

    /**
     * Count of pages already loaded; 0 means nothing is loaded yet, and each request asks for
     * page+1.
     */
    private int page;///< 当前的页面记数
    private String mCachedFile;

    private String mHospitalId = "";
    private TextView mTvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_physical_list);
        super.onCreate(savedInstanceState);

        // Used both as the request parameter and as part of the cache file name.
        mHospitalId = Util.formatString(getIntent().getStringExtra("hospitalid"));

        // doHttpSubmit uses mList and mAdapter, which only initViews creates, so both must already
        // exist when this runs.
        doHttpSubmit(true);
    }

    @Override
    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_title_bar_title);
        title.setText("体检报告记录");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mTvNoData = (TextView) findViewById(R.id.tv_listview_no_data);
        mList = new ArrayList<>();
        mListView = (PullToRefreshListView) findViewById(R.id.lv_physical_list);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉刷新
                doHttpSubmit(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上啦刷新
                doHttpSubmit(false);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the pull-to-refresh list count its header row, hence the minus
                // one when indexing mList.
                LOG.d(TAG, mList.get(position - 1).toString());
                Physical item = mList.get(position - 1);
                Intent intent = new Intent(PhysicalListActivity.this, WebViewActivity.class);
                intent.putExtra("from", WebViewActivity.FROM_PHYSICAL);
                intent.putExtra("id", item.getId());
                startActivity(intent);
            }
        });

        mAdapter = new PhysicalListAdapter(this, mList);
        ListView actualListView = mListView.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void doHttpSubmit(boolean isClear) {
        // The cache is kept per hospital, so one hospital's reports are never shown for another.
        mCachedFile = StorageHelper.getCachedFilePath("cached_physicallist_" + mHospitalId);
        if (!NetworkHelper.isNetworkConnected(MyApplication.getContext())) {
            // The cache is read only when nothing is shown, so offline pulls don't append the
            // cached page again. The parsed response goes through the same handler as a network
            // reply with page still 0, so it also rewrites the cache and moves page to 1.
            if (mList.isEmpty()) {
                String content = FileHelper.file2String(mCachedFile);
                if (!TextUtils.isEmpty(content)) {
                    HttpRequestResponse httpRequestResponse = new BaseRequest().parseHttpRequestResponse(content);
                    onParseHttpResponse(httpRequestResponse);
                }
            }

            // No request is sent, so nothing else would end the refresh; the spinner is closed
            // here after a short delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            }, 100);
            return;
        }
        // A full refresh resets paging; a pull-up keeps page and the items already in mList.
        if (isClear) {
            page = 0;
            mList.clear();
            mAdapter.setData(mList);
            mAdapter.notifyDataSetChanged();
        }

        Map<String, String> params = new HashMap<>();
        // Example: after a reset page is 0, so p is "1"; after one non-empty reply, p is "2".
        params.put("p", page + 1 + "");
        params.put("pageSize", String.valueOf(10));
        params.put("hospitalid",mHospitalId);
        doHttpSubmit("/api/physical/getPhysicalList/v2.01", params, this);
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        super.onParseHttpResponse(httpRequestResponse);
        mListView.onRefreshComplete();
        if(httpRequestResponse.result && httpRequestResponse.data != null) {
            JsonObject objectPhysical = httpRequestResponse.data.getAsJsonObject();
            if(objectPhysical != null && objectPhysical.has("list")) {
                List<Physical> physical = new BaseRequest().gsonParse(objectPhysical.get("list"), new TypeToken<List<Physical>>() {
                }.getType());
                if (physical != null && !physical.isEmpty()) {
                    LOG.d(TAG, physical.size() + "");
                    mList.addAll(physical);
                    mAdapter.setData(mList);
                    mAdapter.notifyDataSetChanged();
                    // Only the first page is cached. The old file is deleted first, then the whole
                    // response text is written, which the offline branch parses back with
                    // parseHttpRequestResponse.
                    if (page == 0) {
                        File file = new File(mCachedFile);
                        if (file.exists()) {
                            file.delete();
                        }
                        FileHelper.string2File(httpRequestResponse.toString(), mCachedFile);
                    }
                    // Advances only when the reply had items, so an empty or failed page is
                    // requested again on the next pull-up.
                    page++;
                }
                // A failed reply, or one without "list", skips this and leaves the views as they
                // were.
                if (mList.isEmpty()) {
                    mListView.setVisibility(View.GONE);
                    mTvNoData.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    mTvNoData.setVisibility(View.GONE);
                }
            }
        }
    }
}
