/*
 * Binds IllNess records to rows showing section, patient, visit date and hospital name. getView
 * inflates a row only when no recycled view is offered, storing its four TextViews in a ViewHolder
 * tag that later binds read back. setData replaces the list reference, and the screen refreshes
 * only after a following notifyDataSetChanged.
 */
package com.rendaro.hospitalandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.IllNess;

import java.util.List;

/**
 * 功 能: 病情资料的Adapter
 */
public class IllNessListAdapter extends BaseAdapter {
    private static final String TAG = IllNessListAdapter.class.getName();

    private Context mContext;
    private List<IllNess> mList;

    public IllNessListAdapter(Context mContext, List<IllNess> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    public void setData(List<IllNess> list) {
        this.mList = list;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the layout attributes on the row's root element are not applied
            // against the ListView.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_ill_ness_list, null);
            holder.sectionName = (TextView) convertView.findViewById(R.id.tv_listview_item_ill_ness_list_sectionname);
            holder.patientName = (TextView) convertView.findViewById(R.id.tv_listview_item_ill_ness_list_patientname);
            holder.visitDate = (TextView) convertView.findViewById(R.id.tv_listview_item_ill_ness_list_visitdate);
            holder.hospitalname = (TextView) convertView.findViewById(R.id.tv_listview_item_ill_ness_list_hospitalname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position indexes mList directly. getCount reports mList.size(), so positions stay in
        // range unless the list is swapped without notifying the view.
        IllNess illNess = mList.get(position);
        holder.sectionName.setText(illNess.getSectionName());
        holder.patientName.setText(illNess.getPatientName());
        holder.visitDate.setText(illNess.getVisitDate());
        holder.hospitalname.setText(illNess.hospitalName);
        return convertView;
    }

    static class ViewHolder {
        TextView sectionName;
        TextView patientName;
        TextView visitDate;
        TextView hospitalname;
    }
}
