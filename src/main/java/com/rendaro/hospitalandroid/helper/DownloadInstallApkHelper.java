/*
 * Downloads APK files and launches their installation. One route queues a request with the system
 * DownloadManager; the other streams an HTTP GET straight into a file. A lazily created single
 * instance holds the DownloadManager, and the id of the most recently queued download is kept in a
 * public static field. The streaming route sends byte counts to a Handler, which turns them into a
 * clamped percentage and logs it. installApk is called separately with the Uri of a file that has
 * already finished downloading.
 */
package com.rendaro.hospitalandroid.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.util.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class DownloadInstallApkHelper {
	private static final String TAG = "DownloadInstallApkHelper";

	/** 下载完成 */
	private static final int MSG_DOWNLOAD_FINISHED = 0;
	/** 更新进度 */
	private static final int MSG_UPDATE_PROGRESS = 1;

	/** 下载ID */
	public static long DOWNLOAD_ID = 0L;

	/** 单例对象 */
	private static DownloadInstallApkHelper instance = null;
	/** 系统下载管理 */
	private DownloadManager mDownloadManager = null;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * first creates the singleton; messages sent from any thread are handled there.
	 */
	private Handler mDefaultHandler = new Handler() {

		// Time of the last throttled log, in epoch milliseconds; it starts at 0, so the first
		// update always logs.
		private long mLastUpdateTime = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case MSG_UPDATE_PROGRESS:
					long currentTime = System.currentTimeMillis();
					// A missing or unparsable Content-Length arrives as 0. Dividing by
					// Integer.MAX_VALUE instead avoids division by zero and keeps the percent near
					// 0, e.g. 500000 bytes gives 0.
					int totalLength = (msg.arg1 == 0) ? Integer.MAX_VALUE : msg.arg1;
					int downloadedLength = msg.arg2;
					// 计算百分比
					int percent = (int) (downloadedLength * 100L / totalLength);
					// The 100L multiply keeps the product in long range: 30000000*100 overflows an
					// int, but 30000000*100L/60000000 gives 50. Clamping holds the result in
					// 0..100 even when more bytes arrive than were declared.
					percent = (percent < 0) ? 0 : percent;
					percent = (percent > 100) ? 100 : percent;

					// Logs at most once per second, plus whenever 100% is reached.
					if ((percent == 100) || (currentTime - mLastUpdateTime > 1000)) {
						LOG.d(TAG, "handleMessage: " + downloadedLength + "/" + totalLength + "=" + percent);
						mLastUpdateTime = currentTime;
					}

					LOG.d(TAG, "MSG_UPDATE_PROGRESS:" + percent + "%");

			}
		}
	};

	private DownloadInstallApkHelper() {
		mDownloadManager = (DownloadManager) MyApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Lazy creation with no locking; the constructor reads MyApplication.getContext(), so that
	 * context must already exist.
	 */
	public static DownloadInstallApkHelper getInstance() {
		if (instance == null) {
			instance = new DownloadInstallApkHelper();
		}
		return instance;
	}

	public DownloadManager getDowloadManager() {

		// Fetches the service again only if the field is null, since the constructor normally sets
		// it.
		if (mDownloadManager == null) {
			mDownloadManager = (DownloadManager) MyApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		}

		return mDownloadManager;
	}

	public void downloadInstallApk(Context context, String apkUrl, final String apkName) {

		String apkPath = "file://" + StorageHelper.getSdCardPathByAPI() + File.separatorChar
				+ Environment.DIRECTORY_DOWNLOADS + File.separatorChar + apkName;
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
		request.setDestinationUri(Uri.parse(apkPath));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.allowScanningByMediaScanner();
		request.setMimeType("application/vnd.android.package-archive");
		request.setTitle(apkName);

		// enqueue returns at once and overwrites the previous id, so only the latest download is
		// tracked.
		DOWNLOAD_ID = mDownloadManager.enqueue(request);
	}

	public void installApk(Context context, Uri apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a non-Activity context, such as the application context, start the
		// installer.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(apkPath, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 下载Apk。
	 */
	public void downloadApk(Context context, String apkUrl, String destApkPath) {
		// Blocks the calling thread until the whole body has been read or an error occurs.
		HttpGet httpGet = new HttpGet(apkUrl);
		byte[] buffer = new byte[4 * 1024];
		DefaultHttpClient httpClient = new DefaultHttpClient();
		InputStream inputStream = null;
		FileOutputStream fos = null;

		try {
			int fileLength = 0;
			int downloadedLength = 0;
			HttpResponse response = httpClient.execute(httpGet);

			if (response.containsHeader("Content-Length")) {
				try {
					// If parsing fails, fileLength stays 0, which the handler treats as an unknown
					// length.
					fileLength = Integer.parseInt(response.getFirstHeader("Content-Length").getValue());
				} catch (Exception e) {

				}
			}
			// For any status other than 200, no file is opened and no message is sent.
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				inputStream = response.getEntity().getContent();
				int len = 0;
				fos = new FileOutputStream(new File(destApkPath));
				while ((len = inputStream.read(buffer)) != -1) {
					downloadedLength += len;
					fos.write(buffer, 0, len);

					// 不断的发送消息到Handler中更新界面
					Message msg = mDefaultHandler.obtainMessage();
					msg.what = MSG_UPDATE_PROGRESS;
					msg.arg1 = fileLength;
					msg.arg2 = downloadedLength;
					// One progress message is sent per read of up to 4096 bytes.
					mDefaultHandler.sendMessage(msg);
				}
				fos.flush();
				Message msg = mDefaultHandler.obtainMessage();
				msg.what = MSG_DOWNLOAD_FINISHED;
				mDefaultHandler.sendMessage(msg);
			}

		} catch (ClientProtocolException protocolException) {
			LOG.e(TAG, "downloadApk: " + protocolException.toString());
		} catch (IOException ioException) {
			LOG.e(TAG, "downloadApk: " + ioException.toString());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					LOG.e(TAG, "downloadApk: " + e.toString());
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LOG.e(TAG, "downloadApk: " + e.toString());
				}
			}

			// Closes the connections, with any answer body left unread.
			httpClient.getConnectionManager().shutdown();
		}
	}

}
