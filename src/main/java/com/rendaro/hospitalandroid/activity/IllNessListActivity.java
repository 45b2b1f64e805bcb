/*
 * Shows a hospital's medical records as a paged pull-to-refresh list, filtered to one patient or
 * covering all patients. doHttpSubmit either requests the next page from the server or, when
 * offline and the list is empty, replays a cached first-page response. Both paths end in
 * onParseHttpResponse, which appends records, advances the page counter and rewrites the cache
 * after a first page. The patient button fetches the card list and opens a chooser dialog. The
 * choice is saved to shared preferences and starts a fresh load. The page counter, mList and
 * mCachedFile are shared by these methods, so doHttpSubmit must run before its response is parsed.
 */
package com.rendaro.hospitalandroid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.adapter.IllNessListAdapter;
import com.rendaro.hospitalandroid.data.ClinicCard;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.IllNess;
import com.rendaro.hospitalandroid.helper.FileHelper;
import com.rendaro.hospitalandroid.helper.NetworkHelper;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.helper.StorageHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.LOG;
import com.rendaro.hospitalandroid.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电子病历列表
 */
public class IllNessListActivity extends BaseActivity {
    private static final String TAG = "IllNessListActivity";

    private Context mContext = this;

    /**
     * Read from the launching intent's "hospitalid" extra. It is sent with both the record and
     * card requests and is part of the cache file name.
     */
    private String mHospitalId = "";
    /**
     * Backing list for the adapter. Responses are appended to it, and it is cleared only by an
     * online load with isClear true.
     */
    private List<IllNess> mList;
    private PullToRefreshListView mListView;
    private IllNessListAdapter mAdapter;
    /**
     * Number of pages already loaded. The next request asks for page + 1, so 0 means nothing is
     * loaded yet.
     */
    private int page;

    private TextView mTvNoData;

    private Button mBtnClinicCardNumName;
    private String defaultClinicName;
    private String defaultClinicNum;
    private Dialog mDialog;
    /**
     * Kept in step with the button text and the saved default patient; it also keys the cache
     * file.
     */
    private String mPatientId;  // "" 就是全部

