/*
 * Shows the user's name, the id card number passed through Util.getEncodeIdCardNum and the clinic
 * card number, together with a QR code built from them. DecodeTask encodes the payload off the
 * main thread; when it finishes it stores the bitmap, shows it and reveals the tips text. A long
 * press on the image saves that bitmap to a file and has it scanned so it appears in the gallery.
 * While the screen is resumed it holds a screen-bright wake lock and asks for full window
 * brightness, and onPause undoes both.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.yoojia.zxing.QRCodeEncode;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.helper.StorageHelper;
import com.rendaro.hospitalandroid.util.ImageUtil;
import com.rendaro.hospitalandroid.util.Util;

/**
 * 用户 二维码显示 view 界面
 */
public class QRCodeShowActivity extends BaseActivity {

    private static final String TAG = QRCodeShowActivity.class.getName();

    private ImageView mQRCodeImage;
    private TextView mTvTips;

    private QRCodeEncode mEncoder;///< qrcode encoder

    private DecodeTask mDecodeTask;///< builds the qrcode bitmap

    private Bitmap mQrCodeBitmap;
    private String mQrCodeImagePath;

    private PowerManager.WakeLock mWakeLock = null;///< 唤醒和休眠的判断

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_qrcode_show);
        super.onCreate(savedInstanceState);

        String name = Util.formatString(getIntent().getStringExtra("name"));
        String idCardNum = Util.formatString(getIntent().getStringExtra("idcardnum"));
        String clinicCardNum = Util.formatString(getIntent().getStringExtra("cliniccardnum"));
        String hospitalId = Util.formatString(getIntent().getStringExtra("hospitalId"));
        //二维码pic path
        mQrCodeImagePath = StorageHelper.getSavedFilePath(System.currentTimeMillis() + ".png");
        TextView textView = (TextView) findViewById(R.id.tv_qrcode_show_name);
        textView.setText(name);
        textView = (TextView) findViewById(R.id.tv_qrcode_show_idcard);
        textView.setText(Util.getEncodeIdCardNum(idCardNum));
        textView = (TextView) findViewById(R.id.tv_qrcode_show_cliniccard);
        textView.setText(clinicCardNum);

        int qrcodeSize = this.getResources().getDimensionPixelSize(R.dimen.qrcode_size);

        mEncoder = new QRCodeEncode.Builder()
                .setBackgroundColor(Color.WHITE)
                .setCodeColor(Color.BLACK)
                .setCharset("UTF-8")
                .setOutputBitmapPadding(1)
                .setOutputBitmapWidth(qrcodeSize)
                .setOutputBitmapHeight(qrcodeSize)
                .build();

        mDecodeTask = new DecodeTask();
        // Without a clinic card number no code is built: the image stays empty, the tips stay
        // hidden and mQrCodeBitmap stays null.
        if (!TextUtils.isEmpty(clinicCardNum)) {
            // The payload is the name, the clinic card number and the card's own hospital id,
            // joined by semicolons.
            mDecodeTask.execute(name + ";" + clinicCardNum + ";" + hospitalId);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        acquireWakeLock(MyApplication.getContext());
        // 1f asks for full brightness for this window; the -1f in onPause returns it to the user's
        // setting.
        getWindow().getAttributes().screenBrightness = 1f;
    }
    @Override
    public void onPause() {
        super.onPause();
        releaseWakeLock();
        getWindow().getAttributes().screenBrightness = -1f;
    }

    private void acquireWakeLock(Context context) {
        // The null check keeps a second onResume from acquiring a second lock; releaseWakeLock
        // resets the field, so the next onResume creates a new one.
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,TAG);
            mWakeLock.acquire();
        }

    }
    private void releaseWakeLock() {
        // A lock that is no longer held is not released, and the field keeps it in that case.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
    @Override
    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_title_bar_title);
        title.setText("二维码");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mQRCodeImage = (ImageView) findViewById(R.id.iv_qrcode_show);
        mQRCodeImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // mQrCodeBitmap is null until the task finishes, so a press before then passes
                // null to saveBitmapFile.
                boolean result = ImageUtil.saveBitmapFile(mQrCodeBitmap, mQrCodeImagePath);
                if (result) {
                    Util.scanFile(MyApplication.getContext(), mQrCodeImagePath);
                    Toast.makeText(MyApplication.getContext(), "已保存到本地相册", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getContext(), "保存失败", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        mTvTips = (TextView) findViewById(R.id.tv_qrcode_show_tips);
    }

    private class DecodeTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            // Despite the task's name, this encodes the text into a QR bitmap whose size and
            // colours come from mEncoder.
            return mEncoder.encode(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            mQrCodeBitmap = bmp;
            mQRCodeImage.setImageBitmap(bmp);
            // The tips appear only once the code exists.
            mTvTips.setVisibility(View.VISIBLE);
        }
    }
}
