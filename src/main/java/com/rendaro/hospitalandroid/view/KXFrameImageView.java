/*
 * Draws its image, then an optional cover stretched over the whole view, then an optional icon
 * centred at its intrinsic size. Each setter stores the drawable and calls invalidate, so the next
 * onDraw paints the change.
 */
package com.rendaro.hospitalandroid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with a cover and a centred icon drawn over it (the picker's "selected" mark).
 */
public class KXFrameImageView extends ImageView {

    private Drawable mCenterIndicateBackground;
    private Drawable mCenterIndicateIcon;

    public KXFrameImageView(Context context) {
        super(context);
    }

    public KXFrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterIndicateBackground(Drawable drawable) {
        mCenterIndicateBackground = drawable;
        invalidate();
    }

    public void setCenterIndicateIcon(int resId) {
        // A resId of 0 clears the icon instead of looking up a resource.
        mCenterIndicateIcon = resId == 0 ? null : getResources().getDrawable(resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCenterIndicateBackground != null) {
            // Bounds are reset on every draw, so the cover follows size changes.
            mCenterIndicateBackground.setBounds(0, 0, getWidth(), getHeight());
            mCenterIndicateBackground.draw(canvas);
        }
        if (mCenterIndicateIcon != null) {
            int w = mCenterIndicateIcon.getIntrinsicWidth();
            int h = mCenterIndicateIcon.getIntrinsicHeight();
            // Integer centring: a 48 px icon in a 200 px view starts at 76. An icon larger than
            // the view gets negative offsets and extends past both edges.
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            mCenterIndicateIcon.setBounds(left, top, left + w, top + h);
            mCenterIndicateIcon.draw(canvas);
        }
    }
}
