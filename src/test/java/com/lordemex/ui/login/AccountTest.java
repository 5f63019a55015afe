/*
 * Robolectric tests drive the app's account screens against an in-process backend, typing into
 * fields and clicking views, then checking both what App stores about the user and what the
 * backend's accounts and smsCodes maps hold. Each test makes its own phone numbers and reads SMS
 * codes straight from backend.smsCodes, so no code is guessed. The helpers at the bottom keep a
 * fixed rhythm: click and type idle 100 ms so posted work runs, while toastAfterClick and call
 * wait up to 10 seconds for an asynchronous answer. Screens are either built with Robolectric or
 * taken from the intent the previous screen started.
 */
package com.lordemex.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordemex.ui.AppRunner;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.debug.DebugAct;
import com.lordemex.ui.activity.login.FindPwdAct;
import com.lordemex.ui.activity.login.LoginAct;
import com.lordemex.ui.activity.login.RegisterActivity;
import com.lordemex.ui.activity.login.SetPwdAct;
import com.lordemex.ui.activity.mine.MineFragment;
import com.lordemex.ui.activity.mine.set.MessageSetAct;
import com.lordemex.ui.activity.mine.set.SetPhoneNumAct;
import com.lordemex.ui.activity.mine.set.SettingAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.http.api.BaseApi;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.util.AsyncCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.cookie.DbCookieStore;

import backend.MainBackend;
import backend.UserRoutes;

