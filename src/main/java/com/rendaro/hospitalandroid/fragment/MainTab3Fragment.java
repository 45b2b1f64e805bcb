/*
 * Builds a two-level department picker: top-level sections fill the left list, and choosing one
 * loads its child sections into the right list. Choosing a child section fetches its clinic labels
 * and shows them in a dialog. The chosen label opens either the expert-doctor list or the
 * registration list for that section. Each level is a separate request, chained through callbacks:
 * groups load first, then the children of the selected group, then the labels. Child-list updates
 * reach the adapter through the Handler field.
 */
package com.rendaro.hospitalandroid.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.activity.DoctorExpertListActivity;
import com.rendaro.hospitalandroid.activity.RegistrationListActivity;
import com.rendaro.hospitalandroid.activity.SectionListActivity;
import com.rendaro.hospitalandroid.adapter.HDLChildListAdapter;
import com.rendaro.hospitalandroid.adapter.HDLGroupListAdapter;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.Section;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 科室选择
 */
public class MainTab3Fragment extends BaseFragment implements OnParseHttpResponse {
    private static final String TAG = MainTab3Fragment.class.getName();
    private Dialog mDialog;

    /**
     * Both lists are replaced, not mutated, when a response arrives, so the adapters must be given
     * the new list through setData.
     */
    List<Section> mGroupList = new ArrayList<Section>(); // 组
    List<Section> mChildList = new ArrayList<Section>(); // 子项

    View mHDLGroupLayout = null;
    ListView mHDLGroupListView = null;
    View mHDLChildLayout = null;
    ListView mHDLChildListView = null;

