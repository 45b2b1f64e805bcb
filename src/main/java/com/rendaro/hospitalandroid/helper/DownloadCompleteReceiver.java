/*
 * Handles download-complete broadcasts. It acts only on the download whose ID
 * DownloadInstallApkHelper.DOWNLOAD_ID holds, looks up that download's local URI and passes it to
 * installApk. A missing or empty cursor installs nothing, and the cursor is always closed.
 */
package com.rendaro.hospitalandroid.helper;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * 下载完成: installs the update that DownloadInstallApkHelper enqueued, once its download completes.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 stands in when the broadcast carries no download ID.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Broadcasts for any other download are ignored.
        if (id != DownloadInstallApkHelper.DOWNLOAD_ID) {
            return;
        }
        Cursor cursor = DownloadInstallApkHelper.getInstance().getDowloadManager().query(new DownloadManager.Query().setFilterById(id));
        try {
            // Only the first row is read, since the query filters by a single ID.
            if (cursor != null && cursor.moveToFirst()) {
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                DownloadInstallApkHelper.getInstance().installApk(context, Uri.parse(localUri));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
