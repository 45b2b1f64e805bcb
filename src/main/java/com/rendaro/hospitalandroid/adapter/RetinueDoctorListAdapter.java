/*
 * Fills rows of the follow-up doctor list from RetinueDoctor entries, reusing inflated rows
 * through a ViewHolder stored in each row's tag. Each row shows the doctor's name, level,
 * hospital, department, review status and patient name. It also shows a new-notice marker when the
 * patient notice flag equals "1", and the doctor's photo loaded over the network when its address
 * starts with "http". The list has no setter, so changes must be made to the same list object and
 * followed by notifyDataSetChanged.
 */
package com.rendaro.hospitalandroid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.RetinueDoctor;
import com.rendaro.hospitalandroid.net.BaseRequest;

import java.util.List;

/**
 * 随诊医生列表的适配器
 */
public class RetinueDoctorListAdapter extends BaseAdapter {
    private static final String TAG = RetinueDoctorListAdapter.class.getName();

    private Context mContext;
    /**
     * Held by reference, not copied. getCount, getItem and getView all read it.
     */
    private List<RetinueDoctor> mList;


    public RetinueDoctorListAdapter(Context context, List<RetinueDoctor> list) {
        mContext = context;
        mList = list;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated against the parent with attachToRoot false, so the row's layout_ attributes
            // are applied while the list widget still does the attaching.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_retinue_doctor_list, parent, false);
            //医生头像
            holder.doctorImage = (ImageView) convertView.findViewById(R.id.iv_listview_item_retinuedoctor_list_doctorimage);
            //新通知标记
            holder.notiFlag = (ImageView) convertView.findViewById(R.id.iv__listview_item_retinuedoctor_list_notiflag);
            //医生的名字
            holder.doctorName = (TextView) convertView.findViewById(R.id.tv_listview_item_retinuedoctor_list_doctorname);
            //医生的级别
            holder.doctorLevel = (TextView) convertView.findViewById(R.id.tv_listview_item_retinuedoctor_list_doctorlevel);
            //医院名
            holder.hospitalName = (TextView) convertView.findViewById(R.id.tv_listview_item_retinuedoctor_list_hospitalname);
            //科室名
            holder.sectionName = (TextView) convertView.findViewById(R.id.tv_listview_item_retinuedoctor_list_sectionname);
            //审核状态
            holder.applyStatus = (TextView) convertView.findViewById(R.id.tv_listview_item_retinuedoctor_list_status);
            //就诊人姓名
            holder.patientName=(TextView)convertView.findViewById(R.id.tv_listview_item_retinuedoctor_list_patientname);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RetinueDoctor retinueDoctor = mList.get(position);
        //默认医生头像
         holder.doctorImage.setImageResource(R.drawable.ico_nanyisheng);

        // equals is called on the flag, so it must not be null. Any value other than "1" hides the
        // marker, and INVISIBLE keeps the marker's space in the row.
        if(retinueDoctor.getPatientNoticeFlag().equals("1")){
            holder.notiFlag.setVisibility(View.VISIBLE);
        }
        else {
            holder.notiFlag.setVisibility(View.INVISIBLE);
        }
        //医生名称
        holder.doctorName.setText(retinueDoctor.getDoctorName());
        //医生的级别
        holder.doctorLevel.setText(retinueDoctor.getDoctorLevelCn());
        //医院名称
        holder.hospitalName.setText(retinueDoctor.getHospitalName());
        //科室名称
        holder.sectionName.setText(retinueDoctor.getSectionName());
        //审核状态
        holder.applyStatus.setText(retinueDoctor.getStatusCn());
        //就诊人姓名
        holder.patientName.setText("就诊人："+retinueDoctor.getPatientName());

        //加载图片
        if(!TextUtils.isEmpty(retinueDoctor.getDoctorImage())&&retinueDoctor.getDoctorImage().startsWith("http")){
            BaseRequest request = new BaseRequest();
            request.loadImageByVolley(MyApplication.getContext(), retinueDoctor.getDoctorImage(), holder.doctorImage, R.drawable.ico_nanyisheng, R.drawable.ico_nanyisheng);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public RetinueDoctor getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they carry no identity for the doctor entry.
        return position;
    }

    static class ViewHolder {
        //医生头像
        ImageView doctorImage;
        //新通知标记
        ImageView notiFlag;
        //医生的名字
        TextView doctorName;
        //医生的级别
        TextView doctorLevel;
        //所属医院名称
        TextView hospitalName;
        //所属科室名称
        TextView sectionName;
        //审核状态
        TextView applyStatus;
        //就诊人姓名
        TextView patientName;

    }

}
