/*
 * Feeds a list of MyMessage records to a ListView, one row per record showing hospital name,
 * category, add time and content. Each new row view is inflated once, and its four TextViews are
 * cached in a ViewHolder kept as the view's tag, so recycled rows skip the lookups. The readStatus
 * string picks the text color: "2" gives the small-text color and "1" the normal one.
 */
package com.rendaro.hospitalandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.MyMessage;

import java.util.List;

public class MyMessageListAdapter extends BaseAdapter{
	private static final String TAG = MyMessageListAdapter.class.getName();
	private Context mContext;
	private List<MyMessage> mList;
	
	public MyMessageListAdapter(Context context, List<MyMessage> list){
		this.mContext = context;
		this.mList = list;
	}
	
	/**
	 * Only swaps the list reference, so the rows stay stale until the caller calls
	 * notifyDataSetChanged.
	 */
	public void setData(List<MyMessage> list){
		mList = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_fragment_my_message_list, null);
			holder.tvCategory = (TextView) convertView.findViewById(R.id.listview_item_fragment_my_message_list_category);
			holder.tvDate = (TextView) convertView.findViewById(R.id.listview_item_fragment_my_message_list_date);
			holder.tvContent = (TextView) convertView.findViewById(R.id.listview_item_fragment_my_message_list_content);
			holder.tvHospitalName = (TextView) convertView.findViewById(R.id.listview_item_fragment_my_message_list_hospitalname);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		MyMessage item = mList.get(position);
		
		holder.tvHospitalName.setText(item.hospitalName);
		holder.tvCategory.setText(item.categoryCn);
		holder.tvDate.setText(item.getAddTime());
		holder.tvContent.setText(item.getContent());
		
		// A readStatus other than "1" or "2" sets no color, so a recycled row keeps the color of
		// the item it showed before. A null readStatus throws NullPointerException here.
		if(item.readStatus.equals("2")){
			holder.tvCategory.setTextColor(mContext.getResources().getColor(R.color.text_size_small));
			holder.tvDate.setTextColor(mContext.getResources().getColor(R.color.text_size_small));
			holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.text_size_small));
		}else if(item.readStatus.equals("1")){
			holder.tvCategory.setTextColor(mContext.getResources().getColor(R.color.text_size_normal));
			holder.tvDate.setTextColor(mContext.getResources().getColor(R.color.text_size_normal));
			holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.text_size_normal));
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView tvCategory;
		TextView tvDate;
		TextView tvContent;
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
		// The id is just the position, so ids shift whenever the list changes.
		return position;
	}
	
	
	
}
