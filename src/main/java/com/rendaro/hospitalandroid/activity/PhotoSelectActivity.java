/*
 * Lists the device's image albums and hands the chosen one on to a picture picker. GetAlbumTask
 * queries the media store off the main thread for one row per bucket with its image count,
 * replaces mLocalAlbumList, reorders it with sortList and blanks thumbnails whose file is missing;
 * onPostExecute then copies the list into AlbumAdapter. A tap opens MultiPicSelectorActivity for
 * that bucket with the "single" flag passed through. When the picker returns RESULT_OK this screen
 * also returns RESULT_OK and finishes.
 */
package com.rendaro.hospitalandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.engine.AsyncLocalImageLoader;
import com.rendaro.hospitalandroid.util.FileUtil;

import java.util.ArrayList;

public class PhotoSelectActivity extends BaseActivity implements  View.OnClickListener,AdapterView.OnItemClickListener{
    /**
     * Alias given to the COUNT(*) column of the album query; the loop reads that column back by
     * index 3, not by this name.
     */
    public static final String CALLS_COUNT="calls_count";
    private static final int REQ_FINISH = 1001;
/** widget*/
    private ListView photoList;
    private AlbumAdapter mAdapter;
    private AsyncLocalImageLoader mAsyncLoader;///< picture loader

    private TextView titleText;
    private ImageView leftImageView;

    /**
     * Taken from the "single" extra, true when the extra is absent, and only forwarded to the
     * picker.
     */
    private boolean mSingle=true;

