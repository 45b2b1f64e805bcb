/*
 * Drives the profile-editing screens against the test server while logged in as the demo account.
 * Each test types into views by id, clicks, and waits for a toast or for the activity to finish
 * before it asserts. It then checks both the account the server stored and what the app kept
 * locally. requestCode is the shared step: it asks for an SMS code and types back the code the
 * server recorded, so no phone is involved. The identity-check test loops over the "from" extra to
 * show that each index opens its own change screen.
 */
package com.rendaro.hospitalandroid.activity;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.rendaro.hospitalandroid.AppTestCase;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.helper.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static hospitalserver.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class ProfileTest extends AppTestCase {

    /**
     * Runs before every test, so each one starts from a logged-in demo session.
     */
    @Before
    public void logInAsDemo() {
        logIn(DEMO_MOBILE, DEMO_PASSWORD);
    }

    /**
     * Reads the demo account straight from the server store (userId "1"), so assertions see what
     * the server saved rather than what a screen shows.
     */
    private JsonObject demo() {
        return server.store.find("accounts", "userId", "1");
    }

    /**
     * Fills the shared SMS-code layout for any activity that includes it. Waiting for the "code
     * sent" toast before calling lastSms means the code is read only after the server has answered
     * the request.
     */
    private void requestCode(android.app.Activity activity, String mobile) {
        type(activity, R.id.et_include_layout_getsmscode_mobile, mobile);
        click(activity, R.id.btn_include_layout_getsmscode_getsmscode);
        waitForToast("验证码已经发送");
        type(activity, R.id.et_include_layout_getsmscode_smscode, server.store.lastSms(mobile));
    }

    @Test
    public void changeName() {
        ModifyNameActivity modify = launch(ModifyNameActivity.class);
        type(modify, R.id.et_modify_name_name, "李四");
        click(modify, R.id.btn_modify_name_submit);
        waitForToast("姓名修改成功");
        // A rename must reach both the server record and the cached user name under key_user_name
        // in shared preferences.
        assertEquals("李四", str(demo(), "name"));
        assertEquals("李四", SharedPreferencesHelper.getSharedPreferences().getString("key_user_name", ""));
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        ModifyPasswordActivity modify = launch(ModifyPasswordActivity.class);
        requestCode(modify, DEMO_MOBILE);
        type(modify, R.id.et_modify_password_pwd, "999999");
        type(modify, R.id.et_include_layout_inputpwd_pwd, "abcdef");
        click(modify, R.id.btn_modify_password_submit);
        // A wrong old password ("999999") is refused and the screen stays open for a retry. The
        // second submit with the real old password then succeeds.
        waitForToast("原密码错误");
        assertFalse(modify.isFinishing());
        type(modify, R.id.et_modify_password_pwd, DEMO_PASSWORD);
        click(modify, R.id.btn_modify_password_submit);
        waitForToast("密码修改成功");
        // Logging in with "abcdef" proves that the server now holds the new password.
        logIn(DEMO_MOBILE, "abcdef");
    }

    @Test
    public void changeMobileProvesTheAccountThenBindsTheNewNumber() {
        ModifyMobileActivity step1 = launch(ModifyMobileActivity.class);
        requestCode(step1, DEMO_MOBILE);
        type(step1, R.id.et_include_layout_inputpwd_pwd, DEMO_PASSWORD);
        click(step1, R.id.btn_modify_mobile_next);
        // Step one only proves ownership, with a code sent to the current number and the password.
        // It then finishes, and step two is built from the intent it started.
        waitFor("step 2", step1::isFinishing);

        ModifyMobileActivity2 step2 = launch(ModifyMobileActivity2.class, started(ModifyMobileActivity2.class));
        // Step two shows the holder's name and takes two ID numbers before the code is sent to the
        // new number 13700000000.
        assertEquals("张三", text(step2, R.id.tv_checkidcard_name1));
        type(step2, R.id.et_checkidcard_idcard1, "330102199001011234");
        type(step2, R.id.et_checkidcard_idcard2, "330102201501011216");
        requestCode(step2, "13700000000");
        click(step2, R.id.btn_modify_mobile2_submit);
        waitForToast("手机号修改成功");
        assertEquals("13700000000", str(demo(), "mobile"));
        // Logging in with the new number and the old password shows that only the mobile changed.
        logIn("13700000000", DEMO_PASSWORD);
    }

    @Test
    public void identityCheckOpensTheChangeItWasStartedFor() {
        // The loop index doubles as the "from" extra: 0 expects the mobile change, 1 the password
        // change and 2 the name change.
        Class<?>[] targets = {ModifyMobileActivity.class, ModifyPasswordActivity.class, ModifyNameActivity.class};
        for (int from = 0; from < targets.length; from++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCheckActivity.class).putExtra("from", from);
            UserCheckActivity check = launch(UserCheckActivity.class, intent);
            // First an ID number whose last digit is wrong gives the error toast and keeps the
            // check open. The correct number then finishes it and starts that index's target.
            type(check, R.id.et_usercheck_idcard_num, "330102199001011235");
            type(check, R.id.et_include_layout_inputpwd_pwd, DEMO_PASSWORD);
            click(check, R.id.btn_usercheck_submit);
            waitForToast("身份证号码或密码错误");
            type(check, R.id.et_usercheck_idcard_num, "330102199001011234");
            click(check, R.id.btn_usercheck_submit);
            waitFor("identity confirmed", check::isFinishing);
            assertNotNull(started((Class) targets[from]));
        }
    }
}
