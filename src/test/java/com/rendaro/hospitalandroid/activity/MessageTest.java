/*
 * Checks the message tab, the unread badge on its bottom-bar button and push broadcasts, against
 * the test server's in-memory store. Each test logs in as the demo account, drives activities
 * through the shared helpers, and checks both the views and the store records they change, such as
 * a message's readStatus becoming "2" or a record disappearing. The results arrive later than the
 * clicks, so state is checked inside waitFor conditions rather than asserted at once. In the push
 * test the order matters: the client id is broadcast before logIn, and the server account then
 * holds it.
 */
package com.rendaro.hospitalandroid.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.rendaro.hospitalandroid.AppTestCase;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.fragment.MainTab2Fragment;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

import static hospitalserver.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends AppTestCase {

    /**
     * Returns the message record with this id from the server store, or null once it has been
     * deleted; the delete check depends on that null.
     */
    private JsonObject message(String id) {
        return server.store.find("messages", "id", id);
    }

    /**
     * Reads which drawable resource the tab-2 bottom-bar button was last given, so badge states
     * can be compared as resource ids.
     */
    private static int icon(MainActivity main) {
        return shadowOf(((ImageButton) main.findViewById(R.id.btn_main_bottom_bar_tab2)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void messagesOpenTheirRecordMarkItReadAndDeleteAfterConfirming() {
        logIn(DEMO_MOBILE, DEMO_PASSWORD);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.layout_main_bottom_bar_tab2);
        // The list view exists only after the tab's fragment is created, hence the null check
        // before counting rows; the demo data gives two messages.
        waitFor("the messages", () -> main.findViewById(R.id.lv_fragment_main_tab2) != null
                && rows(list(main, R.id.lv_fragment_main_tab2)) == 2);
        ListView list = list(main, R.id.lv_fragment_main_tab2);
        assertEquals("报告提醒", rowText(list, 0, R.id.listview_item_fragment_my_message_list_category));

        // Tapping the first message starts WebViewActivity for report 401, not for the message;
        // message 801 is marked read only once that activity runs.
        clickRow(list, 0);
        Intent report = started(WebViewActivity.class);
        assertEquals(WebViewActivity.FROM_REPORT, report.getIntExtra("from", 0));
        assertEquals("401", report.getStringExtra("id"));
        // The started intent is only recorded, so it is launched here to make the read happen.
        launch(WebViewActivity.class, report);
        waitFor("the message read", () -> str(message("801"), "readStatus").equals("2"));

        // A long press on the second row asks for confirmation; after confirming, message 800
        // leaves the store and the list drops from two rows to one.
        longClickRow(list, 1);
        confirmDialog();
        waitFor("the message deleted", () -> message("800") == null && rows(list) == 1);

        // With the server offline, a fresh MainActivity still shows two rows although the server
        // now holds one, so this first page comes from a cache saved earlier.
        RecordTest.goOffline();
        MainActivity offline = launch(MainActivity.class);
        click(offline, R.id.layout_main_bottom_bar_tab2);
        waitFor("the cached first page", () -> offline.findViewById(R.id.lv_fragment_main_tab2) != null
                && rows(list(offline, R.id.lv_fragment_main_tab2)) == 2);
    }

    @Test
    public void unreadBadgeShowsUntilTheMessagesAreRead() {
        logIn(DEMO_MOBILE, DEMO_PASSWORD);
        // The controller is kept so the activity can be paused and resumed before each icon check.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The unread flag is set some time after startup; the icon is checked only once it is
        // true.
        waitFor("the unread flag", () -> MyApplication.hasUnReadMessage);
        controller.pause().resume();
        // With unread messages the unselected button shows ico_xiaoxidian; selecting the tab
        // switches it to ico_xiaoxidianjidian.
        assertEquals(R.drawable.ico_xiaoxidian, icon(main));
        click(main, R.id.layout_main_bottom_bar_tab2);
        assertEquals(R.drawable.ico_xiaoxidianjidian, icon(main));

        // Opening the report detail directly, as a tap on the message would, marks message 801
        // read without going through the list.
        launch(WebViewActivity.class, messageIntent("401", "801"));
        waitFor("the message read", () -> str(message("801"), "readStatus").equals("2"));
        controller.pause().resume();
        // After message 801 is read and the activity resumes, the icon settles on
        // ico_xiaoxidianji.
        waitFor("the badge off", () -> icon(main) == R.drawable.ico_xiaoxidianji);
    }

    /** what tapping the report's message opens */
    private static Intent messageIntent(String reportId, String messageId) {
        // Uses the same builder as MainTab2Fragment, so this intent matches the one a
        // "reportDetail" message opens.
        return MainTab2Fragment.getResultIntent("reportDetail", reportId, messageId);
    }

    /**
     * Sends the push broadcast to the application, then drains the main looper so the receiver has
     * run before push returns.
     */
    private static void push(android.os.Bundle extras) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.igexin.sdk.action.hospitalandroid").putExtras(extras));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void pushStoresTheClientIdAndNotifiesRecordsThatHaveAScreen() {
        // An action 10002 broadcast carries a client id, which ends up in shared preferences under
        // "clientId".
        android.os.Bundle clientId = new android.os.Bundle();
        clientId.putInt("action", 10002);
        clientId.putString("clientid", "cid-push");
        push(clientId);
        assertEquals("cid-push", SharedPreferencesHelper.getSharedPreferences().getString("clientId", ""));
        // Logging in after that sends the saved client id to the server, where account 1 stores
        // it.
        logIn(DEMO_MOBILE, DEMO_PASSWORD);
        assertEquals("cid-push", str(server.store.find("accounts", "userId", "1"), "clientId"));

        // An action 10001 broadcast carries a UTF-8 JSON payload; its title becomes the
        // notification title and extInfo's type, id and messageId decide where a tap leads.
        android.os.Bundle payload = new android.os.Bundle();
        payload.putInt("action", 10001);
        payload.putByteArray("payload", "{\"title\":\"报告提醒\",\"extInfo\":{\"type\":\"reportDetail\",\"id\":\"401\",\"messageId\":\"801\"}}"
                .getBytes(StandardCharsets.UTF_8));
        push(payload);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("报告提醒", shadowOf(notification).getContentTitle().toString());
        // The intent saved in the notification's pending intent is launched to show that a tap
        // opens report 401 and marks message 801 read.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), tap.getComponent().getClassName());
        launch(WebViewActivity.class, tap);
        waitFor("the message read", () -> str(message("801"), "readStatus").equals("2"));

        // A payload of type "noScreen" posts nothing: the count stays at one and there is no
        // notification under id 5, the payload's id.
        payload.putByteArray("payload", "{\"title\":\"其他\",\"extInfo\":{\"type\":\"noScreen\",\"id\":\"5\",\"messageId\":\"\"}}"
                .getBytes(StandardCharsets.UTF_8));
        push(payload);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertTrue(shadowOf(manager).getNotification(5) == null);
    }
}
