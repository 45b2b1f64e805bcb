/*
 * Drives the account screens against the test server: logging in, the two registration forms, the
 * three-step password reset, the personal-centre tab and logging out. Each test types into views
 * and clicks. It then waits for a toast or for the activity to finish, and checks the result on
 * both sides: the app's logon flag, shared preferences and started intents, and the records in the
 * server's store. The password-reset test changes the demo account's password in the store, and
 * its later logins rely on that change.
 */
package com.rendaro.hospitalandroid.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.rendaro.hospitalandroid.AppTestCase;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.data.ClinicCard;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

import static hospitalserver.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestCase {

    /**
     * Looks up the stored account whose mobile field matches, so tests can check what the server
     * kept rather than what the screen shows.
     */
    private JsonObject account(String mobile) {
        return server.store.find("accounts", "mobile", mobile);
    }

    /**
     * Returns the last SMS code the server stored for this mobile, so a test can type the code the
     * server actually issued.
     */
    private String smsTo(String mobile) {
        return server.store.lastSms(mobile);
    }

    /**
     * Walks the login form through its checks in order: a ten-digit mobile is rejected first, then
     * a five-digit password, then a well-formed but wrong password that the server refuses.
     */
    @Test
    public void logInChecksTheFormThenStoresTheSessionAndOpensTheGatedTabs() {
        // A client id stored before login must reach the server's account record, which is checked
        // after the successful login.
        SharedPreferencesHelper.putString("clientId", "cid-7");
        UserLogonActivity logon = launch(UserLogonActivity.class);
        type(logon, R.id.et_user_logon_mobile, "1380000000");
        click(logon, R.id.btn_user_logon_submit);
        waitForToast("手机号错误，请重新输入。");
        type(logon, R.id.et_user_logon_mobile, DEMO_MOBILE);
        type(logon, R.id.et_include_layout_inputpwd_pwd, "12345");
        click(logon, R.id.btn_user_logon_submit);
        waitForToast("请填写正确的密码");
        type(logon, R.id.et_include_layout_inputpwd_pwd, "654321");
        click(logon, R.id.btn_user_logon_submit);
        waitForToast("手机号或密码错误");
        // A refused login must neither close the screen nor mark the user as logged on.
        assertFalse(logon.isFinishing());
        assertFalse(MyApplication.isUserLogon(false));

        type(logon, R.id.et_include_layout_inputpwd_pwd, DEMO_PASSWORD);
        click(logon, R.id.btn_user_logon_submit);
        // The logon screen finishing is the sign that the login went through; the checks after it
        // look at the session and the client id sent along.
        waitFor("login", logon::isFinishing);
        assertTrue(MyApplication.isUserLogon(false));
        assertEquals("cid-7", str(account(DEMO_MOBILE), "clientId"));

        // The fourth bottom tab is gated by login. With a session, clicking it switches the pager
        // to index 3, whereas the logout test shows it staying at 0.
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.layout_main_bottom_bar_tab4);
        assertEquals(3, main.getCurrentFragmentIndex());
    }

    /** registers through the first form and returns the screen it finished on */
    private UserRegisterActivity1 registerWithFirstForm(String mobile, String password) {
        UserRegisterActivity1 register = launch(UserRegisterActivity1.class);
        type(register, R.id.et_include_layout_getsmscode_mobile, mobile);
        // The code is read back from the server only after the sent toast appears, so the form
        // submits the exact code the server issued for this mobile.
        click(register, R.id.btn_include_layout_getsmscode_getsmscode);
        waitForToast("验证码已经发送");
        type(register, R.id.et_include_layout_getsmscode_smscode, smsTo(mobile));
        type(register, R.id.et_include_layout_inputpwd_pwd, password);
        click(register, R.id.btn_user_register1_submit);
        waitFor("registration", register::isFinishing);
        return register;
    }

    /**
     * Covers the first registration form: the submit button follows the agreement checkbox, the
     * agreement link opens its web page, an existing mobile is refused, and a wrong SMS code keeps
     * the form open.
     */
    @Test
    public void registerWithTheAgreementAndTheSmsCodeLogsInAndOffersToAddAPatient() {
        UserRegisterActivity1 register = launch(UserRegisterActivity1.class);
        CheckBox agreement = (CheckBox) register.findViewById(R.id.chk_user_register1_agreement);
        agreement.setChecked(false);
        assertFalse(register.findViewById(R.id.btn_user_register1_submit).isEnabled());
        agreement.setChecked(true);
        assertTrue(register.findViewById(R.id.btn_user_register1_submit).isEnabled());

        // The agreement link starts WebViewActivity with the register marker in its from extra;
        // launching that same intent shows the URL loaded for that marker.
        click(register, R.id.tv_user_register1_agreement);
        Intent page = started(WebViewActivity.class);
        assertEquals(WebViewActivity.FROM_USERREGISTER, page.getIntExtra("from", 0));
        WebViewActivity web = launch(WebViewActivity.class, page);
        ShadowWebView webView = shadowOf((android.webkit.WebView) web.findViewById(R.id.wv_webview));
        assertEquals(server.getBaseUrl() + "/html/service_agreement/index/v2.01", webView.getLastLoadedUrl());

        // The demo mobile already has an account, so asking for a code is refused with the
        // already-registered toast.
        type(register, R.id.et_include_layout_getsmscode_mobile, DEMO_MOBILE);
        click(register, R.id.btn_include_layout_getsmscode_getsmscode);
        waitForToast("该手机号已注册");

        type(register, R.id.et_include_layout_getsmscode_mobile, "13900000001");
        click(register, R.id.btn_include_layout_getsmscode_getsmscode);
        waitForToast("验证码已经发送");
        // Once a code has been sent, the get-code button is disabled.
        assertFalse(register.findViewById(R.id.btn_include_layout_getsmscode_getsmscode).isEnabled());
        String code = smsTo("13900000001");
        // Picks a six-digit code that surely differs from the real one: if the server sent 111111
        // it types 222222, otherwise it types 111111.
        type(register, R.id.et_include_layout_getsmscode_smscode, code.equals("111111") ? "222222" : "111111");
        type(register, R.id.et_include_layout_inputpwd_pwd, "abcdef");
        click(register, R.id.btn_user_register1_submit);
        waitForToast("验证码错误");
        assertFalse(register.isFinishing());

        type(register, R.id.et_include_layout_getsmscode_smscode, code);
        click(register, R.id.btn_user_register1_submit);
        waitFor("registration", register::isFinishing);
        // A finished registration opens the patient-card add screen with showRightBtn true, and
        // the new user is left logged on.
        assertTrue(started(ClinicCardAddActivity.class).getBooleanExtra("showRightBtn", false));
        assertTrue(MyApplication.isUserLogon(false));
    }

    /**
     * Registers a fresh mobile and then fills the second form with a name, an ID number and a
     * password. It checks three results: the name stored on the account, a sex value of 2 stored
     * for this ID number, and the same name cached under key_user_name.
     */
    @Test
    public void secondRegisterFormSavesNameAndIdThenLogsIn() {
        registerWithFirstForm("13900000002", "abcdef");
        // The card-add screen opened by the first form is checked here, before the second form is
        // launched.
        started(ClinicCardAddActivity.class);

        // The intent carries the mobile just registered under the mobile extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserRegisterActivity2.class).putExtra("mobile", "13900000002");
        UserRegisterActivity2 second = launch(UserRegisterActivity2.class, intent);
        type(second, R.id.et_user_register2_user_name, "王芳");
        type(second, R.id.et_user_register2_user_idcard_num, "330102199202022222");
        type(second, R.id.et_include_layout_inputpwd_pwd, "fedcba");
        click(second, R.id.btn_user_register2_submit);
        waitFor("second form", second::isFinishing);
        started(MainActivity.class);
        assertEquals("王芳", str(account("13900000002"), "name"));
        assertEquals("2", str(account("13900000002"), "sex"));
        assertEquals("王芳", SharedPreferencesHelper.getSharedPreferences().getString("key_user_name", ""));
    }

    /**
     * Runs the SMS step and then the ID-check step of the reset for the demo account. That account
     * has two patients, whose names are shown and whose ID numbers are checked one by one.
     */
    @Test
    public void resetForgottenPasswordChecksThePatientsIdNumbers() {
        UserResetPwdActivity2 step2 = launch(UserResetPwdActivity2.class);
        type(step2, R.id.et_include_layout_getsmscode_mobile, DEMO_MOBILE);
        click(step2, R.id.btn_include_layout_getsmscode_getsmscode);
        waitForToast("验证码已经发送");
        type(step2, R.id.et_include_layout_getsmscode_smscode, smsTo(DEMO_MOBILE));
        click(step2, R.id.btn_user_resetpwd2_submit);
        waitFor("step 3", step2::isFinishing);

        UserResetPwdActivity3 step3 = launch(UserResetPwdActivity3.class, started(UserResetPwdActivity3.class));
        assertEquals("张三", text(step3, R.id.tv_checkidcard_name1));
        assertEquals("张小明", text(step3, R.id.tv_checkidcard_name2));
        // The first ID is correct and the second is only ten digits, giving the malformed-ID
        // toast. A well-formed ID that belongs to the other patient gives a mismatch toast naming
        // the second patient, and only the correct second ID changes the password.
        type(step3, R.id.et_checkidcard_idcard1, "330102199001011234");
        type(step3, R.id.et_checkidcard_idcard2, "3301022015");
        type(step3, R.id.et_include_layout_inputpwd_pwd, "abcdef");
        click(step3, R.id.btn_user_resetpwd3_submit);
        waitForToast("请填写正确的身份证号码");
        type(step3, R.id.et_checkidcard_idcard2, "330102199001011234");
        click(step3, R.id.btn_user_resetpwd3_submit);
        waitForToast("张小明的身份证号码不正确");
        type(step3, R.id.et_checkidcard_idcard2, "330102201501011216");
        click(step3, R.id.btn_user_resetpwd3_submit);
        waitForToast("密码修改成功");

        // The old demo password now fails, which shows the reset reached the server.
        UserLogonActivity logon = launch(UserLogonActivity.class);
        type(logon, R.id.et_user_logon_mobile, DEMO_MOBILE);
        type(logon, R.id.et_include_layout_inputpwd_pwd, DEMO_PASSWORD);
        click(logon, R.id.btn_user_logon_submit);
        waitForToast("手机号或密码错误");

        // with one patient, that patient's ID number is asked for too
        ArrayList<ClinicCard> one = new ArrayList<>();
        // A single empty ClinicCard makes the screen ask for one ID number, and submitting with
        // that field blank gives the malformed-ID toast.
        one.add(new ClinicCard());
        UserResetPwdActivity3 onePatient = launch(UserResetPwdActivity3.class, new Intent(RuntimeEnvironment.getApplication(),
                UserResetPwdActivity3.class).putExtra("clinicCardList", one));
        type(onePatient, R.id.et_include_layout_inputpwd_pwd, "abcdef");
        click(onePatient, R.id.btn_user_resetpwd3_submit);
        waitForToast("请填写正确的身份证号码");
        // The password set earlier in this test logs the demo user in.
        logIn(DEMO_MOBILE, "abcdef");
        assertTrue(MyApplication.isUserLogon(false));
    }

    /**
     * The first reset step finds the account by name and ID number and forwards its mobile to step
     * two in the mobile extra. Step two is launched here without that extra, and the code typed
     * into it is the last one the server stored for the demo mobile.
     */
    @Test
    public void resetStartsFromNameAndIdNumber() {
        UserResetPwdActivity1 step1 = launch(UserResetPwdActivity1.class);
        type(step1, R.id.et_user_resetpwd1_user_name, "张三");
        type(step1, R.id.et_user_resetpwd1_user_idcardnum, "330102199001011234");
        click(step1, R.id.btn_user_resetpwd1_submit);
        waitFor("step 2", step1::isFinishing);
        assertEquals(DEMO_MOBILE, started(UserResetPwdActivity2.class).getStringExtra("mobile"));

        UserResetPwdActivity2 step2 = launch(UserResetPwdActivity2.class);
        type(step2, R.id.et_include_layout_getsmscode_smscode, smsTo(DEMO_MOBILE));
        click(step2, R.id.btn_user_resetpwd2_submit);
        waitFor("step 3", step2::isFinishing);
        started(UserResetPwdActivity3.class);
    }

    /**
     * Checks the personal-centre tab after login: the patient count, the mobile shown with its
     * middle five digits replaced by asterisks, and the man picture. It then checks that two rows
     * open the info screen and the instruction page.
     */
    @Test
    public void personalCentreShowsTheAccountAndOpensItsRows() {
        logIn(DEMO_MOBILE, DEMO_PASSWORD);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.layout_main_bottom_bar_tab4);
        // The account fields fill in later, so the test waits for the two-patient count before
        // reading the rest.
        waitFor("the account", () -> "2人".equals(text(main, R.id.tv_fragment_main_tab4_clinic_card_count)));
        assertEquals("138*****000", text(main, R.id.tv_fragment_main_tab4_mobile));
        assertEquals(R.drawable.pic_man, shadowOf(((android.widget.ImageView) main.findViewById(R.id.iv_fragment_main_tab4_image)).getDrawable()).getCreatedFromResId());

        click(main, R.id.layout_fragment_main_tab4_myinfo);
        started(MyInfoActivity.class);
        click(main, R.id.layout_fragment_main_tab4_instruction);
        // The instruction row starts a web view, and launching its intent shows the direction page
        // URL is loaded.
        WebViewActivity web = launch(WebViewActivity.class, started(WebViewActivity.class));
        ShadowWebView webView = shadowOf((android.webkit.WebView) web.findViewById(R.id.wv_webview));
        assertEquals(server.getBaseUrl() + "/html/direction/index/v2.01", webView.getLastLoadedUrl());
    }

    /**
     * Logging out goes through a confirm dialog. After its positive button the screen finishes,
     * the app drops its session, the server no longer maps the old session id to an account, and
     * MainActivity is started.
     */
    @Test
    public void logOutEndsTheSessionAndTheGatedTabsAskForLoginAgain() {
        logIn(DEMO_MOBILE, DEMO_PASSWORD);
        // The session id is kept before logout so the server can be asked about it afterwards.
        String sessionId = MyApplication.getSessionID();
        MyInfoActivity info = launch(MyInfoActivity.class);
        assertEquals("张三", text(info, R.id.tv_my_info_name));
        click(info, R.id.btn_my_info_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("logout", info::isFinishing);
        assertFalse(MyApplication.isUserLogon(false));
        assertNull(server.store.accountOfSession(server.store.session(sessionId)));
        started(MainActivity.class);

        // Without a session, the gated fourth tab starts the login screen and the pager stays on
        // index 0.
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.layout_main_bottom_bar_tab4);
        started(UserLogonActivity.class);
        assertEquals(0, main.getCurrentFragmentIndex());
    }
}
