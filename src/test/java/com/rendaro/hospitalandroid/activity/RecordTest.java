/*
 * Exercises the record screens against the test server after a demo login: medical records, lab
 * reports, physical reports and the web detail page. List screens are launched with a "hospitalid"
 * extra built by at. The tests wait on their ListView row counts and check row clicks through the
 * WebViewActivity intent each click starts. goOffline removes the shadowed active network, so
 * screens launched after it can only show what an earlier online pass saved. The detail test
 * follows a page from its first remote load, to its saved HTML copy, and back to a reload from the
 * server.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.rendaro.hospitalandroid.AppTestCase;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.helper.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordTest extends AppTestCase {

    @Before
    public void logInAsDemo() {
        logIn(DEMO_MOBILE, DEMO_PASSWORD);
    }

    /**
     * The list screens read their hospital from the "hospitalid" extra. The tests pass "" or a
     * seeded id such as "1" or "2".
     */
    private static Intent at(Class<? extends android.app.Activity> activityClass, String hospitalId) {
        return new Intent(RuntimeEnvironment.getApplication(), activityClass).putExtra("hospitalid", hospitalId);
    }

    /**
     * Package-visible so other tests can call it. A null active NetworkInfo makes
     * ConnectivityManager report no active network for every launch that follows in the same test.
     */
    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void medicalRecordsPageFilterByPatientAndShowTheCacheOffline() {
        IllNessListActivity records = launch(IllNessListActivity.class, at(IllNessListActivity.class, ""));
        ListView list = list(records, R.id.lv_ill_ness_list);
        // The first page holds 10 rows. Pulling up the list loads the next page, and the seed ends
        // there after 2 more rows, 12 in all.
        waitFor("the first page", () -> rows(list) == 10);
        pullUp(records, R.id.lv_ill_ness_list);
        waitFor("the next page", () -> rows(list) == 12);

        // The first row is record 300. Clicking it passes that id as "id" and FROM_ILLNESS as
        // "from".
        clickRow(list, 0);
        Intent page = started(WebViewActivity.class);
        assertEquals(WebViewActivity.FROM_ILLNESS, page.getIntExtra("from", 0));
        assertEquals("300", page.getStringExtra("id"));

        // Offline, the unfiltered screen gives back 10 rows, not the 12 seen online, while
        // hospital "2", never loaded online, shows none.
        goOffline();
        IllNessListActivity offline = launch(IllNessListActivity.class, at(IllNessListActivity.class, ""));
        assertEquals(10, rows(list(offline, R.id.lv_ill_ness_list)));
        IllNessListActivity otherHospital = launch(IllNessListActivity.class, at(IllNessListActivity.class, "2"));
        assertEquals(0, rows(list(otherHospital, R.id.lv_ill_ness_list)));
    }

    @Test
    public void medicalRecordsOfOnePatientAtTheHospitalAndTheChoiceIsKept() {
        IllNessListActivity records = launch(IllNessListActivity.class, at(IllNessListActivity.class, "1"));
        ListView list = list(records, R.id.lv_ill_ness_list);
        waitFor("the records", () -> rows(list) == 10);
        // The title bar's right button opens the patient chooser; item 2 is 张小明, who has 5 of the
        // hospital's records.
        click(records, R.id.btn_title_bar_right);
        chooseInDialog(2);
        waitFor("张小明's records", () -> rows(list) == 5);
        assertEquals("张小明", rowText(list, 0, R.id.tv_listview_item_ill_ness_list_patientname));
        // The choice is saved as default_patient_id "2". A report list opened afterwards for the
        // same hospital already shows that patient on its title button.
        assertEquals("2", SharedPreferencesHelper.getSharedPreferences().getString("default_patient_id", ""));
        assertEquals("张小明", text(launch(ReportListActivity.class, at(ReportListActivity.class, "1")), R.id.btn_title_bar_right));
    }

    @Test
    public void labReportsOpenTheirPage() {
        ReportListActivity reports = launch(ReportListActivity.class, at(ReportListActivity.class, "1"));
        ListView list = list(reports, R.id.lv_report_list);
        // Hospital 1 has two reports. The second row passes report id "401" with FROM_REPORT.
        waitFor("the reports", () -> rows(list) == 2);
        assertEquals("血常规", rowText(list, 0, R.id.tv_listview_item_report_list_sectionname));
        clickRow(list, 1);
        Intent page = started(WebViewActivity.class);
        assertEquals(WebViewActivity.FROM_REPORT, page.getIntExtra("from", 0));
        assertEquals("401", page.getStringExtra("id"));

        // offline, each hospital shows only its own saved reports
        goOffline();
        assertEquals(0, rows(list(launch(ReportListActivity.class, at(ReportListActivity.class, "2")), R.id.lv_report_list)));
        assertEquals(2, rows(list(launch(ReportListActivity.class, at(ReportListActivity.class, "1")), R.id.lv_report_list)));
    }

    @Test
    public void physicalReportsOfTheHospitalTheAppSends() {
        PhysicalListActivity physicals = launch(PhysicalListActivity.class, at(PhysicalListActivity.class, "2"));
        ListView list = list(physicals, R.id.lv_physical_list);
        // Hospital 2 has one physical report, shown with the patient's name and its date.
        waitFor("the reports", () -> rows(list) == 1);
        assertEquals("张小明", rowText(list, 0, R.id.tv_listview_item_physical_list_name));
        assertEquals("2026-07-15", rowText(list, 0, R.id.tv_listview_item_physical_list_physicaldate));
        clickRow(list, 0);
        assertEquals(WebViewActivity.FROM_PHYSICAL, started(WebViewActivity.class).getIntExtra("from", 0));
    }

    @Test
    public void detailPageIsSavedThenShownFromTheCopyUntilReloaded() {
        // One intent is launched twice, so the second launch can find what the first one saved
        // under the same id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("from", WebViewActivity.FROM_ILLNESS).putExtra("id", "300");
        WebViewActivity first = launch(WebViewActivity.class, intent);
        WebView webView = (WebView) first.findViewById(R.id.wv_webview);
        // The first load goes to the server's versioned detail path; its query string follows the
        // "?".
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(server.getBaseUrl() + "/html/ill_ness/detail/v2.01?"));
        File html = new File(StorageHelper.getCachedFilePath("illnessdetail_300"));
        File css = new File(StorageHelper.getCachedFilePath("css" + File.separator + "app.css"));
        // The page is saved under illnessdetail_ plus the id, and its stylesheet under
        // css/app.css. The wait ends only once both files exist.
        waitFor("the saved page", () -> html.exists() && css.exists());
        assertTrue(new String(readAll(html)).contains("高血压"));

        WebViewActivity second = launch(WebViewActivity.class, intent);
        WebView saved = (WebView) second.findViewById(R.id.wv_webview);
        assertEquals("file://" + html.getPath(), shadowOf(saved).getLastLoadedUrl());
        click(second, R.id.btn_title_bar_right);
        assertTrue(shadowOf(saved).getLastLoadedUrl().startsWith(server.getBaseUrl() + "/html/ill_ness/detail/v2.01?"));

        // A load error handed to the page's WebViewClient must show the network-unavailable toast.
        shadowOf(saved).getWebViewClient().onReceivedError(saved, -2, "net::ERR_CONNECTION_REFUSED", shadowOf(saved).getLastLoadedUrl());
        waitForToast("网络服务不可用");
    }

    /**
     * Wraps the checked IOException in an AssertionError, so a failed read fails the test and
     * callers need no throws clause.
     */
    private static byte[] readAll(File file) {
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
