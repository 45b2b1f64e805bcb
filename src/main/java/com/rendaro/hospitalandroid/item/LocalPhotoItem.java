/*
 * Carries a photo's file path, id and source tag between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel write and read the three strings in the same order
 * (path, id, from), and that order must stay matched.
 */
package com.rendaro.hospitalandroid.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片的信息
 * 
 */
public class LocalPhotoItem implements Parcelable {
	/** 图片的文件路径. */
	public String mPath;
	/** id号. */
	public String mId;
	/**
	 * Defaults to "k", but createFromParcel replaces it with whatever was written, including null.
	 */
	public String mFrom = "k";
	
	public static final Parcelable.Creator<LocalPhotoItem> CREATOR = new Creator<LocalPhotoItem>() {
		@Override
		public LocalPhotoItem[] newArray(int size) {
			return new LocalPhotoItem[size];
		}

		@Override
		public LocalPhotoItem createFromParcel(Parcel source) {
			LocalPhotoItem item = new LocalPhotoItem();
			item.mPath = source.readString();
			item.mId = source.readString();
			item.mFrom = source.readString();
			return item;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPath);
		dest.writeString(mId);
		dest.writeString(mFrom);
	}
}