/** J02-J08, J73: logging in, registering, passwords, the bound phone, settings and logging out; the debug menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Replaced before every test; the tests read and change its accounts and smsCodes maps, and
     * they treat the account objects as live, so a change made through a returned record is seen
     * by the backend and the other way round.
     */
    private MainBackend backend;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from a backend with only the accounts it
        // creates itself.
        backend = AppRunner.startBackend();
    }

    @Test
    public void J02_loginWithPasswordStoresTheUser() throws Exception {
        // The returned record is the backend's account, whose mid is later compared with the user
        // the app stored.
        JSONObject acc = UserRoutes.newAccount(backend, "13900000201", "secret1");
        FragmentActivity main = mainOnMineTab();
        // the mine tab's name reads "请登录" and opens the login through App.goLogin()
        click(main, R.id.fragment_mine_nickname_tv);
        // The login screen is launched by App.goLogin(), so its intent is taken from the
        // application's started activities rather than from main, then built by AppRunner.start.
        Activity login = AppRunner.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(login instanceof LoginAct);

        type(login, R.id.act_login_phone_et, "13900000201");
        // Switches the screen to password login; by default it asks for a code, as the field
        // checks in loginChecksItsFieldsAndRefusesWrongPasswordsAndCodes show.
        click(login, R.id.act_login_pwd_login_tv);
        type(login, R.id.act_login_pwd_et, "secret1");
        click(login, R.id.act_login_btn);
        // The login screen finishing itself is the only sign waited on that the backend accepted
        // the credentials.
        AppRunner.idleUntil(login::isFinishing, 10000);

        assertEquals(acc.getString("mid"), App.getsInstance().getUser_2().mid);
        assertEquals("13900000201", App.getsInstance().getPhone());
        // Password login records type 1; J03 expects 2 after a code login.
        assertEquals(1, App.getsInstance().getLoginType());
        // the mine tab shows the account the backend answered
        AppRunner.idleUntil(() -> "用户0201".equals(text(main, R.id.fragment_mine_nickname_tv)), 10000);
    }

    @Test
    public void J03_loginWithSmsCodeStoresTheUser() throws Exception {
        JSONObject acc = UserRoutes.newAccount(backend, "13900000301", "secret1");
        Activity login = openLogin();
        type(login, R.id.act_login_phone_et, "13900000301");
        // Ticks the agreement; without it the login button only toasts the agreement notice.
        click(login, R.id.act_login_find_copyright);
        click(login, R.id.act_login_code_tv);
        // Sending the code is asynchronous, so the test waits until the backend has recorded one
        // for this phone before reading it.
        AppRunner.idleUntil(() -> backend.smsCodes.containsKey("13900000301"), 10000);
        type(login, R.id.act_login_code_et, backend.smsCodes.get("13900000301"));
        click(login, R.id.act_login_btn);
        AppRunner.idleUntil(login::isFinishing, 10000);

        assertEquals(acc.getString("mid"), App.getsInstance().getUser_2().mid);
        assertEquals(2, App.getsInstance().getLoginType());
        // A code that has logged in is removed by the backend, so it cannot be used twice.
        assertNull("the code is used up", backend.smsCodes.get("13900000301"));
    }

    @Test
    public void J04_registerWithSmsCodeCreatesAndLogsInTheAccount() throws Exception {
        Activity login = openLogin();
        type(login, R.id.act_login_phone_et, "13900000401");
        click(login, R.id.act_login_register_tv);
        // AppRunner.next reads the activity that the given screen started.
        Activity reg = AppRunner.next(login);
        assertTrue(reg instanceof RegisterActivity);
        // The phone typed on the login screen is carried into registration.
        assertEquals("13900000401", text(reg, R.id.act_register_phone_et));

        // The same submit button drives three stages: with a phone it requests a code and shows
        // the code section, with a code it shows the password section, with a password it creates
        // the account.
        click(reg, R.id.activity_register_submit_btn);
        AppRunner.idleUntil(() -> reg.findViewById(R.id.activity_register_auth_code_ll).isShown(), 10000);
        type(reg, R.id.activity_register_auth_code_code_et, backend.smsCodes.get("13900000401"));
        click(reg, R.id.activity_register_submit_btn);
        AppRunner.idleUntil(() -> reg.findViewById(R.id.activity_register_set_pasword_ll).isShown(), 10000);
        type(reg, R.id.activity_register_set_pasword_et, "newpass1");
        click(reg, R.id.activity_register_submit_btn);
        AppRunner.idleUntil(reg::isFinishing, 10000);

        JSONObject acc = backend.accounts.get("13900000401");
        assertEquals("newpass1", acc.getString("password"));
        assertEquals(acc.getString("mid"), App.getsInstance().getUser_2().mid);
        // A finished registration opens the main screen.
        assertEquals(MainAct.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        // the session cookie of the registration serves the calls that need a login
        assertEquals("ok", call(cb -> UserApi.setPwd("newpass2", cb)));
        // The change went through the session cookie, and the backend record shows the new
        // password.
        assertEquals("newpass2", acc.getString("password"));
    }

    @Test
    public void J05_resetForgottenPasswordThenLoginWithTheNewOne() throws Exception {
        UserRoutes.newAccount(backend, "13900000501", "oldpass1");
        Activity login = openLogin();
        type(login, R.id.act_login_phone_et, "13900000501");
        click(login, R.id.act_login_pwd_login_tv);
        // The forgot-password link is clicked while in password mode, with the phone already
        // typed.
        click(login, R.id.act_login_find_pwd_tv);
        Activity find = AppRunner.next(login);
        assertTrue(find instanceof FindPwdAct);

        // FindPwdAct starts with the login screen's phone, so only the next button is needed to
        // request a code.
        click(find, R.id.view_find_pwd_phone_next_btn);
        AppRunner.idleUntil(() -> backend.smsCodes.containsKey("13900000501"), 10000);
        // The phone is shown in groups of three, four and four digits.
        assertEquals("139 0000 0501", text(find, R.id.view_checkcode_phone_tv));
        type(find, R.id.view_check_code_et, backend.smsCodes.get("13900000501"));
        click(find, R.id.view_checkcode_next_btn);
        type(find, R.id.view_find_pwd_et, "newpass1");
        click(find, R.id.view_find_pwd_reset_submit_btn);
        AppRunner.idleUntil(find::isFinishing, 10000);

        // The old password now gets the server's wrong-password message, proving the reset
        // replaced it.
        assertEquals("密码错误", login("13900000501", "oldpass1", ""));
        assertEquals("ok", login("13900000501", "newpass1", ""));
    }

    @Test
    public void J06_setLoginPasswordOnAnAccountWithout() throws Exception {
        JSONObject acc = UserRoutes.newAccount(backend, "13900000601", "unused");
        // Marked as having no password, so the settings row opens SetPwdAct; the end of the test
        // shows the same row opening FindPwdAct once a password exists.
        acc.put("has_password", 0);
        // Logs in by code, the only way in without a password.
        assertEquals("ok", login("13900000601", "", sendCode("13900000601", "login")));
        Activity setting = Robolectric.buildActivity(SettingAct.class).setup().get();
        click(setting, R.id.act_setting_login_pwd_item);
        Activity set = AppRunner.next(setting);
        assertTrue(set instanceof SetPwdAct);

        type(set, R.id.act_set_pwd_et, "firstpw1");
        click(set, R.id.act_set_first_pwd_btn);
        AppRunner.idleUntil(set::isFinishing, 10000);

        assertEquals(1, acc.getInt("has_password"));
        // The app's cached user is updated as well as the backend record.
        assertEquals(1, App.getsInstance().getUser_2().has_password);
        assertEquals("ok", login("13900000601", "firstpw1", ""));
        // with a password the same row resets it instead
        click(setting, R.id.act_setting_login_pwd_item);
        assertEquals(FindPwdAct.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void J07_changeTheBoundPhone() throws Exception {
        // Creates the account, logs the app in with it and returns the backend record.
        JSONObject acc = AppRunner.loggedIn("13900000701", "secret1");
        Activity setting = Robolectric.buildActivity(SettingAct.class).setup().get();
        click(setting, R.id.act_setting_phone_item);
        Activity phone = AppRunner.next(setting);
        assertTrue(phone instanceof SetPhoneNumAct);

        type(phone, R.id.act_set_phone_change_et, "13900000702");
        click(phone, R.id.act_set_phone_change_submit_tv);
        AppRunner.idleUntil(() -> backend.smsCodes.containsKey("13900000702"), 10000);
        // the fourth digit sends the change
        type(phone, R.id.act_set_phone_send_code_et, backend.smsCodes.get("13900000702"));
        // The third view being shown marks the finished change.
        AppRunner.idleUntil(() -> phone.findViewById(R.id.act_set_phone_view03).isShown(), 10000);

        // The same record now sits under the new phone and the old key is gone, while the password
        // stays the same.
        assertEquals(acc, backend.accounts.get("13900000702"));
        assertFalse(backend.accounts.containsKey("13900000701"));
        assertEquals("ok", login("13900000702", "secret1", ""));
    }

    @Test
    public void J08_settingsAndLogoutClearTheUser() throws Exception {
        AppRunner.loggedIn("13900000801", "secret1");
        FragmentActivity main = mainOnMineTab();
        // After the fourth tab is selected, the visible fragment is the mine tab.
        MineFragment mine = (MineFragment) visible(main);
        ((BaseTitle) mine.getView().findViewById(R.id.title)).getLeftLayout().performClick();
        Activity setting = AppRunner.next(main);
        assertTrue(setting instanceof SettingAct);

        click(setting, R.id.act_settting_msg_item);
        assertTrue(AppRunner.next(setting) instanceof MessageSetAct);

        click(setting, R.id.act_settting_logout_item);
        // Logging out asks for confirmation; the dialog's confirm button has to be clicked.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");

        assertTrue(setting.isFinishing());
        assertFalse(App.getsInstance().isLogin());
        // Logging out also empties the cookie store, so no session is left for later calls.
        assertTrue(DbCookieStore.INSTANCE.getCookies().isEmpty());
        // The main screen built before logging out has reset its name to the login prompt, so it
        // reacted to the logout.
        assertEquals("请登录", text(main, R.id.fragment_mine_nickname_tv));

        // a main screen listens once however often it comes back, and stops when it is destroyed
        Intent logout = new Intent("com.lordemex.ui.user_logout_action");
        // Receivers for the logout action are counted before another main screen exists.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(logout).size();
        // Pausing and resuming checks that coming back does not register a second receiver: the
        // count rises by exactly one.
        ActivityController<MainAct> another = Robolectric.buildActivity(MainAct.class).setup().pause().resume();
        assertEquals(before + 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(logout).size());
        // Destroying the screen removes its receiver, bringing the count back.
        another.pause().stop().destroy();
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(logout).size());
    }

    @Test
    public void loginChecksItsFieldsAndRefusesWrongPasswordsAndCodes() throws Exception {
        UserRoutes.newAccount(backend, "13900000901", "secret1");
        Activity login = openLogin();
        // The checks run in order: phone, code, agreement, and only then the backend.
        assertEquals("请填写手机号", toastAfterClick(login, R.id.act_login_btn));
        type(login, R.id.act_login_phone_et, "13900000901");
        assertEquals("请填写验证码", toastAfterClick(login, R.id.act_login_btn));
        // No code was requested for this phone, so the backend refuses this one with its
        // wrong-code message.
        type(login, R.id.act_login_code_et, "1234");
        assertEquals("需要同意《法律条款和隐私政策》", toastAfterClick(login, R.id.act_login_btn));
        click(login, R.id.act_login_find_copyright);
        assertEquals("验证码错误", toastAfterClick(login, R.id.act_login_btn));

        click(login, R.id.act_login_pwd_login_tv);
        assertEquals("请填写密码", toastAfterClick(login, R.id.act_login_btn));
        type(login, R.id.act_login_pwd_et, "wrong11");
        // A wrong password gets the server's message and leaves the app logged out.
        assertEquals("密码错误", toastAfterClick(login, R.id.act_login_btn));
        assertFalse(App.getsInstance().isLogin());

        // a code sent for another purpose does not log in
        String code = sendCode("13900000901", "resetpwd");
        // A code requested with type "resetpwd" is refused for login.
        assertEquals("验证码错误", login("13900000901", "", code));
    }

    @Test
    public void codeLoginOfAnUnknownPhoneOffersRegistration() {
        Activity login = openLogin();
        type(login, R.id.act_login_phone_et, "13900001001");
        click(login, R.id.act_login_code_tv);
        // For an unknown phone a dialog appears and no code is sent; its register button opens
        // registration with the phone filled in.
        AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertFalse(backend.smsCodes.containsKey("13900001001"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去注册");
        Activity reg = AppRunner.next(login);
        assertTrue(reg instanceof RegisterActivity);
        assertEquals("13900001001", text(reg, R.id.act_register_phone_et));
    }

    @Test
    public void registerRefusesATakenPhoneAWrongCodeAndAShortPassword() throws Exception {
        UserRoutes.newAccount(backend, "13900001101", "secret1");
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.act_register_phone_et, "13900001101");
        click(reg, R.id.activity_register_submit_btn);
        // A fixed wait is used because the expected outcome is that nothing changes: the first
        // section stays shown and no code is sent for the taken phone.
        AppRunner.idleFor(500);
        assertFalse(backend.smsCodes.containsKey("13900001101"));
        assertTrue(reg.findViewById(R.id.activity_register_regist_ll).isShown());

        type(reg, R.id.act_register_phone_et, "13900001102");
        click(reg, R.id.activity_register_submit_btn);
        AppRunner.idleUntil(() -> reg.findViewById(R.id.activity_register_auth_code_ll).isShown(), 10000);
        String code = backend.smsCodes.get("13900001102");
        // Picks a code sure to differ from the real one: if the real code is "0000" it types
        // "1111", otherwise "0000".
        type(reg, R.id.activity_register_auth_code_code_et, code.equals("0000") ? "1111" : "0000");
        assertEquals("验证码错误", toastAfterClick(reg, R.id.activity_register_submit_btn));
        // A wrong code keeps the form on the code section.
        assertTrue(reg.findViewById(R.id.activity_register_auth_code_ll).isShown());

        type(reg, R.id.activity_register_auth_code_code_et, code);
        click(reg, R.id.activity_register_submit_btn);
        AppRunner.idleUntil(() -> reg.findViewById(R.id.activity_register_set_pasword_ll).isShown(), 10000);
        type(reg, R.id.activity_register_set_pasword_et, "abc12");
        // "abc12" has five characters, below the six required, so it is refused and no account is
        // created.
        assertEquals("请输入6-15位密码", toastAfterClick(reg, R.id.activity_register_submit_btn));
        assertFalse(backend.accounts.containsKey("13900001102"));
    }

    @Test
    public void resetRefusesAnUnknownPhoneAndAWrongCode() throws Exception {
        JSONObject acc = UserRoutes.newAccount(backend, "13900001201", "oldpass1");
        // Started with the PHONE_NUMBER extra set to a phone that has no account, so the next
        // button brings up the offer to register instead of sending a code.
        Activity find = Robolectric.buildActivity(FindPwdAct.class,
                new Intent().putExtra(FindPwdAct.PHONE_NUMBER, "13900001299")).setup().get();
        click(find, R.id.view_find_pwd_phone_next_btn);
        AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertTrue(AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该手机号码未注册,是否进行注册?"));
        ShadowDialog.getLatestDialog().dismiss();

        type(find, R.id.view_find_pwd_phone_et, "13900001201");
        click(find, R.id.view_find_pwd_phone_next_btn);
        AppRunner.idleUntil(() -> backend.smsCodes.containsKey("13900001201"), 10000);
        String code = backend.smsCodes.get("13900001201");
        // The wrong code gets past the code step and is refused only when the reset is submitted.
        type(find, R.id.view_check_code_et, code.equals("0000") ? "1111" : "0000");
        click(find, R.id.view_checkcode_next_btn);
        type(find, R.id.view_find_pwd_et, "newpass1");
        assertEquals("验证码错误", toastAfterClick(find, R.id.view_find_pwd_reset_submit_btn));
        // The screen stays open and the stored password is unchanged.
        assertFalse(find.isFinishing());
        assertEquals("oldpass1", acc.getString("password"));
    }

    @Test
    public void setPasswordAndChangePhoneRefuseBadInput() throws Exception {
        AppRunner.loggedIn("13900001301", "secret1");
        // A second account makes this phone count as taken for the phone change below.
        UserRoutes.newAccount(backend, "13900001302", "secret1");
        Activity set = Robolectric.buildActivity(SetPwdAct.class).setup().get();
        // Checks run in order: empty, contains a space, then a length outside 6 to 15.
        assertEquals("请输入密码", toastAfterClick(set, R.id.act_set_first_pwd_btn));
        type(set, R.id.act_set_pwd_et, "ab cdef");
        assertEquals(set.getString(R.string.register_submit_pwd_contains_space), toastAfterClick(set, R.id.act_set_first_pwd_btn));
        type(set, R.id.act_set_pwd_et, "abc12");
        assertEquals("请输入6-15位密码", toastAfterClick(set, R.id.act_set_first_pwd_btn));

        Activity phone = Robolectric.buildActivity(SetPhoneNumAct.class).setup().get();
        type(phone, R.id.act_set_phone_change_et, "13900001302");
        // A taken phone is refused before any code is sent, and the screen stays on its first
        // view.
        assertEquals("该手机号已经注册，无法更换", toastAfterClick(phone, R.id.act_set_phone_change_submit_tv));
        assertTrue(phone.findViewById(R.id.act_set_phone_view01).isShown());
        assertFalse(backend.smsCodes.containsKey("13900001302"));
    }

    @Test
    public void serverCodeMinus2LogsOutAndOpensLogin() throws Exception {
        AppRunner.loggedIn("13900001401", "secret1");
        // the password is reset elsewhere: the backend ends the account's sessions
        String code = sendCode("13900001401", "resetpwd");
        // Resetting the password through the API ends the sessions of the logged-in account on the
        // backend.
        assertEquals("ok", call(cb -> UserApi.resetPwd("13900001401", "newpass1", code, cb)));
        // Sent with no callback; the answer to the ended session is handled by the app itself,
        // which logs out.
        UserApi.setPwd("secret2", null);
        AppRunner.idleUntil(() -> !App.getsInstance().isLogin(), 10000);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
        // The login screen is opened with the re-login extra.
        assertTrue(next.hasExtra(LoginAct.EXTRA_IS_RE_LOGIN));
    }

    @Test
    public void J73_debugMenuSwitchesTheServerAndSendsTheUserToLogIn() throws Exception {
        AppRunner.loggedIn("13900007301", "secret1");
        Activity debug = Robolectric.buildActivity(DebugAct.class).setup().get();
        // The second debug item points BaseApi.HOME_PATH at another server, logs out, closes the
        // menu and opens login.
        click(debug, R.id.act_debug_item_02);
        assertEquals("http://api.sample-staging.example:8888/", BaseApi.HOME_PATH);
        assertFalse(App.getsInstance().isLogin());
        assertTrue(debug.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
    }

    // ---------------------------------------------------------------------------------------------

    private static FragmentActivity mainOnMineTab() {
        // A fully set-up main screen, switched to its fourth tab, the mine tab.
        FragmentActivity main = Robolectric.buildActivity(MainAct.class).setup().get();
        click(main, R.id.tab_ll_04);
        return main;
    }

    /** LoginAct as App.goLogin() opens it. */
    private static Activity openLogin() {
        // goLogin starts the screen from the application, so the intent is read from the
        // application's started activities.
        App.getsInstance().goLogin();
        return AppRunner.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static Fragment visible(FragmentActivity a) {
        // Returns the first visible fragment, or null if none is visible.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f;
        return null;
    }

    private static void click(Activity a, int id) {
        // Every click is followed by a 100 ms idle so click handlers and posted work run before
        // the next step.
        a.findViewById(id).performClick();
        AppRunner.idleFor(100);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
        AppRunner.idleFor(100);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void clickText(View root, String text) {
        // Only touchable views are searched, so a plain label with the same text is never clicked;
        // the first match is clicked, and without one the error lists all the texts found.
        for (View v : root.getTouchables())
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                AppRunner.idleFor(100);
                return;
            }
        throw new AssertionError("no " + text + " in " + AppRunner.texts(root));
    }

    /** The toast that a click (and the answer it waits for) shows. */
    private static String toastAfterClick(Activity a, int id) {
        // The count is taken before the click so that an older toast is never mistaken for the
        // answer.
        int before = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        AppRunner.idleUntil(() -> ShadowToast.shownToastCount() > before, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Wraps any API call that takes an AsyncCallback, so call can send it and wait for its answer.
     */
    interface Request {
        void send(AsyncCallback cb);
    }

    /** Sends a request through the app's API class: "ok" or the server's message (for calls that pass failures on). */
    private static String call(Request r) {
        // A one-element array lets the anonymous callback hand its result back; null means no
        // answer has arrived yet.
        final String[] out = {null};
        r.send(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                out[0] = "ok";
            }

            @Override
            public void onFail(int ret, String msg) {
                out[0] = msg;
            }
        });
        // Waits up to 10 seconds for either callback.
        AppRunner.idleUntil(() -> out[0] != null, 10000);
        return out[0];
    }

    private static String login(String phone, String pwd, String code) {
        // The credential not in use is passed as an empty string, as the tests do for code or
        // password logins.
        return call(cb -> App.getsInstance().userLogin(phone, pwd, code, cb));
    }

    /** Sends an SMS code as the app does and returns what the phone received. */
    private String sendCode(String phone, String type) {
        // Fails the test unless the backend accepted the request, then returns the code it
        // recorded for the phone.
        assertEquals("ok", call(cb -> UserApi.reqCode(phone, type, cb)));
        return backend.smsCodes.get(phone);
    }
}
