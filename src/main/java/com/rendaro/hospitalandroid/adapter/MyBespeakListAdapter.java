/*
 * Binds MyBespeak appointment records to rows showing section, clinic type, a combined date line,
 * patient, fee, status and hospital. getView reuses a recycled row's ViewHolder or inflates a new
 * row and caches its seven TextViews. After filling in the text, it colours the status from the
 * raw bespeakStatus code: "1" is red, "6" or "8" is light green, and anything else is light grey.
 * Every branch sets a colour, so a recycled row does not keep the previous item's status colour.
 * setData swaps the list without notifying the view.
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
import com.rendaro.hospitalandroid.data.MyBespeak;

import java.util.List;

/**
 * 功 能: 我的预约列表的Adapter
 */
public class MyBespeakListAdapter extends BaseAdapter {
    private static final String TAG = MyBespeakListAdapter.class.getName();

    private Context mContext;
    private List<MyBespeak> mList;

    public MyBespeakListAdapter(Context context, List<MyBespeak> list) {
        this.mContext = context;
        mList = list;
    }

    public void setData(List<MyBespeak> data) {
        this.mList = data;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * The id is the position, not anything taken from the MyBespeak record.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_fragment_my_bespeak_list, null);
            holder.tvSection = (TextView) convertView.findViewById(R.id.tv_listview_item_fragment_my_bespeak_list_section);
            holder.tvClinicType = (TextView) convertView.findViewById(R.id.tv_listview_item_fragment_my_bespeak_list_clinic_type);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_listview_item_fragment_my_bespeak_list_date);
            holder.tvPatient = (TextView) convertView.findViewById(R.id.tv_listview_item_fragment_my_bespeak_list_patient);
            holder.tvFee = (TextView) convertView.findViewById(R.id.tv_listview_item_fragment_my_bespeak_list_fee);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_listview_item_fragment_my_bespeak_list_status);
            holder.tvHospitalName = (TextView) convertView.findViewById(R.id.tv_listview_item_fragment_my_bespeak_list_hospitalname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyBespeak myBespeak = mList.get(position);
        holder.tvSection.setText(myBespeak.sectionName);
        holder.tvClinicType.setText(myBespeak.clinicTypeCn);
        // Date, weekday and time-of-day text are joined with two spaces each: parts D, W and T
        // give "D  W  T", and a null part prints as "null".
        holder.tvDate.setText(myBespeak.bespeakDate + "  " + myBespeak.week + "  " + myBespeak.timeTypeCn);
        holder.tvPatient.setText(myBespeak.patientName);
        holder.tvFee.setText(myBespeak.getFee());
        holder.tvStatus.setText(myBespeak.bespeakStatusCn);
        holder.tvHospitalName.setText(myBespeak.hospitalName);
        // bespeakStatus must not be null, since equals is called on it. The codes are compared as
        // exact strings, so "01" does not count as "1".
        if (myBespeak.bespeakStatus.equals("1"))
            holder.tvStatus.setTextColor(MyApplication.getContext().getResources().getColor(R.color.red));
        else if (myBespeak.bespeakStatus.equals("6") || myBespeak.bespeakStatus.equals("8"))
            holder.tvStatus.setTextColor(MyApplication.getContext().getResources().getColor(R.color.light_green));
        else
            holder.tvStatus.setTextColor(MyApplication.getContext().getResources().getColor(R.color.light_grey));
        return convertView;
    }

    static class ViewHolder {
        TextView tvSection;
        TextView tvClinicType;
        TextView tvDate;
        TextView tvPatient;
        TextView tvFee;
        TextView tvStatus;
        TextView tvHospitalName;
    }
}
