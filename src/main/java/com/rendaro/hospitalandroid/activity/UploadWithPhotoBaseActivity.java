/*
 * Lets a screen collect photos from the camera or an in-app album picker, shrink them off the main
 * thread, and pass the compressed file paths to a subclass for upload. mPhotosList ends with a
 * placeholder item added in onCreate. Every new photo is inserted just before it, so list size
 * minus one is the real photo count used by the limit checks and isNoPhotoSelected.
 * showUploadPhotoDialog starts the camera or picker, and onActivityResult adds what comes back and
 * lowers the shared Constants.MAX_SELECTION. Running CompressImageTask on the list ends in
 * doHttpSubmit with the compressed paths.
 */
package com.rendaro.hospitalandroid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.constants.Constants;
import com.rendaro.hospitalandroid.data.PhotoSelectModel;
import com.rendaro.hospitalandroid.helper.FileHelper;
import com.rendaro.hospitalandroid.item.LocalPhotoItem;
import com.rendaro.hospitalandroid.util.ImageUtil;
import com.rendaro.hospitalandroid.util.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述 带照片选择的界面基类
 */
public abstract class UploadWithPhotoBaseActivity extends BaseActivity {

    private static final String SHOOT_IMAGE_PRE = "hospitalAndroid_";
    protected List<LocalPhotoItem> mPhotosList;
    protected List<String> mSmallPhotosList;    // 压缩处理后相对较小的图片文件列表
    /**
     * Names camera output files; it only advances after a shot returns RESULT_OK, so a cancelled
     * shot's file name is reused by the next shot.
     */
    protected int takephotoCount;

    /**
     * 压缩照片处理中的对话框
     */
    protected Dialog mCompressedImageDialog;

    /**
     * Count of real photos in mPhotosList, placeholder excluded; it is set only when an album
     * selection returns.
     */
    protected int photoCount;
    protected BaseAdapter mAdapter;
    protected boolean mSingleSelect;    // 是否单张照片选择


    /**
     * 压缩图片
     */
    public class CompressImageTask extends AsyncTask<List<LocalPhotoItem>, Void, Void> {

