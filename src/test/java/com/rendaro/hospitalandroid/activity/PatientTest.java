/*
 * Checks hospital choice and the demo account's patients (clinic cards): listing, adding with each
 * way of getting a card number, input checks, editing, unbinding, deleting and the QR code. Each
 * test logs in first, drives the screens, then checks toasts, result intents and the clinicCards
 * records in the server store, found by id-card number through patient(). Store records are
 * changed by hand to set up cases such as a full list of five patients or a patient with no cards.
 */
package com.rendaro.hospitalandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rendaro.hospitalandroid.AppTestCase;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;
import com.rendaro.hospitalandroid.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static hospitalserver.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PatientTest extends AppTestCase {

    @Before
    public void logInAsDemo() {
        logIn(DEMO_MOBILE, DEMO_PASSWORD);
    }

    /**
     * Returns null once the patient has been deleted.
     */
    private JsonObject patient(String idCardNum) {
        return server.store.find("clinicCards", "idCardNum", idCardNum);
    }

    @Test
    public void chooseHospitalPagesTheListAndTheHomeThenShowsIt() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.layout_fragment_main_tab1_select_hospital);
        // The selection screen is launched from the recorded request, and later its result is
        // handed back to MainActivity with receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SelectHospitalActivity select = launch(SelectHospitalActivity.class, request.intent);
        ListView hospitals = list(select, R.id.lv_selecthospital_list);
        waitFor("the first page", () -> rows(hospitals) == 10);
        // Pulling up loads the next page: 10 rows become 12.
        pullUp(select, R.id.lv_selecthospital_list);
        waitFor("the next page", () -> rows(hospitals) == 12);
        assertEquals("余杭区第一人民医院", rowText(hospitals, 11, R.id.iv_listview_item_selecthospital_list_hospitalname));
        // Row 1 is 市中医院, so the app's hospital id becomes "2".
        clickRow(hospitals, 1);
        shadowOf(main).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        assertEquals("市中医院", text(main, R.id.iv_main_tab1_hospital_name));
        assertEquals("2", MyApplication.getHospitalID());
        click(main, R.id.layout_fragment_main_tab1_tab1);
        started(HospitalInfoActivity.class);
    }

    @Test
    public void patientListShowsMaskedRowsAndAddsOnlyBelowTheLimit() {
        ClinicCardListActivity cards = launch(ClinicCardListActivity.class);
        ListView list = list(cards, R.id.lv_clinic_card_list);
        waitFor("the patients", () -> rows(list) == 2);
        assertEquals("张三", rowText(list, 0, R.id.tv_listview_item_clinic_card_list_name));
        assertEquals(Util.getEncodeIdCardNum("330102199001011234"), rowText(list, 0, R.id.tv_listview_item_clinic_card_list_idcard_num));
        assertEquals(Util.getEncodeMobile(DEMO_MOBILE), rowText(list, 0, R.id.tv_listview_item_clinic_card_list_mobile));
        assertEquals("每个账号最多可添加5位就诊人", text(cards, R.id.tv_clinic_card_list_notice));
        click(cards, R.id.btn_title_bar_right);
        started(ClinicCardAddActivity.class);

        // Three copies of one patient with ids 90, 91 and 92 bring the list to five, the limit in
        // the notice, so the add button now gives a toast instead of the form.
        for (int i = 0; i < 3; i++) {
            JsonObject extra = patient("330102201501011216").deepCopy();
            extra.addProperty("id", "9" + i);
            server.store.list("clinicCards").add(extra);
        }
        cards = launch(ClinicCardListActivity.class);
        ListView full = list(cards, R.id.lv_clinic_card_list);
        waitFor("five patients", () -> rows(full) == 5);
        click(cards, R.id.btn_title_bar_right);
        waitForToast("您已经达到就诊人数上限");
    }

    /**
     * Fills the add form used by the add tests: name, id number, a fixed mobile, the first
     * relationship (shown as 父母) and the first hospital; getting the card number is left to each
     * test.
     */
    private ClinicCardAddActivity fillAddForm(String name, String idCardNum) {
        ClinicCardAddActivity add = launch(ClinicCardAddActivity.class);
        type(add, R.id.et_clinic_card_add_name, name);
        type(add, R.id.et_clinic_card_add_idcard_num, idCardNum);
        type(add, R.id.et_clinic_card_add_mobile, "13600000000");
        click(add, R.id.layout_clinic_card_add_relationship);
        chooseInDialog(0);
        assertEquals("父母", text(add, R.id.tv_clinic_card_add_relationship));
        click(add, R.id.layout_add_cliniccard_hospitalname);
        pickHospital(add, 0);
        return add;
    }

    /**
     * Submits and waits for the success toast; every save in these tests ends this way.
     */
    private void save(Activity add) {
        click(add, R.id.btn_clinic_card_add_submit);
        waitForToast("就诊人添加成功");
    }

    @Test
    public void addPatientWithAnExistingHospitalRecord() {
        ClinicCardAddActivity add = fillAddForm("李梅", "330102198505052228");
        // The lookup finds an existing record, A0003; the result intent and the store then hold
        // it, with relationship "1" for the first choice.
        click(add, R.id.btn_clinic_card_add_cliniccardnum_layout1_get);
        waitFor("the card number", () -> "A0003".equals(text(add, R.id.et_clinic_card_add_cliniccardnum_layout4)));
        save(add);
        Intent result = shadowOf(add).getResultIntent();
        assertEquals("李梅", result.getStringExtra("clinicCardName"));
        assertEquals("A0003", result.getStringExtra("clinicCardNum"));
        JsonObject saved = patient("330102198505052228");
        assertEquals("1", str(saved, "relationship"));
        assertEquals("A0003", str(saved.getAsJsonArray("bidCardList").get(0).getAsJsonObject(), "clinicCardNum"));
    }

    @Test
    public void addPatientWithoutARecordCreatesOrTypesTheNumber() {
        ClinicCardAddActivity add = fillAddForm("赵六", "330102198808083337");
        click(add, R.id.btn_clinic_card_add_cliniccardnum_layout1_get);
        // When no record is found, create gives a number starting "H1".
        waitFor("not found", () -> text(add, R.id.tv_clinic_card_add_notfoundcardnum).startsWith("未在市第一人民医院找到赵六"));
        click(add, R.id.btn_clinic_card_add_cliniccardnum_layout2_create);
        waitFor("a new number", () -> text(add, R.id.et_clinic_card_add_cliniccardnum_layout4).startsWith("H1"));
        save(add);

        ClinicCardAddActivity typed = fillAddForm("钱七", "330102198909094446");
        click(typed, R.id.btn_clinic_card_add_cliniccardnum_layout1_get);
        waitFor("not found", () -> typed.findViewById(R.id.layout_clinic_card_add_cliniccardnum_layout2).isShown());
        // Input leaves the number to be typed: an empty one is refused with a toast, then B7788 is
        // saved.
        click(typed, R.id.btn_clinic_card_add_cliniccardnum_layout2_input);
        click(typed, R.id.btn_clinic_card_add_submit);
        waitForToast("病历号(ID)错误，请重新输入");
        type(typed, R.id.et_clinic_card_add_cliniccardnum_layout3, "B7788");
        save(typed);
        assertEquals("B7788", str(patient("330102198909094446").getAsJsonArray("bidCardList").get(0).getAsJsonObject(), "clinicCardNum"));
    }

    @Test
    public void addPatientRefusesABadNameIdOrMobile() {
        ClinicCardAddActivity add = launch(ClinicCardAddActivity.class);
        // Checks run in the order name, id number, mobile, and each fix brings up the next error:
        // a one-character name, a ten-digit id and a seven-digit mobile are each refused.
        type(add, R.id.et_clinic_card_add_name, "李");
        click(add, R.id.btn_clinic_card_add_submit);
        waitForToast("请填写正确的姓名");
        type(add, R.id.et_clinic_card_add_name, "李梅");
        type(add, R.id.et_clinic_card_add_idcard_num, "3301021985");
        click(add, R.id.btn_clinic_card_add_submit);
        waitForToast("身份证号码错误，请重新输入");
        type(add, R.id.et_clinic_card_add_idcard_num, "330102198505052228");
        type(add, R.id.et_clinic_card_add_mobile, "1360000");
        click(add, R.id.btn_clinic_card_add_submit);
        waitForToast("手机号码错误，请重新输入");
    }

    @Test
    public void bookingPathPicksAnExistingPatientAndKeepsHisRelationship() {
        JsonObject other = patient("330102201501011216");
        // The second patient's cards are emptied before he is picked; the lookup at hospital 1
        // then finds A0002 for him.
        other.add("bidCardList", new JsonArray());
        MyApplication.setHospitalID("1");
        MyApplication.setHospitalNAME("市第一人民医院");
        // This entry from booking with showSelectBtn adds a button to pick an existing patient;
        // picking the first keeps his relationship, 子女, stored as "2".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClinicCardAddActivity.class)
                .putExtra("from", "from_beapeak_registration").putExtra("showSelectBtn", true);
        ClinicCardAddActivity add = launch(ClinicCardAddActivity.class, intent);
        click(add, R.id.btn_clinic_card_add_name);
        chooseInDialog(0);
        assertEquals("子女", text(add, R.id.tv_clinic_card_add_relationship));
        click(add, R.id.btn_clinic_card_add_cliniccardnum_layout1_get);
        waitFor("the card number", () -> "A0002".equals(text(add, R.id.et_clinic_card_add_cliniccardnum_layout4)));
        save(add);
        assertEquals("2", str(patient("330102201501011216"), "relationship"));
    }

    @Test
    public void editPatientChangesMobileAndAddsAnotherHospitalsCard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClinicCardModifyActivity.class).putExtra("id", "1");
        ClinicCardModifyActivity modify = launch(ClinicCardModifyActivity.class, intent);
        LinearLayout old = (LinearLayout) modify.findViewById(R.id.layout_clinic_card_modify_bidcard_list_old);
        waitFor("the patient", () -> old.getChildCount() == 1);
        assertEquals("张三", text(modify, R.id.tv_clinic_card_modify_name));

        click(modify, R.id.iv_clinic_card_modify_mobile_modify);
        type(modify, R.id.et_clinic_card_modify_mobile, "13500000000");
        click(modify, R.id.btn_clinic_card_modify_add);
        click(modify, R.id.layout_add_cliniccard_hospitalname);
        // Hospital 0 is refused because the patient already has its card; hospital 1's lookup
        // gives Z0001, so after saving there are two cards.
        pickHospital(modify, 0);
        waitForToast("您已绑定过市第一人民医院病历号");
        click(modify, R.id.layout_add_cliniccard_hospitalname);
        pickHospital(modify, 1);
        click(modify, R.id.btn_clinic_card_add_cliniccardnum_layout1_get);
        waitFor("the card number", () -> "Z0001".equals(text(modify, R.id.et_clinic_card_add_cliniccardnum_layout4)));
        click(modify, R.id.btn_clinic_card_modify_submit);
        waitForToast("就诊人修改成功");

        JsonObject saved = patient("330102199001011234");
        assertEquals("13500000000", str(saved, "mobile"));
        assertEquals(2, saved.getAsJsonArray("bidCardList").size());
    }

    @Test
    public void unbindACardByLongPress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClinicCardModifyActivity.class).putExtra("id", "1");
        ClinicCardModifyActivity modify = launch(ClinicCardModifyActivity.class, intent);
        LinearLayout old = (LinearLayout) modify.findViewById(R.id.layout_clinic_card_modify_bidcard_list_old);
        waitFor("the patient", () -> old.getChildCount() == 1);
        // A long press on the card row, once confirmed, removes both the row and the store entry.
        old.getChildAt(0).findViewById(R.id.layout_clinic_card_modify_clinic_card_num).performLongClick();
        confirmDialog();
        waitFor("the card unbound", () -> old.getChildCount() == 0);
        assertEquals(0, patient("330102199001011234").getAsJsonArray("bidCardList").size());
    }

    @Test
    public void deletePatientAfterTwoConfirmationsClearsTheDefault() {
        // The default patient "2" is the one deleted here; deletion takes a menu choice then a
        // confirmation, and the default becomes "".
        SharedPreferencesHelper.putString("default_patient_id", "2");
        ClinicCardListActivity cards = launch(ClinicCardListActivity.class);
        ListView list = list(cards, R.id.lv_clinic_card_list);
        waitFor("the patients", () -> rows(list) == 2);
        longClickRow(list, 1);
        chooseInDialog(0);
        confirmDialog();
        waitFor("the patient deleted", () -> rows(list) == 1);
        assertEquals("", SharedPreferencesHelper.getSharedPreferences().getString("default_patient_id", "x"));
        assertEquals(null, patient("330102201501011216"));
    }

    @Test
    public void qrCodeHoldsTheCardsOwnHospitalAndSavesAsPng() throws Exception {
        // the device's storage with its camera folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The camera folder is made on mounted storage; the saved image must end up there.
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        assertTrue(dcim.mkdirs());
        // The app's hospital is "1" while the intent says "2", so the decoded text "张三;Z0001;2"
        // shows the code holds the card's own hospital.
        MyApplication.setHospitalID("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeShowActivity.class)
                .putExtra("name", "张三").putExtra("idcardnum", "330102199001011234")
                .putExtra("hospitalId", "2").putExtra("cliniccardnum", "Z0001");
        QRCodeShowActivity show = launch(QRCodeShowActivity.class, intent);
        ImageView image = (ImageView) show.findViewById(R.id.iv_qrcode_show);
        waitFor("the code", () -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The bitmap's pixels are copied into an int array so ZXing can decode them.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals("张三;Z0001;2", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

        // Sets toastsBeforeClick to the number of toasts so far, before the long press starts the
        // save.
        toastsBeforeClick = ShadowToast.shownToastCount();
        image.performLongClick();
        waitForToast("已保存到本地相册");
        // The first file in the camera folder must be a .png.
        assertTrue(dcim.listFiles()[0].getName().endsWith(".png"));
    }
}
