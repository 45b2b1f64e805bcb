/*
 * Shows a patient's lab report records at one hospital as a paged pull-to-refresh list, 10 rows
 * per request. onCreate reads the hospital id from the intent and starts the first load. Pull down
 * reloads from page 1 and pull up asks for the next page, both through doHttpSubmit, whose reply
 * lands in onParseHttpResponse and is appended to mList. The title-bar button fetches the patient
 * cards and opens a picker dialog; the choice is saved to shared preferences, sets mPatientId and
 * reloads. Without a network, the first page is read back from a cache file that each successful
 * first-page reply overwrites, and tapping a row opens that report by id in WebViewActivity.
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
import com.rendaro.hospitalandroid.adapter.ReportListAdapter;
import com.rendaro.hospitalandroid.data.ClinicCard;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.Report;
import com.rendaro.hospitalandroid.helper.FileHelper;
import com.rendaro.hospitalandroid.helper.NetworkHelper;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.helper.StorageHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.LOG;
import com.rendaro.hospitalandroid.util.Util;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportListActivity extends BaseActivity {
    private static final String TAG = ReportListActivity.class.getName();

    private Context mContext = this;
    private TextView mTvNoData;
    private PullToRefreshListView mListView;
    private ReportListAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; rows are appended page by page and removed only by a
     * clear request.
     */
    private List<Report> mList;
    /**
     * Recomputed on every load from the current hospital and patient ids.
     */
    private String mCachedFile;
    private Button mBtnClinicCardNumName;
    private String mHospitalId = "";
    /**
     * Empty means all patients; it is sent as patientId on every report request.
     */
    private String mPatientId;
    /**
     * Count of non-empty pages appended since the last clear; the next request asks for page + 1.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and hospital id are set before super.onCreate because initViews and
        // doHttpSubmit read them.
        setContentView(R.layout.activity_report_list);
        mHospitalId = Util.formatString(getIntent().getStringExtra("hospitalid"));
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because it uses mList, mAdapter and mListView, which initViews
        // creates.
        doHttpSubmit(true);
    }


    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("门诊化验报告记录");

        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvNoData = (TextView) findViewById(R.id.tv_listview_no_data);//当前列表没有数据的提示
        mBtnClinicCardNumName = (Button) findViewById(R.id.btn_title_bar_right);
        mBtnClinicCardNumName.setVisibility(View.VISIBLE);
        // Restores the patient last chosen in the picker; the saved name and id must both be
        // non-empty, otherwise the screen starts on all patients.
        defaultClinicName = SharedPreferencesHelper.getSharedPreferences().getString(
                "default_clinicCard_name", "");
        defaultClinicNum = SharedPreferencesHelper.getSharedPreferences().getString(
                "default_patient_id", "");
        if (TextUtils.isEmpty(defaultClinicName) || TextUtils.isEmpty(defaultClinicNum)) {
            mBtnClinicCardNumName.setText("选择就诊人");//设置默认的就诊人
            mPatientId = "";//设置默认选中的就诊人号
        } else {
            mBtnClinicCardNumName.setText(defaultClinicName);
            mPatientId = defaultClinicNum;//设置默认选中的就诊人号
        }
        mBtnClinicCardNumName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a network the card list is not requested and no dialog opens.
                if (!NetworkHelper.isNetworkConnected(MyApplication.getContext())) {
                    Toast.makeText(ReportListActivity.this, "网络不给力，请检查网络连接", Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, String> params = new HashMap<>();
                    // A single request for up to 100 cards, with no further paging, fills the
                    // picker.
                    params.put("p", "1");
                    params.put("pageSize", "100");
                    params.put("hospitalId", mHospitalId);

                    doHttpSubmit("/api/multicard/getCardList/v2.01", params, new OnParseHttpResponse() {
                        @Override
                        public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                            // Called before any check, so the dialog is closed on a failed reply
                            // too.
                            dismissProgressDialog();
                            if (httpRequestResponse.result && httpRequestResponse.data != null) {
                                JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
                                if (jsonObject != null) {
                                    if (jsonObject.has("list")) {
                                        Type type = new TypeToken<List<ClinicCard>>() {
                                        }.getType();
                                        List<ClinicCard> clinicCards = new BaseRequest().gsonParse(jsonObject.get("list"), type);
                                        // A missing or empty card list gives a toast instead of a
                                        // picker holding only 全部 and 取消.
                                        if (clinicCards != null && !clinicCards.isEmpty()) {
                                            showSectionsDialog(clinicCards);
                                        } else {
                                            Toast.makeText(MyApplication.getContext(),
                                                    "尚未添加就诊人", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });

        mList = new ArrayList<Report>();

        mListView = (PullToRefreshListView) findViewById(R.id.lv_report_list);
        // BOTH turns on pull down to reload and pull up to load the next page.
        mListView.setMode(PullToRefreshListView.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                doHttpSubmit(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                doHttpSubmit(false);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one because the refreshable ListView holds the pull
                // header at position 0, so position 1 is mList.get(0).
                LOG.d(TAG, mList.get(position - 1).toString());
                Report report = mList.get(position - 1);
                Intent intent = new Intent(ReportListActivity.this, WebViewActivity.class);
                // WebViewActivity receives only the report id plus FROM_REPORT as its source
                // marker.
                intent.putExtra("from", WebViewActivity.FROM_REPORT);
                intent.putExtra("id", report.getId());
                startActivity(intent);
            }
        });

        // The adapter and the activity share mList, so appending to it and notifying the adapter
        // is enough to redraw.
        mAdapter = new ReportListAdapter(this, mList);
        ListView listView = mListView.getRefreshableView();
        registerForContextMenu(listView);
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // mDialog stays null until the picker has been opened once; dismissing here keeps it from
        // showing over a paused screen.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onPause();
    }

    private void doHttpSubmit(boolean clear) {
        // The cache is kept per hospital and patient, so one filter's rows are never shown for
        // another.
        mCachedFile = StorageHelper.getCachedFilePath("cached_reportlist_" + mHospitalId + "_" + mPatientId);
        if (!NetworkHelper.isNetworkConnected(MyApplication.getContext())) { //手机没网络先加载本地数据
            // Cached rows are loaded only into an empty list, so repeated offline pulls don't
            // append the same rows again.
            if (mList.isEmpty()) {
                String cachedString = FileHelper.file2String(mCachedFile);
                if (!TextUtils.isEmpty(cachedString)) {
                    // The cached text goes through the same parse and onParseHttpResponse path as
                    // a live reply.
                    onParseHttpResponse(new BaseRequest().parseHttpRequestResponse(cachedString));
                }
            }
            // The refresh indicator is ended 100 ms later from a Handler rather than inline, after
            // the pull callback has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            }, 100);
        } else {

            // A clear resets page and empties the shown list before the request, so old rows are
            // gone even if the request fails.
            if (clear) {
                page = 0;
                mList.clear();
                mAdapter.setData(mList);
                mAdapter.notifyDataSetChanged();
            }

            Map<String, String> params = new HashMap<>();
            // Example: after two non-empty pages page is 2 and a pull-up sends p=3; a clear first
            // sets page to 0 and sends p=1.
            params.put("p", "" + (page + 1));
            params.put("pageSize", String.valueOf(10));
            params.put("hospitalId", mHospitalId);
            params.put("patientId", mPatientId);

            // Passing this makes the reply arrive in onParseHttpResponse below.
            doHttpSubmit("/api/report/getReportList/v2.01", params, this);
        }
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        super.onParseHttpResponse(httpRequestResponse);
        // The refresh indicator is stopped for every reply, failed ones included.
        mListView.onRefreshComplete();
        if (httpRequestResponse.result && httpRequestResponse.data != null) {
            JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
            if (jsonObject != null) {
                if (jsonObject.has("list")) {
                    Type type = new TypeToken<List<Report>>() {
                    }.getType();
                    List<Report> list = new BaseRequest().gsonParse(jsonObject.get("list"), type);

                    // An empty or unparsable page changes nothing and leaves page as it is, so the
                    // next pull-up asks for the same page again.
                    if (list != null && !list.isEmpty()) {
                        mList.addAll(list);
                        mAdapter.setData(mList);
                        mAdapter.notifyDataSetChanged();
                        //作为离线缓存
                        if (page == 0) { //只在第一页请求时写入离线缓存
                            // Only the reply to page 0 is cached, and the old file is deleted
                            // before writing, so the cache holds just the latest first page of up
                            // to 10 rows.
                            File file = new File(mCachedFile);
                            if (file.exists()) {
                                file.delete();
                            }
                            // The whole response, not just its list, is written so the offline
                            // path can read it back with parseHttpRequestResponse.
                            FileHelper.string2File(httpRequestResponse.toString(), mCachedFile);
                        }

                        // Incremented after the cache check so that check sees 0 on the first
                        // page.
                        page++;
                    }

                    // The empty hint is only updated when the reply had a list; a failed reply
                    // leaves visibility as it was.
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

    //弹窗展示选项
    private Dialog mDialog;
    /**
     * Last chosen patient name and id, mirrored into shared preferences under
     * default_clinicCard_name and default_patient_id.
     */
    private String defaultClinicName;
    private String defaultClinicNum;

    /**
     * The dialog rows are "全部" at index 0, then the cards, then "取消" last. With 3 cards there are
     * 5 rows: rows 1 to 3 map to clinicCards.get(which - 1) and row 4 cancels.
     */
    private void showSectionsDialog(final List<ClinicCard> clinicCards) {
        if (clinicCards != null) {
            // Two extra slots hold 全部 and 取消 around the cards; the loop leaves i equal to
            // clinicCards.size(), so items[i + 1] is the last slot.
            String[] items = new String[clinicCards.size() + 2];
            items[0] = "全部";
            int i;
            for (i = 0; i < clinicCards.size(); i++) {
                items[i + 1] = clinicCards.get(i).name;
            }
            items[i + 1] = "取消";

            mDialog = new AlertDialog.Builder(mContext).setItems(items,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 全部 clears the saved patient both in memory and in preferences, so
                            // the next launch also starts on all patients.
                            if (which == 0) {
                                defaultClinicName = "";
                                defaultClinicNum = "";
                                SharedPreferencesHelper.putString(
                                        "default_clinicCard_name",
                                        defaultClinicName);
                                SharedPreferencesHelper.putString(
                                        "default_patient_id",
                                        defaultClinicNum);
                                mBtnClinicCardNumName.setText("选择就诊人");
                                mPatientId = "";//选择全部的就诊人

                                doHttpSubmit(true);

                            } else if ((items.length - 1) == which) { // 取消
                                mDialog.dismiss();
                            } else {
                                // Picking a card saves its name for the button and its id as the
                                // patientId used for the cache path and the request.
                                defaultClinicName = clinicCards.get(which - 1).name;
                                defaultClinicNum = clinicCards.get(which - 1).id;

                                SharedPreferencesHelper.putString(
                                        "default_clinicCard_name",
                                        defaultClinicName);
                                SharedPreferencesHelper.putString(
                                        "default_patient_id",
                                        defaultClinicNum);
                                mBtnClinicCardNumName
                                        .setText(defaultClinicName);
                                mPatientId = defaultClinicNum;//选择具体的就诊人

                                // Reloads from page 1 so the rows of the previous patient are
                                // cleared.
                                doHttpSubmit(true);
                            }
                        }
                    }).create();

            mDialog.setTitle("选择就诊人");
            mDialog.show();
        }
    }

}
