/*
 * Shows a follow-up conversation as chat rows. Doctor entries use the left-hand layout, patient
 * entries use the right-hand layout, and any other actor type yields a hidden empty view. Each row
 * shows a timestamp, an avatar, and either the text content or, when the text is empty, the first
 * attached image loaded over the network, which opens in a dialog when tapped. An avatar path
 * passed to the constructor replaces the doctor's default icon, and a listener set through
 * setHeaderImgClick is attached to each avatar. convertView is never reused, so every call
 * inflates and looks up a new row.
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
import com.rendaro.hospitalandroid.constants.Constants;
import com.rendaro.hospitalandroid.data.RetinueAnswerContent;
import com.rendaro.hospitalandroid.helper.DialogHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;

import java.util.List;

/**
 * 随诊详情适配器
 */
public class RetinueDetailAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<RetinueAnswerContent> mList;
    /**
     * Read inside ViewHolder.initView while a row is being built, so it only reaches rows built
     * after setHeaderImgClick is called. It stays null until then.
     */
    private View.OnClickListener headerImgClick;
    /**
     * Only doctor entries use it. A null or empty path keeps the default doctor drawable.
     */
    private String imagePath;//头像路径

    public RetinueDetailAdapter(Context context, List<RetinueAnswerContent> list) {
        // Passes a null avatar path, so doctor rows show the built-in icon.
        this(context, list, null);
    }

    public RetinueDetailAdapter(Context context, List<RetinueAnswerContent> list, String imagePath) {
        this.context = context;
        this.mList = list;
        this.imagePath = imagePath;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setHeaderImgClick(View.OnClickListener headerImgClick) {
        this.headerImgClick = headerImgClick;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public RetinueAnswerContent getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder holder = null;
        final RetinueAnswerContent item = mList.get(position);
        // Switching on a String calls hashCode on it, so getActorType must not return null here.
        switch (item.getActorType()) {
            case Constants.DOCTOR:
                v = layoutInflater.inflate(R.layout.item_retinue_detail_chatleft, parent, false);
                break;
            case Constants.PATIENT:
                v = layoutInflater.inflate(R.layout.item_retinue_detail_chatright, parent, false);
                break;

            default: {
                //未知类型返回隐藏的空视图
                v = new View(context);
                v.setVisibility(View.GONE);
                // Returns before the holder is created, so these placeholder views carry no tag.
                return v;
            }
        }
        // A holder is built for every row because each row here is newly inflated.
        holder = new ViewHolder();
        holder.initView(v);
        v.setTag(holder);

        holder.tv_retinue_detail_date.setText(item.getFormatedAddTime());

        // The default avatar is set first, so a doctor row still shows an icon when no image path
        // is given.
        if (item.getActorType().equals(Constants.DOCTOR)){
            holder.iv_retinue_detail_userhead.setImageResource(R.drawable.ico_nanyisheng);
        }else if (item.getActorType().equals(Constants.PATIENT)){
            holder.iv_retinue_detail_userhead.setImageResource(R.drawable.pic_man);
        }

        //加载头像
        if ((item.getActorType().equals(Constants.DOCTOR)) && !TextUtils.isEmpty(imagePath)){
            BaseRequest request = new BaseRequest();
            request.loadImageByVolley(MyApplication.getContext(), imagePath, holder.iv_retinue_detail_userhead, R.drawable.ico_nanyisheng, R.drawable.ico_nanyisheng);
        }
        // Text takes precedence: an entry with both content and images shows only the text. An
        // entry with neither leaves both views as the layout defines them.
        if (!TextUtils.isEmpty(item.getContent())) {
            holder.tv_retinue_detail_chatcontent.setVisibility(View.VISIBLE);
            holder.iv_retinue_detail_image.setVisibility(View.GONE);

            holder.tv_retinue_detail_chatcontent.setText(item.getContent());
        } else if (!TextUtils.isEmpty(item.getImages())) {
            holder.tv_retinue_detail_chatcontent.setVisibility(View.GONE);
            holder.iv_retinue_detail_image.setVisibility(View.VISIBLE);
            // Clears the image view to plain white before the network load starts.
            holder.iv_retinue_detail_image.setImageResource(R.color.white);
            final List<String> imageList = item.getImageList();
            // Only the first entry of the image list is loaded and opened. Any further images are
            // not shown.
            if (imageList != null && !imageList.isEmpty()) {
                BaseRequest request = new BaseRequest();
                request.loadImageByVolley(MyApplication.getContext(),
                        imageList.get(0), holder.iv_retinue_detail_image, 0, 0);
                holder.iv_retinue_detail_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog helper is created on the first image tap and then shared by
                        // every row of this adapter.
                        if (mDialogHelper == null){
                            mDialogHelper = new DialogHelper();
                        }
                        mDialogHelper.showNetImageDialog(context, imageList.get(0));
                    }
                });

            }
        }
        return v;
    }

    private DialogHelper mDialogHelper;

    /**
     * Not static, so initView can read the adapter's headerImgClick field.
     */
    class ViewHolder {
        TextView tv_retinue_detail_date;//时间
        ImageView iv_retinue_detail_userhead;//用户头像
        TextView tv_retinue_detail_chatcontent;//内容
        ImageView iv_retinue_detail_image;//图片

        public void initView(View convertView) {
            tv_retinue_detail_date = (TextView) convertView.findViewById(R.id.tv_retinue_detail_date);
            iv_retinue_detail_userhead = (ImageView) convertView.findViewById(R.id.iv_retinue_detail_userhead);
            iv_retinue_detail_userhead.setOnClickListener(headerImgClick);
            tv_retinue_detail_chatcontent = (TextView) convertView.findViewById(R.id.tv_retinue_detail_chatcontent);
            iv_retinue_detail_image = (ImageView) convertView.findViewById(R.id.iv_retinue_detail_image);
        }
    }
}
