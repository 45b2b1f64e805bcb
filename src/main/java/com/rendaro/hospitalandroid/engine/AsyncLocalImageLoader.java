/*
 * Shows media-store images in ImageViews by their _ID. On a cache hit it sets the bitmap at once.
 * Otherwise it resolves the file path and decodes the image on one background thread, then posts
 * the result to the main thread. There the result is cached and shown only if the view's tag still
 * holds that ID. showImageCancel clears the tag, so a pending result is cached but not shown.
 */
package com.rendaro.hospitalandroid.engine;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.rendaro.hospitalandroid.util.FileUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片异步加载: loads a media-store image by its _ID off the main thread, keeps a memory cache and
 * drops a result whose view has been given another image meanwhile.
 */
public class AsyncLocalImageLoader {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so loads run one at a time in submission order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * With the default sizeOf each entry counts as 1, so at most 60 bitmaps are kept, whatever
     * their byte size.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(60);

    public AsyncLocalImageLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * @param defaultResId shown while loading and when the image cannot be read; 0 for none
     */
    public void showImage(final ImageView imageView, final String mediaImageId, int defaultResId) {
        // The tag records which image the view wants now, and the delivery step checks it after
        // the load.
        imageView.setTag(mediaImageId);
        Bitmap cached = mCache.get(mediaImageId);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // With defaultResId 0 the view keeps whatever it showed before until the load ends.
        if (defaultResId != 0) {
            imageView.setImageResource(defaultResId);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = FileUtil.getBmpFromFile(mContext, getPath(mediaImageId));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed read leaves the default image and is not cached, so a later
                        // call tries again.
                        if (bitmap == null) {
                            return;
                        }
                        mCache.put(mediaImageId, bitmap);
                        // A view recycled for another ID, or cancelled with a null tag, gets no
                        // stale bitmap. The bitmap is still cached for the next request.
                        if (mediaImageId.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    public void showImageCancel(ImageView imageView) {
        imageView.setTag(null);
    }

    private String getPath(String mediaImageId) {
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media._ID + "=?", new String[]{mediaImageId}, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Returns the DATA column of the matching row, or null when no media row has this ID.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
