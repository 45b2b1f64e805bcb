package com.rendaro.hospitalandroid;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.net.BaseRequest;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.hospitalandroid.activity.BaseActivity;
import com.rendaro.hospitalandroid.activity.BespeakAddActivity;
import com.rendaro.hospitalandroid.activity.RegistrationAddActivity;
import com.rendaro.hospitalandroid.activity.RegistrationListActivity;
import com.rendaro.hospitalandroid.activity.SelectHospitalActivity;
import com.rendaro.hospitalandroid.activity.UserLogonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import hospitalserver.HospitalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend replacement on the port the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String DEMO_MOBILE = "13800000000";
    protected static final String DEMO_PASSWORD = "123456";

    protected HospitalServer server;

    @Before
    public void startServer() throws Exception {
        // a test is a fresh process: the app's static state (its preferences, the unread flag and its last check) starts anew
        SharedPreferencesHelper.getSharedPreferences().edit().clear().commit();
        MyApplication.hasUnReadMessage = false;
        ReflectionHelpers.setStaticField(BaseActivity.class, "LAST_GET_MESSAGE_TIME", 0L);
        server = HospitalServer.start(HospitalServer.DEFAULT_PORT);
    }

    /** ends the app's requests and its own threads (the SMS countdowns) with the test, as the end of its process would */
    @After
    @SuppressWarnings("removal")
    public void stopServer() {
        RequestQueue queue = ReflectionHelpers.getStaticField(BaseRequest.class, "mRequestQueue");
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
            ReflectionHelpers.setStaticField(BaseRequest.class, "mRequestQueue", null);
            ReflectionHelpers.setStaticField(BaseRequest.class, "mImageLoader", null);
        }
        if (server != null) {
            server.stop();
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith("com.rendaro.hospitalandroid.")) {
                thread.stop();
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    protected static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** the text of a TextView, or null while the view is not there */
    protected static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    protected static int toastsBeforeClick;

    /** taps the view as a finger would: a hidden or disabled view fails the test */
    protected static void click(Activity activity, int id) {
        toastsBeforeClick = ShadowToast.shownToastCount();
        assertTrue("click " + activity.getResources().getResourceEntryName(id), shadowOf((View) activity.findViewById(id)).checkedPerformClick());
    }

    /** the next activity that the app started, checked to be of the class */
    protected static Intent started(Class<? extends Activity> activityClass) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** waits for a toast with this text, shown since the last click */
    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> ShadowToast.shownToastCount() > toastsBeforeClick
                && text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** logs in through the login screen */
    protected static void logIn(String mobile, String password) {
        UserLogonActivity logon = launch(UserLogonActivity.class);
        type(logon, R.id.et_user_logon_mobile, mobile);
        type(logon, R.id.et_include_layout_inputpwd_pwd, password);
        click(logon, R.id.btn_user_logon_submit);
        waitFor("login", logon::isFinishing);
    }

    /** the list inside a pull-to-refresh view */
    protected static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** the number of rows, headers and footers left out */
    protected static int rows(ListView listView) {
        return listView.getAdapter() == null ? 0
                : listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    protected static View row(ListView listView, int index) {
        return listView.getAdapter().getView(index + listView.getHeaderViewsCount(), null, listView);
    }

    protected static String rowText(ListView listView, int index, int id) {
        return ((TextView) row(listView, index).findViewById(id)).getText().toString();
    }

    protected static void clickRow(ListView listView, int index) {
        int position = index + listView.getHeaderViewsCount();
        assertTrue(listView.performItemClick(row(listView, index), position, position));
    }

    protected static void longClickRow(ListView listView, int index) {
        int position = index + listView.getHeaderViewsCount();
        listView.getOnItemLongClickListener().onItemLongClick(listView, row(listView, index), position, position);
    }

    /** pulls the list up, as a finger at its end would, to load the next page */
    @SuppressWarnings("unchecked")
    protected static void pullUp(Activity activity, int id) {
        PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(id);
        try {
            java.lang.reflect.Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            field.setAccessible(true);
            ((PullToRefreshBase.OnRefreshListener2<ListView>) field.get(view)).onPullUpToRefresh(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** clicks an item of the latest list dialog, once it is shown */
    protected static void chooseInDialog(int index) {
        waitFor("a list dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    protected static void assertNoDialog() {
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** clicks the positive button of the latest dialog, once it is shown */
    protected static void confirmDialog() {
        waitFor("a dialog to confirm", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** answers the hospital picker that the caller opened with the hospital at that row */
    protected static void pickHospital(Activity caller, int index) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(SelectHospitalActivity.class.getName(), request.intent.getComponent().getClassName());
        SelectHospitalActivity select = launch(SelectHospitalActivity.class, request.intent);
        ListView hospitals = list(select, R.id.lv_selecthospital_list);
        waitFor("the hospitals", () -> rows(hospitals) > index);
        clickRow(hospitals, index);
        shadowOf(caller).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    protected static Intent slots(String sectionId, String clinicLabel) {
        return new Intent(RuntimeEnvironment.getApplication(), RegistrationListActivity.class)
                .putExtra("sectionId", sectionId).putExtra("sectionName", "心血管内科").putExtra("clinicLabel", clinicLabel);
    }

    /** taps a slot (1 or 2) of a day's row of the slot list and returns the screen it opened */
    protected static Intent tapSlot(String sectionId, String clinicLabel, int day, int slot, Class<? extends Activity> opens) {
        RegistrationListActivity list = launch(RegistrationListActivity.class, slots(sectionId, clinicLabel));
        ListView rows = list(list, R.id.lv_fragment_registration_list);
        waitFor("the slots", () -> rows(rows) > day);
        assertTrue(row(rows, day).findViewById(slot == 1 ? R.id.layout_listview_item_registration_list_time1
                : R.id.layout_listview_item_registration_list_time2).performClick());
        return started(opens);
    }

    protected static void choosePatient(Activity form, int row, int item) {
        click(form, row);
        chooseInDialog(item);
    }

    /** books a slot (today's first: a registration, else an appointment) through the slot list and its form for the
     * patient at that dialog item; returns what the form opened */
    protected static Intent book(String sectionId, String clinicLabel, int day, int slot, int patientItem) {
        boolean registration = day == 0 && slot == 1;
        Class<? extends Activity> formClass = registration ? RegistrationAddActivity.class : BespeakAddActivity.class;
        Activity form = launch(formClass, tapSlot(sectionId, clinicLabel, day, slot, formClass));
        int submit = registration ? R.id.btn_registration_add_submit : R.id.btn_bespeak_add_submit;
        choosePatient(form, registration ? R.id.layout_registration_add_clinic_card_num_name : R.id.layout_bespeak_add_clinic_card_num, patientItem);
        waitFor("the fee", () -> form.findViewById(submit).isEnabled());
        click(form, submit);
        waitFor("the booking", form::isFinishing);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** idles the main looper until the condition holds, for at most ten seconds */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
