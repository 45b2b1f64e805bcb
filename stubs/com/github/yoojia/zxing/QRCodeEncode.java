/*
 * Stand-in for the yoojia QR code encoder (not served by any package registry): it hands the
 * encoding on to zxing core's QRCodeWriter and paints the matrix into a bitmap.
 */
package com.github.yoojia.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Builder gathers colours, charset, margin and output size; encode() passes them to zxing's
 * QRCodeWriter, paints set modules in the code colour and the rest in the background colour into
 * an ARGB_8888 bitmap, and gives null when zxing throws WriterException.
 */
public class QRCodeEncode {

    private final Builder mBuilder;

    private QRCodeEncode(Builder builder) {
        mBuilder = builder;
    }

    /**
     * The QR code of content, or null if it cannot be encoded.
     */
    public Bitmap encode(String content) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, mBuilder.charset);
        hints.put(EncodeHintType.MARGIN, mBuilder.padding);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, mBuilder.width, mBuilder.height, hints);
        } catch (WriterException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? mBuilder.codeColor : mBuilder.backgroundColor;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public static class Builder {
        private int backgroundColor = Color.WHITE;
        private int codeColor = Color.BLACK;
        private String charset = "UTF-8";
        private int padding = 1;
        private int width = 240;
        private int height = 240;

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setCodeColor(int color) {
            codeColor = color;
            return this;
        }

        public Builder setCharset(String charset) {
            this.charset = charset;
            return this;
        }

        public Builder setOutputBitmapPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public Builder setOutputBitmapWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setOutputBitmapHeight(int height) {
            this.height = height;
            return this;
        }

        public QRCodeEncode build() {
            return new QRCodeEncode(this);
        }
    }
}
