/*
 * Drives the app's message centre, message lists and push notifications under Robolectric against
 * the test backend. The seller is logged into the app, while the buyer acts through plain HTTP
 * with its own session cookie. setUp gives every test fresh accounts, a listing, a comment and an
 * order, so each test starts with unread messages. UI tests open screens by clicking, then wait
 * with AppRunner.idleUntil and check backend unread counts through v5/msg/star. Push tests hand a
 * UMessage to PushAgent and start the intent inside the posted notification. The HTTP helpers
 * chain as session, then call, then post and read: post writes the form, read drains the reply,
 * session keeps the cookie, and call checks the reply code.
 */
package com.lordemex.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.alibaba.mobileim.YWAPI;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.AppRunner;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.mall.goods.GoodsAct;
import com.lordemex.ui.activity.message.CollectMsgListAct;
import com.lordemex.ui.activity.message.CommentMsgListAct;
import com.lordemex.ui.activity.message.MessageAct;
import com.lordemex.ui.activity.message.MessageListAct;
import com.lordemex.ui.activity.message.SystemMsgDetailAct;
import com.lordemex.ui.activity.message.SystemMsgListAct;
import com.lordemex.ui.activity.mine.MineFragment;
import com.lordemex.ui.activity.mine.wallet.SettlementAct;
import com.lordemex.ui.activity.mine.wallet.WithdrawListAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.thirdparty.push.PushManager;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import backend.InsuranceRoutes;
import backend.MessageRoutes;
import backend.UserRoutes;

