/*
 * A carousel built from a ViewPager over one ImageView per image URL, with a row of indicator
 * dots. setView rebuilds the pages and dots and installs a fresh adapter over the shared page
 * list. It then marks the first dot and restarts a five-second task that advances the pager and
 * wraps back to page 0. Page changes come back through onPageSelected to repaint the dots, and
 * detaching from the window cancels the task.
 */
package com.rendaro.hospitalandroid.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.activity.WebViewActivity;
import com.rendaro.hospitalandroid.net.BaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图: one page an image; it turns by itself, and a tap on a page with a URL opens that notice.
 */
public class SlideShowView extends FrameLayout implements ViewPager.OnPageChangeListener {

    private static final long TURN_INTERVAL = 5000;

    private ViewPager mViewPager;
    private LinearLayout mDotLayout;
    private final List<ImageView> mPages = new ArrayList<ImageView>();
    private final List<ImageView> mDots = new ArrayList<ImageView>();
    private final Handler mHandler = new Handler();
    /**
     * Reposts itself on every run, so one post keeps it going until removeCallbacks. With 3 pages
     * it turns 0→1→2→0; with one page or none it only reschedules.
     */
    private final Runnable mTurnTask = new Runnable() {
        @Override
        public void run() {
            if (mPages.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mPages.size());
            }
            mHandler.postDelayed(this, TURN_INTERVAL);
        }
    };

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this view; the two lookups below need its ids to be present.
        LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
        mViewPager = (ViewPager) findViewById(R.id.slideshow_viewPager);
        mDotLayout = (LinearLayout) findViewById(R.id.slideshow_dotLayout);
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * @param imageUrls the pages' images; "" shows the placeholder
     * @param pageUrls  the notice opened by a tap on the page at the same index; "" opens nothing
     */
    public void setView(String[] imageUrls, final String[] pageUrls) {
        mPages.clear();
        mDots.clear();
        mDotLayout.removeAllViews();
        // pageUrls is read at the same index, so it must be at least as long as imageUrls.
        for (int i = 0; i < imageUrls.length; i++) {
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (TextUtils.isEmpty(imageUrls[i])) {
                page.setImageResource(R.drawable.lunbo);
            } else {
                // Non-empty URLs are loaded into the page through BaseRequest, with the
                // placeholder drawable passed as both trailing arguments.
                new BaseRequest().loadImageByVolley(getContext(), imageUrls[i], page, R.drawable.lunbo, R.drawable.lunbo);
            }
            // Copied to a final local so each listener captures its own page's value.
            final String pageUrl = pageUrls[i];
            if (!TextUtils.isEmpty(pageUrl)) {
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        // The page's value goes to WebViewActivity as the "id" extra, next to the
                        // notice origin marker.
                        intent.putExtra("from", WebViewActivity.FROM_NOTICE);
                        intent.putExtra("id", pageUrl);
                        getContext().startActivity(intent);
                    }
                });
            }
            mPages.add(page);

            ImageView dot = new ImageView(getContext());
            // Padding is in raw pixels, not dp.
            dot.setPadding(4, 0, 4, 0);
            mDots.add(dot);
            mDotLayout.addView(dot);
        }
        // The dots show only when there are two or more pages.
        mDotLayout.setVisibility(mPages.size() > 1 ? View.VISIBLE : View.GONE);
        mViewPager.setAdapter(new SlidePagerAdapter());
        // Paints the dots for page 0 here, because only later page changes arrive through the
        // listener.
        onPageSelected(0);
        // Removing first stops repeated setView calls from stacking timers, which would turn the
        // pages faster.
        mHandler.removeCallbacks(mTurnTask);
        mHandler.postDelayed(mTurnTask, TURN_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting task once the view leaves the window.
        mHandler.removeCallbacks(mTurnTask);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mDots.size(); i++) {
            // Exactly one dot gets the focus image; a position past the last dot leaves all of
            // them blurred.
            mDots.get(i).setImageResource(i == position ? R.drawable.dot_focus : R.drawable.dot_blur);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Adapter over the shared mPages list. Each page view is also its own key object, so
     * isViewFromObject compares identity.
     */
    private class SlidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds a page built in advance instead of a new view, so the same ImageView comes back
            // each time the pager returns to that position.
            container.addView(mPages.get(position));
            return mPages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in mPages for reuse.
            container.removeView((View) object);
        }
    }
}
