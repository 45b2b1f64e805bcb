/*
 * Lists a schedule one day per row, each with two time slots. A slot's state code sets its color
 * and decides whether tapping it opens a registration screen or a booking screen. Section, doctor
 * and clinic label come from setters rather than from the rows and are copied into every row's
 * launch intent, so they need to be set before rows are bound. Each bind builds one Intent holding
 * the day's shared extras. Each slot's tap listener adds its own slot extras, picks the target
 * activity by the slot code, and starts it only when the user is logged on.
 */
package com.rendaro.hospitalandroid.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.activity.BespeakAddActivity;
import com.rendaro.hospitalandroid.activity.RegistrationAddActivity;
import com.rendaro.hospitalandroid.data.Registration;

import java.util.List;

public class RegistrationListAdapter extends BaseAdapter{
	private static final String TAG = RegistrationListAdapter.class.getName();
	private Context mContext;
	private List<Registration> mList;
	/**
	 * Context copied into every launch intent; each value stays null until its setter is called.
	 */
	private String mSectionId;	//科室编号
	private String mDoctorId;	//医生编号
	private String mDoctorName;
	private String mSectionName;
	private String mClinicLabel;
	
	public RegistrationListAdapter(Context context, List<Registration> list){
		this.mContext = context;
		this.mList = list;
	}
	
	public void setSectionId(String sectionId){
		mSectionId = sectionId;
	}
	
	public void setDoctorId(String doctorId){
		mDoctorId = doctorId;
	}
	
	public void setDoctorName(String doctorName){
		mDoctorName = doctorName;
	}
	
	/**
	 * Swaps the list reference without notifying; call notifyDataSetChanged to redraw.
	 */
	public void setData(List<Registration> list){
		mList = list;
	}
	
	public void setSectionName(String sectionName){
		mSectionName = sectionName;
	}
	
	public void setClinicLabel(String clinicLabel){
		mClinicLabel = clinicLabel;
	}
	
	/**
	 * Caches the views of both slots; viewTime1 and viewTime2 are the tappable containers of slot
	 * one and slot two.
	 */
	static class ViewHolder{
		View viewTime1;
		TextView tvTime1Date;
		TextView tvTime1Week;
		TextView tvTimeCn1;
		TextView tvTimeTypeCn1;
		
		View viewTime2;
		TextView tvTime2Date;
		TextView tvTime2Week;
		TextView tvTimeCn2;
		TextView tvTimeTypeCn2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_registration_list, null);
			holder.viewTime1 = convertView.findViewById(R.id.layout_listview_item_registration_list_time1);
			holder.tvTime1Date = (TextView) convertView.findViewById(R.id.tv_listview_item_registration_list_time1_date);
			holder.tvTime1Week = (TextView) convertView.findViewById(R.id.tv_listview_item_registration_list_time1_week);
			holder.tvTimeCn1 = (TextView) convertView.findViewById(R.id.tv_listview_item_registration_list_timecn1);
			holder.tvTimeTypeCn1 = (TextView) convertView.findViewById(R.id.tv_listview_item_registration_list_time1_timeTypeCn1);
			
			holder.viewTime2 = convertView.findViewById(R.id.layout_listview_item_registration_list_time2);
			holder.tvTime2Date = (TextView) convertView.findViewById(R.id.tv_listview_item_registration_list_time2_date);
			holder.tvTime2Week = (TextView) convertView.findViewById(R.id.tv_listview_item_registration_list_time2_week);
			holder.tvTimeCn2 = (TextView) convertView.findViewById(R.id.tv_listview_item_registration_list_timecn2);
			holder.tvTimeTypeCn2 = (TextView) convertView.findViewById(R.id.tv_listview_item_registration_list_time2_timeTypeCn2);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Registration item = mList.get(position);
		// Both slots show the same date and weekday; only the time text and time-type label
		// differ.
		holder.tvTime1Date.setText(item.date);
		holder.tvTimeCn1.setText(item.timeCn1);
		holder.tvTime1Week.setText(item.week);
		holder.tvTimeTypeCn1.setText(item.timeTypeCn1);
		
