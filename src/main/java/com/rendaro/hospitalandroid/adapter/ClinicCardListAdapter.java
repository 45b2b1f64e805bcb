/*
 * Binds ClinicCard records to list rows showing name, sex, ID number, mobile and a count. getView
 * reuses a recycled row by reading its cached ViewHolder from the tag, or inflates a new row and
 * caches its five TextViews. The ID number and mobile pass through Util's encode helpers, and the
 * sex code passes through User.getSexCn, before display. setData only swaps the list reference, so
 * callers must call notifyDataSetChanged afterwards for the list view to show the change.
 */
package com.rendaro.hospitalandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.ClinicCard;
import com.rendaro.hospitalandroid.data.User;
import com.rendaro.hospitalandroid.util.Util;

import java.util.List;

/**
 * 功 能: 就诊人列表的Adapter
 */
public class ClinicCardListAdapter extends BaseAdapter {
    private static final String TAG = ClinicCardListAdapter.class.getName();

    private Context mContext;
    private List<ClinicCard> mList;

    public ClinicCardListAdapter(Context context, List<ClinicCard> list) {
        mContext = context;
        mList = list;
    }

    public void setData(List<ClinicCard> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_clinic_card_list, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_listview_item_clinic_card_list_name);
            holder.tvSex = (TextView) convertView.findViewById(R.id.tv_listview_item_clinic_card_list_sex);
            holder.tvIdCardNum = (TextView) convertView.findViewById(R.id.tv_listview_item_clinic_card_list_idcard_num);
            holder.tvMobile = (TextView) convertView.findViewById(R.id.tv_listview_item_clinic_card_list_mobile);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_listview_item_clinic_card_list_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position indexes mList directly. getCount reports mList.size(), so positions stay in
        // range as long as the list is not replaced without notifying the view.
        ClinicCard clinicCard = mList.get(position);
        holder.tvName.setText(clinicCard.name);
        holder.tvSex.setText(User.getSexCn(clinicCard.sex));
        holder.tvIdCardNum.setText(Util.getEncodeIdCardNum(clinicCard.idCardNum));
        holder.tvMobile.setText(Util.getEncodeMobile(clinicCard.mobile));

        // A bid number that is not an integer string, such as "", "abc" or null, throws
        // NumberFormatException, which is swallowed here and leaves bidNum at 0.
        int bidNum = 0;
        try {
            bidNum = Integer.valueOf(clinicCard.getBidNum());
        } catch (NumberFormatException e) {
        }

        // Only counts above 1 are shown. "3" displays 3, while "1", "0" or unparsable text clear
        // the field, which also wipes any count left over from a recycled row.
        if(bidNum > 1)
            holder.tvCount.setText(String.valueOf(bidNum));
        else {
            holder.tvCount.setText("");
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvSex;
        TextView tvIdCardNum;
        TextView tvMobile;
        TextView tvCount;
    }
}