    HDLGroupListAdapter mHDLGroupAdapter = null;
    HDLChildListAdapter mHDLChildAdapter = null;
    /**
     * Bound to the thread that created the fragment. It re-points the child adapter at the current
     * mChildList, which the response handler may have replaced, and refreshes both lists.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mHDLChildAdapter.setData(mChildList);
            mHDLChildAdapter.notifyDataSetChanged();
            mHDLGroupAdapter.notifyDataSetChanged();
        }
    };
    private String intentFrom = "";
    private int tabIndex = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tab3, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A "from" value equal to SectionListActivity's class name means the fragment fills a
            // standalone screen, so the back arrow finishes it; otherwise the arrow is hidden.
            intentFrom = Util.formatString(bundle.getString("from"));
            tabIndex = bundle.getInt("index", 0);
        }

        if (intentFrom.equals(SectionListActivity.class.getName())) {
            view.findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            view.findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.tv_title_bar_title)).setText("科室选择");
        mHDLGroupLayout = view.findViewById(R.id.layout_fragment_main_tab3_hdlgroup_list);
        // Both panes stay invisible until a non-empty group list arrives in onParseHttpResponse.
        mHDLGroupLayout.setVisibility(View.INVISIBLE);
        mHDLGroupListView = (ListView) view.findViewById(R.id.lv_fragment_main_tab3_hdlgroup_list);

        mHDLChildLayout = view.findViewById(R.id.layout_fragment_main_tab3_hdlchild_list);
        mHDLChildLayout.setVisibility(View.INVISIBLE);
        mHDLChildListView = (ListView) view.findViewById(R.id.lv_fragment_main_tab3_hdlchild_list);

        mHDLGroupAdapter = new HDLGroupListAdapter(MyApplication.getContext(), mGroupList);
        mHDLGroupListView.setAdapter(mHDLGroupAdapter);

        mHDLChildAdapter = new HDLChildListAdapter(MyApplication.getContext(), mChildList);
        mHDLChildListView.setAdapter(mHDLChildAdapter);

        mHDLGroupListView.setOnItemClickListener(new MyItemClick());
        mHDLChildListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Section section = mChildList.get(position);
                getClinicLabel(section);
            }
        });
        doHttpSubmit();
        return view;
    }

    /**
     * Requests the clinic labels of one section as a JSON array of strings, appends "取消" as the
     * last entry, and opens the choice dialog. No dialog is shown if the request fails.
     */
    private void getClinicLabel(final Section section) {
        final List<String> clinicLabelList = new ArrayList<String>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("sectionId", section.sectionId);
        doHttpSubmit("/api/cliniclabel/getCliniclabelListWithProfessor/v2.01", params, new OnParseHttpResponse() {
            @Override
            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                dismissProgressDialog();
                if (httpRequestResponse.result && httpRequestResponse.data != null) {
                    JsonArray jsonArray = httpRequestResponse.data.getAsJsonArray();
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            clinicLabelList.add(jsonArray.get(i).getAsString());
                        }
                    }
                    // The cancel entry must stay last, because showSectionsDialog treats the last
                    // index as cancel.
                    clinicLabelList.add("取消");
                    showSectionsDialog(section, clinicLabelList);
                }
            }
        });
    }

    /**
     * 获取所有的科室列表。
     */
    private void doHttpSubmit() {
        // Without a parentId the same endpoint returns the top-level sections.
        Map<String, String> params = new HashMap<String, String>();
        params.put("hospitalId", MyApplication.getHospitalID());
        doHttpSubmit("/api/section/getSectionList/v2.01", params, this);
    }

    @Override
    public void onPause() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Highlights the tapped group, then loads its children; the highlight changes before the
     * children arrive.
     */
    class MyItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mHDLGroupAdapter.setSelectedPosition(position);
            getChildNameList(position);
        }
    }

    /**
     * Skips the dialog when the fragment has been detached, since the labels arrive
     * asynchronously. Example: labels "普通号" and "专家号" become three items with "取消" at the end;
     * index 1 opens the expert list, index 2 closes the dialog, and index 0 opens the registration
     * list with clinicLabel "普通号".
     */
    private void showSectionsDialog(final Section section, List<String> clinicLabelList) {
        if (getActivity() != null) {
            final String[] items = clinicLabelList.toArray(new String[]{});
            mDialog = new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.putExtra("sectionId", section.sectionId);
                    intent.putExtra("sectionName", section.sectionName);
                    // The expert check runs before the cancel check; "取消" does not end in "专家号",
                    // so cancel still falls through to the next branch.
                    if (items[which].endsWith("专家号")) {
                        intent.setClass(MyApplication.getContext(), DoctorExpertListActivity.class);
                        startActivity(intent);
                    } else if (items.length - 1 == which) {
                        // “取消”按键！
                        mDialog.dismiss();
                    } else {
                        intent.setClass(MyApplication.getContext(), RegistrationListActivity.class);
                        intent.putExtra("clinicLabel", items[which]);
                        startActivity(intent);
                    }
                }
            }).create();
            mDialog.show();
        }
    }


    @Override
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
        super.onParseHttpResponse(httpRequestResponse);
        dismissProgressDialog();
        if (httpRequestResponse.result && httpRequestResponse.data != null) {
            JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
            // If "list" is missing, mGroupList keeps its previous contents.
            if (jsonObject.has("list")) {
                mGroupList = new BaseRequest().gsonParse(jsonObject.get("list"),
                        new TypeToken<List<Section>>() {
                        }.getType());
            }
            if (mGroupList != null && !mGroupList.isEmpty()) {
                mHDLGroupAdapter.setData(mGroupList);
                // The first group is selected and its children are requested at once, so both
                // panes fill without a tap.
                mHDLGroupAdapter.setSelectedPosition(0);
                getChildNameList(0);
                mHDLGroupAdapter.notifyDataSetChanged();

                mHDLGroupLayout.setVisibility(View.VISIBLE);
                mHDLChildLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    private void getChildNameList(int position) {
        Map<String, String> params = new HashMap<String, String>();
        // position must index an existing group in mGroupList.
        params.put("parentId", mGroupList.get(position).sectionId);
        params.put("hospitalId", MyApplication.getHospitalID());
        doHttpSubmit("/api/section/getSectionList/v2.01", params, new OnParseHttpResponse() {
            @Override
            public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
                dismissProgressDialog();
                if (httpRequestResponse.result) {
                    if (httpRequestResponse.data != null) {
                        JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
                        if (jsonObject != null && jsonObject.has("list")) {
                            mChildList = new BaseRequest().gsonParse(jsonObject.get("list"),
                                    new TypeToken<List<Section>>() {
                                    }.getType());
                            // 只有一个子科室时直接查询其门诊类别
                            if (mChildList != null && mChildList.size() == 1) {
                                Section section = mChildList.get(0);
                                getClinicLabel(section);
                            }
                        }
                    }
                } else {
                    // On failure the current child list is emptied, so the right pane shows
                    // nothing for this group.
                    mChildList.clear();
                }
                // Reached for every response, so the child adapter is refreshed for success,
                // failure and missing data alike.
                Message msg = handler.obtainMessage();
                handler.sendMessage(msg);
            }
        });
    }
}
