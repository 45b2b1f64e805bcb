/*
 * Lists doctors returned by the retinue-doctor search endpoint, filtered by the optional
 * hospitalId and doctorKey arguments. onCreateView builds the title bar and list, and
 * onViewCreated reads the filters and hides both the list and the empty-text view. Each onResume
 * clears the rows and requests them again through BaseFragment.doHttpSubmit. The response handler
 * appends the parsed rows and then shows either the list or the empty-text view. Tapping a row
 * branches on its status string to open the apply screen, show a toast, or open the detail screen.
 */
package com.rendaro.hospitalandroid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.activity.retinue.ApplyForRenitueActivity;
import com.rendaro.hospitalandroid.activity.retinue.RetinueDetailActivity;
import com.rendaro.hospitalandroid.adapter.FindRetinueDoctorAdapter;
import com.rendaro.hospitalandroid.data.FindRetinueDoctor;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.net.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindRetinueDoctorFragment extends BaseFragment implements
		View.OnClickListener {

	private PullToRefreshListView mListView;
	private TextView mTvNoData;
	/**
	 * Backs the adapter. It is created once in initViews and changed in place, so the adapter sees
	 * each change after notifyDataSetChanged.
	 */
	private List<FindRetinueDoctor> mList;
	private FindRetinueDoctorAdapter mAdapter;

	/**
	 * Either filter may be null when there are no arguments; null or empty values are left out of
	 * the request.
	 */
	private String mHospitalId;
	private String mDoctorKey;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_finddoctor, container,
				false);
		initViews(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}

	private void initViews(View view) {
		// The back button is shown by default, both when there are no arguments and when the
		// showBackBtn key is absent.
		boolean showBackBtn = (getArguments() == null) ? true : getArguments()
				.getBoolean("showBackBtn", true);

		ImageView backBtn = (ImageView) view
				.findViewById(R.id.iv_title_bar_left);
		backBtn.setVisibility(showBackBtn ? View.VISIBLE : View.GONE);
		backBtn.setOnClickListener(this);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title_bar_title);
		tvTitle.setText("寻找随诊医生");
		
		mTvNoData = (TextView) view.findViewById(R.id.tv_listview_no_data);
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.lv_finddoctor_list);
		// Pull gestures are turned off, so the list reloads only on resume. The response handler
		// still calls onRefreshComplete.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the pull-to-refresh header
				FindRetinueDoctor doctor = mList.get(position - 1);
				// Every status from "1" to "5" has a case. Any other value matches no case, and
				// the tap does nothing.
				switch (doctor.getStatus()) {
				case "1":	// 申请随诊
					Intent applyIntent = new Intent(getActivity(), ApplyForRenitueActivity.class);
					applyIntent.putExtra("doctorId", doctor.getDoctorId());
		            applyIntent.putExtra("clinicCardNum", doctor.getClinicCardNum());
		            applyIntent.putExtra("patientName", doctor.getPatientName());
		            applyIntent.putExtra("hospitalName", doctor.getHospitalName());
		            applyIntent.putExtra("sectionName", doctor.getSectionName());
		            applyIntent.putExtra("doctorName", doctor.getDoctorName());
		            applyIntent.putExtra("doctorLevel", doctor.getDoctorLevel());
		            startActivity(applyIntent);
					break;
				// Statuses "2" and "4" only show a toast and open no screen.
				case "2":
					Toast.makeText(MyApplication.getContext(), "请耐心等待专家审核", Toast.LENGTH_SHORT).show();
					break;
				case "4":
					Toast.makeText(MyApplication.getContext(), "医生较忙，请改日再申请", Toast.LENGTH_SHORT).show();
					break;
				// Statuses "3" and "5" share one branch that opens the detail screen keyed by
				// recId and also passes the raw status.
				case "3":
				case "5":
					Intent detailIntent = new Intent(getActivity(), RetinueDetailActivity.class);
					detailIntent.putExtra("recId", doctor.getRecId());
					detailIntent.putExtra("doctorImage", doctor.getDoctorImage());
					detailIntent.putExtra("status", doctor.getStatus());
					detailIntent.putExtra("statusCn", doctor.getStatusCn());
					startActivity(detailIntent);
					break;
				}
			}
		});
		
		mList = new ArrayList<FindRetinueDoctor>();
		mAdapter = new FindRetinueDoctorAdapter(getActivity(), mList);
		
		ListView actualListView = mListView.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mAdapter);
	}

	private void initData() {
		if (getArguments() != null) {
			mHospitalId = getArguments().getString("hospitalId");
			mDoctorKey = getArguments().getString("doctorKey");
		}
		
		// Both views stay hidden until the first response decides which one to show. A response
		// without a "list" key leaves both hidden.
		mListView.setVisibility(View.GONE);
		mTvNoData.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passing true empties the list first, so the rows from this response replace those from
		// an earlier resume instead of being added to them.
		doHttpSubmit(true);
	}

	/**
	 * Overloads the inherited three-argument doHttpSubmit. Passing false would append the next
	 * response to the current rows, but only true is passed here.
	 */
	private void doHttpSubmit(boolean isClear) {
		if(isClear){
			mList.clear();
			mAdapter.notifyDataSetChanged();
		}
		
		Map<String, String> params = new HashMap<String, String>();
		if(!TextUtils.isEmpty(mHospitalId)){
			params.put("hospitalId", mHospitalId);
		}
		if(!TextUtils.isEmpty(mDoctorKey)){
			params.put("doctorKey", mDoctorKey);
		}
		doHttpSubmit("/api/retinue_doctor/searchRegnoDocList/v2.01", params, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_bar_left:
			getActivity().finish();
			break;
		}
	}

	@Override
	public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
		super.onParseHttpResponse(httpRequestResponse);
		mListView.onRefreshComplete();
		if (httpRequestResponse.result && httpRequestResponse.data != null) {
			JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
			if(jsonObject != null){
				if(jsonObject.has("list")){
					// Gson parses the list element into FindRetinueDoctor objects. A null or empty
					// result adds nothing but still reaches the visibility check below.
					List<FindRetinueDoctor> list = new BaseRequest().gsonParse(jsonObject.get("list"),
							new TypeToken<List<FindRetinueDoctor>>() {}.getType());
					if (list != null && !list.isEmpty()) {
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
					
					// The check uses the accumulated mList, not only this response, so rows that
					// are already present keep the list visible.
					if(mList.isEmpty()){
						mListView.setVisibility(View.GONE);
						mTvNoData.setVisibility(View.VISIBLE);
					}else{
						mListView.setVisibility(View.VISIBLE);
						mTvNoData.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
}
