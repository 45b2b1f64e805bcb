/*
 * Shows a swipeable gallery of photos whose URLs arrive as one comma-separated string in the
 * "photo" intent extra. onCreate sets the layout, finds the ViewPager and calls initData. initData
 * splits the string and hands the resulting array to PhotoAdapter, starting on the first page. The
 * adapter inflates one page per position on demand, asks BaseRequest to load that position's URL
 * into the page's ImageView, and removes the page when the pager discards it. initViews makes the
 * title bar's left button finish the activity and sets the title text.
 */
package com.rendaro.hospitalandroid.activity.retinue;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.activity.BaseActivity;
import com.rendaro.hospitalandroid.net.BaseRequest;

/**
 * 功 能: 照片查看
 */
public class RetinuePhotoActivity extends BaseActivity {
    private ViewPager viewPager;
    private String[] photos;

    private static final String STATE_POSITION = "STATE_POSITION";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup the base class makes while
        // it is being created finds views from this layout.
        setContentView(R.layout.activity_retinue_photo);
        super.onCreate(savedInstanceState);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        initData();
    }

    private void initData() {
        // String.split keeps empty middle entries and drops trailing ones, so "a,,b" gives three
        // pages with a blank middle page, while "a,b," gives two pages. A missing extra makes
        // getStringExtra return null, and the split then throws.
        photos = getIntent().getStringExtra("photo").split(",");
        viewPager.setAdapter(new PhotoAdapter(photos));
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("病情资料");
    }

    //页面滑动时使用
    public class PhotoAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private String[] images;

        /**
         * Holds the same array that the activity stores in photos, so getCount, which reads
         * photos, and the per-page lookups in images agree on length.
         */
        PhotoAdapter(String[] images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return photos.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.iv_netconsultphoto_photo);
            // An empty entry, such as the one between two adjacent commas, gets a page with no
            // load request and keeps whatever image the page layout declares.
            if (!TextUtils.isEmpty(images[position])) {
                new BaseRequest().loadImageByVolley(MyApplication.getContext(), images[position],imageView,R.drawable.ico_nanyisheng,R.drawable.ico_nanyisheng);
            }
            ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.pb_netconsultphoto);
            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * The adapter saves no state and restoreState does nothing, so nothing adapter-specific
         * survives a pager state save.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }

        /**
         * This is the older View-based overload. The object passed in is the page view that
         * instantiateItem returned.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
