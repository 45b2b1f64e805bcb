/*
 * Shows the signed-in user's messages as a paged list that loads ten items per request, with
 * pull-down to reload and pull-up to append. doHttpSubmit(boolean) either replays the cached first
 * page when offline or requests the next page, and onParseHttpResponse appends the results, saves
 * page one to the cache file and advances the page counter. Tapping a message marks it read
 * locally and opens the screen chosen by getResultIntent. Long-pressing asks for confirmation and
 * deletes the message on the server, then drops it from the list.
 */
package com.rendaro.hospitalandroid.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.activity.MainActivity;
import com.rendaro.hospitalandroid.activity.MyBespeakDetailActivity;
import com.rendaro.hospitalandroid.activity.MyBillDetailActivity;
import com.rendaro.hospitalandroid.activity.MyBillDetailActivity2;
import com.rendaro.hospitalandroid.activity.MyRegistrationDetailActivity;
import com.rendaro.hospitalandroid.activity.QueueListActivity;
import com.rendaro.hospitalandroid.activity.WebViewActivity;
import com.rendaro.hospitalandroid.adapter.MyMessageListAdapter;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.MyMessage;
import com.rendaro.hospitalandroid.helper.FileHelper;
import com.rendaro.hospitalandroid.helper.NetworkHelper;
import com.rendaro.hospitalandroid.helper.StorageHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainTab2Fragment extends BaseFragment {

    private static final String TAG = "MainTab2Fragment";
    /**
     * Backing list shared by the adapter, the click handlers and the response handler; pages are
     * appended to it in arrival order.
     */
    private List<MyMessage> mList = new ArrayList<>();
    private PullToRefreshListView mListView;
    private TextView mTvNoData;
    private MyMessageListAdapter mAdapter;
    private Dialog mDialog;
    /**
     * Path of the file holding the last first-page response; it is read only when there is no
     * network and the list is empty.
     */
    private String mCachedFile;
    /**
     * Number of pages loaded so far; requests ask for page + 1, so 0 means the next request
     * fetches page 1.
     */
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.d(TAG, "onCreateView");
        // Resolved before any load, because the offline branch of doHttpSubmit reads this path.
        mCachedFile = StorageHelper.getCachedFilePath("cached_messagelist");
        View view = inflater.inflate(R.layout.fragment_main_tab2, container, false);
        mTvNoData = (TextView) view.findViewById(R.id.tv_listview_no_data);
        ((TextView) view.findViewById(R.id.tv_title_bar_title)).setText("消息提醒");
        view.findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);
        mAdapter = new MyMessageListAdapter(MyApplication.getContext(), mList);
        mListView = (PullToRefreshListView) view.findViewById(R.id.lv_fragment_main_tab2);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which appends the next
        // page.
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
        final ListView actualListView = mListView.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setAdapter(mAdapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh ListView puts its header at row 0, so adapter position 1 is
                // mList index 0.
                final MyMessage myMessage = mList.get(position - 1);
                // Only the local copy is changed from unread "1" to read "2"; no request is sent
                // here.
                if (myMessage.readStatus.equalsIgnoreCase("1")) {
                    myMessage.readStatus = "2";
                    mAdapter.notifyDataSetChanged();
                }
                String jumpType = myMessage.jumpType;
                String jumpId = myMessage.jumpId;
                // Messages without both jump fields open nothing; getResultIntent may still return
                // null for an unknown type.
                if (!TextUtils.isEmpty(jumpType) && !TextUtils.isEmpty(jumpId)) {
                    Intent resultIntent = getResultIntent(jumpType, jumpId, myMessage.id);
                    if (resultIntent != null) {
                        startActivity(resultIntent);
                    }
                }
            }
        });
        actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Same one-row header offset as the tap handler.
                final MyMessage myMessage = mList.get(position - 1);
                mDialog = new AlertDialog.Builder(getActivity()).setTitle("删除消息记录?")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mDialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Map<String, String> params = new HashMap<>();
                                params.put("id", myMessage.id);
                                doHttpSubmit("/api/message/deleteMessage/v2.01", params, new OnParseHttpResponse() {
                                    @Override
                                    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                                        // Runs before the result check, so it happens whether the
                                        // deletion succeeded or failed.
                                        dismissProgressDialog();
                                        if (httpRequestResponse.result) {
                                            mList.remove(myMessage);
                                            mAdapter.setData(mList);
                                            mAdapter.notifyDataSetChanged();
                                            // Deleting the last visible item triggers a fresh load
                                            // from page 1, so any later pages can show up.
                                            if (mList.isEmpty()) {
                                                doHttpSubmit(true);
                                            }
                                        }
                                    }
                                });
                            }
                        }).create();
                mDialog.show();
                return true;
            }
        });
        // The first load starts as soon as the view is built.
        doHttpSubmit(true);
        return view;
    }

    @Override
    public void onResume() {
        // The cast assumes the hosting activity is MainActivity; the unread badge is refreshed on
        // every resume while logged on.
        if (MyApplication.isUserLogon(true) && getActivity() != null) {
            // 更新未读消息数
            ((MainActivity) getActivity()).getUnReadMessage(true);
        }
        super.onResume();
    }

    /**
     * 加载消息记录列表！
     */
    private void doHttpSubmit(boolean isClear) {
        // Offline: the cached first page is replayed through the normal response handler, but only
        // into an empty list so that loaded pages are not duplicated.
        if (!NetworkHelper.isNetworkConnected(MyApplication.getContext())) {
            if (mList.isEmpty()) {
                String cachedString = FileHelper.file2String(mCachedFile);
                if (!TextUtils.isEmpty(cachedString)) {
                    onParseHttpResponse(new BaseRequest().parseHttpRequestResponse(cachedString));
                }
            }
            // No response will come to end the refresh gesture, so it is ended here 100 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            }, 100);
        } else {
            // A reload resets the counter and empties the list before the request, so the response
            // handler's append starts from an empty list.
            if (isClear) {
                page = 0;
                mList.clear();
                mAdapter.setData(mList);
                mAdapter.notifyDataSetChanged();
            }
            Map<String, String> params = new HashMap<>();
            // The server page number is 1-based: with page 2 already loaded, "p" is "3".
            params.put("p", "" + (page + 1));
            params.put("pageSize", String.valueOf(10));
            doHttpSubmit("/api/message/getMessageList/v2.01", params, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any delete confirmation so it does not stay up after the fragment pauses.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        // The refresh indicator is ended for every response, including failures.
        super.onParseHttpResponse(httpRequestResponse);
        mListView.onRefreshComplete();
        if (httpRequestResponse.result && httpRequestResponse.data != null) {
            JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
            if (jsonObject != null && jsonObject.has("list")) {
                List<MyMessage> list = new BaseRequest().gsonParse(jsonObject.get("list"), new TypeToken<List<MyMessage>>() {
                }.getType());
                // An empty or missing page leaves page unchanged, so the next pull-up asks for the
                // same page number again.
                if (list != null && !list.isEmpty()) {
                    mList.addAll(list);
                    mAdapter.setData(mList);
                    mAdapter.notifyDataSetChanged();
                    // Only the first page is cached; the old file is deleted before the response
                    // text is written.
                    if (page == 0) {
                        File file = new File(mCachedFile);
                        if (file.exists()) {
                            file.delete();
                        }
                        FileHelper.string2File(httpRequestResponse.toString(), mCachedFile);
                    }
                    page++;
                }
                // The empty-state view is updated only when the response had a "list" field;
                // failed responses leave visibility as it was.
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
     * Public entry point that reloads from page 1, for example after a message changes elsewhere.
     */
    public void updateMessage() {
        doHttpSubmit(true);
    }

    /**
     * Maps a case-insensitive jumpType, for example "billDetail", to its detail screen, and
     * returns null for an unmatched type after logging it. jumpType must not be null because
     * equalsIgnoreCase is called on it.
     */
    public static Intent getResultIntent(String jumpType, String jumpId, String msgId) {
        Intent resultIntent = null;
        if (jumpType.equalsIgnoreCase("bespeakDetail")) {
            // 预约信息的详情页！
            resultIntent = new Intent(MyApplication.getContext(), MyBespeakDetailActivity.class);
        } else if (jumpType.equalsIgnoreCase("regnoDetail")) {
            // 挂号信息详情页！
            resultIntent = new Intent(MyApplication.getContext(), MyRegistrationDetailActivity.class);
        } else if (jumpType.equalsIgnoreCase("reportDetail")) {
            // 报告的详情页！
            resultIntent = new Intent(MyApplication.getContext(), WebViewActivity.class);
            // The three WebViewActivity targets differ only by this "from" code: FROM_REPORT,
            // FROM_ILLNESS or FROM_PHYSICAL.
            resultIntent.putExtra("from", WebViewActivity.FROM_REPORT);
        } else if (jumpType.equalsIgnoreCase("illNessDetail")) {
            resultIntent = new Intent(MyApplication.getContext(), WebViewActivity.class);
            resultIntent.putExtra("from", WebViewActivity.FROM_ILLNESS);
        } else if (jumpType.equalsIgnoreCase("physicalDetail")) {
            // 体检报告！
            resultIntent = new Intent(MyApplication.getContext(), WebViewActivity.class);
            resultIntent.putExtra("from", WebViewActivity.FROM_PHYSICAL);
        } else if (jumpType.equalsIgnoreCase("billDetail")) {
            // 账单详情页！
            resultIntent = new Intent(MyApplication.getContext(), MyBillDetailActivity.class);
        } else if (jumpType.equalsIgnoreCase("otherBillDetail")) {
            resultIntent = new Intent(MyApplication.getContext(), MyBillDetailActivity2.class);
        } else if (jumpType.equalsIgnoreCase("queueDetail")) {
            // 科室排队情况
            resultIntent = new Intent(MyApplication.getContext(), QueueListActivity.class);
        } else {
            LOG.d(TAG, "未匹配到跳转页面");
        }
        // Every matched target receives the same three extras: the target record id as "id", the
        // message id as "idStr", and "needUpdateMsg" set to true.
        if (resultIntent != null) {
            resultIntent.putExtra("id", jumpId);
            resultIntent.putExtra("needUpdateMsg", true);
            resultIntent.putExtra("idStr", msgId);
        }
        return resultIntent;
    }
}
