/*
 * Lets the user pick photos from one media-store bucket, shown newest-first in a four-column grid.
 * onCreate clears any earlier selection, then starts SelectImageAsyncTask, which queries the
 * bucket on a background thread and stores the cursor in mCursor. The grid adapter reads that same
 * cursor, and onDestroy closes it. Tapping a cell toggles the photo in the PhotoSelectModel
 * singleton and records its grid position in mListSelection. In single mode the first tap closes
 * the screen; in multi mode the title-bar button does. The result is RESULT_OK with no Intent
 * data, so the picked photos are left in PhotoSelectModel.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.constants.Constants;
import com.rendaro.hospitalandroid.data.PhotoSelectModel;
import com.rendaro.hospitalandroid.engine.AsyncLocalImageLoader;
import com.rendaro.hospitalandroid.item.LocalPhotoItem;
import com.rendaro.hospitalandroid.util.FileUtil;
import com.rendaro.hospitalandroid.view.KXFrameImageView;

import java.io.File;
import java.util.ArrayList;

public class MultiPicSelectorActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PhotoSelectModel.PhotoSelectChangedListener {
    public static final String EXTRA_BUCKET_ID = "bucket_id";

    /**
     * Filters rows to the bucket id passed as the query's only selection argument.
     */
    private static final String SELECTION = MediaStore.Images.Media.BUCKET_ID + " = ?";
    /**
     * Column order matters: getView reads index 0 as the row id and index 1 as the file path.
     */
    private static final String[] IMAGE_PROJECT = new String[] { MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MINI_THUMB_MAGIC };
    private static final String ORDER_BY = MediaStore.Images.Media.DATE_MODIFIED + " DESC";

    private View mLayoutLoading;
    private GridView mGridView;

    /**
     * Grid positions of selected cells, stored as Integer so that remove(key) removes by value
     * rather than by index.
     */
    private final ArrayList<Integer> mListSelection = new ArrayList<Integer>();

    private boolean mSingle = true;
    private File file;
    private String filePathName;
    private ImageButton rightImageView;
    private TextView titleText;
    private ImageView leftImageView;
    private ImageButton ibtn_title_bar_right;

    private ImageAdapter mAdapter;
    private AsyncLocalImageLoader mAsyncLoader;
    private String mBucketId;
    private Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_multipicselector);
        Bundle mBundle = getIntent().getExtras();
        // The extras bundle must be present or this throws; a missing "single" key reads as false,
        // which gives multi-select mode.
        mSingle = mBundle.getBoolean("single");
        mBucketId = mBundle.getString(EXTRA_BUCKET_ID);

        mAsyncLoader = new AsyncLocalImageLoader(this);

        initView();
        setOnClick();

        // Both selection stores are cleared before loading so that no earlier pick is shown or
        // returned.
        mListSelection.clear();
        PhotoSelectModel.getInstance().clear();
        mLoadTask = new SelectImageAsyncTask();
        mLoadTask.execute(mBucketId);
    }
    private void setOnClick(){
    	setLeftButton(true);
    	mGridView.setOnItemClickListener(this);
    	PhotoSelectModel.getInstance().addPhotoSelectChangedListener(this);
    }
    private void initView() {
        if (!mSingle) {
            ibtn_title_bar_right = (ImageButton) findViewById(R.id.ibtn_title_bar_home);
            ibtn_title_bar_right.setImageResource(R.drawable.title_right);
            ibtn_title_bar_right.setVisibility(View.VISIBLE);
            ibtn_title_bar_right.setOnClickListener(this);
        }

        mGridView = (GridView)findViewById(R.id.grid_view_pics);
        mLayoutLoading = findViewById(R.id.layout_loading);
        
        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        if (params != null) {
        	DisplayMetrics dm = MyApplication.getContext().getResources().getDisplayMetrics();
            // Column width is a quarter of the screen less 40dp of margins and gaps; at 1080px
            // wide and density 3 that is (1080 - 120) / 4 = 240px. getView uses the same formula
            // for its square cells.
            int wid = (dm.widthPixels - dipToPx(40)) / 4;
            mGridView.setColumnWidth(wid);
            mGridView.setHorizontalSpacing(dipToPx(8));
            
            // The grid spans the screen less 16dp; at density 3 that is 1080 - 48 = 1032px.
            params.width = dm.widthPixels - dipToPx(16);
			mGridView.setLayoutParams(params);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

		case R.id.ibtn_title_bar_home:
	            confirmPhotos();
			break;

		default:
			break;
		}
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        closeCursor();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	ImageItemTag tag = (ImageItemTag)view.getTag();
        Integer key = position;
        // The file may have been deleted since the query ran, so a stale row is refused before any
        // selection state changes.
        if(!FileUtil.isPathExist(tag.imageSrc)){
        	Toast.makeText(this, "文件已删除", Toast.LENGTH_SHORT).show();
        	return;
        }
        if (mListSelection.contains(key)) {
            // key is an Integer, so this removes the stored position value, not the element at
            // that index.
            mListSelection.remove(key);
            removeSelectedImg(position);
            tag.imageView.setCenterIndicateBackground(null);
        	tag.imageView.setCenterIndicateIcon(0);
        	file=new File(tag.imageSrc);
        } else if (PhotoSelectModel.getInstance().getSelectPhotoList().size() < Constants.MAX_SELECTION) {
        	addSelectedImg(position);
            mListSelection.add(key);
            tag.imageView.setCenterIndicateBackground(getResources().getDrawable(R.drawable.black1));
        	tag.imageView.setCenterIndicateIcon(R.drawable.select_photo_checkmark_icon);
        	file=new File(tag.imageSrc);
        }
        
        // In single mode every tap that passes the file check ends the screen, including a
        // deselect or a tap refused at the limit.
        if (mSingle) {
            confirmPhotos();
        }
    }
    
    /**
     * Per-cell holder kept in the view's tag, so recycled cells skip findViewById and onItemClick
     * can read the cell's path.
     */
    private static class ImageItemTag {
    	public View layout;
    	public KXFrameImageView imageView;
    	public String imageSrc;
    	
    	public ImageItemTag(View v) {
    		layout = v;
    		imageView = (KXFrameImageView) layout.findViewById(R.id.img_photo);
    	}
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reports no rows while the cursor is missing or already closed by onDestroy.
            return (mCursor == null || mCursor.isClosed()) ? 0 : mCursor.getCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ImageItemTag tag = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_multi_select_photo, null);
                tag = new ImageItemTag(convertView);

                ViewGroup.LayoutParams params = tag.imageView.getLayoutParams();
                if (params != null) {
                	DisplayMetrics dm = getResources().getDisplayMetrics();
                    int wid = (dm.widthPixels - dipToPx(40)) / 4;
                    params.width = wid;
                    params.height = wid;
                    
                    tag.imageView.setLayoutParams(params);
                }

                convertView.setTag(tag);
            } else {
            	tag = (ImageItemTag)convertView.getTag();
            }
            
            // The first four positions make up the top row of four columns, so only they get the
            // 10dp top padding.
            if (position<4) {
            	convertView.setPadding(0, dipToPx(10), 0, 0);
			}else {
				convertView.setPadding(0, 0, 0, 0);
			}

            // A recycled cell is blanked first so it does not show the previous photo while the
            // async load runs.
            tag.imageView.setImageDrawable(null);
            if (mCursor.moveToPosition(position)) {
            	tag.imageSrc = mCursor.getString(1);
            	if (FileUtil.isPathExist(tag.imageSrc)) {
            		mAsyncLoader.showImage(tag.imageView, mCursor.getString(0), 0);
				}else {
					tag.imageView.setImageBitmap(null);
				}
            	Integer key = position;
                // Selection is re-read from the model by row id on each bind, and mListSelection
                // is filled in for rows the model already holds.
                if (PhotoSelectModel.getInstance().isSelect(mCursor.getString(0))) {
                    if (!mListSelection.contains(key)) {
                        mListSelection.add(key);
                    }
                    tag.imageView.setCenterIndicateBackground(getResources().getDrawable(R.drawable.black1));
                    tag.imageView.setCenterIndicateIcon(R.drawable.select_photo_checkmark_icon);
                } else {
                	tag.imageView.setCenterIndicateBackground(null);
                	tag.imageView.setCenterIndicateIcon(0);
                }
            }

            return convertView;
        }
    }

    private SelectImageAsyncTask mLoadTask = null;

    /**
     * Runs the bucket query off the UI thread and returns the row count, or null when there is no
     * argument or the query gives no cursor.
     */
    private class SelectImageAsyncTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            Integer ret = null;
            if (params != null && params.length != 0) {
                // Any earlier cursor is closed before the field is replaced, so that at most one
                // stays open.
                closeCursor();
                ContentResolver cr = getContentResolver();
                mCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECT, SELECTION, params, ORDER_BY);
                ret = (mCursor == null)? null : mCursor.getCount();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A null result and a zero count both lead to the empty state.
            if (result == null) {
                showEmpty();
            } else if (result > 0) {
                showImages();
            } else {
                showEmpty();
            }
        }

        private void showImages() {
            if (mLayoutLoading != null) {
                mLayoutLoading.setVisibility(View.GONE);
            }

            if (mGridView != null) {
                mAdapter = new ImageAdapter();
                mGridView.setAdapter(mAdapter);
                mGridView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rounds to the nearest pixel; at density 1.5, 8dp gives 12.5, which truncates to 12.
     */
    public int dipToPx(float dip){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return (int)(dm.density * dip + 0.5f);
    }

	@Override
	public void onPhotoSelectChanged(int num) {
	}

    private void closeCursor() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    /**
     * Hides the spinner and swaps in the no-photos text, keeping the loading layout as the message
     * area.
     */
    private void showEmpty() {
        if (mLayoutLoading != null) {
        	ProgressBar proBar = (ProgressBar)findViewById(R.id.loading_bar);
        	proBar.setVisibility(View.GONE);
        	
            TextView text = (TextView)findViewById(R.id.txt_loading_tips);
            text.setText("无照片");
        }

        if (mGridView != null) {
            mGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the row's id by column name and drops it from the model; an empty id leaves the
     * model unchanged.
     */
    private void removeSelectedImg(int position) {
    	Cursor cursor = mCursor;
		cursor.moveToPosition(position);
		int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		String id = cursor.getString(idColumn);
		if(!TextUtils.isEmpty(id)){
			PhotoSelectModel.getInstance().removePhotoById(id);
		}
	}
    /**
     * With nothing picked, a toast is shown but the screen still finishes with RESULT_OK.
     */
    private void confirmPhotos() {
        ArrayList<LocalPhotoItem>  localPhotoItems = PhotoSelectModel.getInstance().getSelectPhotoList();
        if (localPhotoItems == null || localPhotoItems.size() == 0) {
        	Toast.makeText(this, "请选择照片", Toast.LENGTH_LONG).show();
		}
    	setResult(RESULT_OK);
        finish();
    }
    
	/**
	 * Copies the row's id and path into the model. Removing by id first keeps one entry per photo.
	 */
	private void addSelectedImg(int position) {
		Cursor cursor = mCursor;
		cursor.moveToPosition(position);
		int idColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		String path = cursor.getString(idColumn);
		int photoIdColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		String photoId = cursor.getString(photoIdColumn);
		if(!TextUtils.isEmpty(photoId)){
			PhotoSelectModel.getInstance().removePhotoById(photoId);
			PhotoSelectModel.getInstance().addPhoto(photoId, path);
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
}
