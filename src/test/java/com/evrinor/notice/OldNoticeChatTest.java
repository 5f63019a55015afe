/*
 * Robolectric tests feed the app pushes and chat messages and check the notices and chat screens
 * they lead to. Pushes are built the way the push SDK broadcasts them and sent to the application.
 * The backend from OldRunner.start records the pushes it produced and the chat messages relayed
 * through it, so a test can replay a real server push. A received broadcast followed by an opened
 * one brings up the notices screen, whose rows open their order. Chat tests check each sent
 * message both on screen and in the backend's chat log.
 */
package com.evrinor.notice;

import static com.evrinor.OldRunner.click;
import static com.evrinor.OldRunner.open;
import static com.evrinor.OldRunner.type;
import static com.evrinor.OldRunner.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.evrinor.OldRunner;
import com.evrinor.activity.ChattingActivity;
import com.evrinor.activity.MainSlideFragmentActivity;
import com.evrinor.activity.NoticeActivity;
import com.evrinor.activity.OrderDetailActivity;
import com.evrinor.activity.ProductDetailsActivity;
import com.evrinor.fragment.MarketFragment;
import com.lordemex.ui.R;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import oldbackend.OldBackend;

/** O27-O29: pushes land in the notices, the notices open their order, one-to-one chat. */
@RunWith(RobolectricTestRunner.class)
public class OldNoticeChatTest {
    /**
     * Backend handle; tests read its pushes and chats lists.
     */
    private OldBackend old;

    @Before
    public void setUp() throws Exception {
        old = OldRunner.start();
    }

    /** The push gateway hands the app a push for its member, as the push SDK broadcasts it. */
    private static void deliver(String action, String alert, JSONObject extras) {
        // Category and package name the app's package, so the broadcast reaches its own receiver.
        Intent i = new Intent(action).addCategory("com.lordemex.ui").setPackage("com.lordemex.ui");
        // The same text goes as both alert and message, so the notification and custom-message
        // actions each find it.
        i.putExtra(JPushInterface.EXTRA_ALERT, alert).putExtra(JPushInterface.EXTRA_MESSAGE, alert);
        // Extras travel as a JSON string. Omitting them makes the push a system notice, which O28
        // relies on.
        if (extras != null) i.putExtra(JPushInterface.EXTRA_EXTRA, extras.toString());
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        // Idling lets the receiver's queued work run before the test checks results.
        OldRunner.idle();
    }

    private JSONObject lastPushTo(String member) throws Exception {
        // Searches from the end, so the newest push to that alias is returned; if there is none,
        // the test fails.
        for (int i = old.pushes.size() - 1; i >= 0; i--) if (old.pushes.get(i).getString("alias").equals(member)) return old.pushes.get(i);
        throw new AssertionError("no push to " + member);
    }

