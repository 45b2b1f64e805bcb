/*
 * Shows a grid of photos in which, while showAddBtn is on, the last list entry is drawn as an add
 * button instead of a photo, so the caller keeps a placeholder item at the end of the list. A
 * photo cell whose path starts with "http" loads through BaseRequest; any other path is read as a
 * local file through FileUtil. Taps on the photo, add and delete buttons go to the OnGridItemClick
 * given at construction. The photo and delete callbacks also receive the cell position.
 */
package com.rendaro.hospitalandroid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.item.LocalPhotoItem;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.util.FileUtil;

import java.io.File;
import java.util.List;

/**
 * 照片GridView adapter
 * 
 */
public class PhotoGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<LocalPhotoItem> mList;
	private OnGridItemClick mOnGridItemClick;
	/**
	 * Both flags default to on, and their setters redraw the grid at once through
	 * notifyDataSetChanged.
	 */
	private boolean showDelBtn = true;
	private boolean showAddBtn = true;
	/**
	 * Drawable for the add button. It is applied only when greater than zero; otherwise the
	 * layout's own image stays.
	 */
	private int mAddBtnImageResource;

	public PhotoGridAdapter(Context context, List<LocalPhotoItem> list,int addBtnImageResource, OnGridItemClick onGridItemClick) {
		this.mContext = context;
		this.mList = list;
		mAddBtnImageResource = addBtnImageResource;
		mOnGridItemClick = onGridItemClick;
	}
	
	public PhotoGridAdapter(Context context, List<LocalPhotoItem> list,OnGridItemClick onGridItemClick) {
		this(context,list,R.drawable.ico_bianjibingli2,onGridItemClick);
	}

	public void setShowDelBtn(boolean showDelBtn) {
		this.showDelBtn = showDelBtn;
		notifyDataSetChanged();
	}

	public void setShowAddBtn(boolean showAddBtn) {
		this.showAddBtn = showAddBtn;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public LocalPhotoItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridphotos, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.photoBtn = (ImageButton) convertView.findViewById(R.id.btn_gridphotos_photo);
			viewHolder.addBtn = (ImageButton) convertView.findViewById(R.id.btn_gridphotos_add);
			viewHolder.delBtn = (ImageButton) convertView.findViewById(R.id.btn_gridphotos_del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// With three entries and showAddBtn on, positions 0 and 1 are photos and 2 is the add
		// button. With showAddBtn off, the last entry is drawn as a photo too.
		if (showAddBtn && position == mList.size() - 1)// 加按钮
		{
			viewHolder.photoBtn.setVisibility(View.INVISIBLE);
			viewHolder.addBtn.setVisibility(View.VISIBLE);
			viewHolder.delBtn.setVisibility(View.INVISIBLE);
			if(mAddBtnImageResource >0)
			{
				viewHolder.addBtn.setImageResource(mAddBtnImageResource);
			}
		} else {
			viewHolder.photoBtn.setVisibility(View.VISIBLE);
			viewHolder.addBtn.setVisibility(View.INVISIBLE);
			viewHolder.delBtn.setVisibility(showDelBtn ? View.VISIBLE
					: View.INVISIBLE);
			String imgPath = mList.get(position).mPath;
			// An empty or null path sets no image. A local path whose file is missing likewise
			// leaves the button's image as it was.
			if (!TextUtils.isEmpty(imgPath)) {
				// The prefix check also matches https URLs.
				if(imgPath.startsWith("http"))
				{
					BaseRequest baseRequest = new BaseRequest();
					baseRequest.loadImageByVolley(mContext, imgPath, viewHolder.photoBtn, 0, 0);
				}else
				{
					if (new File(imgPath).exists()) {
						Bitmap bitmap = FileUtil.getBmpFromFile(mContext, imgPath);
						viewHolder.photoBtn.setImageBitmap(bitmap);
					}
				}
			}
		}

		// Listeners are set again on every bind, so they capture this call's position rather than
		// that of the item the recycled view showed before.
		viewHolder.photoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnGridItemClick.onItemBtnClick(position);
			}
		});
		viewHolder.addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnGridItemClick.onAddBtnClick();
			}
		});
		viewHolder.delBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnGridItemClick.onDelBtnClick(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageButton addBtn;
		private ImageButton photoBtn;
		private ImageButton delBtn;
	}

	/**
	 * Callbacks for the three buttons: onItemBtnClick and onDelBtnClick receive the grid position,
	 * while onAddBtnClick receives none.
	 */
	public interface OnGridItemClick {
		public void onItemBtnClick(int position);

		public void onAddBtnClick();

		public void onDelBtnClick(int position);
	}
}
