/*
 * Lists physical-exam reports, each row showing the patient name, exam date and hospital name. It
 * uses a holder kept in the row's tag so recycled rows skip the view lookups. The list is held by
 * reference, and setData needs a notifyDataSetChanged afterwards.
 */
package com.rendaro.hospitalandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.Physical;

import java.util.List;

/**
 * @Description
 * 体检报告的列表适配器
 */
public class PhysicalListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Physical> mList;

    public PhysicalListAdapter(Context context, List<Physical> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Replaces the list reference only; the view does not redraw until notifyDataSetChanged.
     */
    public void setData(List<Physical> list) {
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_physical_list, null);
            holder.patientName = (TextView) convertView.findViewById(R.id.tv_listview_item_physical_list_name);
            holder.physicalDate = (TextView) convertView.findViewById(R.id.tv_listview_item_physical_list_physicaldate);
            holder.hospitalName = (TextView) convertView.findViewById(R.id.tv_listview_item_physical_list_hospitalname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All three text fields are set on every call, so a recycled row never keeps text from the
        // row it last held.
        Physical physical = mList.get(position);
        holder.patientName.setText(physical.patientName);
        holder.physicalDate.setText(physical.physicalDate);
        holder.hospitalName.setText(physical.hospitalName);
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
        return position;
    }

    static class ViewHolder {
        TextView patientName;
        TextView physicalDate;
        TextView hospitalName;
    }
}