        @Override
        protected Void doInBackground(List<LocalPhotoItem>... params) {
            // Only params[0] is read, and items with a null or empty path are skipped. An existing
            // compressed file is reused as is, so repeated submits do not re-encode. Otherwise the
            // source is decoded down to the resize bounds and written under the size limit. Items
            // whose compression fails are dropped, so the result can hold fewer paths than the
            // input.
            for (LocalPhotoItem localPhotoItems : params[0]) {
                String sourcePath = localPhotoItems.mPath;
                if (!TextUtils.isEmpty(sourcePath)) {
                    String compressedImagePath = FileHelper.getCompressedImagePath(MyApplication.getContext(), sourcePath);
                    File image = new File(compressedImagePath);
                    // 判断是否已压缩
                    if (image.exists()) {
                        mSmallPhotosList.add(compressedImagePath);
                        continue;
                    }
                    // 图片压缩
                    Bitmap bitmap = ImageUtil.decodeSampledBitmapFromFile(sourcePath, Constants.RESIZEBITMAP_WIDTH, Constants.RESIZEBITMAP_HEIGHT);
                    boolean result = ImageUtil.compressImage(bitmap, compressedImagePath, Constants.PHOTO_MAX_SIZE, true);
                    if (result) {
                        mSmallPhotosList.add(compressedImagePath);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Clearing first keeps a second run from appending to paths left by an earlier one;
            // this runs on the main thread before doInBackground.
            mSmallPhotosList.clear();
            // 显示处理中对话框
            mCompressedImageDialog = new AlertDialog.Builder(UploadWithPhotoBaseActivity.this,
                    R.style.DialogTheme).create();
            // The layout is swapped in only after show(), because AlertDialog installs its own
            // content when it is first shown.
            mCompressedImageDialog.show();
            mCompressedImageDialog.setContentView(R.layout.dialog);
        }

        @Override
        protected void onCancelled() {
            // Both cancel callbacks only close the dialog, so a cancelled task never reaches
            // doHttpSubmit.
            dismissDialog();
        }

        @Override
        protected void onCancelled(Void aVoid) {
            dismissDialog();
        }

        /**
         * Runs on the main thread after doInBackground has finished, so the subclass receives the
         * complete list of compressed paths.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // 关闭处理中对话框
            dismissDialog();
            // 执行网络提交
            doHttpSubmit(mSmallPhotosList);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 只允许选择8张照片
        Constants.MAX_SELECTION = Constants.MAX_SUPPORE_SELECTION;
        // The lists are built before super.onCreate, so they are non-null from then on; the empty
        // item added next is the trailing placeholder the rest of the class relies on.
        mPhotosList = new ArrayList<>();
        // 创建时添加一个添加图片类型的数据
        mPhotosList.add(new LocalPhotoItem());
        mSmallPhotosList = new ArrayList<>();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

    }

    protected void initData() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the dialog is closed here; a running task is not cancelled and still calls
        // doHttpSubmit when it finishes.
        dismissDialog();
    }

    /**
     * 取消正在显示中的照片压缩对话框
     */
    protected void dismissDialog() {
        if (mCompressedImageDialog != null) {
            mCompressedImageDialog.dismiss();
        }
    }

    /**
     * 执行照片提交到服务器
     */
    protected abstract void doHttpSubmit(List<String> smallPhotosList);

    /**
     * 显示选择照片对话框
     */
    protected void showUploadPhotoDialog() {
        // Size minus one excludes the placeholder: with the placeholder and three photos, 4 - 1 =
        // 3 is compared with the limit, and the dialog opens only while the count is below it.
        if (mPhotosList.size() - 1 < Constants.MAX_SUPPORE_SELECTION) {
            final String[] items = new String[]{"照相", "从相册中选择", "取消"};
            Dialog alertDialog = new AlertDialog.Builder(this).setTitle("选择照片")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Choice 2, cancel, matches no case, so tapping it only closes the
                            // dialog.
                            switch (which) {
                                case 0:
                                    // 照相
                                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera writes straight to the DCIM path built from
                                    // takephotoCount, for example hospitalAndroid_0.jpg for the
                                    // first shot; onActivityResult rebuilds the same path from the
                                    // still unchanged counter.
                                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getShootImagePath(String.valueOf(takephotoCount)))));
                                    // Request codes REQUEST_SHOOT_IMAGE (camera) and REQUEST_ALBUM
                                    // (picker) must match the cases in onActivityResult.
                                    startActivityForResult(intentFromCapture, Constants.REQUEST_SHOOT_IMAGE);
                                    break;
                                case 1:
                                    // 进入照片选择界面
                                    Intent intent = new Intent(UploadWithPhotoBaseActivity.this, PhotoSelectActivity.class);
                                    // 单张照片选择
                                    intent.putExtra("single", mSingleSelect);
                                    startActivityForResult(intent, Constants.REQUEST_ALBUM);
                                    break;
                            }
                        }
                    }).create();
            alertDialog.show();
        } else {
            Toast.makeText(this, "最多可选择8张", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 获取拍照生成Image文件存储路径
     */
    protected String getShootImagePath(String filename) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()
                + File.separator + SHOOT_IMAGE_PRE + filename + ".jpg";
    }


    /**
     * 照片列表布局数据显示
     */
    protected abstract void initPhotosLayout();


    /**
     * 页面回调处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LOG.d(getClass().getSimpleName(), "onActivityResult resultCode "+resultCode+"   RESULT_OK "+RESULT_OK);

        // Cancelled or failed results are ignored and leave the list unchanged.
        if (resultCode == RESULT_OK) {
            LocalPhotoItem localPhotoItem;
            switch (requestCode) {
                // 照片选择
                case Constants.REQUEST_ALBUM:
                    // The selection is read from the PhotoSelectModel singleton, not from the
                    // result intent; inserting it at size - 1 keeps the placeholder last.
                    ArrayList<LocalPhotoItem> selectedPhotosList = PhotoSelectModel.getInstance().getSelectPhotoList(); //从PhotoSelectModel的单例中获取已经选择好的图片
                    LOG.d(getClass().getSimpleName(), selectedPhotosList.size()+ "");
                    // 添加到mPhotosList
                    mPhotosList.addAll(mPhotosList.size() - 1, PhotoSelectModel.getInstance().getSelectPhotoList());
                    // Camera shots are already in the list, so 4 entries give photoCount 3.
                    photoCount = mPhotosList.size() - 1;
                    // MAX_SELECTION then becomes the free slots, the limit minus the real photo
                    // count.
                    LOG.d(getClass().getSimpleName(),"photoCount="+photoCount);
                    // 修改可选照片数量
                    Constants.MAX_SELECTION = Constants.MAX_SUPPORE_SELECTION - (mPhotosList.size() - 1);
                    // 刷新列表
                    if (mAdapter != null) {
                        // The adapter and the subclass's layout are refreshed only if a subclass
                        // has assigned mAdapter.
                        mAdapter.notifyDataSetChanged();
                        initPhotosLayout();
                    }
                    break;
                // 拍照返回
                case Constants.REQUEST_SHOOT_IMAGE:
                    // The path must be built before takephotoCount++ so it matches the file the
                    // camera was told to write; the increment then gives the next shot a new name.
                    localPhotoItem = new LocalPhotoItem();
                    // 拍照后将生成照片添加到列表
                    localPhotoItem.mPath = getShootImagePath(String.valueOf(takephotoCount));
                    takephotoCount++;
                    mPhotosList.add(mPhotosList.size() - 1, localPhotoItem);
                    // 修改可选照片数量
                    Constants.MAX_SELECTION = Constants.MAX_SUPPORE_SELECTION - (mPhotosList.size() - 1);
                    // 刷新列表
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                        initPhotosLayout();
                    }
                    break;
            }
        }

    }

    /**
     * 是否没有选择照片
     */
    protected boolean isNoPhotoSelected() {
        // Fewer than two entries means only the placeholder, or nothing, is present.
        return (mPhotosList == null || mPhotosList.size() < 2);
    }
}
