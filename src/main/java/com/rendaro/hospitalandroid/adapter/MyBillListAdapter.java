/*
 * Binds MyBill records to rows showing order type, order name, creation time, amount, status text
 * and hospital. getView inflates a row and caches its six TextViews in a ViewHolder on first use,
 * then reads them back from the tag for recycled rows. The status text turns red when the raw
 * status code is "1" and uses the default text colour otherwise, so each bind resets the colour a
 * recycled row may carry. setData replaces the list reference, and the list view shows the new
 * data only after notifyDataSetChanged.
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
import com.rendaro.hospitalandroid.data.MyBill;

import java.util.List;

/**
 * 功 能: 我的账单列表的Adapter
 */
public class MyBillListAdapter extends BaseAdapter {
    private static final String TAG = MyBillListAdapter.class.getName();

    private Context mContext;
    private List<MyBill> mList;

    public MyBillListAdapter(Context context, List<MyBill> list) {
        this.mContext = context;
        mList = list;
    }

    public void setData(List<MyBill> data) {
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_my_bill_list, null);
            holder.tvSection = (TextView) convertView.findViewById(R.id.tv_listview_item_my_bill_list_section);
            holder.tvClinicType = (TextView) convertView.findViewById(R.id.tv_listview_item_my_bill_list_clinic_type);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_listview_item_my_bill_list_date);
            holder.tvFee = (TextView) convertView.findViewById(R.id.tv_listview_item_my_bill_list_fee);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_listview_item_my_bill_list_status);
            holder.tvHospitalName = (TextView) convertView.findViewById(R.id.tv_listview_item_my_bill_list_hospitalname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyBill myBill = mList.get(position);
        // The holder's field names do not match what they show: tvSection holds the order type
        // name and tvClinicType holds the order name.
        holder.tvSection.setText(myBill.orderTypeName);
        holder.tvClinicType.setText(myBill.orderName);
        holder.tvDate.setText(myBill.createTimeCn);
        // The displayed amount is the string returned by getMoney, not a raw field.
        holder.tvFee.setText(myBill.getMoney());
        holder.tvStatus.setText(myBill.statusCn);
        holder.tvHospitalName.setText(myBill.hospitalName);
        // status must be non-null, since equals is called on it. The check is an exact string
        // match, so only "1" turns the text red.
        if (myBill.status.equals("1"))
            holder.tvStatus.setTextColor(MyApplication.getContext().getResources().getColor(R.color.red));
        else
            holder.tvStatus.setTextColor(MyApplication.getContext().getResources().getColor(R.color.text_default));
        return convertView;
    }

    static class ViewHolder {
        TextView tvSection;
        TextView tvClinicType;
        TextView tvDate;
        TextView tvFee;
        TextView tvStatus;
        TextView tvHospitalName;
    }
}
