/*
 * Binds Doctor records to list rows with an avatar, name, level, section, work time and
 * registration status text. getView follows the ViewHolder pattern: when convertView is null it
 * inflates a row and caches its six views in the tag, and otherwise it reuses the cached views.
 * Every bind first resets the avatar to the default image, then may start a URL load or choose a
 * gender icon, so a recycled row starts from the default picture rather than the previous
 * doctor's. setData only replaces the list reference, and the list view refreshes only after
 * notifyDataSetChanged.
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
import com.rendaro.hospitalandroid.data.Doctor;
import com.rendaro.hospitalandroid.net.BaseRequest;

import java.util.List;

/**
 * 功 能: 医生列表的Adapter
 */
public class DoctorListAdapter extends BaseAdapter {
    private static final String TAG = DoctorListAdapter.class.getName();

    private Context mContext;
    private List<Doctor> mList;

    public DoctorListAdapter(Context context, List<Doctor> list) {
        this.mContext = context;
        mList = list;
    }

    public void setData(List<Doctor> list) {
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
        // Row ids are just positions, so the same id refers to a different doctor after setData
        // replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_doctor_expert_list, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_listview_item_doctor_expert_list_img);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_listview_item_doctor_expert_list_name);
            holder.tvLevel = (TextView) convertView.findViewById(R.id.tv_listview_item_doctor_expert_list_level);
            holder.tvSection = (TextView)convertView.findViewById(R.id.tv_listview_item_doctor_expert_list_section);
            holder.tvWorkTime = (TextView) convertView.findViewById(R.id.tv_listview_item_doctor_expert_list_worktime);
            holder.tvTorRegStatus = (TextView) convertView.findViewById(R.id.tv_listview_item_doctor_expert_list_tor_reg_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Doctor doctor = mList.get(position);
        holder.tvName.setText(doctor.doctorName);
        holder.tvLevel.setText(doctor.levelCn);
        holder.tvSection.setText(doctor.sectionName);
        holder.tvWorkTime.setText(doctor.getWorkTimeCn());
        holder.tvTorRegStatus.setText(doctor.docTorRegStatusCn);
        // Without this reset, a recycled row whose doctor has no image and an unmatched sex code
        // would keep the picture bound for an earlier position.
        holder.imageView.setImageResource(R.drawable.ico_nanyisheng);
        // A non-empty image URL is loaded with ico_nanyisheng as both placeholder and error image.
        // Otherwise SEX_MALE gets ico_nanyisheng and SEX_FEMALE gets ico_nvyisheng. Any other value keeps
        // the default. In that case sex must not be null.
        if(!TextUtils.isEmpty(doctor.image)){
            new BaseRequest().loadImageByVolley(MyApplication.getContext(), doctor.image, holder.imageView ,R.drawable.ico_nanyisheng,R.drawable.ico_nanyisheng);
        }else if(doctor.sex.equals(Doctor.SEX_MALE))
            holder.imageView.setImageResource(R.drawable.ico_nanyisheng);
        else if(doctor.sex.equals(Doctor.SEX_FEMALE))
            holder.imageView.setImageResource(R.drawable.ico_nvyisheng);

        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView tvName;
        TextView tvLevel;
        TextView tvSection;
        TextView tvWorkTime;
        TextView tvTorRegStatus;
    }
}
