/*
 * Binds a list of Report entries to list rows, reusing inflated rows through a ViewHolder kept in
 * each row's tag. getView takes the Report at the requested position and writes its clinic or lab
 * type, patient name, check time and hospital name into four text views. setData only replaces the
 * list reference and calls nothing on the adapter, so the list widget will not redraw until
 * notifyDataSetChanged is called separately.
 */
package com.rendaro.hospitalandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.Report;

import java.util.List;

/**
 * @Description
 * 报告的列表适配器
 */
public class ReportListAdapter extends BaseAdapter {

    private static final String TAG = ReportListAdapter.class.getName();

    private Context mContext;
    /**
     * Held by reference, not copied. getCount, getItem and getView all read it, so it must be
     * non-null before the widget first asks for rows.
     */
    private List<Report> mList;


    public ReportListAdapter(Context context, List<Report> list) {
        mContext = context;
        mList = list;
    }

    public void setData(List<Report> list) {
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row pays for inflation and the four findViewById lookups. A recycled row
        // brings back the holder stored in its tag below.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout_ attributes on the row layout's root
            // element are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_report_list, null);

            holder.hospitalClinicLabType = (TextView) convertView.findViewById(R.id.tv_listview_item_report_list_sectionname);
            holder.patientName = (TextView) convertView.findViewById(R.id.tv_listview_item_report_list_patientname);
            holder.checkDateTime = (TextView) convertView.findViewById(R.id.tv_listview_item_report_list_checkdatatime);
            holder.hospitalname = (TextView) convertView.findViewById(R.id.tv_listview_item_report_list_hospitalname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The widget only passes positions from 0 to getCount() minus one, so this lookup stays
        // inside the current list.
        final Report orderReport = mList.get(position);
        //对部门名称赋值
        holder.hospitalClinicLabType.setText(orderReport.getHospitalClinicLabType());
        //对病患姓名赋值
        holder.patientName.setText(orderReport.getPatientName());
        //对检查日期赋值
        holder.checkDateTime.setText(orderReport.getCheckDateTime());
        //对医院名称赋值
        holder.hospitalname.setText(orderReport.hospitalName);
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
        // Ids are the positions themselves, so a given report's id changes when setData puts it at
        // a different index.
        return position;
    }

    static class ViewHolder {
        //部门名称
        TextView hospitalClinicLabType;
        //病人姓名
        TextView patientName;
        //检查时间
        TextView checkDateTime;
        //医院名称
        TextView hospitalname;

    }
}
