/*
 * Lists first-level sections and marks one selected row with its arrow and a white background. The
 * other rows are light grey with the arrow hidden. The selection is only a position set by the
 * caller, and both setData and setSelectedPosition need a notifyDataSetChanged before the list
 * shows the change.
 */
package com.rendaro.hospitalandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.Section;

import java.util.List;

/**
 * @Description
 * 一级科室的列表适配器; the selected row is highlighted and shows its arrow.
 */
public class HDLGroupListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Section> mList;
    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int mSelectedPosition = -1;

    public HDLGroupListAdapter(Context context, List<Section> list) {
        mContext = context;
        mList = list;
    }

    public void setData(List<Section> list) {
        mList = list;
    }

    /**
     * The stored position is not checked against the list size, so one past the end simply
     * highlights nothing.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_hdlgroup_list, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_listview_item_hdlgroup_list_name);
            holder.arrow = convertView.findViewById(R.id.iv_listview_item_hdlgroup_list_arrow);
            // The holder kept in the tag saves the findViewById lookups when this row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility and background are set in both branches, because a recycled row may still
        // show the highlight of the row it last held.
        boolean selected = position == mSelectedPosition;
        holder.name.setText(mList.get(position).sectionName);
        holder.arrow.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        convertView.setBackgroundColor(mContext.getResources().getColor(selected ? R.color.white : R.color.light_grey));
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
        TextView name;
        View arrow;
    }
}
