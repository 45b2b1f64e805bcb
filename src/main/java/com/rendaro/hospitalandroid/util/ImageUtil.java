/*
 * Decodes image files at reduced resolution, compresses bitmaps to JPEG under a size cap or to
 * lossless PNG, and writes the bytes to a path. Both encoders build the whole file in memory first
 * and hand it to writeFile, which logs any I/O failure and returns false.
 */
package com.rendaro.hospitalandroid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具: down-sampling, compression and saving.
 */
public class ImageUtil {

    private static final String TAG = ImageUtil.class.getName();

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, with no pixels allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubles while one more halving still keeps both edges at or above the request. For a
        // 1600×1200 file and 200×200 the steps are 1, 2, 4; at 8 the height would be 150, so the
        // result is 4 (about 400×300).
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap as a JPEG of at most maxKb, lowering the quality until it fits.
     */
    public static boolean compressImage(Bitmap bitmap, String destPath, int maxKb, boolean recycle) {
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Lowers quality in steps of 10 down to a floor of 10, so at quality 10 the output may
        // still be above maxKb. Size is compared in whole KB by integer division, so 1500 bytes
        // counts as 1 KB.
        while (out.size() / 1024 > maxKb && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Recycling is safe here because the encoded bytes are already in out; when recycle is
        // true the caller must not draw the bitmap again.
        if (recycle) {
            bitmap.recycle();
        }
        return writeFile(out.toByteArray(), destPath);
    }

    public static boolean saveBitmapFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return writeFile(out.toByteArray(), path);
    }

    private static boolean writeFile(byte[] data, String path) {
        FileOutputStream fos = null;
        try {
            // Creates or truncates the file; its parent directory must already exist.
            fos = new FileOutputStream(path);
            fos.write(data);
            return true;
        } catch (IOException e) {
            LOG.e(TAG, e.toString());
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LOG.e(TAG, e.toString());
                }
            }
        }
    }
}
