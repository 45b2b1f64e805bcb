/*
 * Shows the user's follow-up doctors under a titled header whose back button appears only when the
 * "showBackBtn" argument is true. Every onResume clears the list and fetches it again in one
 * request, so it refreshes after any screen opened from here. Tapping a row acts on its status,
 * and a long press offers deletion only for status "5", confirmed through a dialog. Two header
 * buttons open the doctor search and the QR scanner. The count beside the title is mList's size,
 * set after each load and each deletion.
 */
package com.rendaro.hospitalandroid.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.rendaro.hospitalandroid.activity.retinue.FindRetinueDoctorActivity;
import com.rendaro.hospitalandroid.activity.retinue.RetinueDetailActivity;
import com.rendaro.hospitalandroid.activity.retinue.ScanQRcodeActivity;
import com.rendaro.hospitalandroid.adapter.RetinueDoctorListAdapter;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.RetinueDoctor;
import com.rendaro.hospitalandroid.helper.DialogHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RetinueDoctorFragment extends BaseFragment implements View.OnClickListener {

	private RetinueDoctorListAdapter mAdapter;
	private PullToRefreshListView mListView;
	private List<RetinueDoctor> mList;
	private TextView tv_retinuedoctor_my_count;
	private TextView mTvNoData;
	private DialogHelper mDialogHelper;
	private static final String TAG = "RetinueDoctorActivity";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_retinuedoctor_list, container, false);
		initViews(rootView);
		return rootView;
	}
	
	protected void initViews(View rootView) {
		mDialogHelper = new DialogHelper();
		Bundle arg = getArguments();
		// A missing argument bundle, or a false flag, hides the back button.
		if (arg != null && arg.getBoolean("showBackBtn", false)) {
			rootView.findViewById(R.id.iv_title_bar_left).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		} else {
			rootView.findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);
		}
		
		((TextView) rootView.findViewById(R.id.tv_title_bar_title)).setText("随诊医生");
		
		rootView.findViewById(R.id.layout_retinuedoctor_saoyisao).setOnClickListener(this);
		rootView.findViewById(R.id.layout_retinuedoctor_xunzhao).setOnClickListener(this);
		tv_retinuedoctor_my_count = (TextView) rootView.findViewById(R.id.tv_retinuedoctor_my_count);
		
		mTvNoData = (TextView) rootView.findViewById(R.id.tv_listview_no_data);
		mList = new ArrayList<RetinueDoctor>();
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_retinuedoctor_list);
		// Pulling is disabled; loading is driven by onResume and by deletion.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter = new RetinueDoctorListAdapter(getActivity(), mList);
		final ListView actualListView = mListView.getRefreshableView();
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// The index counts the pull-to-refresh header row, so data item n is at index n +
				// 1.
				LOG.d(TAG, mList.get(index - 1).toString());
				RetinueDoctor retinueDoctor = mList.get(index - 1);
				// Status "2" only shows a wait message; "3" and "5" open the detail screen; any
				// other status does nothing.
				switch (retinueDoctor.getStatus()) {
				case "2":
					Toast.makeText(MyApplication.getContext(), "请耐心等待专家审核", Toast.LENGTH_SHORT).show();
					break;
				case "3":
				case "5":
					Intent intent = new Intent(getActivity(), RetinueDetailActivity.class);
					intent.putExtra("recId", retinueDoctor.getRecId());
					intent.putExtra("doctorImage", retinueDoctor.getDoctorImage());
					intent.putExtra("status", retinueDoctor.getStatus());
					intent.putExtra("statusCn", retinueDoctor.getStatusCn());
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
		
		actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
	    {
	        @Override
	        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	        {
	            final RetinueDoctor retinueDoctor = mList.get(position - 1);
	            // Only status "5" can be deleted; any other status gets a message and the long
	            // press is still consumed.
	            if (!retinueDoctor.getStatus().equals("5")) {
	            	Toast.makeText(getActivity(), "只有在医生停止随诊后才可删除！", Toast.LENGTH_SHORT).show();
	            	return true;
	            }
	            
	            showDeleteDialog(retinueDoctor);
	            // Returning true consumes the long press, so the context menu registered for this
	            // list does not open.
	            return true;
	        }
	    });
		
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, including after returning from the detail, search or scan
		// screens.
		doHttpSubmit(true);
	}
	
	private void doHttpSubmit(boolean isClear) {
		if (isClear) {
			// Clearing first makes the appended reply equal to the server's full list instead of
			// adding to the old rows.
			mList.clear();
			mAdapter.notifyDataSetChanged();
		}

		// No parameters and no paging: the full list comes in one request.
		doHttpSubmit("/api/retinue_doctor/getRetinueDocList/v2.01", null, this);
	}
	
	@Override
	public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
		super.onParseHttpResponse(httpRequestResponse);
		mListView.onRefreshComplete();

		if (httpRequestResponse.result) {
			if (httpRequestResponse.data != null) {
				JsonObject object = httpRequestResponse.data.getAsJsonObject();
				if (object != null && object.has("list")) {
					List<RetinueDoctor> list = new BaseRequest().gsonParse(object.get("list"),
							new TypeToken<List<RetinueDoctor>>() {}.getType());
					if (list != null && !list.isEmpty()) {
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
					// Example: three doctors in mList shows "(3)"; the count is also updated after
					// an empty reply.
					tv_retinuedoctor_my_count.setText("(" + mList.size() + ")");
					
					// Only the no-data text is toggled; the ListView stays visible.
					if (mList.isEmpty()) {
						mTvNoData.setVisibility(View.VISIBLE);
					} else {
						mTvNoData.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_retinuedoctor_xunzhao:
			Intent intent = new Intent(getActivity(), FindRetinueDoctorActivity.class);
			// The search screen receives the application's current hospital id.
			intent.putExtra("hospitalId", MyApplication.getHospitalID());
			startActivity(intent);
			break;
		case R.id.layout_retinuedoctor_saoyisao:
			// 随诊医生二维码扫描
			Intent scanIntent = new Intent(getActivity(), ScanQRcodeActivity.class);
			startActivity(scanIntent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closes any dialog opened through the helper so it does not remain open while paused.
		if (mDialogHelper != null) {
			mDialogHelper.dismiss();
		}
	}
	
	private void showDeleteDialog(final RetinueDoctor retinueDoctor) {
		// The confirm button deletes the record; cancel just closes the dialog.
		mDialogHelper.showCommonDialog(getActivity(), "确定删除", "删除后，与此专家的随诊咨询记录将不可恢复，确定要删除么？", "确定", "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteRetinueDoctor(retinueDoctor);
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	private void deleteRetinueDoctor(final RetinueDoctor retinueDoctor) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("recId", retinueDoctor.getRecId());
		// This inline handler receives the delete reply, separate from the fragment's list
		// handler.
		doHttpSubmit("/api/retinue_doctor/delRetinueDoc/v2.01", params, new OnParseHttpResponse() {
			@Override
			public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
				dismissProgressDialog();
				if (httpRequestResponse.result) {
					// Removes the row locally, matching it by equals, and updates the count
					// instead of reloading.
					mList.remove(retinueDoctor);
					mAdapter.notifyDataSetChanged();
					tv_retinuedoctor_my_count.setText("(" + mList.size() + ")");
					// When the last row is deleted, the list is cleared and fetched again, so the
					// no-data text reflects the server.
					if (mList.isEmpty()) {
						doHttpSubmit(true);
					}
				}
			}
		});
	}

}
