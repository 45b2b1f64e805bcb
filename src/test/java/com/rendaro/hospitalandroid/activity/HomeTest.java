/*
 * Tests the home tab's shortcuts and slideshow, the hospital introduction pages, the about screen
 * and feedback, the update check with its download and install, and the hospital Wi-Fi portal
 * visit. A hospital is chosen either through the home screen's picker or by setting
 * MyApplication's id and name directly with choose. The daily checks save today's date under
 * shared-preference keys, so the tests compare those keys with today() to see that a check ran.
 */
package com.rendaro.hospitalandroid.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.rendaro.hospitalandroid.AppTestCase;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.helper.DownloadInstallApkHelper;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadow.api.Shadow;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static hospitalserver.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

    /**
     * Sets the current hospital without going through the picker.
     */
    private static void choose(String id, String name) {
        MyApplication.setHospitalID(id);
        MyApplication.setHospitalNAME(name);
    }

    /**
     * Formats the current date as year, month and day digits with no separators, the form compared
     * against the saved daily-check keys.
     */
    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
    }

    /**
     * With no hospital chosen, the first shortcut toasts asking for one. At the second hospital,
     * whose operation is yuyueguahao, the third shortcut first requires login and then reports the
     * feature is not open. At that hospital the second shortcut opens bookings for hospital 2 on
     * tab 0. At the first hospital each of the six shortcuts starts its own screen.
     */
    @Test
    public void shortcutsCheckHospitalLoginAndFeatureThenOpenTheirScreen() {
        MainActivity home = launch(MainActivity.class);
        click(home, R.id.layout_fragment_main_tab1_tab1);
        waitForToast("请选择医院");

        click(home, R.id.layout_fragment_main_tab1_select_hospital);
        pickHospital(home, 1);
        assertEquals("yuyueguahao", MyApplication.getOperation());
        click(home, R.id.layout_fragment_main_tab1_tab3);
        started(UserLogonActivity.class);
        logIn(DEMO_MOBILE, DEMO_PASSWORD);
        click(home, R.id.layout_fragment_main_tab1_tab3);
        waitForToast("暂时未开通此功能");
        click(home, R.id.layout_fragment_main_tab1_tab2);
        Intent bookings = started(MyBespeakRegistrationListActivity.class);
        assertEquals("2", bookings.getStringExtra("hospitalid"));
        assertEquals(0, bookings.getIntExtra("tab_index", -1));

        click(home, R.id.tv_main_tab1_title_selecthospital);
        pickHospital(home, 0);
        MainActivity first = home;
        Object[][] shortcuts = {{R.id.layout_fragment_main_tab1_tab1, HospitalInfoActivity.class}, {R.id.layout_fragment_main_tab1_tab3, QueueListActivity.class},
                {R.id.layout_fragment_main_tab1_tab4, IllNessListActivity.class}, {R.id.layout_fragment_main_tab1_tab5, ReportListActivity.class},
                {R.id.layout_fragment_main_tab1_tab6, MyBillListActivity.class}, {R.id.layout_fragment_main_tab1_section_choose, SectionListActivity.class}};
        for (Object[] shortcut : shortcuts) {
            click(first, (Integer) shortcut[0]);
            started((Class) shortcut[1]);
        }

        // The slideshow holds two notices. Clicking the first page starts the web view in notice
        // mode, with the detail URL for notice 1 passed in the id extra.
        ViewPager slides = (ViewPager) first.findViewById(R.id.slideshow_viewPager);
        waitFor("the notices", () -> slides.getAdapter() != null && slides.getAdapter().getCount() == 2 && slides.getChildCount() > 0);
        assertTrue(slides.getChildAt(0).performClick());
        Intent notice = started(WebViewActivity.class);
        assertEquals(WebViewActivity.FROM_NOTICE, notice.getIntExtra("from", 0));
        assertEquals(server.getBaseUrl() + "/html/notice/detail/v2.01?id=1", notice.getStringExtra("id"));
    }

    /**
     * At hospital 1 the grade text loads, and each of the three tabs loads its page for
     * hospitalId=1.
     */
    @Test
    public void hospitalIntroductionShowsItsGradeAndThreePages() {
        choose("1", "市第一人民医院");
        HospitalInfoActivity info = launch(HospitalInfoActivity.class);
        waitFor("the hospital's grade", () -> "三级甲等".equals(text(info, R.id.tv_hospital_info_grade)));
        WebView page = (WebView) info.findViewById(R.id.wv_hospital_info);
        String[] pages = {"/html/about/index/v2.01?", "/html/visit/index/v2.01?", "/html/work_time/index/v2.01?"};
        int[] tabs = {R.id.layout_hospital_info_tab1, R.id.layout_hospital_info_tab2, R.id.layout_hospital_info_tab3};
        // Clicking from the third tab down means the first tab's URL is checked only after other
        // pages have replaced it.
        for (int i = 2; i >= 0; i--) {
            click(info, tabs[i]);
            String url = shadowOf(page).getLastLoadedUrl();
            // Only the URL's start and its hospitalId ending are checked, not what lies between.
            assertTrue(url, url.startsWith(server.getBaseUrl() + pages[i]) && url.endsWith("&hospitalId=1"));
        }
        // A load error reported through the page's WebViewClient makes the screen show the
        // network-unavailable toast.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "refused", shadowOf(page).getLastLoadedUrl());
        waitForToast("网络服务不可用");
    }

    @Test
    public void aboutOpensItsPagesCallsTheHotlineAndSendsFeedback() {
        AboutUsActivity about = launch(AboutUsActivity.class);
        assertEquals("手机医院V1.0", text(about, R.id.tv_aboutus_description));
        click(about, R.id.layout_aboutus_copyright);
        started(CopyRightActivity.class);
        click(about, R.id.layout_aboutus_app_service);
        assertEquals(WebViewActivity.FROM_ABOUTUS, started(WebViewActivity.class).getIntExtra("from", 0));
        click(about, R.id.layout_aboutus_tel);
        // The hotline row dials directly with ACTION_CALL on a tel: URI rather than opening the
        // dialer.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getData().toString());

        click(about, R.id.layout_aboutus_feedback);
        FeedbackActivity feedback = launch(FeedbackActivity.class, started(FeedbackActivity.class));
        click(feedback, R.id.btn_feedback_submit);
        waitForToast("建议和意见不能为空");
        type(feedback, R.id.et_feedback_content, "希望增加夜间门诊");
        type(feedback, R.id.et_feedback_phone, "13900000009");
        // An email that is not well formed is stored as empty, while the suggestion and phone are
        // kept as typed.
        type(feedback, R.id.et_feedback_email, "not-an-email");
        click(feedback, R.id.btn_feedback_submit);
        waitFor("the feedback stored", () -> server.store.list("feedbacks").size() == 1);
        JsonObject stored = server.store.list("feedbacks").get(0).getAsJsonObject();
        assertEquals("希望增加夜间门诊", str(stored, "suggestion"));
        assertEquals("13900000009", str(stored, "mobile"));
        assertEquals("", str(stored, "email"));
    }

    /**
     * A check by hand with no newer version toasts that the app is current. Opening MainActivity
     * runs the daily check and saves today under version_check_date.
     */
    @Test
    public void updateIsCheckedByHandAndDailyThenDownloadedAndInstalled() {
        AboutUsActivity about = launch(AboutUsActivity.class);
        click(about, R.id.layout_aboutus_app_update);
        waitForToast("您使用的已经是最新版本");
        MainActivity main = launch(MainActivity.class);
        waitFor("the daily check saved", () -> today().equals(SharedPreferencesHelper.getSharedPreferences().getString("version_check_date", "")));

        // Raising versionNum to 2 makes the update optional: the dialog shows a negative button,
        // and confirming queues a DownloadManager request for the apk.
        server.store.object("appVersion").addProperty("versionNum", 2);
        click(about, R.id.layout_aboutus_app_update);
        waitFor("the optional update", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).isShown());
        confirmDialog();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(server.getBaseUrl() + "/download/HospitalAndroid.apk",
                ((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(downloads).getRequest(DownloadInstallApkHelper.DOWNLOAD_ID))).getUri().toString());

        // A completed-download broadcast carrying that download id leads to the package-install
        // view of the file saved under Download.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadInstallApkHelper.DOWNLOAD_ID));
        // Idling the main looper delivers the broadcast before the started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("/Download/HospitalAndroid.apk"));

        // Raising minVersionNum to 2 makes the update forced: the dialog has no visible negative
        // button and cannot be cancelled.
        server.store.object("appVersion").addProperty("minVersionNum", 2);
        AboutUsActivity forced = launch(AboutUsActivity.class);
        click(forced, R.id.layout_aboutus_app_update);
        waitFor("the forced update", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).isShown());
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
    }

    /**
     * After login, fakes a connected Wi-Fi network with a MAC address and an SSID, the SSID
     * wrapped in quotes as getSSID returns it.
     */
    @Test
    public void hospitalWifiPortalIsVisitedOnceADay() {
        logIn(DEMO_MOBILE, DEMO_PASSWORD);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connection = wifi.getConnectionInfo();
        shadowOf(connection).setMacAddress("02:11:22:33:44:55");
        shadowOf(connection).setSSID("\"FirstHospital-Free\"");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Starting MainActivity looks up the hospitals' Wi-Fi and saves today under check_wifi.
        waitFor("the hospitals' Wi-Fi", () -> today().equals(SharedPreferencesHelper.getSharedPreferences().getString("check_wifi", "")));
        // The portal is visited on the resume that follows. That visit records one visit for
        // hospital 1 and saves today under access_wifi.
        controller.pause().resume();
        waitFor("the portal visited", () -> server.store.list("wifiVisits").size() == 1);
        assertEquals(today(), SharedPreferencesHelper.getSharedPreferences().getString("access_wifi", ""));
        assertEquals("1", str(server.store.list("wifiVisits").get(0).getAsJsonObject(), "hospitalId"));
        // A second pause and resume on the same day adds no further visit.
        controller.pause().resume();
        assertEquals(1, server.store.list("wifiVisits").size());
    }
}
