/*
 * Robolectric tests for the friend screens, run between users that each test creates against the
 * in-process backend. Helpers create users, log in and out, and make follows through FriendApi.
 * They read the follow status straight from the backend while holding its lock. Screens are opened
 * the way home-feed items open them, and each test drives taps and typing, waiting on the main
 * looper for HTTP answers. Because users and their follows are made through the app, each helper
 * logs out when done, and tearDown logs out after every test, so the next step can log in as
 * someone else.
 */
package com.lordemex.ui.friend;

import static com.lordemex.ui.customer.Ui.child;
import static com.lordemex.ui.customer.Ui.rows;
import static com.lordemex.ui.customer.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.ChattingActivity;
import com.alibaba.mobileim.YWAPI;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.green.dao.Friends;
import com.lordemex.ui.AppRunner;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.friend.HomepageAct;
import com.lordemex.ui.activity.friend.myfriend.FriendListAct;
import com.lordemex.ui.activity.friend.newfriend.AddFriendAct;
import com.lordemex.ui.activity.friend.newfriend.CodeOpenUitls;
import com.lordemex.ui.activity.friend.newfriend.MyQrCodeAct;
import com.lordemex.ui.activity.friend.newfriend.QrCodeScanAct;
import com.lordemex.ui.activity.friend.newfriend.SearchUserAct;
import com.lordemex.ui.activity.friend.newfriend.zxing.CameraManager;
import com.lordemex.ui.activity.mall.AutoAdapter;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.customer.Ui;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.util.AsyncCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import backend.SocialRoutes;