    /**
     * Cache path for the current hospital and patient. It is recomputed at the start of each
     * doHttpSubmit and read later by onParseHttpResponse.
     */
    private String mCachedFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ill_ness_list);

        // 初始数据
        mHospitalId = Util.formatString(getIntent().getStringExtra("hospitalid"));

        super.onCreate(savedInstanceState);
        // First load starts from page one. It relies on mList and mAdapter, which initViews
        // creates, so both must exist by this point.
        doHttpSubmit(true);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("电子病历");

        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // "无数据"显示
        mTvNoData = (TextView) findViewById(R.id.tv_listview_no_data);


        // 选择就诊人
        mBtnClinicCardNumName = (Button) findViewById(R.id.btn_title_bar_right);
        mBtnClinicCardNumName.setVisibility(View.VISIBLE);
        // A saved default patient is used only when both its name and its id are non-empty;
        // otherwise the list covers all patients.
        defaultClinicName = SharedPreferencesHelper.getSharedPreferences().getString("default_clinicCard_name", "");
        defaultClinicNum = SharedPreferencesHelper.getSharedPreferences().getString("default_patient_id", "");

        if (!TextUtils.isEmpty(defaultClinicName) && !TextUtils.isEmpty(defaultClinicNum)) {
            mBtnClinicCardNumName.setText(defaultClinicName);
            mPatientId = defaultClinicNum;
        } else {
            mBtnClinicCardNumName.setText("选择就诊人");
            mPatientId = "";
        }

        mBtnClinicCardNumName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<String, String>();
                // Asks for the first 100 cards in a single page; any cards beyond that do not
                // appear in the chooser.
                params.put("p", "1");
                params.put("pageSize", "100");
                params.put("hospitalId", mHospitalId);
                doHttpSubmit("/api/multicard/getCardList/v2.01", params, new OnParseHttpResponse() {
                    @Override
                    public void onParseHttpResponse(HttpRequestResponse response) {
                        // 关闭等待提示框
                        dismissProgressDialog();

                        if (response.result && null != response.data) {
                            JsonObject data = response.data.getAsJsonObject();
                            if (null != data && data.has("list")) {
                                List<ClinicCard> datas = new BaseRequest().gsonParse(data.get("list"), new TypeToken<List<ClinicCard>>() {
                                }.getType());

                                // A missing or empty card list only shows a toast, and no dialog
                                // opens.
                                if (null == datas || datas.isEmpty()) {
                                    Toast.makeText(MyApplication.getContext(), "尚未添加就诊人", Toast.LENGTH_SHORT).show();
                                } else {
                                    showSectionsDialog(datas);
                                }
                            }
                        }
                    }
                });
            }
        });

        mList = new ArrayList<IllNess>();

        mListView = (PullToRefreshListView) findViewById(R.id.lv_ill_ness_list);
        // BOTH enables pull-down, which reloads from page one, and pull-up, which fetches the next
        // page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshView) {
                doHttpSubmit(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshView) {
                doHttpSubmit(false);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Row positions count the pull-to-refresh header as 0, so the record for row n is
                // at index n - 1.
                LOG.d(TAG, mList.get(position - 1).toString());
                IllNess illNess = mList.get(position - 1);
                Intent intent = new Intent(IllNessListActivity.this, WebViewActivity.class);
                intent.putExtra("from", WebViewActivity.FROM_ILLNESS);
                intent.putExtra("id", illNess.getId());
                startActivity(intent);
            }
        });
        mAdapter = new IllNessListAdapter(this, mList);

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
        // The patient chooser is dismissed when leaving the screen so it does not stay attached to
        // a paused window.
        if (null != mDialog) {
            mDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * @param isClear 是否从头开始取
     */
    private void doHttpSubmit(boolean isClear) {
        // 缓存按医院和就诊人分开保存
        mCachedFile = StorageHelper.getCachedFilePath("cached_illnesslist_" + mHospitalId + "_" + mPatientId);
        // Offline, the cached response is replayed only while the list is empty, so an offline
        // pull-up never duplicates rows. isClear has no effect on this path.
        if (!NetworkHelper.isNetworkConnected(MyApplication.getContext())) {
            // 此处是设定为无网络时 只读取本地缓存数据
            if (mList.isEmpty()) {
                String cachedString = FileHelper.file2String(mCachedFile);
                if (!TextUtils.isEmpty(cachedString)) {
                    // 解析本地缓存数据
                    onParseHttpResponse(new BaseRequest().parseHttpRequestResponse(cachedString));
                }
            }

            // The refresh indicator is stopped from a runnable posted 100 ms later rather than
            // inline, so it runs after this refresh callback has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            }, 100);
        } else {
            // A fresh load resets page and empties the shown list before the request, so the
            // response lands in an empty list.
            if (isClear) {
                page = 0;

                mList.clear();
                mAdapter.setData(mList);
                mAdapter.notifyDataSetChanged();
            }

            Map<String, String> params = new HashMap<String, String>();
            // Example: after two loaded pages, page is 2, so this sends p=3 with a page size of
            // 10.
            params.put("p", "" + (page + 1));
            params.put("pageSize", String.valueOf(10));
            params.put("hospitalId", mHospitalId);
            params.put("patientId", mPatientId);
            // The response comes back to this activity's onParseHttpResponse.
            doHttpSubmit("/api/ill_ness/getIllNessList/v2.01", params, this);
        }
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse response) {
        super.onParseHttpResponse(response);

        // The refresh indicator is stopped before any checks, so it also stops on a failed or
        // empty response.
        mListView.onRefreshComplete();
        if (response.result && null != response.data) {
            JsonObject data = response.data.getAsJsonObject();
            if (null != data && data.has("list")) {
                List<IllNess> illNessList = new BaseRequest().gsonParse(data.get("list"), new TypeToken<List<IllNess>>() {
                }.getType());

                // An empty or missing list leaves page unchanged, so the next pull-up asks for the
                // same page again.
                if (null != illNessList && !illNessList.isEmpty()) {
                    LOG.d(TAG, String.valueOf(illNessList.size()));
                    mList.addAll(illNessList);
                    mAdapter.setData(mList);
                    mAdapter.notifyDataSetChanged();

                    // Only the first page is cached, keyed by hospital and patient through
                    // mCachedFile, so an offline replay restores at most one page.
                    if (0 == page) {
                        // 先删除旧缓存 再存入
                        File delFile = new File(mCachedFile);
                        if (delFile.exists()) {
                            delFile.delete();
                        }
                        FileHelper.string2File(response.toString(), mCachedFile);
                    }

                    // Example: page 0 loads 10 records, page becomes 1, and the next pull-up sends
                    // p=2.
                    page++;
                }

                // 设定"无数据"的提示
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

    /**
     * 弹出选择就诊人对话框
     */
    private void showSectionsDialog(final List<ClinicCard> sections) {
        if (null != sections) {
            // 设置第一个选项为“全部”，然后增加选项数据，最后一个选项为“取消”
            final String[] items = new String[sections.size() + 2];
            items[0] = "全部";
            int i = 0;
            for (i = 0; i < sections.size(); i++) {
                items[i + 1] = sections.get(i).name;
            }

            // After the loop, i equals sections.size(), so i + 1 is the last slot.
            items[i + 1] = "取消";

            mDialog = new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 第一项为“全部”
                    if (0 == which) {
                        // Choosing all clears the saved default, so the next start also shows
                        // records for all patients.
                        defaultClinicName = "";
                        defaultClinicNum = "";
                        SharedPreferencesHelper.putString("default_clinicCard_name", defaultClinicName);
                        SharedPreferencesHelper.putString("default_patient_id", defaultClinicNum);

                        mBtnClinicCardNumName.setText("选择就诊人");
                        mPatientId = "";
                        doHttpSubmit(true);
                    } else if (items.length - 1 == which) {
                        // 最后一项为“取消”
                        mDialog.dismiss();
                    } else {
                        // which - 1 maps the dialog index back to sections. With 2 cards, which 1
                        // and 2 select cards 0 and 1.
                        defaultClinicName = sections.get(which - 1).name;
                        defaultClinicNum = sections.get(which - 1).id;
                        SharedPreferencesHelper.putString("default_clinicCard_name", defaultClinicName);
                        SharedPreferencesHelper.putString("default_patient_id", defaultClinicNum);

                        mBtnClinicCardNumName.setText(defaultClinicName);
                        mPatientId = defaultClinicNum;
                        doHttpSubmit(true);
                    }
                }
            }).create();
            mDialog.setTitle("选择就诊人");
            // The dialog is shown only while the activity is not finishing, since the card
            // response can arrive after the user has left.
            if (!isFinishing()) {
                mDialog.show();
            }
        }
    }
}
