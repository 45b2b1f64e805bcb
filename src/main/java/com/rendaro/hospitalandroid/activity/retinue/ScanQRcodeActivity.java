/*
 * Scans QR codes from the live camera preview and opens the doctor lookup with the decoded text.
 * The camera opens once the activity is resumed and the preview surface exists, whichever comes
 * last. Each frame goes to a background decode thread, and the mDecoding flag keeps at most one
 * frame in flight. The decode result returns to the main thread through mResultHandler, which
 * clears the flag. On success it starts FindRetinueDoctorActivity with the current hospital ID and
 * finishes. onPause stops the camera and ends the decode thread, and onResume makes a new one.
 */
package com.rendaro.hospitalandroid.activity.retinue;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.activity.BaseActivity;
import com.rendaro.hospitalandroid.util.LOG;

import java.io.IOException;

/**
 * 扫一扫: decodes the camera's preview frames until one holds a doctor's QR code, whose text is the
 * doctor key, then finds that doctor at the current hospital.
 */
public class ScanQRcodeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "ScanQRcodeActivity";

    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    private boolean mHasSurface;
    private boolean mDecoding;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;

    /**
     * Built with the no-argument constructor on the main thread, so results are handled there. Any
     * result clears mDecoding so the next frame is accepted. A success is used only while the
     * camera is still open, so a result that arrives after onPause is ignored.
     */
    private final Handler mResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mDecoding = false;
            if (msg.what == R.id.decode_succeeded && mCamera != null) {
                Intent intent = new Intent(ScanQRcodeActivity.this, FindRetinueDoctorActivity.class);
                intent.putExtra("hospitalId", MyApplication.getHospitalID());
                intent.putExtra("doctorKey", (String) msg.obj);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scanqrcode);
        super.onCreate(savedInstanceState);
        setTitleText("扫一扫");
        setLeftButton(true);
        mSurfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        mSurfaceHolder.addCallback(this);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread is made on every resume, because onPause quits the old one and a quit
        // HandlerThread cannot be restarted.
        mDecodeThread = new HandlerThread("decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        // On a resume where the surface already exists, surfaceCreated will not fire again, so the
        // preview starts here. On a first start, surfaceCreated starts it instead.
        if (mHasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // Stopping the camera first removes the preview callback, so no new frames are posted to
        // the decode thread once it is quitting.
        stopPreview();
        mDecodeThread.quit();
        super.onPause();
    }

    private void startPreview() {
        // Both onResume and surfaceCreated may call this, and the early return keeps a second call
        // from opening the camera twice.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException | RuntimeException e) {
            LOG.e(TAG, e.toString());
            // If open succeeded but setPreviewDisplay failed, this releases that camera before the
            // activity finishes.
            stopPreview();
            Toast.makeText(MyApplication.getContext(), "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    private void stopPreview() {
        if (mCamera != null) {
            // The callback is removed before stop and release, so onPreviewFrame is not called for
            // a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive while a decode is pending are dropped, not queued. mDecoding goes
        // back to false only when mResultHandler gets a result.
        if (mDecoding || data == null) {
            return;
        }
        mDecoding = true;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame buffer and its preview size go to the decode thread as the message object,
        // arg1 for width and arg2 for height.
        mDecodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
    }

    private void decode(byte[] data, int width, int height) {
        String text = null;
        try {
            // The crop covers the whole frame from (0,0) and is not mirrored. Only the luminance
            // bytes at the start of the buffer are read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            text = result.getText();
        } catch (ReaderException | IllegalArgumentException e) {
            LOG.d(TAG, "no code in frame");
        }
        // A blank or whitespace-only text counts as no code. The trimmed text becomes the
        // doctorKey extra.
        if (text != null && text.trim().length() > 0) {
            mResultHandler.obtainMessage(R.id.decode_succeeded, text.trim()).sendToTarget();
        } else {
            // A failure still posts a message, because only the result handler clears mDecoding;
            // without it no further frame would be decoded.
            mResultHandler.sendEmptyMessage(R.id.decode_failed);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Records the surface so a later onResume can start the preview itself.
        mHasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }
}
