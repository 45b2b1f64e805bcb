/*
 * Binds HospitalInformation entries to rows of a hospital picker showing the logo, name, grade and
 * address, reusing rows through a ViewHolder kept in the row's tag. The logo is loaded over the
 * network when the entry has a logo address; otherwise a fixed drawable is shown. setData only
 * swaps the list reference and calls nothing on the adapter, so the list widget will not redraw
 * until notifyDataSetChanged is called separately.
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
import com.rendaro.hospitalandroid.data.HospitalInformation;
import com.rendaro.hospitalandroid.net.BaseRequest;

import java.util.List;

/**
 * @Description
 * 医院列表的适配器
 */
public class SelectHospitalAdapter extends BaseAdapter {

    private static final String TAG = SelectHospitalAdapter.class.getName();

    private Context mContext;
    /**
     * Held by reference, not copied. It must be non-null whenever the widget asks for rows.
     */
    private List<HospitalInformation> mList;


    public SelectHospitalAdapter(Context context, List<HospitalInformation> list) {
        mContext = context;
        mList = list;
    }

    public void setData(List<HospitalInformation> list) {
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout_ attributes on the row layout's root are
            // not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_selecthospital_list, null);
            //医院名称
            holder.hospitalName = (TextView) convertView.findViewById(R.id.iv_listview_item_selecthospital_list_hospitalname);
            //医院级别
            holder.hospitalType = (TextView) convertView.findViewById(R.id.iv_listview_item_selecthospital_list_hospitaltype);
            //医院地址
            holder.hospitalAdress = (TextView) convertView.findViewById(R.id.iv_listview_item_selecthospital_list_hospitaladress);
            //医院图标
            holder.hospitalLogo=(ImageView)convertView.findViewById(R.id.iv_listview_item_selecthospital_list_hospitallogo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getLogourl may be null or empty. TextUtils.isEmpty treats both cases the same way.
        final HospitalInformation hospitalInformation = mList.get(position);
        //加载医院图标
        String loadImage = hospitalInformation.getLogourl();
        if (!TextUtils.isEmpty(loadImage)) {
            BaseRequest request = new BaseRequest();
            request.loadImageByVolley(MyApplication.getContext(), loadImage, holder.hospitalLogo, R.drawable.ico_jiazhaizhong, R.drawable.ico_jiazhaizhong);

        } else {
            // Setting the drawable explicitly on this branch means a recycled row never keeps the
            // previous hospital's logo.
            holder.hospitalLogo.setImageResource(R.drawable.ico_jiazhaizhong);
        }
        //对医院名称赋值
        holder.hospitalName.setText(hospitalInformation.getHospitalName());
        //对医院地址赋值
        holder.hospitalAdress.setText(hospitalInformation.getAddress());
        //对医院级别赋值
        holder.hospitalType.setText(hospitalInformation.getGradeCn());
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
        // Ids equal positions, so they shift whenever setData reorders the hospitals.
        return position;
    }

    static class ViewHolder {
        //医院名称
        TextView hospitalName;
        //医院级别
        TextView hospitalType;
        //医院地址
        TextView hospitalAdress;
        //医院图标
        ImageView hospitalLogo;
    }
}
