/*
 * Shows the doctors of one hospital section as a paged, pull-to-refresh list and opens a doctor's
 * detail screen when a row is tapped. onCreate reads the section and tab index from the launching
 * intent and starts the first load. Pull-down reloads from page one and pull-up asks for the next
 * page, both through doHttpSubmit(boolean). onParseHttpResponse appends each returned page to
 * mList, which the adapter shares, and advances page only when rows arrive. doHttpSubmit
 * dereferences mAdapter, which is only assigned in initViews, so initViews must have run before
 * the first request.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.adapter.DoctorListAdapter;
import com.rendaro.hospitalandroid.data.Doctor;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
* @ClassName: DoctorExpertListActivity 
* @Description: 专家列表
*
 */
public class DoctorExpertListActivity extends BaseActivity {

	private static final String TAG = DoctorExpertListActivity.class.getName();
	
	// ----- view ---- 
	private PullToRefreshListView mListView;
    private TextView mTvNoData;

	// ----- data ----
	private DoctorListAdapter mAdapter;
	/**
	 * Backing list handed to the adapter; it only grows by whole pages and is emptied only on a
	 * reload.
	 */
	private List<Doctor> mList = new ArrayList<Doctor>();
	/**
	 * Count of pages loaded so far; the next request asks for page + 1, so 0 means nothing is
	 * loaded yet.
	 */
	private int page = 0;
	private String sectionId;
	private String sectionName;
	/**
	 * Read from the index extra and forwarded unchanged to the detail screen; nothing else here
	 * uses it.
	 */
	private int tabIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_doctor_expert_list);
		super.onCreate(savedInstanceState);

		sectionName =Util.formatString(getIntent().getStringExtra("sectionName"));
		
		((TextView)findViewById(R.id.tv_title_bar_title)).setText(sectionName+"专家号");
		tabIndex =getIntent().getIntExtra("index", 0);
		
		this.sectionId = Util.formatString(getIntent().getStringExtra("sectionId"));

        doHttpSubmit(true);
	}

	private void doHttpSubmit(boolean isClear) {
		// A reload empties the list and refreshes the adapter at once, so old rows vanish before
		// the reply arrives. It also resets page, so the request below asks for p=1.
		if (isClear) {
			page = 0;
			mList.clear();
			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();
		}

		Map<String, String> map = new HashMap<String, String>();
		// Pages are requested 1-based with 10 rows each. After one full page, page is 1 and a
		// pull-up sends p=2. If p=2 comes back empty, page stays 1 and the next pull-up asks for
		// p=2 again.
		map.put("p", ""+ (page + 1));
		map.put("pageSize", String.valueOf(10));
		map.put("hospitalId", MyApplication.getHospitalID());
		map.put("sectionId", sectionId);
		
		doHttpSubmit("/api/doctor/getDoctorList/v2.01", map, this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void initViews() {
		// 返回按钮
		findViewById(R.id.iv_title_bar_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}

				});
		
		//主页按钮
		ImageButton homeBtn = (ImageButton) findViewById(R.id.ibtn_title_bar_home);
		homeBtn.setVisibility(View.VISIBLE);
		homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent homeIntent = new Intent(DoctorExpertListActivity.this, MainActivity.class);
                // CLEAR_TOP finishes any activities above an existing MainActivity in the task
                // instead of stacking a new copy on top.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                DoctorExpertListActivity.this.startActivity(homeIntent);
            }
        });

		mTvNoData = (TextView) findViewById(R.id.tv_listview_no_data);
		// 上拉加载，下拉刷新列表

		mListView = (PullToRefreshListView) findViewById(R.id.lv_doctor_expert_list);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) { // 下拉刷新
						doHttpSubmit(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {// 上拉加载
						doHttpSubmit(false);
					}
				});

		ListView listView = mListView.getRefreshableView();
		registerForContextMenu(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The code treats position 1 as the first doctor, so the row position is shifted
				// down by one to index mList.
				Doctor doctor= mList.get(position - 1);

				Intent intent = new Intent(MyApplication.getContext(),
						DoctorExpertInfoActivity.class);
				
				intent.putExtra("doctorId", doctor.doctorId);
				intent.putExtra("doctorName", doctor.doctorName);
				intent.putExtra("level", doctor.level);
				intent.putExtra("levelCn", doctor.levelCn);
				intent.putExtra("fee", doctor.fee);
				intent.putExtra("sectionId", doctor.sectionId);
				intent.putExtra("sectionName", doctor.sectionName);
				intent.putExtra("worktimeCn", doctor.getWorkTimeCn());
				intent.putExtra("sex", doctor.sex);
				intent.putExtra("image", doctor.image);
				intent.putExtra("index", tabIndex);
				
				startActivity(intent);
			}

		});

		mAdapter = new DoctorListAdapter(MyApplication.getContext(), mList);
		listView.setAdapter(mAdapter);

	}

	@Override
	public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
		super.onParseHttpResponse(httpRequestResponse);

		// The pull indicator is stopped before any checks, so it ends even when the request failed
		// or the reply carried no list.
		mListView.onRefreshComplete();

		if (httpRequestResponse.result && httpRequestResponse.data != null) {

			JsonObject json = httpRequestResponse.data.getAsJsonObject();
			// A reply without a list key returns early and leaves the list and the no-data view as
			// they were.
			if (!json.has("list")){
				return;
			}
			
			List<Doctor> list = new BaseRequest().gsonParse(json.get("list").toString(), new TypeToken<List<Doctor>>(){}.getType());

			// An empty or unparsable page adds nothing and does not advance page.
			if(list!=null && !list.isEmpty()){
				mList.addAll(list);
				mAdapter.setData(mList);
				mAdapter.notifyDataSetChanged();
				page++;
			}
			
			// Visibility follows the whole accumulated list, not this page, so an empty later page
			// keeps earlier rows on screen.
			if (mList.isEmpty()) {
				mListView.setVisibility(View.GONE);
				mTvNoData.setVisibility(View.VISIBLE);
			} else {
				mTvNoData.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}

		}

	}
}
