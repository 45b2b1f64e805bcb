/*
 * Checks appointments (bespeaks), registrations, bills, online payment and the queue for the demo
 * account at hospital 1. Records are made with book, then store records are edited by hand (a bill
 * paid, a registration cancelled, a date moved) to put each screen in the state under test.
 * Results are checked in three places: views through waitFor, the intents the activities start,
 * and the store records after each action. The @Before step fixes hospital "1" and its name, so
 * every screen in these tests works against that hospital.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.rendaro.hospitalandroid.AppTestCase;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.MyBespeak;
import com.rendaro.hospitalandroid.data.MyRegistration;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import static hospitalserver.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyBookingTest extends AppTestCase {

    /**
     * Runs before each test, so every booking and list here belongs to the demo account at
     * hospital "1".
     */
    @Before
    public void logInAtTheFirstHospital() {
        logIn(DEMO_MOBILE, DEMO_PASSWORD);
        MyApplication.setHospitalID("1");
        MyApplication.setHospitalNAME("市第一人民医院");
    }

    /**
     * Builds an explicit intent carrying the record id under "id", the extra these tests pass to
     * each detail screen.
     */
    private static Intent detail(Class<? extends android.app.Activity> activityClass, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), activityClass).putExtra("id", id);
    }

    /**
     * Marks a booking as paid by setting its bill, found through billId, to status "2"; elsewhere
     * an unpaid bill is "1" and a refunded one "3".
     */
    private void pay(JsonObject booking) {
        server.store.find("bills", "id", str(booking, "billId")).addProperty("status", "2");
    }

    @Test
    public void listsByTabFilterByPatientAndDeleteOnlyFinishedOnes() {
        // Two bookings are made; the appointments tab (tab_index 0) then lists one row, and the
        // registrations tab lists one.
        book("11", "心内科", 1, 1, 1);
        book("12", "消化内科", 0, 1, 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBespeakRegistrationListActivity.class).putExtra("tab_index", 0);
        MyBespeakRegistrationListActivity lists = launch(MyBespeakRegistrationListActivity.class, intent);
        waitFor("the appointments", () -> lists.findViewById(R.id.lv_fragment_my_bespeak_list) != null
                && rows(list(lists, R.id.lv_fragment_my_bespeak_list)) == 1);
        assertEquals("预约成功", rowText(list(lists, R.id.lv_fragment_my_bespeak_list), 0, R.id.tv_listview_item_fragment_my_bespeak_list_status));
        click(lists, R.id.layout_my_bespeak_registration_list_registration);
        waitFor("the registrations", () -> lists.findViewById(R.id.lv_fragment_my_registration_list) != null
                && rows(list(lists, R.id.lv_fragment_my_registration_list)) == 1);
        ListView registrations = list(lists, R.id.lv_fragment_my_registration_list);

        // A long press on a registration that is not cancelled shows no dialog; only after the
        // store marks it cancelled does the later long press offer a delete.
        longClickRow(registrations, 0);
        assertNoDialog();
        server.store.find("registrations", "patientName", "张小明").addProperty("cancelled", "true");

        // Picking the second entry in the patient dialog saves default_patient_id "1" and hides
        // 张小明's registration, leaving zero rows; picking the first shows all again.
        click(lists, R.id.btn_title_bar_right);
        chooseInDialog(1);
        assertEquals("1", SharedPreferencesHelper.getSharedPreferences().getString("default_patient_id", ""));
        waitFor("张三's registrations only", () -> rows(registrations) == 0);
        click(lists, R.id.btn_title_bar_right);
        chooseInDialog(0);
        waitFor("all registrations", () -> rows(registrations) == 1);
        longClickRow(registrations, 0);
        confirmDialog();
        waitFor("the cancelled registration deleted", () -> server.store.find("registrations", "patientName", "张小明") == null);
    }

    @Test
    public void listsRecreatedWhileADetailIsOpenTakeItsAnswerAndThePatientChoice() {
        book("11", "心内科", 1, 1, 1);
        book("12", "消化内科", 0, 1, 2);
        // Both detail screens are started, the list is recreated, and their results go to the new
        // instance, which must still accept the request codes of the old one.
        ActivityController<MyBespeakRegistrationListActivity> controller = Robolectric.buildActivity(MyBespeakRegistrationListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyBespeakRegistrationListActivity.class)).setup();
        waitFor("the appointments", () -> rows(list(controller.get(), R.id.lv_fragment_my_bespeak_list)) == 1);
        clickRow(list(controller.get(), R.id.lv_fragment_my_bespeak_list), 0);
        // Takes the started-for-result request (intent and request code) now, before the next
        // click starts another.
        ShadowActivity.IntentForResult bespeakDetail = shadowOf(controller.get()).getNextStartedActivityForResult();
        click(controller.get(), R.id.layout_my_bespeak_registration_list_registration);
        waitFor("the registrations", () -> rows(list(controller.get(), R.id.lv_fragment_my_registration_list)) == 1);
        clickRow(list(controller.get(), R.id.lv_fragment_my_registration_list), 0);
        ShadowActivity.IntentForResult registrationDetail = shadowOf(controller.get()).getNextStartedActivityForResult();

        controller.recreate();
        MyBespeakRegistrationListActivity lists = controller.get();
        for (ShadowActivity.IntentForResult detail : new ShadowActivity.IntentForResult[]{bespeakDetail, registrationDetail}) {
            // Hands back the same serialized object each detail was given, as a detail does when
            // it finishes.
            Intent back = new Intent().putExtra("object", detail.intent.getSerializableExtra("object"));
            // onActivityResult is protected on Activity, so it is called by reflection.
            ReflectionHelpers.callInstanceMethod(lists, "onActivityResult", ClassParameter.from(int.class, detail.requestCode),
                    ClassParameter.from(int.class, android.app.Activity.RESULT_OK), ClassParameter.from(Intent.class, back));
        }
        waitFor("the registrations", () -> rows(list(lists, R.id.lv_fragment_my_registration_list)) == 1);
        // After recreation the patient choice still filters: the second entry hides 张小明's
        // registration.
        click(lists, R.id.btn_title_bar_right);
        chooseInDialog(1);
        waitFor("张三's registrations only", () -> rows(list(lists, R.id.lv_fragment_my_registration_list)) == 0);
    }

    @Test
    public void appointmentIsCancelledAndBackHandsTheNewStatus() {
        book("11", "心内科", 1, 1, 1);
        JsonObject bespeak = server.store.find("bespeaks", "patientName", "张三");
        // The row passed as "object" carries only the id; the status shown later comes from the
        // screen's own load.
        MyBespeak row = new MyBespeak();
        row.id = str(bespeak, "id");
        ActivityController<MyBespeakDetailActivity> controller = Robolectric.buildActivity(MyBespeakDetailActivity.class,
                detail(MyBespeakDetailActivity.class, row.id).putExtra("object", row)).setup();
        MyBespeakDetailActivity detail = controller.get();
        waitFor("the appointment", () -> "状态: 预约成功".equals(text(detail, R.id.tv_my_bespeak_detail_status)));
        assertEquals("取消预约", text(detail, R.id.btn_my_bespeak_detail_submit));
        click(detail, R.id.btn_my_bespeak_detail_submit);
        confirmDialog();
        waitFor("the cancelled appointment", () -> "状态: 已取消".equals(text(detail, R.id.tv_my_bespeak_detail_status)));
        // Back sets the result to the updated object, whose bespeakStatus is "2" after the cancel
        // above.
        detail.onBackPressed();
        assertEquals("2", ((MyBespeak) shadowOf(detail).getResultIntent().getSerializableExtra("object")).bespeakStatus);
    }

    @Test
    public void appointmentOfTodayTakesItsNumberOnline() {
        book("12", "消化内科", 1, 1, 1);
        JsonObject bespeak = server.store.find("bespeaks", "patientName", "张三");
        // With the date moved to today the button reads "在线取号" instead of "取消预约".
        bespeak.addProperty("bespeakDate", LocalDate.now().toString());
        MyBespeakDetailActivity detail = launch(MyBespeakDetailActivity.class, detail(MyBespeakDetailActivity.class, str(bespeak, "id")));
        waitFor("the appointment", () -> "在线取号".equals(text(detail, R.id.btn_my_bespeak_detail_submit)));
        click(detail, R.id.btn_my_bespeak_detail_submit);
        // Taking a number fills regnoId in the store, and the registration detail then opens for
        // that id.
        waitFor("the registration", () -> !str(bespeak, "regnoId").isEmpty());
        waitFor("its detail", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(str(bespeak, "regnoId"), started(MyRegistrationDetailActivity.class).getStringExtra("id"));

        // For this second booking the same button starts MoneyPayActivity with its orderId instead
        // of taking a number.
        book("11", "心内科", 0, 2, 2);
        JsonObject paid = server.store.find("bespeaks", "patientName", "张小明");
        MyBespeakDetailActivity paidDetail = launch(MyBespeakDetailActivity.class, detail(MyBespeakDetailActivity.class, str(paid, "id")));
        waitFor("the appointment", () -> "在线取号".equals(text(paidDetail, R.id.btn_my_bespeak_detail_submit)));
        click(paidDetail, R.id.btn_my_bespeak_detail_submit);
        assertEquals(str(paid, "orderId"), started(MoneyPayActivity.class).getStringExtra("orderId"));
    }

    @Test
    public void registrationIsPaidThenCancelledWithItsBillRefunded() {
        book("11", "心内科", 0, 1, 1);
        JsonObject registration = server.store.find("registrations", "patientName", "张三");
        MyRegistration row = new MyRegistration();
        ActivityController<MyRegistrationDetailActivity> controller = Robolectric.buildActivity(MyRegistrationDetailActivity.class,
                detail(MyRegistrationDetailActivity.class, str(registration, "id")).putExtra("object", row)).setup();
        MyRegistrationDetailActivity detail = controller.get();
        // While unpaid the button reads "去支付" and starts payment for the registration's billId.
        waitFor("the unpaid registration", () -> "去支付".equals(text(detail, R.id.btn_my_registration_detail_submit)));
        click(detail, R.id.btn_my_registration_detail_submit);
        assertEquals(str(registration, "billId"), started(MoneyPayActivity.class).getStringExtra("billId"));

        pay(registration);
        // The screen reloads on resume; that is how it sees the bill paid in the store, switches
        // to "取消挂号" and shows visit id "4".
        controller.pause().resume();
        waitFor("the paid registration", () -> "取消挂号".equals(text(detail, R.id.btn_my_registration_detail_submit)));
        assertEquals("4", text(detail, R.id.tv_my_registration_detail_visit_id));
        click(detail, R.id.btn_my_registration_detail_submit);
        confirmDialog();
        waitFor("the cancelled registration", () -> "状态: 已取消".equals(text(detail, R.id.tv_my_registration_detail_status)));
        // Cancelling a paid registration sets its bill to status "3".
        assertEquals("3", str(server.store.find("bills", "id", str(registration, "billId")), "status"));
        detail.onBackPressed();
        assertEquals("3", ((MyRegistration) shadowOf(detail).getResultIntent().getSerializableExtra("object")).registerStatus);

        // The record is un-cancelled and checked in, so a new detail screen shows the waiting tip.
        registration.addProperty("cancelled", "false");
        registration.addProperty("checkedIn", "true");
        MyRegistrationDetailActivity waiting = launch(MyRegistrationDetailActivity.class, detail(MyRegistrationDetailActivity.class, str(registration, "id")));
        waitFor("the waiting tip", () -> waiting.findViewById(R.id.tv_my_registration_detail_waiting_tips).isShown());
    }

    @Test
    public void payOnlineShowsTheUnpaidOrderAndItsLinksReturnIntoTheApp() throws Exception {
        // book returns the payment intent; its page URL carries the orderId and serialNum of the
        // registration.
        Intent pay = book("11", "心内科", 0, 1, 1);
        JsonObject registration = server.store.find("registrations", "patientName", "张三");
        MoneyPayActivity money = launch(MoneyPayActivity.class, pay);
        WebView webView = (WebView) money.findViewById(R.id.wv_money_pay);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url.startsWith(server.getBaseUrl() + "/html/pay/send/v2.01?"));
        assertTrue(url.contains("orderId=" + str(registration, "orderId")) && url.contains("serialNum=" + str(registration, "serialNum")));
        String page;
        // The page is fetched from the test server over HTTP, apart from the WebView, to check its
        // text and its links.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page.contains("金额：5.00元") && page.contains("状态：待支付"));
        assertTrue(page.contains("shoujiyiyuan-call://pay?action=regnoDetail&id=" + str(registration, "billId")));
        // Showing the page leaves the bill at status "1".
        assertEquals("1", str(server.store.find("bills", "id", str(registration, "billId")), "status"));

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "shoujiyiyuan-call://pay?action=regnoDetail&id=" + str(registration, "billId"));
        assertEquals(str(registration, "billId"), started(MyBillDetailActivity.class).getStringExtra("id"));
        assertTrue(money.isFinishing());
        // Each other action maps to one screen: index to MainActivity, wait to QueueListActivity,
        // billDetail to MyBillDetailActivity2; a fresh payment screen is launched for each link.
        for (String[] link : new String[][]{{"index", MainActivity.class.getName()}, {"wait", QueueListActivity.class.getName()},
                {"billDetail", MyBillDetailActivity2.class.getName()}}) {
            MoneyPayActivity again = launch(MoneyPayActivity.class, pay);
            WebView view = (WebView) again.findViewById(R.id.wv_money_pay);
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "shoujiyiyuan-call://pay?action=" + link[0] + "&id=900");
            assertEquals(link[1], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void billsOpenByTypePayAndDeleteOnlyClosedOnes() {
        book("11", "心内科", 0, 1, 1);
        // One booking gives three bills for hospital 1: row 0 is the registration fee, row 2 opens
        // in MyBillDetailActivity2.
        MyBillListActivity bills = launch(MyBillListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyBillListActivity.class).putExtra("hospitalid", "1"));
        ListView list = list(bills, R.id.lv_my_bill_list);
        waitFor("the bills", () -> rows(list) == 3);
        assertEquals("挂号费", rowText(list, 0, R.id.tv_listview_item_my_bill_list_clinic_type));

        clickRow(list, 0);
        MyBillDetailActivity registrationBill = launch(MyBillDetailActivity.class, started(MyBillDetailActivity.class));
        waitFor("the bill", () -> "状态: 待支付".equals(text(registrationBill, R.id.tv_my_bill_detail_status)));
        click(registrationBill, R.id.btn_my_bill_detail_submit);
        started(MoneyPayActivity.class);

        clickRow(list, 2);
        MyBillDetailActivity2 drugBill = launch(MyBillDetailActivity2.class, started(MyBillDetailActivity2.class));
        waitFor("the drug bill", () -> "药费:".equals(text(drugBill, R.id.tv_my_bill_detail2_fee_name)));
        // The drug bill's web part loads the bill detail page for bill 900.
        String page = shadowOf((WebView) drugBill.findViewById(R.id.wv_my_bill_detail2)).getLastLoadedUrl();
        assertTrue(page.startsWith(server.getBaseUrl() + "/html/bill/detail/v2.01?") && page.endsWith("&id=900"));

        // Row 2 offers no delete dialog; row 1, bill 901, leaves the store after confirming.
        longClickRow(list, 2);
        assertNoDialog();
        longClickRow(list, 1);
        confirmDialog();
        waitFor("the paid bill deleted", () -> server.store.find("bills", "id", "901") == null);
    }

    @Test
    public void queueSaysHowManyAreAheadOrThatTheTurnWasMissed() {
        book("12", "消化内科", 0, 1, 1);
        book("11", "心内科", 0, 1, 2);
        // 张小明's registration is paid and schedule 4 set to nowServing "3"; the queue then says
        // 张三's turn has passed and one person waits ahead of 张小明.
        pay(server.store.find("registrations", "patientName", "张小明"));
        server.store.find("schedules", "id", "4").addProperty("nowServing", "3");
        QueueListActivity queue = launch(QueueListActivity.class);
        ListView list = list(queue, R.id.lv_queue_list);
        waitFor("the queue", () -> rows(list) == 2);
        assertEquals("张三，您的排号已经错过", rowText(list, 0, R.id.tv_listview_item_queue_list_queue_order));
        // The text holds a non-breaking space, replaced so the comparison uses a plain one.
        assertEquals("张小明，您的前面有 1 人在等待", rowText(list, 1, R.id.tv_listview_item_queue_list_queue_order).replace('\u00a0', ' '));
    }
}
