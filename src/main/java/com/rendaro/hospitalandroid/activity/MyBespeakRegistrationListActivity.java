/*
 * Shows the user's booking and registration records in two swipeable tabs, and lets the user pick
 * which patient card the lists are for. initViews builds the views, the pager and its two
 * fragments, and loads the last chosen patient from shared preferences. onCreate then reads the
 * hospital id from the intent, relinks the tab fields to restored fragments after a recreation,
 * and hands both tabs the patient and hospital ids. Tapping the title-bar button fetches the card
 * list and opens a chooser; the pick is saved to preferences and pushed to both tabs again. Tab
 * taps, swipes and the starting tab index all end in setTabBtnStatus, which marks the current
 * tab's divider.
 */
package com.rendaro.hospitalandroid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.ClinicCard;
import com.rendaro.hospitalandroid.data.HttpRequestResponse;
import com.rendaro.hospitalandroid.fragment.MyBespeakListFragment;
import com.rendaro.hospitalandroid.fragment.MyRegistrationListFragment;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.net.OnParseHttpResponse;
import com.rendaro.hospitalandroid.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBespeakRegistrationListActivity extends BaseActivity implements
		OnClickListener, OnPageChangeListener {
	/**
	 * Page positions in the pager; also the values accepted for the "tab_index" intent extra and
	 * used in the restored fragment tags.
	 */
	public static final int INDEX_TAB_BESPEAK = 0;
	public static final int INDEX_TAB_REGISTRATION = 1;

	/**
	 * Pager pages in order, so a list position equals its tab index.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	private FragmentManager mFragmentManager;

	private MyBespeakListFragment mTab1;
	private MyRegistrationListFragment mTab2;

	private ViewPager mViewPager;
	private LinearLayout mLayoutTab1;
	private LinearLayout mLayoutTab2;
	private View mViewDivider1;
	private View mViewDivider2;
	private String mPatientId;
	private Button mBtnClinicCardNumName;
	private Context mContext = this;
	private Dialog mDialog;
	private String defaultClinicName;
	private String defaultClinicNum;
	/**
	 * Starts empty and is only filled in onCreate after initViews has run; the card request reads
	 * it at click time, so by then it sends the intent value.
	 */
	private String mHospitalId = "";

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText("预约挂号记录");
		findViewById(R.id.iv_title_bar_left).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		View btnTitleBarRight = findViewById(R.id.btn_title_bar_right);
		btnTitleBarRight.setVisibility(View.VISIBLE);
		btnTitleBarRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Same view as btnTitleBarRight, so the listener set further down is the one that stays.
		mBtnClinicCardNumName = (Button) findViewById(R.id.btn_title_bar_right);
		defaultClinicName = SharedPreferencesHelper.getSharedPreferences()
				.getString("default_clinicCard_name", "");
		defaultClinicNum = SharedPreferencesHelper.getSharedPreferences()
				.getString("default_patient_id", "");

		// Both stored values are needed to preselect a patient; if either is missing the button
		// shows the prompt and the tabs get an empty patient id, the same value the dialog's first
		// choice stores.
		if (TextUtils.isEmpty(defaultClinicName)
				|| TextUtils.isEmpty(defaultClinicNum)) {
			mBtnClinicCardNumName.setText("选择就诊人");
			mPatientId = "";
		} else {
			mBtnClinicCardNumName.setText(defaultClinicName);
			mPatientId = defaultClinicNum;
		}

		mBtnClinicCardNumName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> map = new HashMap<String, String>();
				// One page of up to 100 cards is requested, so cards past that are not offered in
				// the dialog.
				map.put("p", "1");
				map.put("pageSize", "100");
				map.put("hospitalId", mHospitalId);

				doHttpSubmit("/api/multicard/getCardList/v2.01", map, new OnParseHttpResponse() {

					@Override
					public void onParseHttpResponse(HttpRequestResponse response) {
						// The progress dialog is closed before the result is checked, so it also
						// goes away on failure; a failed request or a reply without a list shows
						// nothing further.
						dismissProgressDialog();
						if (response.result) {
							JsonObject data = response.data.getAsJsonObject();
							if (data != null && data.has("list")) {
								List<ClinicCard> result = new BaseRequest()
										.gsonParse(data.get("list"),
												new TypeToken<List<ClinicCard>>() {
												}.getType());
								// An empty or unparsable list only shows a toast; the chooser
								// opens when there is at least one card.
								if(result == null || result.isEmpty()) {
									Toast.makeText(MyApplication.getContext(), "尚未添加就诊人", Toast.LENGTH_SHORT).show();
								} else {
									showSectionsDialog(result);
								}
							}
						}
					}

				});
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.viewpager_my_bespeak_registration_list);

		mLayoutTab1 = (LinearLayout) findViewById(R.id.layout_my_bespeak_registration_list_bespeak);
		mLayoutTab2 = (LinearLayout) findViewById(R.id.layout_my_bespeak_registration_list_registration);

		mViewDivider1 = findViewById(R.id.view_my_bespeak_registration_list_bespeak_divider);
		mViewDivider2 = findViewById(R.id.view_my_bespeak_registration_list_registration_divider);

		mTab1 = new MyBespeakListFragment();
		mTab2 = new MyRegistrationListFragment();

		mFragments.add(mTab1);
		mFragments.add(mTab2);

		mFragmentManager = getSupportFragmentManager();
		// Hands the pager the fragments in mFragments; after a recreation the pager reuses the
		// fragments the manager restored instead of calling getItem, which is why onCreate looks
		// them up by tag.
		mAdapter = new FragmentPagerAdapter(mFragmentManager) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};

		mViewPager.setAdapter(mAdapter);
		// Swipes report through onPageSelected, which keeps the divider in step with the page.
		mViewPager.setOnPageChangeListener(this);

		mLayoutTab1.setOnClickListener(this);
		mLayoutTab2.setOnClickListener(this);
	}

	/**
	 * Builds the items as one all-patients entry, one entry per card name and a cancel entry, then
	 * maps the tapped position back to a card; with two cards the items are [all, name0, name1,
	 * cancel], length 4, so position 0 clears the choice, 3 only dismisses, and 1 or 2 pick card
	 * which - 1.
	 */
	private void showSectionsDialog(final List<ClinicCard> myPatients) {

		if (myPatients != null) {
			// First item shows all patients, last item cancels the dialog
			int length = myPatients.size() + 2;
			final String[] items = new String[length];

			int i=0;
			items[i] = "全部";
			// The loop leaves i equal to the card count, so items[i + 1] is the last slot.
			for (i=0; i<myPatients.size(); i++) {
				items[i+1] = myPatients.get(i).name;
			}
			items[i+1] = "取消";
			
			mDialog = new AlertDialog.Builder(mContext).setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Both selection branches save to preferences, update the button text
							// and call setData on both tabs, so the next opening of this screen
							// starts with the same choice.
							if (which == 0) {
								defaultClinicName = "";
								defaultClinicNum = "";
								
								SharedPreferencesHelper.putString(
										"default_clinicCard_name", defaultClinicName);
								SharedPreferencesHelper.putString(
										"default_patient_id", defaultClinicNum);
								
								mBtnClinicCardNumName.setText("选择就诊人");
								mPatientId = "";
								mTab1.setData(mPatientId,mHospitalId);
								mTab2.setData(mPatientId,mHospitalId);
							}
							else if(items.length-1 == which) {
								mDialog.dismiss();
							}
							else {
								defaultClinicName = myPatients.get(which - 1).name;
								defaultClinicNum = myPatients.get(which - 1).id;

								SharedPreferencesHelper.putString(
										"default_clinicCard_name", defaultClinicName);
								SharedPreferencesHelper.putString(
										"default_patient_id", defaultClinicNum);
								mBtnClinicCardNumName.setText(defaultClinicName);
								mPatientId = defaultClinicNum;
								mTab1.setData(mPatientId,mHospitalId);
								mTab2.setData(mPatientId,mHospitalId);
							}

						}
					}).create();
			
			mDialog.setTitle("选择就诊人");
			mDialog.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so view lookups made during the base call,
		// including those in initViews, find these views.
		setContentView(R.layout.activity_my_bespeak_registration_list);
		super.onCreate(savedInstanceState);

		// The value is passed to both tabs below and read by the card request later.
		mHospitalId = Util
				.formatString(getIntent().getStringExtra("hospitalid"));
		// After a recreation the pager shows the fragments that the fragment manager restored, not
		// the ones made in initViews, so the tabs are pointed at those.
		if (savedInstanceState != null) {
			// FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>,
			// so these lookups find the restored pages; if one is absent, the instance made in
			// initViews is kept.
			Fragment tab1 = mFragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager_my_bespeak_registration_list + ":" + INDEX_TAB_BESPEAK);
			Fragment tab2 = mFragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager_my_bespeak_registration_list + ":" + INDEX_TAB_REGISTRATION);
			mTab1 = tab1 != null ? (MyBespeakListFragment) tab1 : mTab1;
			mTab2 = tab2 != null ? (MyRegistrationListFragment) tab2 : mTab2;
		}
		mTab1.setData(mPatientId,mHospitalId);
		mTab2.setData(mPatientId,mHospitalId);
		// Defaults to the booking tab when the extra is absent.
		int tabIndex = getIntent().getIntExtra("tab_index", INDEX_TAB_BESPEAK);
		showTab(tabIndex);
	}

	/**
	 * Indexes other than the two tab constants are ignored, leaving the page and the dividers
	 * unchanged.
	 */
	private void showTab(int index) {
		switch (index) {
		case INDEX_TAB_BESPEAK:
		case INDEX_TAB_REGISTRATION:
			setTabBtnStatus(index);
			mViewPager.setCurrentItem(index);
			break;
		}
	}

	@Override
	protected void onPause() {
		// Closes an open chooser so it does not stay up while the activity is paused.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onPause();
	}

	/**
	 * Both dividers are hidden first, so exactly one shows for a valid index; any other index
	 * leaves both hidden.
	 */
	private void setTabBtnStatus(int index) {
		mViewDivider1.setVisibility(View.GONE);
		mViewDivider2.setVisibility(View.GONE);

		switch (index) {
		case INDEX_TAB_BESPEAK:
			mViewDivider1.setVisibility(View.VISIBLE);
			break;
		case INDEX_TAB_REGISTRATION:
			mViewDivider2.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Tab taps only move the pager; the divider update comes through onPageSelected when the
		// page actually changes.
		switch (v.getId()) {
		case R.id.layout_my_bespeak_registration_list_bespeak:
			mViewPager.setCurrentItem(INDEX_TAB_BESPEAK);
			break;
		case R.id.layout_my_bespeak_registration_list_registration:
			mViewPager.setCurrentItem(INDEX_TAB_REGISTRATION);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setTabBtnStatus(position);
	}

}
