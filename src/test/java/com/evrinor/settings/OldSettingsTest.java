/*
 * Robolectric tests drive the settings screens end to end against the backend that OldRunner
 * starts before each test, then read back both the screens' views and the backend's recorded
 * state. Each test first reaches the tabs screen, either logged in or as a guest, and opens
 * settings through item 3 of the Me grid. It then clicks, types and answers dialogs through
 * OldRunner helpers, waiting with until wherever the app answers asynchronously. Assertions check
 * shared preferences, the chat SDK singleton, and the backend's feedback list or its HTTP replies.
 */
package com.evrinor.settings;

import static com.evrinor.OldRunner.click;
import static com.evrinor.OldRunner.open;
import static com.evrinor.OldRunner.toast;
import static com.evrinor.OldRunner.type;
import static com.evrinor.OldRunner.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.easemob.chat.EMChatManager;
import com.evrinor.OldRunner;
import com.evrinor.activity.AboutActivity;
import com.evrinor.activity.BaseWebViewActivity;
import com.evrinor.activity.FeedbackActivity;
import com.evrinor.activity.LoginActivity;
import com.evrinor.activity.MainSlideFragmentActivity;
import com.evrinor.activity.NewsNotifyActivity;
import com.evrinor.activity.SettingActivity;
import com.evrinor.util.SharedPreferencesManager;
import com.lordemex.ui.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import oldbackend.OldBackend;

