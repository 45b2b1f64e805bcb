/*
 * Binds FindRetinueDoctor records to rows showing the doctor's photo, name, level, patient,
 * section, hospital and status. getView inflates a row against its parent without attaching it,
 * caches the seven views in a ViewHolder on first use, and reuses them for recycled rows. The
 * photo is reset to the default drawable on every bind and is replaced by a Volley load only when
 * the image string starts with "http". Unlike the other list adapters in this package, this one
 * has no setData, so its contents change only if the caller mutates the same List object it passed
 * in.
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
import com.rendaro.hospitalandroid.data.FindRetinueDoctor;
import com.rendaro.hospitalandroid.net.BaseRequest;

import java.util.List;

/**
 * 功 能: 全部召唤医生的Adapter
 */
public class FindRetinueDoctorAdapter extends BaseAdapter {
    private static final String TAG = "DoctorEMRListAdapter";

    private Context mContext;
    private List<FindRetinueDoctor> mList;

    public FindRetinueDoctorAdapter(Context context, List<FindRetinueDoctor> list) {
        this.mContext = context;
        mList = list;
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // 重用convertView
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing parent with attachToRoot false lets the row root's XML layout parameters
            // apply against the ListView, while leaving the actual attaching to the ListView.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_find_retinue_doctor, parent, false);
            holder.ivDoctorImage = (ImageView) convertView
                    .findViewById(R.id.iv_listview_item_finddoctor_hospital_doctorimage);
            holder.tvDoctorName = (TextView) convertView.findViewById(R.id.tv_listview_item_finddoctor_hospital_doctorname);
            holder.tvDoctorLevel = (TextView) convertView.findViewById(R.id.tv_listview_item_finddoctor_hospital_level);
            holder.tvPatientName = (TextView) convertView.findViewById(R.id.tv_listview_item_finddoctor_hospital_patientname);
            holder.tvSectionName = (TextView) convertView.findViewById(R.id.tv_listview_item_finddoctor_hospital_sectionname);
            holder.tvHospitalName = (TextView) convertView.findViewById(R.id.tv_listview_item_finddoctor_hospital_hospitalname);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_listview_item_finddoctor_hospital_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FindRetinueDoctor findRetinueDoctor = mList.get(position);

        // The reset keeps a recycled row from showing the last doctor's photo when the new record
        // has no usable URL.
        holder.ivDoctorImage.setImageDrawable(MyApplication.getContext().getResources().getDrawable(R.drawable.ico_nanyisheng));
        // Relative paths and other non-http strings are skipped and keep the default picture.
        // "https" URLs pass because they also start with "http".
        if(!TextUtils.isEmpty(findRetinueDoctor.getDoctorImage()) && findRetinueDoctor.getDoctorImage().startsWith("http")){
            new BaseRequest().loadImageByVolley(mContext, findRetinueDoctor.getDoctorImage(), holder.ivDoctorImage,R.drawable.ico_nanyisheng,R.drawable.ico_nanyisheng);
        }

        holder.tvDoctorName.setText(findRetinueDoctor.getDoctorName());
        holder.tvDoctorLevel.setText(findRetinueDoctor.getDoctorLevelCn());
        // The patient name is appended after a fixed label. A null name is concatenated as the
        // literal text "null".
        holder.tvPatientName.setText("就诊人：" + findRetinueDoctor.getPatientName());
        holder.tvHospitalName.setText(findRetinueDoctor.getHospitalName());
        holder.tvSectionName.setText(findRetinueDoctor.getSectionName());
        holder.tvStatus.setText(findRetinueDoctor.getStatusCn());

        return convertView;
    }

    static class ViewHolder {
        ImageView ivDoctorImage;
        TextView tvDoctorName;
        TextView tvDoctorLevel;
        TextView tvPatientName;
        TextView tvHospitalName;
        TextView tvSectionName;
        TextView tvStatus;
    }
}
