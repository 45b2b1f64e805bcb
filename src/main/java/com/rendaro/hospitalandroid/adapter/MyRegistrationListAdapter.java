/*
 * Feeds a list of MyRegistration records to a ListView, one row per registration. Each row shows
 * section, clinic type, a date line, patient, fee, status and hospital name. Row views are
 * inflated once, and their seven TextViews are cached in a ViewHolder stored as the view's tag.
 * The registerStatus string decides the status text color, and every status gets one, so a
 * recycled row never carries an old color.
 */
package com.rendaro.hospitalandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.MyRegistration;

import java.util.List;

public class MyRegistrationListAdapter extends BaseAdapter{
	private static final String TAG = MyRegistrationListAdapter.class.getName();
	private Context mContext;
	private List<MyRegistration> mList;
	
	public MyRegistrationListAdapter(Context context, List<MyRegistration> list){
		this.mContext = context;
		this.mList = list;
	}
	
	/**
	 * Swaps the list reference only; call notifyDataSetChanged afterwards to redraw the rows.
	 */
	public void setData(List<MyRegistration> list){
		mList = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_fragment_my_registration_list, null);
			holder.tvSection = (TextView) convertView.findViewById(R.id.tv_listview_item_fragment_my_registration_list_section);
			holder.tvClinicType = (TextView) convertView.findViewById(R.id.tv_listview_item_fragment_my_registration_list_clinic_type);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_listview_item_fragment_my_registration_list_date);
			holder.tvPatient = (TextView) convertView.findViewById(R.id.tv_listview_item_fragment_my_registration_list_patient);
			holder.tvFee = (TextView) convertView.findViewById(R.id.tv_listview_item_fragment_my_registration_list_fee);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_listview_item_fragment_my_registration_list_status);
			holder.tvHospitalName = (TextView) convertView.findViewById(R.id.tv_listview_item_fragment_my_registration_list_hospitalname);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		MyRegistration item = mList.get(position);
		holder.tvSection.setText(item.sectionName);
		holder.tvClinicType.setText(item.clinicTypeCn);
		// Joins three fields with two spaces between each, so the date, weekday and time-type
		// label share one line.
		holder.tvDate.setText(item.regnoDate + "  " + item.week + "  " + item.timeTypeCn);
		holder.tvPatient.setText(item.patientName);
		holder.tvFee.setText(item.getFee());
		holder.tvStatus.setText(item.registerStatusCn);
		holder.tvHospitalName.setText(item.hospitalName);
		
		// Status "1" is red, "2" is light green and anything else is light grey. Colors are read
		// through the application context rather than mContext. A null registerStatus throws
		// NullPointerException.
		if(item.registerStatus.equals("1")){
			holder.tvStatus.setTextColor(MyApplication.getContext().getResources().getColor(R.color.red));
		}else if(item.registerStatus.equals("2")){
			holder.tvStatus.setTextColor(MyApplication.getContext().getResources().getColor(R.color.light_green));
		}else{
			holder.tvStatus.setTextColor(MyApplication.getContext().getResources().getColor(R.color.light_grey));
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView tvSection;
		TextView tvClinicType;
		TextView tvDate;
		TextView tvPatient;
		TextView tvFee;
		TextView tvStatus;
		TextView tvHospitalName;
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
		// The position doubles as the id, so ids are not stable across setData.
		return position;
	}
	
	
	
}
