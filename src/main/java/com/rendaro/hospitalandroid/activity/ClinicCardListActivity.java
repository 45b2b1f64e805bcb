/*
 * Shows the user's saved patients ("常用就诊人") as a list fetched from the server ten at a time, and
 * lets the user add, open, pick or delete one. onResume reloads from page 1 every time the screen
 * comes back. Pull-down also reloads, pull-up asks for the next page, and onParseHttpResponse
 * appends each non-empty page to mList, which is the list the adapter shows. A tap either stores
 * the patient's name and id in shared preferences and returns RESULT_OK, when one of three booking
 * screens opened this one, or opens the edit screen. A long press leads through two dialogs to a
 * delete request; after a successful delete, a stored default matching the deleted card is cleared
 * and the list reloads.
 */
package com.rendaro.hospitalandroid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.adapter.ClinicCardListAdapter;
import com.rendaro.hospitalandroid.data.ClinicCard;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClinicCardListActivity extends BaseActivity {

    private Context mContext = ClinicCardListActivity.this;
    private PullToRefreshListView mListView;
    private ClinicCardListAdapter mAdapter;
    private List<ClinicCard> mList = new ArrayList<>();
    private Dialog mDeleteDialog;
    private TextView mTvNotice;
    /**
     * Read from preferences once in onCreate; deleteCard compares against these cached copies, not
     * against the stored values.
     */
    private String defaultClinicName;  //默认的常用就诊人名字
    private String defaultPatientId;  //默认的常用就诊人ID

    /**
     * Holds the "from" extra set in onCreate and is compared with three activity class names when
     * a row is tapped, to decide between picking a patient and editing one.
     */
    private String intentFrom = "";

    /**
     * Counts the pages appended since the last reset; the next request asks for page + 1.
     */
    private int page = 0;
    private View mViewNoData;
    /**
     * Starts true so the add button works before the first reply, and changes only when a reply
     * carries "addFlag".
     */
    private boolean mAddFlag = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_clinic_card_list);
        super.onCreate(savedInstanceState);
        intentFrom = Util.formatString(getIntent().getStringExtra("from"));
        defaultClinicName = SharedPreferencesHelper.getSharedPreferences().getString("default_clinicCard_name", "");
        defaultPatientId = SharedPreferencesHelper.getSharedPreferences().getString("default_patient_id", "");


    }

    @Override
    protected void onResume() {
        // mAdapter is created in initViews, which must have run before this call, because a
        // clearing request calls mAdapter.setData.
        doHttpSubmit(true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The dialog exists only after a long press, so it may still be null here. Only the most
        // recently shown dialog is held and dismissed.
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * isClear restarts paging. page counts the pages received, so a refresh asks for p=1 and two
     * later pull-ups ask for p=2 and p=3, 10 rows each; a failed or empty page is asked for again.
     */
    private void doHttpSubmit(boolean isClear) {
        // The old rows are cleared and the adapter is told at once, so they disappear before the
        // reply arrives.
        if (isClear) {
            page = 0;
            mList.clear();
            mAdapter.setData(mList);
            mAdapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<>();
        params.put("p", String.valueOf(page + 1));
        params.put("pageSize", String.valueOf(10));
        // Passing this as the callback routes the reply to onParseHttpResponse below.
        super.doHttpSubmit("/api/multicard/getCardList/v2.01", params, ClinicCardListActivity.this);
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        super.onParseHttpResponse(httpRequestResponse);
        // Runs before the result check, so the pull indicator stops even when the request failed.
        mListView.onRefreshComplete();
        if (httpRequestResponse.result) {
            if (httpRequestResponse.data != null) {
                JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
                // When "noticeText" is absent, the notice view keeps its earlier text and
                // visibility.
                if (jsonObject.has("noticeText")) {
                    String notice = jsonObject.get("noticeText").getAsString();
                    if (TextUtils.isEmpty(notice)) {
                        mTvNotice.setVisibility(View.GONE);
                    } else {
                        mTvNotice.setVisibility(View.VISIBLE);
                        mTvNotice.setText(notice);
                    }
                }
                if (jsonObject.has("addFlag")) {
                    mAddFlag = jsonObject.get("addFlag").getAsBoolean();
                }
                if (jsonObject.has("list")) {
                    List<ClinicCard> list = new BaseRequest().gsonParse(jsonObject.get("list"), new TypeToken<List<ClinicCard>>() {
                    }.getType());
                    // A pull-up that returns an empty list leaves both mList and page unchanged.
                    if (list != null && !list.isEmpty()) {
                        mList.addAll(list);
                        mAdapter.setData(mList);
                        mAdapter.notifyDataSetChanged();
                        page++;
                    }
                    // Runs only when the reply has a "list" key. An empty mList swaps the list and
                    // notice for the no-data view.
                    if (mList.isEmpty()) {
                        mListView.setVisibility(View.GONE);
                        mTvNotice.setVisibility(View.GONE);
                        mViewNoData.setVisibility(View.VISIBLE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        // The notice text may come from this reply or from an earlier one; the
                        // notice is shown only when that text is non-empty.
                        mTvNotice.setVisibility(TextUtils.isEmpty(mTvNotice.getText()) ? View.GONE : View.VISIBLE);
                        mViewNoData.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    protected void initViews() {

        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("常用就诊人");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_title_bar_right).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_title_bar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the server has sent addFlag false, the add screen is not opened and a toast
                // reports that the patient limit has been reached.
                if (mAddFlag) {
                    Intent intent = new Intent(MyApplication.getContext(), ClinicCardAddActivity.class);
                    // Tells the add screen whether this will be the first patient. This reflects
                    // only the rows loaded so far.
                    intent.putExtra("isfirstadd", mList.isEmpty());
                    startActivity(intent);
                } else {
                    Toast.makeText(MyApplication.getContext(), "您已经达到就诊人数上限", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mTvNotice = (TextView) findViewById(R.id.tv_clinic_card_list_notice);
        mViewNoData = findViewById(R.id.layout_listview_no_data);

        ((TextView) findViewById(R.id.btn_title_bar_right)).setText("添加");
        mListView = (PullToRefreshListView) findViewById(R.id.lv_clinic_card_list);
        // BOTH enables pull-down, which reloads, and pull-up, which loads the next page, as wired
        // just below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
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

        mAdapter = new ClinicCardListAdapter(MyApplication.getContext(), mList);
        ListView listView = mListView.getRefreshableView();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is treated as a row that is not in mList, so the position is shifted
                // by one; for example, position 1 maps to mList.get(0).
                ClinicCard clinicCard = mList.get(position - 1);
                // Picking mode applies only when the caller is one of these three screens. Any
                // other caller, including an empty "from", opens the edit screen.
                if (intentFrom.equals(BespeakAddActivity.class.getName())
                        || intentFrom.equals(RegistrationAddActivity.class.getName())
                        || intentFrom.equals(MyBespeakRegistrationListActivity.class.getName())){
                    SharedPreferencesHelper.putString("default_clinicCard_name", clinicCard.name);
                    SharedPreferencesHelper.putString("default_patient_id", clinicCard.id);
                    Intent intent = new Intent();
                    // The returned intent carries no data; the chosen patient is passed back
                    // through the two preference keys just written.
                    setResult(RESULT_OK,intent);
                    finish();
                } else {
                    Intent intent = new Intent(MyApplication.getContext(), ClinicCardModifyActivity.class);
                    intent.putExtra("id", clinicCard.id);
                    startActivity(intent);
                }


            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final ClinicCard clinicCard = mList.get(position - 1);
                showDeleteDialog(clinicCard);
                // Returning true consumes the long press, so the row's click handler does not also
                // run.
                return true;
            }
        });
    }

    private void showDeleteDialog(final ClinicCard clinicCard) {
        // mDeleteDialog is reassigned here and again in showDeleteConfirmDialog, so onPause only
        // dismisses whichever dialog was shown last.
        mDeleteDialog = new AlertDialog.Builder(mContext)
                .setItems(new String[]{"删除", "取消"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                // Item 0 is "删除" and item 1 is "取消". Choosing delete goes on to a
                                // confirmation dialog.
                                showDeleteConfirmDialog(clinicCard);
                                break;
                            case 1:
                                mDeleteDialog.dismiss();
                                break;

                        }
                    }
                }).create();
        mDeleteDialog.show();
    }

    private void showDeleteConfirmDialog(final ClinicCard clinicCard) {
        // Second step: the message warns that the patient's medical records and test reports are
        // deleted along with the patient. Only "确定" sends the delete request.
        mDeleteDialog = new AlertDialog.Builder(mContext).setTitle("确定删除就诊人？")
                .setMessage("删除就诊人后，病历、检查报告等相关记录也一并删除，确定删除吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDeleteDialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCard(clinicCard);
                    }
                }).create();
        mDeleteDialog.show();
    }

    private void deleteCard(final ClinicCard clinicCard) {
        Map<String, String> params = new HashMap<>();
        params.put("id", clinicCard.id);
        // A separate callback keeps the delete reply out of the list parser above. It dismisses
        // the progress dialog itself and, on success, shows any non-empty noticeText as a toast.
        doHttpSubmit("/api/multicard/delCard/v2.01", params, new OnParseHttpResponse() {
            @Override
            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                dismissProgressDialog();
                if (httpRequestResponse.result) {
                    if (httpRequestResponse.data != null) {
                        JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
                        if (jsonObject.has("noticeText")) {
                            String notice = jsonObject.get("noticeText").getAsString();
                            if (!TextUtils.isEmpty(notice)) {
                                Toast.makeText(MyApplication.getContext(), notice, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // A match on either the name or the id clears both stored defaults. For
                    // example, a deleted card with the same name as the default but a different id
                    // still clears it.
                    if(defaultClinicName.equals(clinicCard.name) || defaultPatientId.equals(clinicCard.id) ){
                        SharedPreferencesHelper.putString("default_clinicCard_name", "");
                        SharedPreferencesHelper.putString("default_patient_id", "");
                    }
                    // Reloads from page 1 so the deleted row is gone and the paging restarts.
                    doHttpSubmit(true);
                }
            }
        });
    }
}