/** J36-J40: friends, profiles, QR codes and chat, between users that each test makes. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {
    /**
     * Counts users made in this JVM so each gets a distinct mobile number across tests.
     */
    private static int users;

    /**
     * Logs out after each test, so a session from one test never carries into the next.
     */
    @After
    public void tearDown() {
        App.getsInstance().userLogout();
    }

    /** A new user with this nick name (not logged in). */
    private static JSONObject user(String nick) throws Exception {
        // The mobile number is the prefix plus 3600 + count: the first user gets "13900003601",
        // the second "13900003602".
        JSONObject u = AppRunner.loggedIn("1390000" + (3600 + ++users), "pw123456");
        // The nick name is set while holding the backend's lock, the same lock status() and the
        // avatar test take.
        synchronized (AppRunner.backend) {
            u.put("nick_name", nick);
        }
        // loggedIn leaves the new user logged in, so logging out here lets callers pick who is
        // logged in with login().
        App.getsInstance().userLogout();
        return u;
    }

    private static JSONObject login(JSONObject u) throws Exception {
        // Every user made by user() shares this password, so the mobile number is enough to log
        // back in.
        return AppRunner.loggedIn(u.optString("mobile"), "pw123456");
    }

    /** from follows to, through the app's own API, as from's session. */
    private static void follow(JSONObject from, JSONObject to) throws Exception {
        login(from);
        // A one-element array lets the callback set a flag that the waiting lambda can read. Only
        // onSuccess sets it, so a failed follow leaves the wait running to its 10000 ms limit.
        boolean[] done = {false};
        FriendApi.getInstance().followFriend(to.optString("mid"), new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                done[0] = true;
            }
        });
        AppRunner.idleUntil(() -> done[0], 10000);
        App.getsInstance().userLogout();
    }

    /**
     * A mutual follow. The tests read status 2 for this both ways, and status 1 for a one-way
     * follow.
     */
    private static void befriend(JSONObject a, JSONObject b) throws Exception {
        follow(a, b);
        follow(b, a);
    }

    /**
     * The backend is read under its lock so the check does not overlap a request being served.
     */
    private static int status(JSONObject viewer, JSONObject target) {
        synchronized (AppRunner.backend) {
            return SocialRoutes.status(AppRunner.backend, viewer.optString("mid"), target.optString("mid"));
        }
    }

    /** Opens what a home-feed item of this action type opens. */
    private static Activity feed(String type, String id) {
        AutoItem.Action a = new AutoItem.Action();
        a.type = type;
        a.id = id;
        // The host is a bare Activity, so the started screen is exactly what toAction opens, and
        // child() returns it.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AutoAdapter.toAction(home, a);
        return child(home);
    }

    private static HomepageAct profile(JSONObject u) {
        HomepageAct p = (HomepageAct) feed(AutoAdapter.ACTION_TYPE_USER, u.optString("mid"));
        // The friend button becomes visible only once the profile has loaded, so tests read the
        // profile after this wait.
        AppRunner.idleUntil(() -> p.findViewById(R.id.act_homepage_friend_btn).getVisibility() == View.VISIBLE, 10000);
        return p;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static SearchUserAct search(Activity friends, String keyword) {
        // The path is friend list, then the add-friend screen, then search; each click starts the
        // next activity, which child() fetches.
        friends.findViewById(R.id.act_friend_add_tv).performClick();
        AddFriendAct add = (AddFriendAct) child(friends);
        add.findViewById(R.id.act_add_friend_search_et).performClick();
        SearchUserAct s = (SearchUserAct) child(add);
        ((EditText) s.findViewById(R.id.act_search_user_et)).setText(keyword);
        s.findViewById(R.id.act_search_user_submit_tv).performClick();
        return s;
    }

    @Test
    public void J36_friendsListShowsMutualFriendsAtoZ() throws Exception {
        // Four users: b and c become mutual friends of a, while d is only followed by a.
        JSONObject a = user("安琪"), b = user("王五"), c = user("李四"), d = user("张三");
        befriend(a, b);
        befriend(a, c);
        follow(a, d);
        login(a);
        FriendListAct list = (FriendListAct) feed(AutoAdapter.ACTION_TYPE_FRIEND, null);
        ListView lv = Ui.list(list, R.id.fragment_contacts_lv);
        Ui.awaitRow(lv, "王五");
        // d is absent because the list holds only mutual friends. Rows are sorted by initial, so L
        // 李四 comes before W 王五, and each row's text starts with its letter.
        assertEquals(Arrays.asList("L 李四", "W 王五"), rows(lv));
        // firstStr holds the letters of the index, with "@" before the letters of the rows.
        assertEquals(Arrays.asList("@", "L", "W"), list.firstStr);

        ((EditText) list.findViewById(R.id.view_friend_search_et)).setText("王");
        // Typing "王" filters the rows down to the one name containing it; clearing the field
        // restores the full list.
        assertEquals(Arrays.asList("W 王五"), rows(lv));
        ((EditText) list.findViewById(R.id.view_friend_search_et)).setText("");

        Ui.tapRow(lv, "李四");
        // Tapping a friend opens that friend's profile, with the friend's mid passed as the "uid"
        // extra.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(HomepageAct.class.getName(), open.getComponent().getClassName());
        assertEquals(c.optString("mid"), open.getStringExtra("uid"));

        // choosing friends (to show a listing to): the chosen ones go back to the caller
        FriendListAct choose = (FriendListAct) AppRunner.start(new Intent(list, FriendListAct.class).putExtra("choose_friends", true));
        ListView cl = Ui.list(choose, R.id.fragment_contacts_lv);
        Ui.awaitRow(cl, "王五");
        ((CheckBox) Ui.rowView(cl, "王五").findViewById(R.id.item_friend_choose_cb)).setChecked(true);
        rows(cl); // drawn again in fresh rows, the chosen one still counts once
        // The count reads one chosen friend, even though the checked row was drawn again.
        assertEquals("已选择1位好友", text(choose, R.id.act_friend_choose_num_tv));
        choose.findViewById(R.id.act_friend_submit_tv).performClick();
        // The result extra is cast unchecked to a list of Friends, which holds only 王五.
        List<Friends> chosen = (List<Friends>) shadowOf(choose).getResultIntent().getSerializableExtra("choose_friends");
        assertEquals(1, chosen.size());
        assertEquals(b.optString("mid"), chosen.get(0).getMId());
    }

    @Test
    public void J37_profileShowsTheUserCommonFriendsAndUnfriends() throws Exception {
        JSONObject a = user("赵一"), b = user("钱二"), c = user("孙三"), d = user("周四");
        befriend(a, b);
        befriend(a, c);
        // b's friends are a and c, so b's friend count is 2. c is a friend of both a and b, so the
        // common-friends count is 1.
        befriend(b, c);
        login(a);
        HomepageAct p = profile(b);
        assertEquals("钱二", Ui.title(p).getTitleText().getText().toString());
        assertEquals("发消息", text(p, R.id.act_homepage_friend_btn));
        assertEquals("2", text(p, R.id.view_homepage_friends_num_tv));
        // The common-friends count arrives after the profile, so it is awaited on its own.
        AppRunner.idleUntil(() -> text(p, R.id.view_homepage_common_friends_num_tv).equals("1人"), 10000);
        p.findViewById(R.id.view_homepage_common_friends_layout).performClick();
        FriendListAct common = (FriendListAct) child(p);
        assertEquals("共同好友", Ui.title(common).getTitleText().getText().toString());
        ListView cl = Ui.list(common, R.id.fragment_contacts_lv);
        Ui.awaitRow(cl, "孙三");
        assertEquals(1, rows(cl).size());

        // The title's right action opens a dialog. Choosing 删除好友 removes the friendship, closes
        // the profile, and leaves status 0 in both directions.
        Ui.right(p);
        tap(Ui.dialog(), "删除好友");
        AppRunner.idleUntil(p::isFinishing, 10000);
        assertEquals(0, status(a, b));
        assertEquals(0, status(b, a));

        // d has no link to a, so the button offers 加好友. Tapping it makes a one-way follow, status
        // 1.
        HomepageAct other = profile(d);
        assertEquals("加好友", text(other, R.id.act_homepage_friend_btn));
        other.findViewById(R.id.act_homepage_friend_btn).performClick();
        AppRunner.idleUntil(() -> status(a, d) == 1, 10000);
    }

    @Test
    public void J37_tappingTheAvatarBeforeTheProfileArrivesDoesNotCrash() throws Exception {
        JSONObject a = user("韩十二"), b = user("杨十三");
        login(a);
        final HomepageAct p;
        synchronized (AppRunner.backend) { // the backend answers nothing until the tap is done
            p = (HomepageAct) feed(AutoAdapter.ACTION_TYPE_USER, b.optString("mid"));
            p.findViewById(R.id.view_homepage_avatar).performClick();
        }
        AppRunner.idleUntil(() -> "杨十三".equals(Ui.title(p).getTitleText().getText().toString()), 10000);
        // The early tap must leave the profile open, and the title must still arrive once the
        // backend answers.
        assertFalse(p.isFinishing());
    }

    @Test
    public void J38_addAFriendBySearchAndFollowBackAndShowMyQrCode() throws Exception {
        JSONObject a = user("吴六"), b = user("郑七");
        login(a);
        FriendListAct list = (FriendListAct) feed(AutoAdapter.ACTION_TYPE_FRIEND, null);
        // With no friends yet, the default layout is shown after half a second of idling.
        AppRunner.idleFor(500);
        assertEquals(View.VISIBLE, list.findViewById(R.id.act_friend_default_layout).getVisibility());
        SearchUserAct s = search(list, b.optString("mobile"));
        ListView lv = s.findViewById(R.id.act_search_user_listview);
        Ui.awaitRow(lv, "郑七");
        // A stranger's row ends with the add button's text 添加.
        assertTrue(Ui.row(lv, "郑七").endsWith("添加"));
        Ui.rowView(lv, "郑七").findViewById(R.id.item_new_friend_btn).performClick();
        AppRunner.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // One-sided adding gives status 1 until b adds back.
        assertEquals(1, status(a, b));

        ((EditText) s.findViewById(R.id.act_search_user_et)).setText("没有这个人");
        // A keyword matching nobody must show the no-result view.
        s.findViewById(R.id.act_search_user_submit_tv).performClick();
        AppRunner.idleUntil(() -> s.findViewById(R.id.act_search_user_no_result_tv).getVisibility() == View.VISIBLE, 10000);
        App.getsInstance().userLogout();

        login(b);
        FriendListAct blist = (FriendListAct) feed(AutoAdapter.ACTION_TYPE_FRIEND, null);
        // b searches by a's nick name rather than by mobile number.
        SearchUserAct bs = search(blist, "吴六");
        ListView bl = bs.findViewById(R.id.act_search_user_listview);
        Ui.awaitRow(bl, "吴六");
        Ui.rowView(bl, "吴六").findViewById(R.id.item_new_friend_btn).performClick();
        AppRunner.idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // b adding back turns the follow mutual, so status is 2 in both directions and a appears
        // in b's friend list.
        assertEquals(2, status(a, b));
        assertEquals(2, status(b, a));
        Ui.awaitRow(Ui.list(blist, R.id.fragment_contacts_lv), "吴六");

        // my QR code: the image the backend drew says my card's address, which names me
        blist.findViewById(R.id.act_friend_add_tv).performClick();
        AddFriendAct add = (AddFriendAct) child(blist);
        add.findViewById(R.id.act_add_friend_code_item).performClick();
        MyQrCodeAct qr = (MyQrCodeAct) child(add);
        assertEquals("郑七", text(qr, R.id.act_my_qrcode_name_tv));
        // The QR code URL is filled in by the backend's answer, so the test waits until it is
        // non-empty.
        AppRunner.idleUntil(() -> App.getsInstance().getUser_2().qrcode.length() > 0, 10000);
        String said = decode(image(App.getsInstance().getUser_2().qrcode));
        assertTrue(said, said.contains("/user/"));
        // The last path segment of the decoded address is the hashed id. For ".../user/abc" it is
        // "abc", and decodeRandomHash must turn it back into b's mid.
        assertEquals(b.optString("mid"), CodeOpenUitls.decodeRandomHash(said.substring(said.lastIndexOf('/') + 1)));
    }

    @Test
    public void J39_scanAQrCodeOpensTheUsersProfile() throws Exception {
        JSONObject a = user("冯八"), b = user("陈九");
        login(b);
        // b's code image is fetched while b is logged in, then a scans it.
        BufferedImage code = image(showMyQrCode());
        App.getsInstance().userLogout();

        login(a);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Adds one back-facing camera at index 0 to the shadow camera.
        ShadowCamera.addCameraInfo(0, back);
        QrCodeScanAct scan = (QrCodeScanAct) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), QrCodeScanAct.class));
        // cameraManager is private, so reflection reaches it to get the camera whose preview
        // frames are fed in.
        Field f = QrCodeScanAct.class.getDeclaredField("cameraManager");
        f.setAccessible(true);
        Camera camera = ((CameraManager) f.get(scan)).getCamera();
        // Frames are built at the camera's preview size, matching what the scanner expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // a failed frame makes the app ask for the next one; zxing misses a few codes at one angle, so
        // the next frames show the code turned, as a hand would
        for (int turns = 0; turns < 4 && !scan.isFinishing(); turns++) {
            // The current callback is kept so the wait below can tell when the app asks for
            // another frame.
            Object asked = ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
            shadowOf(camera).invokePreviewCallback(frame(code, turns, size.width, size.height));
            AppRunner.idleUntil(() -> scan.isFinishing() || ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != asked, 10000);
        }
        AppRunner.idleUntil(scan::isFinishing, 10000);
        Intent open = shadowOf(scan).getNextStartedActivity();
        assertEquals(HomepageAct.class.getName(), open.getComponent().getClassName());
        HomepageAct p = (HomepageAct) AppRunner.start(open);
        AppRunner.idleUntil(() -> "陈九".equals(Ui.title(p).getTitleText().getText().toString()), 10000);
        // a does not follow b, so the scanned profile offers 加好友.
        assertEquals("加好友", text(p, R.id.act_homepage_friend_btn));
    }

    @Test
    public void J40_chatWithAFriendFromTheProfile() throws Exception {
        JSONObject a = user("卫十"), b = user("蒋十一");
        befriend(a, b);
        login(a);
        HomepageAct p = profile(b);
        // For a friend the button reads 发消息, and tapping it opens the chat. The start can come
        // later, so the test waits for it.
        p.findViewById(R.id.act_homepage_friend_btn).performClick();
        AppRunner.idleUntil(() -> shadowOf(p).peekNextStartedActivity() != null, 10000);
        ChattingActivity chat = (ChattingActivity) child(p);
        View root = chat.getWindow().getDecorView();
        EditText input = find(root, EditText.class);
        input.setText("你好，周末有空聊聊保险吗");
        tap(root, "发送");
        ListView lv = find(root, ListView.class);
        // Each message row reads as the sender's mid, then a colon and the text.
        assertEquals(Arrays.asList(a.optString("mid") + ": 你好，周末有空聊聊保险吗"), rows(lv));

        // the IM server hands the message to b, and b's answer back to a: a's unread count goes out to the app
        YWAPI.receiveMessage(b.optString("mid"), a.optString("mid"), "你好，周末有空聊聊保险吗");
        YWAPI.receiveMessage(a.optString("mid"), b.optString("mid"), "好的，周六下午");
        // The check passes if any broadcast of the unread-count action carries a message whose
        // content is "1".
        boolean told = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("com.lordemex.ui.sns_unread_count_action".equals(i.getAction())
                    && "1".equals(((com.lordemex.ui.bean.entity.Message) i.getSerializableExtra("message")).content)) told = true;
        assertTrue(told);
        // Opening the chat again with the same intent shows both messages, the sent one and b's
        // answer.
        Activity again = AppRunner.start(chat.getIntent());
        assertEquals(2, rows(find(again.getWindow().getDecorView(), ListView.class)).size());
    }

    /** Opens my QR code (add friends, my QR code) and returns the URL of the image the backend drew. */
    private static String showMyQrCode() {
        // The same path as search(), but through the QR code entry; the URL is read from the
        // logged-in user once the backend fills it.
        FriendListAct list = (FriendListAct) feed(AutoAdapter.ACTION_TYPE_FRIEND, null);
        list.findViewById(R.id.act_friend_add_tv).performClick();
        Activity add = child(list);
        add.findViewById(R.id.act_add_friend_code_item).performClick();
        assertTrue(child(add) instanceof MyQrCodeAct);
        AppRunner.idleUntil(() -> App.getsInstance().getUser_2().qrcode.length() > 0, 10000);
        return App.getsInstance().getUser_2().qrcode;
    }

    private static BufferedImage image(String url) throws Exception {
        // try-with-resources closes the stream even if ImageIO.read fails.
        try (InputStream in = new URL(url).openStream()) {
            return ImageIO.read(in);
        }
    }

    private static String decode(BufferedImage img) throws Exception {
        // getRGB returns packed ARGB ints, row by row, with a scan width equal to the image width.
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        // The PURE_BARCODE hint tells zxing the image holds only the code, with no surroundings to
        // search through.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(img.getWidth(), img.getHeight(), px))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /** A camera preview frame (NV21: the Y plane the decoder reads, then chroma) showing the square image on white, turned by the given quarter turns. */
    private static byte[] frame(BufferedImage img, int turns, int width, int height) {
        // NV21 takes width * height luminance bytes plus half as many chroma bytes: 640 x 480
        // gives 307200 + 153600 = 460800.
        byte[] yuv = new byte[width * height * 3 / 2];
        // Starting from 255 makes everything outside the image white.
        Arrays.fill(yuv, (byte) 255);
        // Only the overlap of the image and the frame is copied, so a larger image is clipped at
        // the right and bottom.
        for (int y = 0; y < Math.min(height, img.getHeight()); y++)
            for (int x = 0; x < Math.min(width, img.getWidth()); x++) {
                int sx = x, sy = y;
                // Each quarter turn maps (sx, sy) to (width - 1 - sy, sx). With width 100, (0, 0)
                // becomes (99, 0). Using the width for both axes relies on the image being square.
                for (int t = 0; t < turns; t++) {
                    int was = sx;
                    sx = img.getWidth() - 1 - sy;
                    sy = was;
                }
                // The low byte of RGB is blue. For the code's black and white pixels this equals
                // the brightness, 0 or 255.
                yuv[y * width + x] = (byte) (img.getRGB(sx, sy) & 0xFF);
            }
        return yuv;
    }

    /**
     * Searches depth first and returns the first view of the type in pre-order, starting with v
     * itself, or null if there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T f = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }
}
