/*
 * Lets the user pick a hospital from a paged pull-to-refresh list and hands the choice back to the
 * calling activity. initViews wires up the list and starts the first load. Pull down reloads from
 * page 1 and pull up asks for the next page, and each reply reaches onParseHttpResponse, which
 * appends up to 10 hospitals per request to mList. Tapping a row returns that HospitalInformation
 * under the extra "object" with RESULT_OK and finishes.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.adapter.SelectHospitalAdapter;
import com.rendaro.hospitalandroid.data.HospitalInformation;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.util.LOG;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择医院界面
 * 
 */
public class SelectHospitalActivity extends BaseActivity {
	private static final String TAG = SelectHospitalActivity.class.getName();

	private Context mContext = this;
	private TextView mTvNoData;
	private PullToRefreshListView mListView;
	private SelectHospitalAdapter mAdapter;
	private List<HospitalInformation> mList;
	private String mCachedFile;
	/**
	 * Number of non-empty pages appended since the last clear.
	 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_hospital);
		super.onCreate(savedInstanceState);
	}

	/**
	 * page counts the pages received, so a failed or empty page is asked for again on the next
	 * pull. A clear request always sends p=1.
	 */
	private void doHttpSubmit(boolean clear) {
			if (clear) {
				page = 0;
				mList.clear();
				mAdapter.setData(mList);
				mAdapter.notifyDataSetChanged();
			}

			Map<String, String> params = new HashMap<>();
			// Example: after one non-empty page, page is 1 and a pull-up sends p=2.
			params.put("p", String.valueOf(page + 1));
			params.put("pageSize", String.valueOf(10));

			doHttpSubmit("/api/hospital/getHospitalList/v2.01", params, this);
	}

	@Override
	public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
		super.onParseHttpResponse(httpRequestResponse);
		// Stopped for every reply, so the pull indicator is released even when the request fails.
		mListView.onRefreshComplete();
		if (httpRequestResponse.result && httpRequestResponse.data != null) {
			JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
			if (jsonObject.has("list")) {
				Type type = new TypeToken<List<HospitalInformation>>() {
				}.getType();
				List<HospitalInformation> list = new BaseRequest().gsonParse(jsonObject.get("list"), type);
				// Rows are only appended here; a clear request has already emptied mList before
				// asking.
				if (list != null && !list.isEmpty()) {
					mList.addAll(list);
					mAdapter.setData(mList);
					mAdapter.notifyDataSetChanged();
					page++;
				}

				//列表是否为空列表时,显示的提示
				if (mList.isEmpty()) {
					// The empty hint is updated only when the reply carries a list.
					mListView.setVisibility(View.GONE);
					mTvNoData.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					mTvNoData.setVisibility(View.GONE);
				}
			}
		}

	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText("选择医院");

		findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTvNoData = (TextView) findViewById(R.id.tv_listview_no_data);//当前列表没有数据的提示

		mList = new ArrayList<>();

		mListView = (PullToRefreshListView) findViewById(R.id.lv_selecthospital_list);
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
				// position - 1 skips the pull header row at position 0 of the refreshable
				// ListView.
				LOG.d(TAG, mList.get(position-1).toString());
				HospitalInformation hospitalInformation = mList.get(position-1);

				Intent data = new Intent();
				// The whole object goes back in the result intent, so HospitalInformation must be
				// Serializable or Parcelable for putExtra to accept it.
				data.putExtra("object", hospitalInformation);
				// 获取onActivityResult中的数据时判断请求是否成功
				setResult(RESULT_OK, data);
				finish();

			}
		});

		// The adapter must exist before the first load, because a clear request calls
		// mAdapter.setData.
		mAdapter = new SelectHospitalAdapter(this, mList);
		ListView listView = mListView.getRefreshableView();
		listView.setAdapter(mAdapter);

		//第一次加载
		doHttpSubmit(true);

	}

}
