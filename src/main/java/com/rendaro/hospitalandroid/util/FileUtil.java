/*
 * Checks whether a file path, or the file behind a MediaStore image id, still exists on disk. Also
 * decodes image files at a reduced size for grid cells through ImageUtil.
 */
package com.rendaro.hospitalandroid.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /** edge of a grid cell's bitmap, in pixels */
    private static final int GRID_BITMAP_SIZE = 200;

    public static boolean isPathExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Whether the media-store image with this _ID still has its file.
     */
    public static boolean isPicExist(Context context, String imageId) {
        // Fetches only the DATA column (the file path) of the row with this _ID, and passes the id
        // as a selection argument.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media._ID + "=?", new String[]{imageId}, null);
        if (cursor == null) {
            return false;
        }
        try {
            // An empty cursor gives false, as does a row whose path is empty or no longer exists;
            // the finally closes the cursor on every path.
            return cursor.moveToFirst() && isPathExist(cursor.getString(0));
        } finally {
            cursor.close();
        }
    }

    public static Bitmap getBmpFromFile(Context context, String path) {
        // Decodes at the largest power-of-two reduction that keeps both edges at or above 200 px.
        return ImageUtil.decodeSampledBitmapFromFile(path, GRID_BITMAP_SIZE, GRID_BITMAP_SIZE);
    }
}
