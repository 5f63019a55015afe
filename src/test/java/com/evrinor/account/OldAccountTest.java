/*
 * Drives the app's login, registration, login-password and pay-password screens under Robolectric
 * against the OldBackend server, tapping views and typing as a user would through the OldRunner
 * helpers. Each test first calls OldRunner.start, which resets the app's singletons and request
 * queue but reuses the one backend for the whole JVM. Members registered by one test therefore
 * stay registered, so each test uses its own phone number. Server answers arrive asynchronously,
 * so assertions on them wait with until, while client-side checks are read right after a click.
 */
package com.evrinor.account;

import static com.evrinor.OldRunner.click;
import static com.evrinor.OldRunner.open;
import static com.evrinor.OldRunner.toast;
import static com.evrinor.OldRunner.type;
import static com.evrinor.OldRunner.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import com.evrinor.OldRunner;
import com.evrinor.activity.LoginActivity;
import com.evrinor.activity.MainSlideFragmentActivity;
import com.evrinor.activity.PayPwdActivity;
import com.evrinor.activity.PwdManagerActivity;
import com.evrinor.activity.RegisterActivity;
import com.evrinor.activity.RegisterCheckCodeActivity;
import com.evrinor.activity.SecurityCheckActivity;
import com.evrinor.activity.SettingActivity;
import com.evrinor.fragment.MeFragment;
import com.evrinor.util.SharedPreferencesManager;
import com.lordemex.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import oldbackend.OldBackend;

/** O14-O17: log in, register, the login password and the pay password. */
@RunWith(RobolectricTestRunner.class)
public class OldAccountTest {
    /**
     * The shared backend, used to read the SMS code it sent to a number and to check stored
     * members and pay passwords.
     */
    private OldBackend old;

    @Before
    public void setUp() throws Exception {
        old = OldRunner.start();
    }

    /**
     * Reaches the login screen the way a user does, through the Me tab's avatar, so the tabs
     * screen stays below it.
     */
    private LoginActivity loginScreen() {
        MainSlideFragmentActivity tabs = OldRunner.tabs();
        click(tabs, R.id.tab_me);
        click(tabs, R.id.img_user);
        return open(LoginActivity.class);
    }

    @Test
    public void O14_loginStoresTheMemberAndItsAccessToken() throws Exception {
        // Registering ahead does no harm: loggedIn calls member again, and member returns early
        // for a known number.
        OldRunner.member("13700000014", "secret14");
        MainSlideFragmentActivity tabs = OldRunner.loggedIn("13700000014", "secret14");
        assertEquals("13700000014", SharedPreferencesManager.getInstance().getString("member_id"));
        // the token the server gave works: the Me tab's member info comes back with it
        MeFragment me = OldRunner.tab(tabs, MeFragment.class);
        // The member info request answers later, so the test waits for the name instead of reading
        // it once.
        until(() -> "13700000014".equals(((TextView) me.getView().findViewById(R.id.textview_name)).getText().toString()));
        String token = SharedPreferencesManager.getInstance().getString("access_token");
        // Also checks the stored token directly against the server, outside the app.
        assertTrue(OldRunner.post("user/memberInfo", "action=show&access_token=" + token).contains("\"result_code\":\"1\""));
    }

    @Test
    public void O14_loginChecksItsFieldsAndAWrongPassword() throws Exception {
        OldRunner.member("13700000114", "secret14");
        LoginActivity login = loginScreen();
        // Empty fields, a number not starting with 1, and a 10-digit number each give their own
        // toast, checked right after the click without waiting; the password "x" typed earlier
        // stays in place for the later steps.
        click(login, R.id.login_comfirm_button);
        assertEquals(login.getString(R.string.login_error_msg2), toast());
        type(login, R.id.edittext_phone, "23700000114");
        type(login, R.id.edittext_pwd, "x");
        click(login, R.id.login_comfirm_button);
        assertEquals("请输入正确的手机号", toast());
        type(login, R.id.edittext_phone, "1370000011");
        click(login, R.id.login_comfirm_button);
        assertEquals("请输入11位手机号", toast());
        type(login, R.id.edittext_phone, "13700000114");
        type(login, R.id.edittext_pwd, "wrong1");
        click(login, R.id.login_comfirm_button);
        // Only the wrong password reaches the server. Its answer comes back as a dialog, and the
        // screen stays open with no member saved.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("手机号或者密码输入错误", OldRunner.dialogMessage());
        assertFalse(login.isFinishing());
        assertEquals(null, SharedPreferencesManager.getInstance().getString("member_id"));
    }