/** O24-O26, O32: settings (log out, cache, FAQ, about), feedback, chat notification switches, the web screen. */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsTest {
    /**
     * Backend handle from OldRunner.start; the feedback test reads what the app posted to it.
     */
    private OldBackend old;

    @Before
    public void setUp() throws Exception {
        old = OldRunner.start();
    }

    @Test
    public void O24_logoutEndsTheSessionOnTheServer() throws Exception {
        MainSlideFragmentActivity tabs = OldRunner.loggedIn("13700000024", "secret24");
        // Captured before logging out so the server call at the end can ask whether this same
        // token still works.
        String token = SharedPreferencesManager.getInstance().getString("access_token");
        OldRunner.meItem(tabs, 3);
        SettingActivity set = open(SettingActivity.class);
        click(set, R.id.layout_logout);
        // The logout row asks for confirmation first, and nothing is cleared until the positive
        // button is pressed.
        assertEquals("确认退出？", OldRunner.dialogMessage());
        OldRunner.dialogButton(DialogInterface.BUTTON_POSITIVE);
        until(set::isFinishing);
        // Logout clears member_id but keeps the phone number in member_id_temp.
        assertNull(SharedPreferencesManager.getInstance().getString("member_id"));
        assertEquals("13700000024", SharedPreferencesManager.getInstance().getString("member_id_temp"));
        assertFalse(EMChatManager.getInstance().isConnected());
        // The old token now gets result_code -2 from user/memberInfo, so the session ended on the
        // server and not only in the app.
        assertTrue(OldRunner.post("user/memberInfo", "action=show&access_token=" + token).contains("\"result_code\":\"-2\""));
        // logged out, the settings hide the account rows
        OldRunner.meItem(tabs, 3);
        SettingActivity guest = open(SettingActivity.class);
        assertEquals(android.view.View.GONE, guest.findViewById(R.id.layout_logout).getVisibility());
    }

    @Test
    public void O24_clearCacheFaqAndAbout() throws Exception {
        MainSlideFragmentActivity tabs = OldRunner.tabs();
        File cached = new File(tabs.getCacheDir(), "img.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 300 * 1024 = 307200 bytes, so the size label is not zero and the test expects it to
            // read in KB.
            out.write(new byte[300 * 1024]);
        }
        OldRunner.meItem(tabs, 3);
        SettingActivity set = open(SettingActivity.class);
        assertTrue(OldRunner.text(set, R.id.textview_cachesize).endsWith("KB"));
        click(set, R.id.layout_clean);
        OldRunner.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // After clearing, the label switches to the 0M form and the file itself is gone.
        assertEquals("0M", OldRunner.text(set, R.id.textview_cachesize));
        assertFalse(cached.exists());

        click(set, R.id.layout_question);
        BaseWebViewActivity faq = open(BaseWebViewActivity.class);
        assertEquals("常见问题", OldRunner.text(faq, R.id.title));
        String url = shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl();
        // The FAQ URL is the old.api.host system property followed by api/mobile/qaCat, so that
        // property must be set for this assertion to hold.
        assertEquals(System.getProperty("old.api.host") + "api/mobile/qaCat", url);

        click(set, R.id.layout_about);
        AboutActivity about = open(AboutActivity.class);
        assertTrue(OldRunner.text(about, R.id.textview_version).contains(" V"));
    }

    @Test
    public void O25_feedbackReachesTheServer() throws Exception {
        MainSlideFragmentActivity tabs = OldRunner.loggedIn("13700000025", "secret25");
        OldRunner.meItem(tabs, 3);
        SettingActivity set = open(SettingActivity.class);
        click(set, R.id.layout_feedback);
        FeedbackActivity fb = open(FeedbackActivity.class);
        click(fb, R.id.btn_submit);
        // Submitting empty content is refused with a toast and the screen stays open.
        assertEquals("反馈信息不能为空", toast());
        type(fb, R.id.editText_content, "发布任务时 希望能选更多城市");
        // The counter counts all 14 typed characters, space included: 5 before the space, 1 space
        // and 8 after it, against a limit of 1000.
        assertEquals("14/1000", OldRunner.text(fb, R.id.text_count));
        click(fb, R.id.btn_submit);
        until(fb::isFinishing);
        assertEquals("感谢您的反馈", toast());
        JSONObject last = old.feedbacks.get(old.feedbacks.size() - 1);
        assertEquals("13700000025", last.getString("uid"));
        // The stored message lacks the space the user typed, so whitespace is stripped before
        // posting even though the counter counted it.
        assertEquals("发布任务时希望能选更多城市", last.getString("message"));
    }

    @Test
    public void O26_notificationSwitchesReachTheChatSdk() throws Exception {
        MainSlideFragmentActivity tabs = OldRunner.loggedIn("13700000026", "secret26");
        OldRunner.meItem(tabs, 3);
        SettingActivity set = open(SettingActivity.class);
        click(set, R.id.layout_new_msg);
        NewsNotifyActivity n = open(NewsNotifyActivity.class);
        // Notifications start switched on for a fresh member.
        assertEquals("已开启", OldRunner.text(n, R.id.textview_state));
        click(n, R.id.imgBtnNotice);
        assertEquals("已关闭", OldRunner.text(n, R.id.textview_state));
        // Each switch is mirrored in the screen's label and in the chat SDK's options, so both are
        // checked.
        assertFalse(EMChatManager.getInstance().getChatOptions().getNotificationEnable());
        click(n, R.id.imgBtnVoice);
        // The voice switch is kept in the is_message_voice preference as well as in the SDK.
        assertFalse(SharedPreferencesManager.getInstance().getBoolean("is_message_voice"));
        assertFalse(EMChatManager.getInstance().getChatOptions().getNoticedBySound());
        click(n, R.id.imgBtnNotice);
        assertEquals("已开启", OldRunner.text(n, R.id.textview_state));
        assertTrue(EMChatManager.getInstance().getChatOptions().getNotificationEnable());
        // the switch is kept: the screen opened again shows it
        click(set, R.id.layout_new_msg);
        assertEquals("已开启", OldRunner.text(open(NewsNotifyActivity.class), R.id.textview_state));
    }

    @Test
    public void O32_theAgreementOpensInTheWebScreenAndBackLeavesIt() throws Exception {
        MainSlideFragmentActivity tabs = OldRunner.tabs();
        click(tabs, R.id.tab_me);
        click(tabs, R.id.img_user);
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.textview_proty);
        BaseWebViewActivity web = open(BaseWebViewActivity.class);
        // Only the end of the title is fixed; any leading text is not checked.
        assertTrue(OldRunner.text(web, R.id.title).endsWith("用户服务协议"));
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/register_user_item.html", url);
        // Reads the bundled asset directly, so the URL above is known to point at a page that
        // exists and carries the same title.
        try (java.io.InputStream page = web.getAssets().open("register_user_item.html")) {
            assertTrue(new String(readAll(page), "UTF-8").contains("用户服务协议"));
        }
        // with no page history, back leaves the screen
        web.goback(null);
        assertTrue(web.isFinishing());
    }

    /**
     * Copies a stream into bytes in 4096-byte chunks; read returns -1 at the end and never 0 for
     * this non-empty buffer, so the > 0 test stops the loop only at end of stream.
     */
    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }
}
