/*
 * Posts a system notification that opens the given intent when tapped. The intent's "id" string
 * extra, parsed as an integer, is used both as the PendingIntent request code and as the
 * notification id, so a later call with the same id replaces the earlier notification.
 */
package com.rendaro.hospitalandroid.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.util.LOG;

public class PushNotificationHelper {
    private static final String TAG = "PushNotificationHelper";

    public void show(String title, Intent intent) {
        // The "id" extra must be a decimal integer string; a missing or non-numeric value makes
        // Integer.valueOf throw NumberFormatException before anything is posted.
        int id = Integer.valueOf(intent.getStringExtra("id"));
        LOG.d(TAG, "id:" + id);
        // FLAG_CANCEL_CURRENT drops any pending intent already registered under this request code,
        // so the extras of the new intent are the ones delivered.
        PendingIntent resultIntent = PendingIntent.getActivity(MyApplication.getContext(), id, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder mBuilder = new Notification.Builder(MyApplication.getContext());
        mBuilder.setSmallIcon(R.drawable.ico_haoyilogo)
                .setTicker(title)
                .setContentTitle(title)
                .setContentIntent(resultIntent)
                .setDefaults(Notification.DEFAULT_SOUND);
        // The notification is removed once the user taps it.
        mBuilder.setAutoCancel(true);

        int mNotificationId = id;
        NotificationManager mNotifyMgr = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(mNotificationId, mBuilder.getNotification());
    }
}