		holder.tvTime2Date.setText(item.date);
		holder.tvTimeCn2.setText(item.timeCn2);
		holder.tvTime2Week.setText(item.week);
		holder.tvTimeTypeCn2.setText(item.timeTypeCn2);
		
		// The second slot's visibility is decided by timeType1: "1" or "2" shows it, and any other
		// value hides it with GONE so it takes no space.
		if(!item.timeType1.equals("1") && !item.timeType1.equals("2")) holder.viewTime2.setVisibility(View.GONE);
		else holder.viewTime2.setVisibility(View.VISIBLE);
		
		
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an Activity.
		// This one Intent is shared by both slot listeners, so the slot extras written on a tap
		// replace those of any earlier tap under the same keys.
		final Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("clinic_type", item.clinicTypeCn);
		intent.putExtra("sectionId", mSectionId);
		intent.putExtra("section_name", mSectionName);
		intent.putExtra("doctorId", mDoctorId);
		intent.putExtra("doctor_name", mDoctorName);
		intent.putExtra("date", item.date);
		intent.putExtra("week", item.week);
		intent.putExtra("clinicLabel", mClinicLabel);
		// Code 1 means open for registration (blue, RegistrationAddActivity). Code 5 means open
		// for booking (green, BespeakAddActivity). Any other code is closed: grey, with
		// time1_action false. The target class is set when the slot is tapped.
		switch (item.time1) {
		case 1: // 可挂号
			holder.tvTimeCn1.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue));
			intent.putExtra("time1_action", true);
			break;
		case 5:	//可预约
			holder.tvTimeCn1.setBackgroundColor(mContext.getResources().getColor(R.color.light_green));
			intent.putExtra("time1_action", true);
			break;
		default:// 不可挂号
			holder.tvTimeCn1.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));
			intent.putExtra("time1_action", false);
			break;
		}
		
		// Slot two uses the same codes and colors as slot one, flagged by time2_action; its own
		// code picks its target when it is tapped.
		switch (item.time2) {
		case 1: // 可挂号
			holder.tvTimeCn2.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue));
			intent.putExtra("time2_action", true);
			break;
		case 5:	//可预约
			holder.tvTimeCn2.setBackgroundColor(mContext.getResources().getColor(R.color.light_green));
			intent.putExtra("time2_action", true);
			break;
		default:// 不可挂号
			intent.putExtra("time2_action", false);
			holder.tvTimeCn2.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));
			break;
		}
		
		// Clears any listener left by the item a recycled row showed before, so a closed slot
		// never opens another day's screen.
		holder.viewTime1.setOnClickListener(null);
		// The flag set by the switch above decides whether slot one gets a listener at all.
		if(intent.getBooleanExtra("time1_action", false)){
			holder.viewTime1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing starts unless isUserLogon(true) returns true.
					if(MyApplication.isUserLogon(true)){
						// Only codes 1 and 5 reach here, so code 1 opens RegistrationAddActivity
						// and code 5 opens BespeakAddActivity. The slot's time, label and address
						// are added just before starting.
						intent.setClass(mContext, item.time1 == 1 ? RegistrationAddActivity.class : BespeakAddActivity.class);
						intent.putExtra("time", item.timeType1);
						intent.putExtra("timecn", item.timeTypeCn1);
						intent.putExtra("clinic_label", item.clinicLabel1);
						intent.putExtra("address", item.address1);
						mContext.startActivity(intent);
					}
				}
			});
		}
		
		// Same clearing and flag check as slot one, using time2_action.
		holder.viewTime2.setOnClickListener(null);
		if(intent.getBooleanExtra("time2_action", false)){
			holder.viewTime2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(MyApplication.isUserLogon(true)){
						// Picks the target from time2 and adds slot two's time, label and address.
						intent.setClass(mContext, item.time2 == 1 ? RegistrationAddActivity.class : BespeakAddActivity.class);
						intent.putExtra("time", item.timeType2);
						intent.putExtra("timecn", item.timeTypeCn2);
						intent.putExtra("clinic_label", item.clinicLabel2);
						intent.putExtra("address", item.address2);
						mContext.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {		
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not a value taken from the Registration.
		return position;
	}
	
	
	
}