    @Test
    public void O15_registerWithTheSmsCodeThenLogIn() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.btn_no_account);
        RegisterActivity reg = open(RegisterActivity.class);
        type(reg, R.id.edittext_name, "13700000015");
        click(reg, R.id.btn_next_step);
        // Next step without a password is refused at once; with one, a confirmation dialog must be
        // accepted before the code screen opens.
        assertEquals("请输入密码", toast());
        type(reg, R.id.edittext_password, "secret15");
        click(reg, R.id.btn_next_step);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        OldRunner.dialogButton(DialogInterface.BUTTON_POSITIVE);
        RegisterCheckCodeActivity check = open(RegisterCheckCodeActivity.class);
        until(() -> old.lastCode("13700000015") != null);
        // Picks a code that is sure to differ from the one sent: 000000, or 111111 when the server
        // happened to send 000000.
        type(check, R.id.edittext_checkcode, "000000".equals(old.lastCode("13700000015")) ? "111111" : "000000");
        click(check, R.id.btn_register);
        until(() -> "验证码错误".equals(toast()));
        type(check, R.id.edittext_checkcode, old.lastCode("13700000015"));
        click(check, R.id.btn_register);
        until(check::isFinishing);
        assertEquals("注册成功", toast());
        // Hands the code screen's result back to the register screen, which then finishes as well.
        OldRunner.finishTo(reg, check);
        assertTrue(reg.isFinishing());
        assertTrue(old.members.containsKey("13700000015"));

        // the number is taken now
        click(login, R.id.btn_no_account);
        RegisterActivity again = open(RegisterActivity.class);
        type(again, R.id.edittext_name, "13700000015");
        type(again, R.id.edittext_password, "secret15");
        click(again, R.id.btn_next_step);
        // The login screen is still open, so a second register screen starts from it, and the
        // server rejects the number that was just taken.
        until(() -> "该手机号已注册".equals(toast()));
    }

    @Test
    public void O16_forgotLoginPasswordWithTheSmsCodeThenResetIt() throws Exception {
        OldRunner.member("13700000016", "secret16");
        LoginActivity login = loginScreen();
        click(login, R.id.btn_forget_pwd);
        SecurityCheckActivity check = open(SecurityCheckActivity.class);
        type(check, R.id.edittext_phone_number, "13700000016");
        // The forgot-password flow checks the SMS code on SecurityCheckActivity, which finishes
        // and leads to PwdManagerActivity for the new password.
        click(check, R.id.btn_code);
        until(() -> old.lastCode("13700000016") != null);
        type(check, R.id.edittext_code, old.lastCode("13700000016"));
        click(check, R.id.btn_next_step);
        until(check::isFinishing);
        PwdManagerActivity pwd = open(PwdManagerActivity.class);
        type(pwd, R.id.edittext_new_pwd, "newpass16");
        click(pwd, R.id.button_modify_pwd);
        // A new password without its confirmation is refused with the confirm hint.
        assertEquals(pwd.getString(R.string.pwd_manager_activity_cofirm_login_pwd_hint), toast());
        type(pwd, R.id.edittext_confirm_new_pwd, "newpass16");
        click(pwd, R.id.button_modify_pwd);
        until(pwd::isFinishing);
        assertEquals("密码修改成功", toast());

        // logged in with the new one, the settings change it again (mode 4: old password first)
        OldRunner.meItem(OldRunner.loggedIn("13700000016", "newpass16"), 3);
        // Settings is item 3 of the Me grid. Its change mode asks for the old password: first an
        // empty field is rejected, then the pre-reset password is rejected by the server.
        SettingActivity set = open(SettingActivity.class);
        click(set, R.id.layout_login_pwd);
        PwdManagerActivity reset = open(PwdManagerActivity.class);
        click(reset, R.id.button_modify_pwd);
        assertEquals(reset.getString(R.string.pwd_manager_activity_old_login_pwd_hint), toast());
        type(reset, R.id.edittext_old_pwd, "secret16");
        type(reset, R.id.edittext_new_pwd, "third016");
        type(reset, R.id.edittext_confirm_new_pwd, "third016");
        click(reset, R.id.button_modify_pwd);
        until(() -> "原密码错误".equals(toast()));
        type(reset, R.id.edittext_old_pwd, "newpass16");
        click(reset, R.id.button_modify_pwd);
        until(reset::isFinishing);
        // Proves the final password by logging in directly against the server.
        assertTrue(OldRunner.post("user/login", "login_id=13700000016&login_pass=third016").contains("\"result_code\":\"1\""));
    }

    @Test
    public void O17_setThenChangeThePayPassword() throws Exception {
        // A fresh number: loggedIn registers it, so no pay password exists yet and the row opens
        // the first-time setup.
        MainSlideFragmentActivity tabs = OldRunner.loggedIn("13700000017", "secret17");
        OldRunner.meItem(tabs, 3);
        SettingActivity set = open(SettingActivity.class);
        // The settings rows appear only after the member info has loaded.
        until(() -> set.findViewById(R.id.layout_setting).getVisibility() == android.view.View.VISIBLE);
        click(set, R.id.layout_pay_pwd);
        PwdManagerActivity first = open(PwdManagerActivity.class);
        click(first, R.id.button_modify_pwd);
        // First-time setup needs a real name and an ID number before the six-digit entry.
        assertEquals(first.getString(R.string.pwd_manager_activity_name_hint), toast());
        type(first, R.id.edittext_username, "张三");
        type(first, R.id.edittext_identify, "110101199001011234");
        click(first, R.id.button_modify_pwd);
        PayPwdActivity pay = open(PayPwdActivity.class);
        // There is no confirm button: typing the six digits alone submits, so the test only waits
        // for the screen to finish.
        type(pay, R.id.edittext_password, "123456");
        until(pay::isFinishing);
        assertEquals("支付密码设置成功", toast());
        // Returns the result so the name and ID screen closes too.
        OldRunner.finishTo(first, pay);
        assertTrue(first.isFinishing());
        assertTrue(old.isPayPassword("13700000017", "123456"));

        // now set: the row reads "change" and asks for the old one first, then the new one
        OldRunner.meItem(tabs, 3);
        SettingActivity set2 = open(SettingActivity.class);
        // Waits until the row shows the change label, which means the app knows a pay password now
        // exists.
        until(() -> set2.getString(R.string.setting_activity_reset_pay_pwd).equals(OldRunner.text(set2, R.id.textview_pay_pwd)));
        click(set2, R.id.layout_pay_pwd);
        PayPwdActivity change = open(PayPwdActivity.class);
        type(change, R.id.edittext_password, "654321");
        // A wrong current password is rejected; the right one switches the prompt to entering the
        // new password.
        until(() -> "支付密码错误".equals(toast()));
        type(change, R.id.edittext_password, "123456");
        until(() -> "请设置支付密码，用于支付验证".equals(OldRunner.text(change, R.id.content)));
        type(change, R.id.edittext_password, "246810");
        until(change::isFinishing);
        assertTrue(old.isPayPassword("13700000017", "246810"));

        // forgotten: the SMS code, then the name and ID number given when it was first set
        OldRunner.meItem(tabs, 3);
        SettingActivity set3 = open(SettingActivity.class);
        until(() -> set3.getString(R.string.setting_activity_reset_pay_pwd).equals(OldRunner.text(set3, R.id.textview_pay_pwd)));
        click(set3, R.id.layout_pay_pwd);
        PayPwdActivity forgot = open(PayPwdActivity.class);
        click(forgot, R.id.right_textview);
        SecurityCheckActivity check = open(SecurityCheckActivity.class);
        // Registration already sent this number a code, so the old value is kept in order to wait
        // for a different, new one.
        String before = old.lastCode("13700000017");
        click(check, R.id.btn_code);
        until(() -> !old.lastCode("13700000017").equals(before));
        type(check, R.id.edittext_code, old.lastCode("13700000017"));
        click(check, R.id.btn_next_step);
        // After the code is accepted, the same screen reveals the name and ID form.
        until(() -> check.findViewById(R.id.layout_forget).getVisibility() == android.view.View.VISIBLE);
        type(check, R.id.edittext_username, "张三");
        type(check, R.id.edittext_identify, "110101199001019999");
        click(check, R.id.btn_next_step);
        // An ID that differs from the one given at setup is refused; the matching one finishes the
        // check.
        until(() -> "姓名或身份证号不正确".equals(toast()));
        type(check, R.id.edittext_identify, "110101199001011234");
        click(check, R.id.btn_next_step);
        until(check::isFinishing);
        // The result goes back to the pay password screen, which then takes the new password
        // directly.
        OldRunner.finishTo(forgot, check);
        type(forgot, R.id.edittext_password, "975310");
        until(forgot::isFinishing);
        assertTrue(old.isPayPassword("13700000017", "975310"));
    }
}
