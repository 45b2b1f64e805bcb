/*
 * A single shared list of selected photos with change listeners. addPhoto, removePhotoById and
 * clear change the list and then tell every listener the new count. A listener is added only once.
 * Nothing is ever removed from the listener list.
 */
package com.rendaro.hospitalandroid.data;

import com.rendaro.hospitalandroid.item.LocalPhotoItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 已选择的图片, shared by the picker and the upload screens.
 */
public class PhotoSelectModel {

    public interface PhotoSelectChangedListener {
        void onPhotoSelectChanged(int num);
    }

    private static PhotoSelectModel mInstance;

    /**
     * getSelectPhotoList returns this list itself, so changes made through it reach no listener.
     */
    private final ArrayList<LocalPhotoItem> mSelectPhotoList = new ArrayList<LocalPhotoItem>();
    private final List<PhotoSelectChangedListener> mListeners = new ArrayList<PhotoSelectChangedListener>();

    public static synchronized PhotoSelectModel getInstance() {
        if (mInstance == null) {
            mInstance = new PhotoSelectModel();
        }
        return mInstance;
    }

    public ArrayList<LocalPhotoItem> getSelectPhotoList() {
        return mSelectPhotoList;
    }

    public void clear() {
        mSelectPhotoList.clear();
        notifyChanged();
    }

    public void addPhotoSelectChangedListener(PhotoSelectChangedListener listener) {
        // A listener already in the list is not added twice, so it is notified only once per
        // change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Compares by media ID with a linear scan over the selection.
     */
    public boolean isSelect(String mediaId) {
        for (LocalPhotoItem item : mSelectPhotoList) {
            if (item.mId.equals(mediaId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds without checking isSelect, so the same ID can be added more than once; removePhotoById
     * takes out every copy.
     */
    public void addPhoto(String mediaId, String path) {
        LocalPhotoItem item = new LocalPhotoItem();
        item.mId = mediaId;
        item.mPath = path;
        mSelectPhotoList.add(item);
        notifyChanged();
    }

    public void removePhotoById(String mediaId) {
        Iterator<LocalPhotoItem> iterator = mSelectPhotoList.iterator();
        while (iterator.hasNext()) {
            // The iterator allows removing during the scan, and every entry with the ID is
            // removed. Listeners are notified even when nothing matched.
            if (iterator.next().mId.equals(mediaId)) {
                iterator.remove();
            }
        }
        notifyChanged();
    }

    private void notifyChanged() {
        for (PhotoSelectChangedListener listener : mListeners) {
            // Each listener gets the count after the change, for example 2 after adding a second
            // photo.
            listener.onPhotoSelectChanged(mSelectPhotoList.size());
        }
    }
}
