/*
 * Shows a patient's registration records at one hospital, fetched ten at a time, with pull-down to
 * reload from the first page and pull-up to append the next page. Loads are started from setData,
 * setUserVisibleHint and onResume, and all depend on mIsVisibleToUser. mHasDoHttpPost records that
 * a load was started while visible, so onResume does not repeat it. List responses arrive in
 * onParseHttpResponse, which appends to mList and advances page. Tapping a row opens its detail
 * screen, and the returned status is copied back into the row; a long press can delete rows whose
 * status is not 1, 2 or 7.
 */
package com.rendaro.hospitalandroid.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.rendaro.hospitalandroid.activity.MyRegistrationDetailActivity;
import com.rendaro.hospitalandroid.adapter.MyRegistrationListAdapter;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.MyRegistration;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyRegistrationListFragment extends BaseFragment {
	private MyRegistrationListAdapter mAdapter;
	private PullToRefreshListView mListView;
	private List<MyRegistration> mList = new ArrayList<MyRegistration>();
	private TextView mTvNoData;
	private Dialog mDialog;
	/**
	 * Number of pages already loaded; a request asks for page + 1, and a clearing reload resets it
	 * to 0.
	 */
	private int page = 0;
	private boolean mIsVisibleToUser;
	/**
	 * Set once a load has been started while visible; onResume only loads while this is still
	 * false.
	 */
	private boolean mHasDoHttpPost = false;
	private String mHospitalId = "";
	private String mPatientId;
	/**
	 * Row last tapped; it is the same object held in mList, so onActivityResult can update it in
	 * place and the adapter shows the change.
	 */
	private MyRegistration mMyRegistration;

	/**
	 * Stores the query ids and loads at once only when the fragment is visible; otherwise the load
	 * waits for setUserVisibleHint(true) or onResume.
	 */
	public void setData(String patientId, String hospitalId) {
		this.mPatientId = patientId;
		this.mHospitalId = hospitalId;
		if (mIsVisibleToUser) {
			doHttpSubmit(true);
			mHasDoHttpPost = true;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_registration_list, container, false);

        mTvNoData = (TextView) rootView.findViewById(R.id.tv_listview_no_data);
        mAdapter  = new MyRegistrationListAdapter(MyApplication.getContext(), mList);
        
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_fragment_my_registration_list);
        // BOTH enables pull-down (clear and reload page 1) and pull-up (fetch the next page and
        // append).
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
        
        ListView listView = mListView.getRefreshableView();
        registerForContextMenu(listView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click position counts the pull-to-refresh header row ahead of the data, so
				// data item n sits at position n + 1.
				mMyRegistration = mList.get(position - 1);
				Intent intent = new Intent(MyApplication.getContext(), MyRegistrationDetailActivity.class);
				intent.putExtra("id", mMyRegistration.id);
				intent.putExtra("object", mMyRegistration);
				// Request code 0; onActivityResult reads the returned "object" extra whatever the
				// code.
				startActivityForResult(intent, 0);
			}
        
        });
        
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final MyRegistration myRegistration = mList.get(position - 1);
				// Records with status 1, 2 or 7 get no dialog, but the long press is still
				// consumed.
				if (!myRegistration.registerStatus.equals("1")
						&& !myRegistration.registerStatus.equals("2")
						&& !myRegistration.registerStatus.equals("7")) {

					mDialog = new AlertDialog.Builder(getActivity())
							.setTitle("删除挂号记录?")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											mDialog.dismiss();
										}
									}).setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Map<String, String> params = new HashMap<String, String>();
											params.put("id", myRegistration.id);

											// The delete reply goes to this inline handler rather
											// than to the fragment's own list handler.
											doHttpSubmit("/api/regno/deleteRegno/v2.01", params,
													new OnParseHttpResponse() {
														@Override
														public void onParseHttpResponse(
																HttpRequestResponse httpRequestResponse) {
															dismissProgressDialog();
															if (httpRequestResponse.result) {
																// Drops the row locally instead of reloading;
																// List.remove matches it by equals.
																mList.remove(myRegistration);
																mAdapter.setData(mList);
																mAdapter.notifyDataSetChanged();
																// After the last row is deleted, page 1 is fetched
																// again, which can bring in records from pages not
																// yet loaded or show the no-data text.
																if (mList.isEmpty()) {
																	doHttpSubmit(true);
																}
															}
														}
													});
										}
									}).create();
					mDialog.show();
				}
				// Returning true consumes the long press, so the context menu registered for this
				// list does not open.
				return true;
			}
        	
        });
        
        return rootView;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		if (mIsVisibleToUser && !mHasDoHttpPost) {
			doHttpSubmit(true);
			mHasDoHttpPost = true;
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible always reloads from page 1, even if a load already ran.
		this.mIsVisibleToUser = isVisibleToUser;

		if (mIsVisibleToUser) {
			doHttpSubmit(true);
			mHasDoHttpPost = true;
		}
	}
	
	/**
	 * isClear true empties the list and resets paging before the request; false keeps the list so
	 * the reply is appended.
	 */
	private void doHttpSubmit(boolean isClear) {
		if (isClear) {
			page = 0;
			mList.clear();
			// The adapter is null when this runs before onCreateView, for example from an early
			// setUserVisibleHint or setData.
			if (mAdapter != null) {
				mAdapter.setData(mList);
				mAdapter.notifyDataSetChanged();
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("hospitalId", mHospitalId);
		params.put("patientId", mPatientId);
		// Example: after two pages have loaded, page is 2 and the request sends p=3.
		params.put("p", (page + 1) + "");
		params.put("pageSize", String.valueOf(10));
		doHttpSubmit("/api/regno/getRegnoList/v2.01", params, this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closes the delete dialog so it does not stay open while the fragment is paused.
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Serializable object = data.getSerializableExtra("object");
			// A fragment recreated since the click has no clicked item; it reloads its list when shown.
			if (object != null && mMyRegistration != null) {
				MyRegistration myRegistration = (MyRegistration) object;
				// Only the status code and its display text are copied from the detail screen's
				// result.
				mMyRegistration.registerStatus = myRegistration.registerStatus;
				mMyRegistration.registerStatusCn = myRegistration.registerStatusCn;
				mAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
		super.onParseHttpResponse(httpRequestResponse);
		// Ends the pull animation whatever the result.
		mListView.onRefreshComplete();

		if (httpRequestResponse.result) {
			if (httpRequestResponse.data != null) {
				JsonObject object = httpRequestResponse.data.getAsJsonObject();
				if (object != null && object.has("list")) {
					List<MyRegistration> list = new BaseRequest().gsonParse(object.get("list"),
							new TypeToken<List<MyRegistration>>() {}.getType());
					// page advances only when a non-empty page arrives, so a pull-up that returns
					// nothing asks for the same page next time.
					if (list != null && !list.isEmpty()) {
						mList.addAll(list);
						mAdapter.setData(mList);
						mAdapter.notifyDataSetChanged();
						page++;
					}
					
					// Visibility is toggled only when the reply contained "list"; an empty list
					// hides the ListView and shows the no-data text.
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
