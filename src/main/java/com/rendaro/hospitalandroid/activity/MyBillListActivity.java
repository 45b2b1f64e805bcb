/*
 * Shows the user's payment bills for one hospital as a paged pull-to-refresh list. Pulling down
 * clears the list and asks for page 1; pulling up asks for the next page. Each response is
 * appended to mList, which the adapter displays. Tapping a row opens a detail screen chosen by the
 * bill's bizType and keeps that row in mCurrentMyBill, so onActivityResult can copy the returned
 * status onto it. Long-pressing a deletable row asks for confirmation and removes the row locally
 * only after the server reports success.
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

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.adapter.MyBillListAdapter;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.data.MyBill;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBillListActivity extends BaseActivity {

	private PullToRefreshListView mListView;
	private TextView mTvNoData;

	private MyBillListAdapter mAdapter;
	private List<MyBill> mList = new ArrayList<MyBill>();
	private Context mContext = this;
	private Dialog mDialog;
	/**
	 * Count of pages loaded so far; the next request asks for page+1, so 0 means page 1 comes
	 * next.
	 */
	private int page = 0;
	private String mHospitalId = "";
	/**
	 * Row last opened from the list; onActivityResult writes the returned status into this same
	 * object so the row updates in place.
	 */
	private MyBill mCurrentMyBill;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_bill_list);
		super.onCreate(savedInstanceState);
		mHospitalId = Util.formatString(getIntent().getStringExtra("hospitalid"));
		// The initial load clears and asks for page 1; mAdapter must already exist here because
		// the clear path calls setData on it, and it is created in initViews.
		doHttpSubmit(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * When isClear is true, the method restarts from page 1 and empties the shown list before the
	 * request; when false, it keeps the rows and asks for the following page. Example: after two
	 * non-empty pages page is 2, so a pull-up sends p=3 with pageSize 10.
	 */
	private void doHttpSubmit(boolean isClear) {
		if(isClear) {
			page = 0;
			mList.clear();
			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("p", "" + (page+1));
		params.put("pageSize", String.valueOf(10));
		params.put("hospitalId", mHospitalId);
		doHttpSubmit("/api/bill/getBillList/v2.01", params, this);
	}
	@Override
	public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
		super.onParseHttpResponse(httpRequestResponse);

		// Stops the pull indicator before the result is checked, so it also stops when the request
		// failed.
		mListView.onRefreshComplete();
		if (httpRequestResponse.result && httpRequestResponse.data != null) {
			JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
			if (jsonObject != null && jsonObject.has("list")) {
				List<MyBill> list = new BaseRequest().gsonParse(jsonObject.get("list").toString(), new TypeToken<List<MyBill>>() {}.getType());
				if(list != null && !list.isEmpty()) {
					mList.addAll(list);
					mAdapter.setData(mList);
					mAdapter.notifyDataSetChanged();
					// page advances only when rows arrived; an empty page leaves it unchanged, so
					// the next pull-up asks for the same page number again.
					page++;
				}
				// The empty-state view is toggled only when the response carried a "list" field;
				// failed responses leave visibility as it was.
				if(mList.isEmpty()) {
					mListView.setVisibility(View.GONE);
					mTvNoData.setVisibility(View.VISIBLE);
				} else {
					mTvNoData.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void initViews() {
		((TextView)findViewById(R.id.tv_title_bar_title)).setText("交费单记录");

		findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTvNoData = (TextView) findViewById(R.id.tv_listview_no_data);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_my_bill_list);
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

		mAdapter = new MyBillListAdapter(MyApplication.getContext(), mList);
		ListView actualListView = mListView.getRefreshableView();
		registerForContextMenu(actualListView);
		mListView.setAdapter(mAdapter);

		// positions are offset by one for the pull-to-refresh header row
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCurrentMyBill = mList.get(position-1);
				String bizType = mCurrentMyBill.bizType;
				if (!TextUtils.isEmpty(bizType)) {
					Intent intent = null;
					// Registration bizTypes, direct or converted from a booking, open
					// MyBillDetailActivity; every other non-empty bizType opens
					// MyBillDetailActivity2, and rows with an empty bizType do nothing on tap.
					if (bizType.equals(MoneyPayActivity.BIZTYPE_REGISTRATION) || bizType.equals(MoneyPayActivity.BIZTYPE_BESPEAK_TO_REGISTRATION)) {
						intent = new Intent(MyApplication.getContext(), MyBillDetailActivity.class);
					} else {
						intent = new Intent(MyApplication.getContext(), MyBillDetailActivity2.class);
					}
					if (intent != null) {
						intent.putExtra("id", mCurrentMyBill.id);
						intent.putExtra("object", mCurrentMyBill);
						startActivityForResult(intent, 0);
					}
				}
			}
		});

		actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final MyBill myBill = mList.get(position-1);
				// Bills with status "1" or "4" get no delete dialog, but the long press is still
				// consumed by returning true.
				if (!myBill.status.equals("1") && !myBill.status.equals("4")) {
					mDialog = new AlertDialog.Builder(mContext).setTitle("删除交费记录?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mDialog.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("id", myBill.id);
							doHttpSubmit("/api/bill/deleteBill/v2.01", params, new OnParseHttpResponse() {
								@Override
								public void onParseHttpResponse(HttpRequestResponse httpRequestResponse) {
									// This callback is used instead of the activity's own
									// onParseHttpResponse, so it dismisses the progress dialog
									// itself.
									dismissProgressDialog();
									if (httpRequestResponse.result) {
										mList.remove(myBill);
										mAdapter.setData(mList);
										mAdapter.notifyDataSetChanged();
										// After the last shown row is deleted, the list reloads
										// from page 1 rather than staying empty.
										if(mList.isEmpty()) {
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
	}
	@Override
	protected void onPause() {
		// Dismisses any open confirmation dialog so it is not left showing when the screen pauses.
		if (mDialog != null) mDialog.dismiss();
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request or result code; only a returned "object" extra matters, and its
		// status and statusCn replace those of the last tapped bill.
		if (data != null) {
			Serializable object = data.getSerializableExtra("object");
			if (object != null) {
				MyBill myBill = (MyBill)object;
				mCurrentMyBill.status = myBill.status;
				mCurrentMyBill.statusCn = myBill.statusCn;
				mAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
