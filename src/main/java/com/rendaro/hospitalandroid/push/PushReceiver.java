/*
 * Handles push-service broadcasts by switching on the integer "action" extra. For 10001 it decodes
 * the byte payload as JSON into a PushMessage. When the extension info carries both a type and an
 * id, it asks MainTab2Fragment for a target intent and passes it, with the message title, to
 * PushNotificationHelper. For 10002 it stores the client id in shared preferences under
 * "clientId". It ignores other actions.
 */
package com.rendaro.hospitalandroid.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rendaro.hospitalandroid.data.PushMessage;
import com.rendaro.hospitalandroid.fragment.MainTab2Fragment;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;
import com.rendaro.hospitalandroid.util.LOG;

public class PushReceiver extends BroadcastReceiver {

    private static final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        LOG.d(TAG, "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
            // pass-through message data
            case 10001:
                LOG.d(TAG, "获取透传数据");
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    LOG.d(TAG, "透传数据 "+data);

                    PushMessage pushMessage = new BaseRequest().gsonParse(data, new TypeToken<PushMessage>() {
                    }.getType());

                    // A null or blank type becomes "", which fails the check below; otherwise
                    // surrounding whitespace is trimmed.
                    String pushType = TextUtils.isEmpty(pushMessage.getExtInfo().type) ? "" : pushMessage.getExtInfo().type.trim();
                    LOG.d(TAG, "pushType:" + pushType);
                    String pushId = pushMessage.getExtInfo().id;
                    String msgId = pushMessage.getExtInfo().messageId;
                    // Type and id are both required, while messageId may be empty and is passed
                    // through as is.
                    if (!TextUtils.isEmpty(pushType) && !TextUtils.isEmpty(pushId)) {
                        Intent resultIntent = MainTab2Fragment.getResultIntent(pushType, pushId, msgId);
                        // A null intent from the fragment means this type has no target, so no
                        // notification is shown.
                        if (resultIntent != null) {
                            PushNotificationHelper helper = new PushNotificationHelper();
                            helper.show(pushMessage.getTitle(), resultIntent);
                        }
                    }
                }
                break;
            // client id assigned by the push service
            case 10002:
                String cid = bundle.getString("clientid");
                LOG.d(TAG, "ClientID " + cid);
                SharedPreferencesHelper.putString("clientId", cid);
                break;
            default:
                break;
        }
    }
}
