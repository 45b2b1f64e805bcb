/*
 * Exercises booking at hospital 1, with the demo user logged in before each test. It covers
 * choosing a department and its label, a department's week of slots, the expert doctor pages, and
 * the registration and appointment forms. The forms are tested for their fee, payment and conflict
 * checks. Row 0 of the patient chooser starts the add-patient screen, while rows 1 and 2 pick
 * existing patients. Results are checked both as started intents and as records in the server
 * store's registrations, bills and bespeaks lists.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rendaro.hospitalandroid.AppTestCase;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

import static hospitalserver.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookingTest extends AppTestCase {

    /**
     * Every test here runs as the demo user with hospital 1 set as both the current id and name.
     */
    @Before
    public void logInAtTheFirstHospital() {
        logIn(DEMO_MOBILE, DEMO_PASSWORD);
        MyApplication.setHospitalID("1");
        MyApplication.setHospitalNAME("市第一人民医院");
    }

    /**
     * The first group lists two departments. For its first department, label 0 opens the
     * ordinary-number list, titled with that department, and label 1 opens the expert list with
     * section id 11. The second group has one department, whose dialog offers three labels.
     */
    @Test
    public void chooseDepartmentThenLabel() {
        SectionListActivity sections = launch(SectionListActivity.class);
        ListView children = (ListView) sections.findViewById(R.id.lv_fragment_main_tab3_hdlchild_list);
        waitFor("the first group's departments", () -> children.getAdapter() != null && children.getAdapter().getCount() == 2);
        children.performItemClick(null, 0, 0);
        chooseInDialog(0);
        RegistrationListActivity ordinary = launch(RegistrationListActivity.class, started(RegistrationListActivity.class));
        assertEquals("心内科普通号", text(ordinary, R.id.tv_title_bar_title));
        children.performItemClick(null, 0, 0);
        chooseInDialog(1);
        assertEquals("11", started(DoctorExpertListActivity.class).getStringExtra("sectionId"));

        ListView groups = (ListView) sections.findViewById(R.id.lv_fragment_main_tab3_hdlgroup_list);
        // Position 1 and id 1 choose the second group.
        groups.performItemClick(null, 1, 1);
        waitFor("the only department's labels", () -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 3);
        chooseInDialog(2);
        // The third label starts no activity, so nothing is queued.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Row 0 is today. Its first slot opens the registration form with time 1 and its second slot
     * opens the appointment form with time 2, while the first slot of the next day also opens the
     * appointment form.
     */
    @Test
    public void eachSlotOfADayOpensItsOwnForm() {
        // a turned screen keeps one slot list, of its department
        RegistrationListActivity list = Robolectric.buildActivity(RegistrationListActivity.class, slots("11", "心内科")).setup().recreate().get();
        ListView rows = list(list, R.id.lv_fragment_registration_list);
        // Seven rows, one per day, starting with today as row 0's date shows.
        waitFor("a week of slots", () -> rows(rows) == 7);
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.layout_registration_list)).getChildCount());
        assertEquals(LocalDate.now().toString(), rowText(rows, 0, R.id.tv_listview_item_registration_list_time1_date));
        row(rows, 0).findViewById(R.id.layout_listview_item_registration_list_time1).performClick();
        Intent register = started(RegistrationAddActivity.class);
        assertEquals("1", register.getStringExtra("time"));
        row(rows, 0).findViewById(R.id.layout_listview_item_registration_list_time2).performClick();
        Intent bespeak = started(BespeakAddActivity.class);
        assertEquals("2", bespeak.getStringExtra("time"));
        row(rows, 1).findViewById(R.id.layout_listview_item_registration_list_time1).performClick();
        started(BespeakAddActivity.class);
    }

    /**
     * Section 11 lists two experts. The first expert's page shows a 15.00 fee, a three-row
     * schedule and, once the info tab is clicked, the introduction text.
     */
    @Test
    public void expertDoctorsAndTheirScheduleAndInfo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorExpertListActivity.class)
                .putExtra("sectionId", "11").putExtra("sectionName", "心血管内科");
        DoctorExpertListActivity doctors = launch(DoctorExpertListActivity.class, intent);
        ListView list = list(doctors, R.id.lv_doctor_expert_list);
        waitFor("the doctors", () -> rows(list) == 2);
        clickRow(list, 0);
        DoctorExpertInfoActivity info = launch(DoctorExpertInfoActivity.class, started(DoctorExpertInfoActivity.class));
        assertEquals("王建国", text(info, R.id.tv_doctor_expert_info_name));
        assertEquals("挂号费：15.00元", text(info, R.id.tv_doctor_expert_info_fee));
        // The schedule list is added after the page opens, so the null check keeps the wait from
        // failing before the view exists.
        waitFor("his schedule", () -> info.findViewById(R.id.lv_fragment_registration_list) != null
                && rows(list(info, R.id.lv_fragment_registration_list)) == 3);
        click(info, R.id.layout_doctor_expert_info_doctor_info);
        waitFor("his introduction", () -> "高血压、冠心病的诊治".equals(text(info, R.id.tv_fragment_doctor_info_goodaspects)));
    }

    /**
     * Registers patient 1 for today's first slot in department 11, which carries a fee, then tries
     * the same again. Finally it registers patient 2 in department 12, which is free.
     */
    @Test
    public void registerForTodaysSlotPaysOrIsFree() {
        RegistrationAddActivity form = launch(RegistrationAddActivity.class, tapSlot("11", "心内科", 0, 1, RegistrationAddActivity.class));
        // Submitting before a patient is chosen is refused first.
        click(form, R.id.btn_registration_add_submit);
        waitForToast("请选择就诊人");
        choosePatient(form, R.id.layout_registration_add_clinic_card_num_name, 1);
        assertEquals("张三", text(form, R.id.tv_registration_add_clinic_card_num_name));
        // Submit stays disabled until the fee for the chosen patient arrives; with a non-zero fee
        // the button reads go-to-pay.
        waitFor("the fee", () -> form.findViewById(R.id.btn_registration_add_submit).isEnabled());
        assertEquals("5.00元", text(form, R.id.tv_registration_add_fee));
        assertEquals("去支付", text(form, R.id.btn_registration_add_submit));
        click(form, R.id.btn_registration_add_submit);
        waitFor("the payment", form::isFinishing);
        Intent pay = started(MoneyPayActivity.class);
        JsonObject registration = server.store.find("registrations", "patientName", "张三");
        assertEquals(str(registration, "billId"), pay.getStringExtra("billId"));
        // Paying creates a registration and a bill, linked by billId, with the bill's status 1.
        // The same billId is passed to the payment screen.
        assertEquals("1", str(server.store.find("bills", "id", str(registration, "billId")), "status"));

        RegistrationAddActivity again = launch(RegistrationAddActivity.class, tapSlot("11", "心内科", 0, 1, RegistrationAddActivity.class));
        choosePatient(again, R.id.layout_registration_add_clinic_card_num_name, 1);
        waitFor("the fee", () -> again.findViewById(R.id.btn_registration_add_submit).isEnabled());
        click(again, R.id.btn_registration_add_submit);
        // The same patient already has an unpaid registration, so the form asks whether to pay it.
        // Confirming starts the payment screen with that registration's id.
        waitForToast("该就诊人有未支付的挂号，是否去支付？");
        confirmDialog();
        assertEquals(str(registration, "id"), started(MoneyPayActivity.class).getStringExtra("id"));

        RegistrationAddActivity free = launch(RegistrationAddActivity.class, tapSlot("12", "消化内科", 0, 1, RegistrationAddActivity.class));
        choosePatient(free, R.id.layout_registration_add_clinic_card_num_name, 2);
        waitFor("the fee", () -> free.findViewById(R.id.btn_registration_add_submit).isEnabled());
        // A free slot labels the button submit, and finishing opens the registration's detail
        // screen rather than payment.
        assertEquals("提交", text(free, R.id.btn_registration_add_submit));
        click(free, R.id.btn_registration_add_submit);
        waitFor("the registration", free::isFinishing);
        assertEquals(str(server.store.find("registrations", "patientName", "张小明"), "id"),
                started(MyRegistrationDetailActivity.class).getStringExtra("id"));
    }

    /**
     * For expert 101 the form shows a former fee of 20.00 in its own view. The bit test checks
     * only the strike-through flag among that view's paint flags.
     */
    @Test
    public void expertFeeShowsTheOldFeeStruckThrough() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorExpertInfoActivity.class)
                .putExtra("doctorId", "101").putExtra("sectionId", "11").putExtra("doctorName", "王建国");
        DoctorExpertInfoActivity doctor = launch(DoctorExpertInfoActivity.class, intent);
        waitFor("his schedule", () -> doctor.findViewById(R.id.lv_fragment_registration_list) != null
                && rows(list(doctor, R.id.lv_fragment_registration_list)) == 3);
        row(list(doctor, R.id.lv_fragment_registration_list), 0).findViewById(R.id.layout_listview_item_registration_list_time1).performClick();
        RegistrationAddActivity form = launch(RegistrationAddActivity.class, started(RegistrationAddActivity.class));
        choosePatient(form, R.id.layout_registration_add_clinic_card_num_name, 1);
        waitFor("the fee", () -> form.findViewById(R.id.btn_registration_add_submit).isEnabled());
        TextView oldFee = (TextView) form.findViewById(R.id.tv_registration_add_old_fee);
        assertEquals("20.00元", oldFee.getText().toString());
        assertTrue((oldFee.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    /**
     * Row 0 of the chooser starts the add-patient screen for a result, marked with the from extra
     * the booking form uses. After the card number A0003 is fetched and the patient saved,
     * receiveResult hands the add screen's result code and intent to the form. The form must then
     * show the new name and load its fee.
     */
    @Test
    public void newPatientFromTheBookingFormComesBackChosen() {
        RegistrationAddActivity form = launch(RegistrationAddActivity.class, tapSlot("11", "心内科", 0, 1, RegistrationAddActivity.class));
        choosePatient(form, R.id.layout_registration_add_clinic_card_num_name, 0);
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        assertEquals("from_beapeak_registration", request.intent.getStringExtra("from"));
        ClinicCardAddActivity add = launch(ClinicCardAddActivity.class, request.intent);
        type(add, R.id.et_clinic_card_add_name, "李梅");
        type(add, R.id.et_clinic_card_add_idcard_num, "330102198505052228");
        type(add, R.id.et_clinic_card_add_mobile, "13600000000");
        click(add, R.id.btn_clinic_card_add_cliniccardnum_layout1_get);
        waitFor("the card number", () -> "A0003".equals(text(add, R.id.et_clinic_card_add_cliniccardnum_layout4)));
        click(add, R.id.btn_clinic_card_add_submit);
        waitForToast("就诊人添加成功");
        shadowOf(form).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("李梅", text(form, R.id.tv_registration_add_clinic_card_num_name));
        waitFor("the fee", () -> form.findViewById(R.id.btn_registration_add_submit).isEnabled());
    }

    /**
     * Books an appointment for patient 1 in today's second slot. A registration attempt for the
     * same patient today then offers to take the appointment's number. Confirming opens payment
     * with the appointment id and bizType 4, and no registration is stored.
     */
    @Test
    public void bookAnAppointmentThenTodaysRegistrationOffersToTakeItsNumber() {
        BespeakAddActivity form = launch(BespeakAddActivity.class, tapSlot("11", "心内科", 0, 2, BespeakAddActivity.class));
        click(form, R.id.btn_bespeak_add_submit);
        waitForToast("请选择就诊人");
        choosePatient(form, R.id.layout_bespeak_add_clinic_card_num, 1);
        waitFor("the fee", () -> form.findViewById(R.id.btn_bespeak_add_submit).isEnabled());
        click(form, R.id.btn_bespeak_add_submit);
        waitFor("the appointment", form::isFinishing);
        JsonObject bespeak = server.store.find("bespeaks", "patientName", "张三");
        assertEquals(str(bespeak, "id"), started(MyBespeakDetailActivity.class).getStringExtra("id"));

        RegistrationAddActivity register = launch(RegistrationAddActivity.class, tapSlot("11", "心内科", 0, 1, RegistrationAddActivity.class));
        choosePatient(register, R.id.layout_registration_add_clinic_card_num_name, 1);
        waitFor("the fee", () -> register.findViewById(R.id.btn_registration_add_submit).isEnabled());
        click(register, R.id.btn_registration_add_submit);
        waitForToast("该就诊人今日已有预约，是否取号？");
        confirmDialog();
        Intent pay = started(MoneyPayActivity.class);
        assertEquals(str(bespeak, "id"), pay.getStringExtra("id"));
        assertEquals("4", pay.getStringExtra("bizType"));
        assertFalse(server.store.find("registrations", "patientName", "张三") != null);
    }
}
