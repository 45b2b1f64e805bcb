/*
 * Feeds a list of Queue records to a ListView. Each row shows the hospital, section, clinic type,
 * the patient's visit number and how many people are ahead. The count ahead is the visit number
 * minus the currently served number, both parsed from strings. A negative result means the
 * patient's turn has passed.
 */
package com.rendaro.hospitalandroid.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.Queue;

import java.util.List;

public class QueueListAdapter extends BaseAdapter{
	private static final String TAG = QueueListAdapter.class.getName();
	private Context mContext;
	private List<Queue> mList;
	
	public QueueListAdapter(Context context, List<Queue> list){
		this.mContext = context;
		this.mList = list;
	}
	
	public void setData(List<Queue> list){
		mList = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_queue_list, null);
			holder.tvSectionName = (TextView) convertView.findViewById(R.id.tv_listview_item_queue_list_sectionname);
			holder.tvClinictype = (TextView) convertView.findViewById(R.id.tv_listview_item_queue_list_clinictype);
			holder.tvVisitId = (TextView) convertView.findViewById(R.id.tv_listview_item_queue_list_visitid);
			holder.tvQueueOrder = (TextView) convertView.findViewById(R.id.tv_listview_item_queue_list_queue_order);
			holder.tvHospitalName = (TextView) convertView.findViewById(R.id.tv_listview_item_queue_list_hospitalname);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Queue item = mList.get(position);
		holder.tvHospitalName.setText(item.hospitalName);
		holder.tvSectionName.setText(item.sectionName);
		// Clinic type "1" adds the doctor name inside the parentheses; any other type shows only
		// the clinic type label.
		if(item.clinicType.equals("1")){
			holder.tvClinictype.setText("(" + item.clinicTypeCn + "  " +item.doctorName + ")");
		}else{
			holder.tvClinictype.setText("(" + item.clinicTypeCn + ")");
		}
		
		//排号
		int visitId = 0;
		// A visitId that fails to parse or is not positive ends up as 0, and nowOrderId below is
		// treated the same way.
		try{
			visitId = Integer.parseInt(item.visitId);
			if(visitId <=0) visitId = 0;
		}catch (Exception e) {}
		
		int nowOrderId = 0;
		try{
			nowOrderId = Integer.parseInt(item.nowOrderId);
			if(nowOrderId <=0) nowOrderId = 0;
		}catch (Exception e) {}
		
		// A visit number of 0 is shown as "--".
		holder.tvVisitId.setText(visitId <=0 ? "--" : String.valueOf(visitId));
		// For example, visitId 12 and nowOrderId 9 give 3 people waiting, while visitId 5 and
		// nowOrderId 8 give -3 and the missed message. An unparsed visitId of 0 with any positive
		// nowOrderId also counts as missed.
		int queueOrder = visitId - nowOrderId;
		if(queueOrder < 0){
			holder.tvQueueOrder.setText(item.patientName + "，您的排号已经错过");
		}else if(queueOrder >= 0){
			holder.tvQueueOrder.setText(Html.fromHtml(item.patientName + "，您的前面有<font color='red'>&nbsp;" + queueOrder + "&nbsp;</font>人在等待"));
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView tvSectionName;
		TextView tvClinictype;
		TextView tvVisitId;
		TextView tvQueueOrder;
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
		return position;
	}
	
	
	
}