    /**
     * Shared by the task, sortList and onItemClick; the adapter keeps its own copy, so row
     * positions match this list only in the order it had at the last setData.
     */
    private ArrayList<LocalAlbumItem> mLocalAlbumList = new ArrayList<LocalAlbumItem>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoselect);
        mSingle=getIntent().getBooleanExtra("single",true);
        initView();
        setOnClick();
        getAlbumList();
    }

    private void setOnClick() {
        setLeftButton(true);
        photoList.setOnItemClickListener(this);
    }

    private void initView() {
        mAsyncLoader=new AsyncLocalImageLoader(this);
        photoList= (ListView) this.findViewById(R.id.lv_activity_list);
        mAdapter=new AlbumAdapter();
        photoList.setAdapter(mAdapter);
        // The list is still empty here, so no rows show until the task finishes.
        mAdapter.setData(mLocalAlbumList);

    }

    private GetAlbumTask mGetAlbumTask = null;
    private void getAlbumList() {
        mGetAlbumTask = (GetAlbumTask) new GetAlbumTask().execute();
    }
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initViews() {

    }

    class GetAlbumTask extends AsyncTask<Void, Void, Integer>{
        @Override
        protected Integer doInBackground(Void... params) {
            // Column order matters: the loop below reads index 0 into mThumb, 1 into the name, 2
            // into the bucket id and 3 into the count.
            String[] projection = new String[] {"_id","bucket_display_name", "bucket_id", "COUNT(*) AS " + CALLS_COUNT};
            // The provider places the selection inside parentheses, so this text closes the first
            // one and opens another, giving "(1=1) GROUP BY (bucket_id)"; the result is one row
            // per bucket, with COUNT(*) counting that bucket's images.
            String selection = "1=1) " +
                    "GROUP BY (" + "bucket_id";
            Cursor cursor = null;
            ArrayList<LocalAlbumItem> tempList = new ArrayList<LocalAlbumItem>();
            try
            {
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        selection, null,
                        null);
                // A null cursor is not treated as an error: the task goes on with an empty list
                // and still returns 1.
                if(cursor != null)
                {
                    boolean result = cursor.moveToFirst();
                    while(result)
                    {
                        LocalAlbumItem ai = new LocalAlbumItem();
                        ai.mThumb = cursor.getString(0);
                        ai.mName = cursor.getString(1);
                        ai.mId = cursor.getString(2);
                        ai.mCount = cursor.getInt(3);
                        tempList.add(ai);
                        result = cursor.moveToNext();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // On failure the previous album list is left unchanged, and -1 tells onPostExecute
                // to show the error toast.
                return -1;
            }
            finally
            {
                if(cursor != null)
                {
                    cursor.close();
                }
            }
            // Filled only after the cursor is closed, so a failed query never leaves a half-built
            // list.
            mLocalAlbumList.clear();
            mLocalAlbumList.addAll(tempList);
            sortList();
            for(LocalAlbumItem ai: mLocalAlbumList)//no exist pic， no show
            {
                // Runs after sorting; a cleared mThumb makes getView show a blank image for that
                // row instead of loading one.
                if(!FileUtil.isPicExist(getApplicationContext(), ai.mThumb))
                {
                    ai.mThumb = null;
                }
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A failed query says so, rather than showing an empty album list as if there were none.
            if (result == -1) {
                Toast.makeText(PhotoSelectActivity.this, "无法读取相册", Toast.LENGTH_SHORT).show();
            }
            refreshAllView();
        }
        private void refreshAllView()
        {
            mAdapter.setData(mLocalAlbumList);
        }
    }
    private static final String[] nor_name = { "camera", "screenshots" };
    /**
     * Reorders mLocalAlbumList in place: "camera" then "screenshots" come first (names compared
     * ignoring case; an album without a name is never one of them), then the rest by descending
     * count.
     */
    private void sortList()
    {
        // Number of pinned albums at the head of tempList, from 0 to 2; the count ordering below
        // only inserts at or after this index, so pinned albums stay first.
        int addpos = 0;
        ArrayList<LocalAlbumItem> tempList = new ArrayList<LocalAlbumItem>();
        for(int i=0; i<nor_name.length; i++)
        {
            for(LocalAlbumItem album: mLocalAlbumList)
            {
                if(nor_name[i].equalsIgnoreCase(album.mName))
                {
                    tempList.add(album);
                    // Removing inside the for-each works only because the break follows at once,
                    // before the iterator advances; each name pins at most its first match.
                    mLocalAlbumList.remove(album);
                    addpos++;
                    break;
                }
            }
        }

        int len = mLocalAlbumList.size();
        boolean result = false;
        // Builds the rest of tempList by insertion: each album goes in front of the first entry
        // with a strictly smaller count, or at the end if there is none. Example with no pins and
        // counts [A5, B3, C5], walked from the end: C gives [C5]; B gives [C5, B3]; A passes C,
        // since 5 is not less than 5, and lands before B, giving [C5, A5, B3]. Equal counts
        // therefore end up in reverse query order.
        for(int i=len-1; i>=0; i--)
        {
            LocalAlbumItem ai = mLocalAlbumList.get(i);
            result = false;
            for(int j=addpos; j<tempList.size(); j++)
            {
                int hasCount = tempList.get(j).mCount;
                if(hasCount<ai.mCount)
                {
                    tempList.add(j, ai);
                    // remove(Object) matches by equals, which this class does not override, so
                    // exactly this item is removed; every element gets moved, so mLocalAlbumList
                    // is empty before the clear below.
                    mLocalAlbumList.remove(ai);
                    result = true;
                    break;
                }
            }

            if(!result)
            {
                tempList.add(ai);
                mLocalAlbumList.remove(ai);
            }
        }

        mLocalAlbumList.clear();
        mLocalAlbumList.addAll(tempList);
    }
    /**
     * One row of the grouped query. mThumb holds column 0 as a string and is set to null when
     * FileUtil.isPicExist rejects it; mId is the bucket id passed to the picker.
     */
    public class LocalAlbumItem
    {
        public String mThumb;
        public String mName;
        public String mId;
        public int mCount;
    }

    class AlbumAdapter extends BaseAdapter{
        private ArrayList<LocalAlbumItem> mList = new ArrayList<LocalAlbumItem>();
        class ViewHolder{
            public ImageView mThumb;
            public TextView mName;
            public View mLine;
            public TextView mNumber;
        }
        /**
         * Copies the given items into mList, so later changes to the caller's list don't show
         * until setData is called again; a null list just empties the adapter.
         */
        private void setData(ArrayList<LocalAlbumItem> list)
        {
            mList.clear();
            if(list != null)
            {
                mList.addAll(list);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LocalAlbumItem ai = mList.get(position);
            ViewHolder holder = null;
            if(convertView == null)
            {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_photoselect, null);
                holder.mThumb = (ImageView) convertView.findViewById(R.id.iv_photo_select);
                holder.mName = (TextView) convertView.findViewById(R.id.tv_albumname);
                holder.mLine = convertView.findViewById(R.id.photo_select_album_list_item_line);
                holder.mNumber = (TextView)convertView.findViewById(R.id.tv_albummum);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Called on every bind, before either branch, so a recycled row goes through the
            // loader before it gets its new thumbnail or a blank.
            mAsyncLoader.showImageCancel(holder.mThumb);
            if(TextUtils.isEmpty(ai.mThumb))
            {
                holder.mThumb.setImageBitmap(null);
            }
            else
            {
                mAsyncLoader.showImage(holder.mThumb, ai.mThumb, 0);
            }
            holder.mNumber.setText(String.valueOf(ai.mCount));
            holder.mName.setText(ai.mName);

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes mLocalAlbumList directly, relying on it matching the order last passed to
        // setData.
        LocalAlbumItem ai = mLocalAlbumList.get(position);
        Intent intent = new Intent();
        intent.setClass(PhotoSelectActivity.this, MultiPicSelectorActivity.class);
        intent.putExtra("bucket_id", ai.mId);
        intent.putExtra("single", mSingle);
        startActivityForResult(intent,REQ_FINISH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the picker started with REQ_FINISH closes this screen too;
        // a cancel leaves the album list open.
        if(resultCode==Activity.RESULT_OK&&requestCode==REQ_FINISH){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