/** J41 message centre, J42 message lists, J43 push notifications. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * me is the app user's account object from AppRunner.loggedIn, and buyer is the second
     * account; tests read mid, mobile and nick_name from them with optString.
     */
    private JSONObject me, buyer;
    /**
     * seller is the app user's mobile, and listing is the id the backend returned for the listing
     * made in setUp.
     */
    private String seller, listing;

    /** The user (new for each test) has a listing; another user comments on it and orders two. */
    @Before
    public void setUp() throws Exception {
        // nextId keeps the mobiles unique per test: with n = 7, "%08d" zero-pads to eight digits,
        // giving seller 13900000007 and buyer 13800000007.
        int n = AppRunner.startBackend().nextId();
        me = AppRunner.loggedIn(seller = String.format("139%08d", n), "abc123");
        buyer = UserRoutes.newAccount(AppRunner.backend, String.format("138%08d", n), "abc123");
        // Price 100 drives the amounts checked later: the two-unit order gives ¥200.00 in J41, and
        // the one-unit order gives ¥100.00 in the payment test.
        listing = call(session(seller), "v3/market/add", "type", "1", "title", "车险续保客户资源", "content", "本地车主",
                "price", "100", "num", "5").getString("id");
        // The buyer's comment and order give the seller one unread comment message and one unread
        // trade message.
        String b = session(buyer.optString("mobile"));
        call(b, "v3/comment/add", "aid", listing, "content", "还有吗？");
        call(b, "v3/order/market-order", "market_id", listing, "num", "2");
    }

    /** The message centre as the app opens it: "me" tab, the bell on the title. */
    private ActivityController<MessageAct> messageCentre() throws Exception {
        // The centre is reached the way a user reaches it, so the test also covers the intent that
        // MainAct builds for it.
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        AppRunner.loggedIn(seller, "abc123"); // logging in while the app runs also logs it into IM
        // tab_ll_04 shows the MineFragment, and the idle lets it attach before the loop looks for
        // it.
        main.findViewById(R.id.tab_ll_04).performClick();
        AppRunner.idleFor(100);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MineFragment) f.getView().findViewById(R.id.base_title_right_layout).performClick();
        // If no MineFragment was found, nothing was started and open is null, so the next line
        // fails.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageAct.class.getName(), open.getComponent().getClassName());
        // Robolectric only records started activities, so MessageAct is built from the captured
        // intent; the controller is returned so J41 can pause and resume it.
        return Robolectric.buildActivity(MessageAct.class, open).setup();
    }

    @Test
    public void J41_messageCentreShowsUnreadCountsListsAndMarksAMessageRead() throws Exception {
        // The IM message arrives before the centre is built, so its conversation list already
        // holds it.
        YWAPI.receiveMessage(me.optString("mid"), buyer.optString("mid"), "车险客户还在吗");
        ActivityController<MessageAct> controller = messageCentre();
        MessageAct centre = controller.get();
        View deal = centre.findViewById(R.id.item_system_header_red_iv_02);
        // red_iv_02 is the trade mark; it is waited for because the counts load asynchronously,
        // for up to 10000.
        AppRunner.idleUntil(() -> deal.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, centre.findViewById(R.id.item_system_header_red_iv_01).getVisibility()); // the welcome
        assertEquals(View.GONE, centre.findViewById(R.id.item_system_header_red_iv_03).getVisibility());
        assertTrue(AppRunner.texts(centre.getWindow().getDecorView()).contains("车险客户还在吗")); // the IM conversation

        // the trade messages: the new order on the user's listing, unread
        centre.findViewById(R.id.item_system_deal_layout).performClick();
        MessageListAct list = (MessageListAct) AppRunner.next(centre);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
        // Waits for an adapter and for at least one row past the headers of the pull-to-refresh
        // list.
        AppRunner.idleUntil(() -> rows.getAdapter() != null && rows.getChildCount() > rows.getHeaderViewsCount(), 10000);
        List<String> texts = AppRunner.texts(rows);
        assertTrue(texts.toString(), texts.contains("新订单") && texts.contains("未读"));
        assertTrue(texts.toString(), texts.contains(buyer.optString("nick_name") + "下单了您的标的《车险续保客户资源》，共2件，¥200.00。"));

        // opening it shows the message and marks it read
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getChildAt(first), first, 0);
        // The list starts the detail screen for a result; the test starts it by hand and later
        // passes the result back with receiveResult, because Robolectric does not deliver it
        // between activities.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        SystemMsgDetailAct detail = (SystemMsgDetailAct) AppRunner.start(open);
        // RESULT_OK from the detail screen marks the point after which the message should be read.
        AppRunner.idleUntil(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK, 10000);
        assertTrue(AppRunner.texts(detail.getWindow().getDecorView()).contains("交易消息详情"));
        assertTrue(AppRunner.texts(detail.getWindow().getDecorView()).contains("新订单"));
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
        AppRunner.idleFor(100);
        assertFalse(AppRunner.texts(rows).contains("未读"));
        // back in the centre the trade mark is gone; the comment counts in the comment box
        controller.pause().resume();
        AppRunner.idleUntil(() -> deal.getVisibility() == View.GONE, 10000);
        // The backend's per-box unread counts confirm that the server state matches the screen.
        JSONObject star = call(session(seller), "v5/msg/star");
        assertEquals("0", star.getJSONObject("deal").getString("count"));
        assertEquals("1", star.getJSONObject("msg").getString("count")); // the comment
    }

    @Test
    public void J42_commentAndFavouriteRowsListTheirMessagesAndOpenTheListing() throws Exception {
        // The buyer favourites the listing so the collect box holds a message.
        call(session(buyer.optString("mobile")), "v3/collect/collection", "aid", listing, "channel", "标的");
        MessageAct centre = messageCentre().get();
        String who = buyer.optString("nick_name");

        centre.findViewById(R.id.item_system_header_words_layout).performClick();
        CommentMsgListAct comments = (CommentMsgListAct) AppRunner.next(centre);
        AppRunner.idleUntil(() -> AppRunner.texts(comments.getWindow().getDecorView()).contains("还有吗？"), 10000);
        assertTrue(AppRunner.texts(comments.getWindow().getDecorView()).contains(who));

        centre.findViewById(R.id.item_system_header_collect_layout).performClick();
        CollectMsgListAct favourites = (CollectMsgListAct) AppRunner.next(centre);
        ListView rows = ((PullToRefreshListView) favourites.findViewById(R.id.list_view)).getRefreshableView();
        AppRunner.idleUntil(() -> AppRunner.texts(rows).contains(who + "收藏了您的标的"), 10000);
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getChildAt(first), first, 0);
        GoodsAct goods = (GoodsAct) AppRunner.next(favourites);
        AppRunner.idleUntil(() -> AppRunner.texts(goods.getWindow().getDecorView()).stream()
                .anyMatch(s -> s.contains("车险续保客户资源")), 10000);
        // The favourites screen reports RESULT_OK once a row is opened, and the collect count is
        // then expected at 0.
        AppRunner.idleUntil(() -> shadowOf(favourites).getResultCode() == Activity.RESULT_OK, 10000);
        assertEquals("0", call(session(seller), "v5/msg/star").getJSONObject("collect").getString("count")); // read

        centre.findViewById(R.id.item_system_header_system_msg_layout).performClick();
        SystemMsgListAct system = (SystemMsgListAct) AppRunner.next(centre);
        // The system box holds the welcome message that J41 sees as the red_iv_01 mark.
        AppRunner.idleUntil(() -> AppRunner.texts(system.getWindow().getDecorView()).contains("欢迎加入"), 10000);
    }

    @Test
    public void J43_pushDeliveredThroughTheSdkShowsANotificationThatOpensItsScreen() throws Exception {
        // the app registers the device for the logged-in user (as on its next start)
        PushManager.getPushManager().initPush();
        AppRunner.idleFor(100);
        // The wait can only end once the device_token field of the shared me object matches the
        // SDK's token.
        AppRunner.idleUntil(() -> PushAgent.DEVICE_TOKEN.equals(me.optString("device_token")), 10000);

        App app = App.getsInstance();
        // The payload keeps the SDK's shape: body holds the shown title and text, and
        // extra.content.type picks the screen the notification opens.
        PushAgent.getInstance(app).deliver(new UMessage(new JSONObject()
                .put("body", new JSONObject().put("title", "交易提醒").put("text", "您有一笔新订单"))
                .put("extra", new JSONObject().put("content", new JSONObject().put("type", "trad_msg")))));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("交易提醒", shadowOf(n).getContentTitle());
        // getSavedIntent yields the intent wrapped by the PendingIntent; starting it stands in for
        // a tap.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        MessageListAct list = (MessageListAct) AppRunner.start(open);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
        AppRunner.idleUntil(() -> AppRunner.texts(rows).contains("新订单"), 10000);
        assertTrue(AppRunner.texts(list.getWindow().getDecorView()).contains("交易消息"));
    }

    @Test
    public void paymentAndIssuedPoliciesPostMessagesButOwnActionsDoNot() throws Exception {
        // the buyer pays from its balance; the user comments on the own listing; a policy of the user is issued
        String b = session(buyer.optString("mobile"));
        call(b, "v3/user/set-pay-pwd", "pay_pwd", "123456");
        // The balance is written into the buyer's account object, so the one-unit order of 100.00
        // can be paid from it.
        buyer.put("balance", "500.00");
        JSONObject order = call(b, "v3/order/market-order", "market_id", listing, "num", "1");
        call(b, "v3/order/balance-pay", "order_id", order.getString("order_id"), "pay_pwd", "123456");
        call(session(seller), "v3/comment/add", "aid", listing, "content", "还有三份");
        // Any product id will do, but the product table needs at least one entry or next() throws.
        String product = AppRunner.backend.table("product").keySet().iterator().next();
        InsuranceRoutes.addPolicy(AppRunner.backend, me, product, true, "张三", "张小三");

        MessageAct centre = messageCentre().get();
        // The policy mark is GONE in J41 and should appear once the policy exists.
        View policy = centre.findViewById(R.id.item_system_header_red_iv_03);
        AppRunner.idleUntil(() -> policy.getVisibility() == View.VISIBLE, 10000);
        centre.findViewById(R.id.item_system_deal_layout).performClick();
        MessageListAct deals = (MessageListAct) AppRunner.next(centre);
        AppRunner.idleUntil(() -> AppRunner.texts(deals.getWindow().getDecorView()).contains("订单已付款"), 10000);
        List<String> texts = AppRunner.texts(deals.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(buyer.optString("nick_name") + "已支付《车险续保客户资源》的订单 ¥100.00。"));
        centre.findViewById(R.id.item_system_order_layout).performClick();
        MessageListAct policies = (MessageListAct) AppRunner.next(centre);
        AppRunner.idleUntil(() -> AppRunner.texts(policies.getWindow().getDecorView()).contains("保单已出单"), 10000);

        JSONObject mine = call(session(seller), "v5/msg/star");
        // The seller's own comment "还有三份" must not count, which leaves 1.
        assertEquals("1", mine.getJSONObject("msg").getString("count")); // only the buyer's comment
        JSONObject theirs = call(b, "v5/msg/star");
        // The buyer ordered and paid but gets no trade message about its own actions.
        assertEquals("0", theirs.getJSONObject("deal").getString("count")); // nothing about the buyer's own orders
    }

    @Test
    public void messageListPagesTwentyAtATime() throws Exception {
        for (int i = 1; i <= 25; i++)
            MessageRoutes.post(AppRunner.backend, me.optString("mid"), "sys", "通知" + i, "第" + i + "条", null, 1, "");
        MessageListAct list = (MessageListAct) AppRunner.start(new Intent(App.getsInstance(), MessageListAct.class)
                .putExtra(MessageListAct.MESSAGE_TYPE, "系统消息"));
        PullToRefreshListView ptr = list.findViewById(R.id.list_view);
        ListView rows = ptr.getRefreshableView();
        // count excludes header and footer views, so 20 is one full page.
        AppRunner.idleUntil(() -> rows.getAdapter() != null && count(rows) == 20, 10000);
        // Message 25 on the first page shows the newest messages come first.
        assertTrue(AppRunner.texts(rows).contains("通知25")); // newest first
        list.onPullUpToRefresh(ptr);
        // 26 is the 25 posted plus the welcome, so the second page adds 6.
        AppRunner.idleUntil(() -> count(rows) == 26, 10000); // the rest and the welcome
        list.onPullUpToRefresh(ptr);
        // A third pull has nothing left and shows a toast instead of adding rows.
        AppRunner.idleUntil(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(26, count(rows));
        // Pulling down reloads from the first page, so the list drops back to 20.
        list.onPullDownToRefresh(ptr);
        AppRunner.idleUntil(() -> count(rows) == 20, 10000);
    }

    /**
     * With header or footer views, ListView wraps the adapter and counts those views too, so they
     * are subtracted.
     */
    private static int count(ListView rows) {
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    @Test
    public void pushTypesOpenTheirScreens() throws Exception {
        // The page URL travels in each push; only the web type checks that it reaches the intent.
        String page = AppRunner.backend.baseUrl + "h5/page/notice";
        // Each pair is a push type and the activity class it must open.
        String[][] pushes = {{"sys_msg", MessageListAct.class.getName()}, {"policy_msg", MessageListAct.class.getName()},
                {"web", H5Act.class.getName()}, {"payment_details", WithdrawListAct.class.getName()},
                {"final_list", SettlementAct.class.getName()}};
        NotificationManager nm = (NotificationManager) App.getsInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        for (String[] p : pushes) {
            PushAgent.getInstance(App.getsInstance()).deliver(new UMessage(new JSONObject()
                    .put("body", new JSONObject().put("title", p[0]).put("text", ""))
                    .put("extra", new JSONObject().put("content", new JSONObject().put("type", p[0]).put("url", page)))));
            // Every delivery uses notification id 0, so reading id 0 after each delivery gets the
            // latest one.
            Intent open = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
            // p[0] names the failing type in the assertion message.
            assertEquals(p[0], p[1], open.getComponent().getClassName());
            // sys_msg and policy_msg open the same activity, and the MESSAGE_TYPE extra tells them
            // apart.
            if (p[0].equals("policy_msg")) assertEquals("保单消息", open.getStringExtra(MessageListAct.MESSAGE_TYPE));
            if (p[0].equals("web")) assertEquals(page, open.getStringExtra("url"));
        }
    }

    @Test
    public void J43_pushesOfATypeTheAppDoesNotKnowStillShowTheirNotifications() throws Exception {
        // two offers of a type this version has no screen for: each is shown, the newest in the place of the last
        NotificationManager nm = (NotificationManager) App.getsInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        for (String text : new String[]{"本周车险九折", "意外险买一送一"}) {
            PushAgent.getInstance(App.getsInstance()).deliver(new UMessage(new JSONObject()
                    .put("body", new JSONObject().put("title", "限时优惠").put("text", text))
                    .put("extra", new JSONObject().put("content", new JSONObject().put("type", "promo")))));
            // After the second delivery, id 0 carries the second text, so the newer notification
            // took the place of the first.
            Notification n = shadowOf(nm).getNotification(0);
            assertEquals("限时优惠", shadowOf(n).getContentTitle());
            assertEquals(text, shadowOf(n).getContentText());
        }
    }

    // ---- the other users' phones: plain HTTP to the backend with their own session

    private static String session(String mobile) throws Exception {
        // Every account made in setUp uses this password.
        HttpURLConnection c = post("v4/user/login", null, "mobile", mobile, "pwd", "abc123");
        String cookie = c.getHeaderField("Set-Cookie");
        // The body is read and dropped so the exchange completes.
        read(c);
        // Only the name=value part before the first ';' is kept, dropping attributes such as Path,
        // because that is the form a Cookie request header takes.
        return cookie.split(";")[0];
    }

    private static JSONObject call(String cookie, String path, String... kv) throws Exception {
        JSONObject r = new JSONObject(read(post(path, cookie, kv)));
        // Any code above 0 counts as success; on failure the assertion message is the whole reply.
        assertTrue(r.toString(), r.getInt("code") > 0);
        // optJSONObject gives null when data is absent or is not an object, which only callers
        // that use the result notice.
        return r.optJSONObject("data");
    }

    private static HttpURLConnection post(String path, String cookie, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        // kv holds key, value pairs; a trailing key without a value is skipped, so ("a", "1", "b")
        // gives "a=1".
        for (int i = 0; i + 1 < kv.length; i += 2)
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.backend.baseUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Without a cookie the request is anonymous, which is how session logs in.
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        return c;
    }

    private static String read(HttpURLConnection c) throws Exception {
        // HttpURLConnection throws from getInputStream for error statuses such as 404 or 500, so a
        // failed request ends the test here.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // The loop copies 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toString("UTF-8");
        }
    }
}
