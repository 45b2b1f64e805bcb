/*
 * Shows a patient's bookings at one hospital as a paged list. Pulling down reloads from the first
 * page, and pulling up appends the next page. Tapping an item opens its detail screen, and
 * long-pressing it offers deletion. Loads start from setData, setUserVisibleHint or onResume. Each
 * load reads the shared patient and hospital ids, the page counter and the list. Every page
 * response appends to the list and switches between the list and the no-data text.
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
import com.rendaro.hospitalandroid.activity.MyBespeakDetailActivity;
import com.rendaro.hospitalandroid.adapter.MyBespeakListAdapter;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.MyBespeak;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.LOG;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBespeakListFragment extends BaseFragment {

	private static final String TAG = "MyBespeakListFragment";
	private List<MyBespeak> mList = new ArrayList<>();
	private MyBespeakListAdapter mAdapter;
	private PullToRefreshListView mListView;
	private Dialog mDialog;
	/**
	 * Counts the pages already loaded. Requests ask for page + 1, and the counter rises only when
	 * a non-empty page arrives.
	 */
	private int page = 0;// 当前页
	private boolean mIsVisibleToUser;// Fragment对用户显示标志
	/**
	 * Set whenever a reload is started from setData or setUserVisibleHint; onResume checks it to
	 * avoid a second load, and nothing here clears it.
	 */
	private boolean mHasDoHttpPost = false;// 是否已发送网络请求的标志
	/**
	 * The item last tapped; onActivityResult copies the returned status into it.
	 */
	private MyBespeak mCurrentMyBespeak;
	private TextView mTvNoData;// 无数据
	private String mPatientId;
	private String mHospitalId;

	/**
	 * Keeps the filters used by every later request, and reloads at once only if the fragment is
	 * already visible.
	 */
	public void setData(String patientId, String hospitalId) {
		mPatientId = patientId;
		mHospitalId = hospitalId;

		if (mIsVisibleToUser) {
			doHttpSubmit(true);
			mHasDoHttpPost = true;
		}


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_my_bespeak_list, container, false);

		mTvNoData = (TextView) view.findViewById(R.id.tv_listview_no_data);

		mAdapter = new MyBespeakListAdapter(MyApplication.getContext(), mList);

		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_fragment_my_bespeak_list);
		// Pull down calls doHttpSubmit(true) to restart from page 1; pull up calls
		// doHttpSubmit(false) to append.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);// 允许上拉或下拉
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
		ListView actualListView = mListView.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mAdapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is shifted by one because the pull-to-refresh list view puts its
				// header row at position 0.
				mCurrentMyBespeak = mList.get(position - 1);

				Intent intent = new Intent(MyApplication.getContext(), MyBespeakDetailActivity.class);
				intent.putExtra("id", mCurrentMyBespeak.id);
				intent.putExtra("object", mCurrentMyBespeak);
				// The result comes back to onActivityResult below, which reads the "object" extra.
				startActivityForResult(intent, 0);
			}
		});
		actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final MyBespeak myBespeak = mList.get(position - 1);
				// Bookings with status "1", "6" or "8" get no dialog, but the long press is still
				// consumed by returning true.
				if (!(myBespeak.bespeakStatus.equals("1") || myBespeak.bespeakStatus.equals("6") || myBespeak.bespeakStatus.equals("8"))) {
					mDialog = new AlertDialog.Builder(getActivity()).setTitle("删除预约记录?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mDialog.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("id", myBespeak.id);

							doHttpSubmit("/api/bespeak/deleteBespeak/v2.01", params, new OnParseHttpResponse() {
								@Override
								public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
									// Runs for success and failure alike; on failure the list
									// stays unchanged.
									dismissProgressDialog();
									if (httpRequestResponse.result) {
										mList.remove(myBespeak);
										mAdapter.setData(mList);
							            mAdapter.notifyDataSetChanged();

							            // Removing the last item alone does not switch to the
							            // no-data view, so a fresh reload from page 1 is started
							            // to run the visibility switch in onParseHttpResponse.
							            if(mList.isEmpty()){
							            	doHttpSubmit(true);
							            }
									}
								}
							});

						}
					}).create();
					mDialog.show();
				}

				return true;
			}
		});

		return view;
	}

	/**
	 * With isClear, the counter and the list are reset before the request so the reply fills an
	 * empty list; otherwise the next page is fetched. For example, after two pages page is 2, and
	 * a pull-up asks for p=3.
	 */
	private void doHttpSubmit(boolean isClear) {
		if (isClear) {
			page = 0;
			mList.clear();

			// The adapter is null until onCreateView runs, and setUserVisibleHint or setData can
			// come before that.
			if (mAdapter != null) {
				mAdapter.setData(mList);
				mAdapter.notifyDataSetChanged();
			}
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("hospitalId", mHospitalId);
		params.put("patientId", mPatientId);
		// The addition runs before the string concatenation, so page 0 sends "1", not "01".
		params.put("p", page + 1 + "");
		params.put("pageSize", String.valueOf(10));
		doHttpSubmit("/api/bespeak/getBespeakList/v2.01", params, this);
	}

	@Override
	public void onResume() {
		LOG.d(TAG, "onResume");

		super.onResume();

		// Loads only when the fragment is visible and no load has been started yet.
		if (mIsVisibleToUser && !mHasDoHttpPost) {
			doHttpSubmit(true);
			mHasDoHttpPost = true;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		mIsVisibleToUser = isVisibleToUser;
		if (mIsVisibleToUser) {
			doHttpSubmit(true);
			mHasDoHttpPost = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mDialog != null) {
			// Closes the delete confirmation so it does not stay on screen after the fragment
			// pauses.
			mDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LOG.d(TAG, "onActivityResult");

		// Only the status fields are copied back onto the clicked item, so the row updates without
		// reloading the list. Nothing changes if the detail screen returned no data, or if this
		// fragment was recreated since the click (it reloads its list when shown).
		if (data != null) {
			Serializable obj = data.getSerializableExtra("object");
			if (obj != null && mCurrentMyBespeak != null) {
				MyBespeak myBespeak = (MyBespeak) obj;

				mCurrentMyBespeak.bespeakStatus = myBespeak.bespeakStatus;
				mCurrentMyBespeak.bespeakStatusCn = myBespeak.bespeakStatusCn;

				mAdapter.notifyDataSetChanged();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
		super.onParseHttpResponse(httpRequestResponse);
		// Stops the pull indicator for every reply, including failed ones.
		mListView.onRefreshComplete();
		if (httpRequestResponse.result) {
			if (httpRequestResponse.data != null) {
				JsonObject jo = httpRequestResponse.data.getAsJsonObject();
				if (jo != null) {
					if (jo.has("list")) {
						Type type = new TypeToken<List<MyBespeak>>() {
						}.getType();
						BaseRequest request = new BaseRequest();
						List<MyBespeak> list = request.gsonParse(jo.get("list"), type);
						// An empty page leaves the counter unchanged, so the next pull-up asks for
						// the same page again.
						if (list != null && !list.isEmpty()) {
							mList.addAll(list);
							mAdapter.setData(mList);
							mAdapter.notifyDataSetChanged();
							page++;
						}

						// The no-data text depends on the whole accumulated list, not the latest
						// page; for example, an empty third page still shows the list.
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

}