    @Test
    public void O27_O28_aTradePushLandsInTheNoticesAndOpensItsOrder() throws Exception {
        // The buyer only needs a token; the seller is the logged-in user who receives the push.
        String buyer = OldRunner.token("13700002701", "secret27");
        OldRunner.loggedIn("13700002700", "secret28");
        // The seller's token is read from the app's stored preferences, so the goods are issued
        // under the logged-in account.
        String token = com.evrinor.util.SharedPreferencesManager.getInstance().getString("access_token");
        String id = OldRunner.issue(token, "O27台灯", 60, 1, 1);
        // The purchase is posted straight to the backend as the buyer; the order number comes from
        // the first entry of result_data.
        String oid = new JSONObject(OldRunner.post("goods/goodsBuy", "access_token=" + buyer + "&goods_id=" + id + "&goods_num=1"))
                .getJSONArray("result_data").getJSONObject(0).getString("ordersn");

        // The backend's own push for the seller is replayed, so the alert and extras are exactly
        // what the server produced.
        JSONObject push = lastPushTo("13700002700");
        deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, push.getString("alert"), push.getJSONObject("extras"));
        // Delivering received and then opened brings up the notices screen with the trade title.
        deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, push.getString("alert"), push.getJSONObject("extras"));
        NoticeActivity notices = open(NoticeActivity.class);
        assertEquals("交易通知", OldRunner.text(notices.findViewById(R.id.titleBar), R.id.title));
        ListView list = (ListView) notices.findViewById(R.id.listview);
        assertEquals(Arrays.asList("您发布的“O27台灯”有新订单"), OldRunner.rows(list, R.id.textview_content));
        // Tapping the first notice opens its order, whose params extra must be the order number
        // from the purchase.
        list.performItemClick(null, 0, 0);
        OrderDetailActivity d = open(OrderDetailActivity.class);
        assertEquals(oid, d.getIntent().getSerializableExtra("params"));
        // The order state loads asynchronously, hence the wait.
        until(() -> "买家已下单".equals(OldRunner.text(d, R.id.textview_state)));
    }

    @Test
    public void O28_aSystemMessageIsStoredAndNotified() throws Exception {
        OldRunner.tabs();
        // A custom message with no extras must post a notification carrying its text; get(0) takes
        // the first one posted.
        deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, "集市春节期间照常营业", null);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("集市春节期间照常营业", shadowOf(n).getContentText().toString());
        // Tapping the notification would start the main tabs activity, read from the pending
        // intent's saved intent.
        assertEquals(MainSlideFragmentActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // the system notices list shows it (a notification without extras is a system one)
        deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "新版本已发布", null);
        // Opening a notification without extras leads to the system notices list.
        deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, "新版本已发布", null);
        NoticeActivity notices = open(NoticeActivity.class);
        assertEquals("系统通知", OldRunner.text(notices.findViewById(R.id.titleBar), R.id.title));
        // containsAll only requires both texts, whatever else the list holds and in whatever
        // order.
        assertTrue(OldRunner.rows((ListView) notices.findViewById(R.id.listview), R.id.textview_content)
                .containsAll(Arrays.asList("集市春节期间照常营业", "新版本已发布")));
    }

    @Test
    public void O29_chatWithTheSellerThroughTheServerRelay() throws Exception {
        String seller = OldRunner.token("13700002900", "secret29");
        // Sets the seller's nickname through the backend; the chat title must later show it.
        OldRunner.post("user/memberInfo", "action=change&access_token=" + seller + "&member_nickname=%E5%B0%8F%E7%8E%8B");
        OldRunner.issue(seller, "O29收音机", 80, 1, 1);
        MainSlideFragmentActivity tabs = OldRunner.loggedIn("13700002901", "secret30");
        EditText search = (EditText) OldRunner.tab(tabs, MarketFragment.class).getView().findViewById(R.id.et_searchtext_search);
        search.setText("O29收音机");
        ListView market = (ListView) OldRunner.tab(tabs, MarketFragment.class).getView().findViewById(R.id.listview_all);
        until(() -> OldRunner.rows(market, R.id.textview_product_name).equals(Arrays.asList("O29收音机")));
        // The position skips header views, so the first data row opens.
        market.performItemClick(null, market.getHeaderViewsCount(), 0);
        ProductDetailsActivity d = open(ProductDetailsActivity.class);
        click(d, R.id.imgview_chat);
        ChattingActivity chat = open(ChattingActivity.class);
        assertEquals("小王", OldRunner.text(chat.findViewById(R.id.title_layout), R.id.title));

        type(chat, R.id.content_edit, "还在吗？能便宜点吗");
        // Sending goes through the server relay. The backend's last chat entry must name the
        // buyer's account as sender, the seller's hx id as receiver, and the typed text.
        click(chat, R.id.send);
        ListView list = (ListView) chat.findViewById(R.id.listview);
        until(() -> OldRunner.rows(list, R.id.tv_chatcontent).equals(Arrays.asList("还在吗？能便宜点吗")));
        JSONObject sent = old.chats.get(old.chats.size() - 1);
        assertEquals("13700002901", sent.getString("from_user"));
        assertEquals("hx13700002900", sent.getString("to_user"));
        assertEquals("还在吗？能便宜点吗", sent.getString("content"));

        // the seller's answer comes in through the chat service
        EMChatManager.getInstance().receiveMessage("hx13700002900", "可以，70元");
        // A message from the seller's hx id, injected through the chat manager, must appear after
        // the sent one.
        until(() -> OldRunner.rows(list, R.id.tv_chatcontent).equals(Arrays.asList("还在吗？能便宜点吗", "可以，70元")));
    }

    @Test
    public void O29_twoMessagesSentInQuickSuccessionEachShowTheirOwnText() throws Exception {
        // The peer account only needs to exist, so a token call is enough.
        OldRunner.token("13700002910", "secret31");
        OldRunner.loggedIn("13700002911", "secret32");
        // The chat is started directly with the peer's hx id, skipping the market.
        ChattingActivity chat = (ChattingActivity) OldRunner.start(
                new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class).putExtra("userId", "hx13700002910"));
        // the second is sent before the first one's answer has come back
        type(chat, R.id.content_edit, "甲");
        // Both sends are clicked before any wait, so the second leaves while the first is still
        // pending.
        chat.findViewById(R.id.send).performClick();
        type(chat, R.id.content_edit, "乙");
        chat.findViewById(R.id.send).performClick();
        ListView list = (ListView) chat.findViewById(R.id.listview);
        until(() -> OldRunner.rows(list, R.id.tv_chatcontent).size() == 2);
        // Compared as sets: each row must show its own text, in whichever order the answers
        // arrive.
        assertEquals(new HashSet<>(Arrays.asList("甲", "乙")), new HashSet<>(OldRunner.rows(list, R.id.tv_chatcontent)));
    }
}
