/*
 * Lists second-level sections and shows each section's sectionName in a row inflated from its
 * layout. The list is used by reference, and position doubles as the item ID.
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
 * 二级科室的列表适配器
 */
public class HDLChildListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Section> mList;

    public HDLChildListAdapter(Context context, List<Section> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Only swaps the list. The caller must call notifyDataSetChanged for the view to redraw.
     */
    public void setData(List<Section> list) {
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, but the text view is looked up again on each call because no
        // holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_hdlchild_list, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_listview_item_hdlchild_list_name)).setText(mList.get(position).sectionName);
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
}
