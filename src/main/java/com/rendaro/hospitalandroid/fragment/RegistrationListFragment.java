/*
 * Shows the registration slots for one section, doctor and clinic label. The setters must be
 * called before onCreateView, because that method sends the query at once. A pull-down sends the
 * same query again. Each reply replaces the whole list and passes the doctor and section values to
 * the adapter.
 */
package com.rendaro.hospitalandroid.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.adapter.RegistrationListAdapter;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.Registration;
import com.rendaro.hospitalandroid.net.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrationListFragment extends BaseFragment {
	private RegistrationListAdapter mAdapter;
	private PullToRefreshListView mListView;
	private List<Registration> mList = new ArrayList<Registration>();
	private TextView mTvNoData;
	/**
	 * Defaults are empty strings, so a filter that was never set is sent as "" rather than being
	 * left out.
	 */
	private String mSectionId = "";
	private String mSectionName = "";
	private String mDoctorId = "";
	private String mDoctorName = "";
	private String mClinicLabel = "";

	/**
	 * Values set after the view is created only take effect on the next pull.
	 */
	public void setSectionId(String sectionId) {
		this.mSectionId = sectionId;
	}
	
	public void setSectionName(String sectionName) {
		this.mSectionName = sectionName;
	}

	public void setDoctorId(String doctorId) {
		this.mDoctorId = doctorId;
	}

	public void setDoctorName(String doctorName) {
		this.mDoctorName = doctorName;
	}

	public void setClinicLabel(String clinicLabel) {
		this.mClinicLabel = clinicLabel;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_registration_list, container, false);

        mAdapter  = new RegistrationListAdapter(MyApplication.getContext(), mList);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_fragment_registration_list);
        mTvNoData = (TextView) rootView.findViewById(R.id.tv_listview_no_data);
        String label = "预约挂号信息，每天9点更新";
        // The pull, refreshing and release states all show the same text.
        mListView.getLoadingLayoutProxy().setPullLabel(label);
        mListView.getLoadingLayoutProxy().setRefreshingLabel(label);
        mListView.getLoadingLayoutProxy().setReleaseLabel(label);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                doHttpSubmit();
            }
        });
        ListView listView = mListView.getRefreshableView();
        listView.setAdapter(mAdapter);

		// Queries on every view creation, using whatever the setters stored by then.
		doHttpSubmit();

        return rootView;
    }
	
	/**
	 * Only the ids and clinic label are sent; the section and doctor names are used only by the
	 * adapter.
	 */
	private void doHttpSubmit() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sectionId", mSectionId);
		params.put("doctorId", mDoctorId);
		params.put("clinicLabel", mClinicLabel);
		doHttpSubmit("/api/regno/searchRegistration/v2.01", params, this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
		super.onParseHttpResponse(httpRequestResponse);
		mListView.onRefreshComplete();

		if (httpRequestResponse.result) {
			if (httpRequestResponse.data != null) {
				JsonArray jsonArray = httpRequestResponse.data.getAsJsonArray();
				if (jsonArray != null) {
					// Replaces mList with a new list rather than filling it, so the adapter must
					// be handed the new list through setData.
					mList = new BaseRequest().gsonParse(jsonArray,
							new TypeToken<List<Registration>>() {}.getType());
					mAdapter.setData(mList);
					// The adapter receives the current doctor and section values with every reply,
					// so changes made through the setters reach it.
					mAdapter.setDoctorId(mDoctorId);
					mAdapter.setDoctorName(mDoctorName);
					mAdapter.setSectionId(mSectionId);
					mAdapter.setSectionName(mSectionName);
					mAdapter.notifyDataSetChanged();

					// An empty reply hides the ListView and shows the no-data text; an empty array
					// still passes the null check.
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

}
