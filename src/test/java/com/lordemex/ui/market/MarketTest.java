/*
 * Drives the market screens end to end under Robolectric against the backend AppRunner starts
 * before each test. A seller publishes listings through the app's MarketApi, and a buyer finds,
 * views, orders and pays them, with both sides moving the order through its states. As the tests
 * use it, the user passed to the most recent AppRunner.loggedIn is the one the following calls and
 * screens act as, so the order of those calls decides who does what. Screens are reached through
 * intents built as the app builds them and followed with open, which waits for a started activity
 * of a given class and starts it. Results are checked twice: on screen through texts and toasts,
 * and in the backend tables through row and count.
 */
package com.lordemex.ui.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.AppRunner;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.mall.AutoAdapter;
import com.lordemex.ui.activity.mall.MallListAct;
import com.lordemex.ui.activity.mall.goods.ComplainAct;
import com.lordemex.ui.activity.mall.goods.GoodsAct;
import com.lordemex.ui.activity.mall.goods.GoodsCommentAdapter;
import com.lordemex.ui.activity.mall.goods.GoodsShopAct;
import com.lordemex.ui.activity.mall.goods.MyGoodsAct;
import com.lordemex.ui.activity.mall.order.ChangePriceAct;
import com.lordemex.ui.activity.mall.order.ConfirmOrderAct;
import com.lordemex.ui.activity.mall.order.OrderDetailAct;
import com.lordemex.ui.activity.mall.order.OrderListAct;
import com.lordemex.ui.activity.mall.pay.PayAct;
import com.lordemex.ui.activity.mall.pay.SuccessAct;
import com.lordemex.ui.activity.mall.publish.GoodsPublishAct;
import com.lordemex.ui.activity.mall.publish.PublishFragment;
import com.lordemex.ui.activity.mine.wallet.PayPwdAct;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.bean.entity.Order;
import com.lordemex.ui.http.api.MarketApi;
import com.lordemex.ui.http.api.OrderApi;
import com.lordemex.ui.utils.CImageManager;
import com.lordemex.ui.wxapi.WXPayEntryActivity;
import com.lordemex.util.AsyncCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import backend.Data;

/**
 * J20-J26: the market. One user publishes listings, another finds, views, buys and pays them, both
 * manage the order. (J26, the "my listings" screens, is reached by no screen: started by intent.)
 * A buyer's money is put on the account by the backend, as a counter deposit would (the payment
 * SDK stand-ins never pay).
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    /**
     * SELLER and BUYER are the two logins most tests switch between. PWD is the login password for
     * every user here. PAY_PWD is the trade password that payingBuyer sets and that the pay
     * screens type. Tests needing a buyer with no balance or no trade password use other mobiles
     * so they start from a fresh account.
     */
    static final String SELLER = "13900020001", BUYER = "13900020002", PWD = "pass123", PAY_PWD = "135790";

    @Before
    public void setUp() throws Exception {
        // Each test starts the backend before doing anything. Titles carry the test's own prefix
        // so the lookups by title in row, count and titles match only that test's listings.
        AppRunner.startBackend();
    }

    @Test
    public void J20_searchFromTheHomeFeedFindsAListingAndOpensIt() throws Exception {
        // Two listings are published by the seller, but only the first one contains the searched
        // text, so the search further down must return exactly one title.
        AppRunner.loggedIn(SELLER, PWD);
        publish(1, "J20年金客户名单", "300", 5);
        publish(1, "J20车险线索", "50", 2);
        AppRunner.loggedIn(BUYER, PWD);

        Activity main = Robolectric.buildActivity(MainAct.class).setup().get();
        // The home screen fills in asynchronously, so the tab text must be shown before tap can
        // find it; otherwise tap's assertNotNull fires.
        AppRunner.idleUntil(() -> AppRunner.texts(main.getWindow().getDecorView()).contains("集市"), 10000);
        tap(main, "集市");
        MallListAct list = open(main, MallListAct.class);
        EditText search = (EditText) list.findViewById(R.id.act_mall_list_search_et);
        search.setText("J20年金");
        // Sending IME_ACTION_SEARCH runs the list's search exactly as the keyboard's search key
        // would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRunner.idleUntil(() -> titles(list).equals(Collections.singletonList("J20年金客户名单")), 10000);

        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.act_mall_lv)).getRefreshableView();
        // Passing the header count as the position clicks the first data row rather than a header
        // of the pull-to-refresh list. The null view and id 0 are enough for the item listener.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        GoodsAct goods = open(list, GoodsAct.class);
        // The price is published as "300" but must be shown with two decimals, as ¥300.00.
        AppRunner.idleUntil(() -> shows(goods, "J20年金客户名单") && shows(goods, "¥300.00"), 10000);
    }

    @Test
    public void J20_presetFiltersPageByLastIdAndAnEmptySearchSaysSo() throws Exception {
        AppRunner.loggedIn(SELLER, PWD);
        // Twelve buy requests of type 2 are published, plus one type 1 listing that the type=2
        // filter must leave out.
        for (int i = 1; i <= 12; i++) publish(2, "J20P求购" + i, "20", 1);
        publish(1, "J20P出售", "20", 1);
        AppRunner.loggedIn(BUYER, PWD);

        // as the H5 page's goGoodsList opens it
        MallListAct list = (MallListAct) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), MallListAct.class)
                .putExtra("EXTRA_FILTERS", "type=2&kw=J20P"));
        // The first page holds 10 rows, newest first, so the last request published (number 12)
        // heads the list.
        AppRunner.idleUntil(() -> titles(list).size() == 10, 10000);
        assertEquals("J20P求购12", titles(list).get(0));
        PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.act_mall_lv);
        // Pulling up loads the next page after the last row. The two requests left bring the list
        // to 12, and the first request published ends it.
        list.onPullUpToRefresh(lv);
        AppRunner.idleUntil(() -> titles(list).size() == 12, 10000);
        assertEquals("J20P求购1", titles(list).get(11));
        // A third pull finds nothing more, so the list only shows its no-more-data toast.
        list.onPullUpToRefresh(lv);
        AppRunner.idleUntil(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()), 10000);

        EditText search = (EditText) list.findViewById(R.id.act_mall_list_search_et);
        search.setText("没有这样的标的");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search matching nothing shows the list's empty view, and the rows from the earlier
        // filter are gone.
        AppRunner.idleUntil(() -> list.findViewById(R.id.act_mall_list_search_default_tv).getVisibility() == View.VISIBLE, 10000);
        assertEquals(0, titles(list).size());
    }

    @Test
    public void J21_viewAListingThenCommentFavouriteAndComplain() throws Exception {
        AppRunner.loggedIn(SELLER, PWD);
        // The optional fifth argument sets the discount, so the page shows both the discount,
        // ¥150.00, and the price, ¥200.00.
        Goods g = publish(1, "J21保单托管服务", "200", 2, "150");
        AppRunner.loggedIn(BUYER, PWD);

        GoodsAct goods = openGoods(g.id);
        AppRunner.idleUntil(() -> shows(goods, "J21保单托管服务"), 10000);
        assertTrue(AppRunner.texts(goods.getWindow().getDecorView()).containsAll(Arrays.asList("出售", "¥150.00", "¥200.00", "去购买")));

        // Tapping the footer's comment entry comes first so the comment input is in use before
        // text is put into it.
        goods.findViewById(R.id.view_goods_details_footer_comment_tv).performClick();
        EditText comment = (EditText) goods.findViewById(R.id.act_goods_details_comment_et);
        comment.setText("可以分期吗");
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The comment counter updates only after the backend answers the send.
        AppRunner.idleUntil(() -> shows(goods, "留言(1)"), 10000);
        ListView comments = ((PullToRefreshListView) goods.findViewById(R.id.act_goods_lv)).getRefreshableView();
        // The ListView wraps its adapter in a HeaderViewListAdapter once it has headers, so the
        // comment adapter is reached through getWrappedAdapter.
        GoodsCommentAdapter commentAdapter = (GoodsCommentAdapter) ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter();
        AppRunner.idleUntil(() -> commentAdapter.getData().size() > 0, 10000);
        assertEquals("可以分期吗", commentAdapter.getData().get(0).content);
        // Exactly one comment row must be stored for the listing, so the send may not post twice.
        assertEquals(1, count("market_comment", "aid", g.id));

        View collect = goods.findViewById(R.id.view_goods_details_footer_collect_tv);
        // The first click must add a collect row and select the view; the second click must remove
        // the row and clear the selection again.
        collect.performClick();
        AppRunner.idleUntil(collect::isSelected, 10000);
        assertEquals(1, count("collect", "aid", g.id));
        collect.performClick();
        AppRunner.idleUntil(() -> !collect.isSelected(), 10000);
        assertEquals(0, count("collect", "aid", g.id));

        ((BaseTitle) goods.findViewById(R.id.title)).getRightLayout().performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "投诉");
        ComplainAct complain = open(goods, ComplainAct.class);
        // One reason is chosen and text is also typed. The stored content joins the reason's text
        // and the typed text, as the expected value shows.
        complain.findViewById(R.id.act_complain_item_three).performClick();
        ((EditText) complain.findViewById(R.id.act_complain_content_et)).setText("假货");
        tap(complain, "提交");
        AppRunner.idleUntil(complain::isFinishing, 10000);
        assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
        assertEquals("欺诈骗钱假货", row("complaint", "target", g.id).optString("content"));
    }

    @Test
    public void J21_emptyInputsAreRefusedAndOwnOrSoldOutListingsCannotBeBought() throws Exception {
        AppRunner.loggedIn(SELLER, PWD);
        Goods g = publish(1, "J21R单份名单", "30", 1);
        GoodsAct own = openGoods(g.id);
        AppRunner.idleUntil(() -> shows(own, "J21R单份名单"), 10000);
        // On the seller's own listing the buy button is disabled, and chatting is refused with a
        // toast.
        assertFalse(own.findViewById(R.id.view_goods_details_pay_bottom_btn).isEnabled());
        own.findViewById(R.id.view_goods_details_im_tv).performClick();
        assertEquals("不支持和自己聊天", ShadowToast.getTextOfLatestToast());

        AppRunner.loggedIn(BUYER, PWD);
        GoodsAct goods = openGoods(g.id);
        AppRunner.idleUntil(() -> shows(goods, "J21R单份名单"), 10000);
        EditText comment = (EditText) goods.findViewById(R.id.act_goods_details_comment_et);
        // A comment of spaces only is refused before any request is sent, so the toast can be read
        // at once without idling.
        comment.setText("  ");
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
        ((BaseTitle) goods.findViewById(R.id.title)).getRightLayout().performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "投诉");
        ComplainAct complain = open(goods, ComplainAct.class);
        // Submitting with no reason and no text is refused, and the complaint screen stays open.
        tap(complain, "提交");
        assertEquals("至少选一项投诉原因或输入投诉原因", ShadowToast.getTextOfLatestToast());
        assertFalse(complain.isFinishing());

        // The buyer orders the single unit. A freshly opened page must then show the listing as
        // sold out and keep the buy button disabled.
        order(g.id, 1);
        GoodsAct again = openGoods(g.id);
        AppRunner.idleUntil(() -> shows(again, "已售罄"), 10000);
        assertFalse(again.findViewById(R.id.view_goods_details_pay_bottom_btn).isEnabled());
    }

    @Test
    public void J22_publishWithAPhotoUploadsItAndShowsTheResult() throws Exception {
        AppRunner.loggedIn(SELLER, PWD);
        // The list is opened as the feed's search action opens it.
        MallListAct list = (MallListAct) AppRunner.start(searchIntent());
        tap(list, "发布");
        // Peeking leaves the intent queued so open can still find it. The intent is kept to send
        // the publish result back to the list later.
        Intent publishing = shadowOf(list).peekNextStartedActivityForResult().intent;
        GoodsPublishAct pub = open(list, GoodsPublishAct.class);
        // Tapping 卖 picks the sell type. Page 1 of the publish pager is the one filled below.
        tap(pub, "卖");
        View f = page(pub, 1);

        File photo = photo();
        // The photo is attached and its upload has answered before any field is filled.
        givePickedPhoto(pub, 1, photo);
        f.findViewById(R.id.act_goods_publish_valid_layout).performClick();
        // The validity dialog's 7天 choice must be stored as validity 7.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "7天");
        // The discount of 90 is below the price of 100, and the count is 3, so this input is
        // accepted.
        fill(f, "J22意外险客户", "100", "90", "3");
        f.findViewById(R.id.act_goods_publish_btn).performClick();
        SuccessAct ok = open(pub, SuccessAct.class);
        assertTrue(shows(ok, "J22意外险客户"));
        assertTrue(pub.isFinishing());
        // Robolectric does not deliver activity results on its own. Handing the publish screen's
        // result code to the list makes it reload and show the new title.
        shadowOf(list).receiveResult(publishing, shadowOf(pub).getResultCode(), null);
        AppRunner.idleUntil(() -> titles(list).contains("J22意外险客户"), 10000);

        JSONObject m = row("market", "title", "J22意外险客户");
        assertEquals(1, m.optInt("type"));
        assertEquals(7, m.optInt("validity"));
        assertEquals("90.00", m.optString("discount"));
        // The media key saved on the listing must be a key of the backend's file table, which
        // shows the upload reached the backend.
        String key = m.getJSONArray("medias").getJSONObject(0).optString("key");
        assertTrue(AppRunner.backend.table("file").containsKey(key));
    }

    @Test
    public void J22_missingFieldsAndADiscountAbovePriceAreRefused() throws Exception {
        AppRunner.loggedIn(SELLER, PWD);
        // The type is given as an extra, so the screen opens on its form without the type choice.
        GoodsPublishAct pub = (GoodsPublishAct) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), GoodsPublishAct.class)
                .putExtra(GoodsPublishAct.EXTRA_GOODS_TYPE, 1));
        View f = page(pub, 1);
        TextView btn = (TextView) f.findViewById(R.id.act_goods_publish_btn);
        // An empty title is refused first, even though the other fields are set.
        fill(f, "", "100", "", "1");
        btn.performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        // A count of 0 is refused as a missing count.
        fill(f, "J22R名单", "100", "", "0");
        btn.performClick();
        assertEquals("请输入数量", ShadowToast.getTextOfLatestToast());
        // A discount of 120 above the price of 100 is refused. This toast is awaited rather than
        // read at once.
        fill(f, "J22R名单", "100", "120", "1");
        btn.performClick();
        AppRunner.idleUntil(() -> "优惠价不能高于原价".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // After the refusal the button is enabled again with its first label, and no listing row
        // exists.
        assertTrue(btn.isEnabled());
        assertEquals("发布到集市", btn.getText().toString());
        assertEquals(0, count("market", "title", "J22R名单"));
    }

    @Test
    public void J23_buyFromTheListingPlacesAnOrderAndOpensItsPayment() throws Exception {
        AppRunner.loggedIn(SELLER, PWD);
        Goods g = publish(1, "J23团险名单", "60", 5);
        AppRunner.loggedIn(BUYER, PWD);
        GoodsAct goods = openGoods(g.id);
        AppRunner.idleUntil(() -> goods.findViewById(R.id.view_goods_details_pay_bottom_btn).isEnabled(), 10000);
        goods.findViewById(R.id.view_goods_details_pay_bottom_btn).performClick();
        ConfirmOrderAct confirm = open(goods, ConfirmOrderAct.class);
        // The count goes from 1 to 2, so the total is 2 × 60 = 120, shown as ¥120.00.
        confirm.findViewById(R.id.tv_add).performClick();
        assertTrue(shows(confirm, "¥120.00"));
        confirm.findViewById(R.id.act_pay_order_pay_btn).performClick();
        OrderDetailAct detail = open(confirm, OrderDetailAct.class);
        assertTrue(AppRunner.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("共120.00元", "待支付", "去支付")));
        // The detail screen has already started the payment screen for a result. Reading it with
        // getNext also takes it off the queue.
        assertEquals(PayAct.class.getName(), shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());

        JSONObject o = row("order", "market_id", g.id);
        assertEquals(2, o.optInt("goods_num"));
        assertEquals("120.00", o.optString("pay_amount"));
        // The listing's sellnum already counts the 2 ordered units while the order is still
        // unpaid.
        assertEquals(2, AppRunner.backend.table("market").get(g.id).optInt("sellnum"));
    }

    @Test
    public void J23_aBuyRequestGivesATakeOrderAndStockIsChecked() throws Exception {
        AppRunner.loggedIn(SELLER, PWD);
        // A type 2 listing is a buy request, so ordering it places a take order, whose button
        // reads 确认拍单.
        Goods request = publish(2, "J23R求购车险客户", "10", 2);
        Goods sale = publish(1, "J23R三份名单", "10", 3);
        // The seller ordering their own sale is refused. order returns null and leaves the refusal
        // toast.
        order(sale.id, 2); // not allowed: own listing
        assertEquals("不能购买自己发布的标的", ShadowToast.getTextOfLatestToast());
        AppRunner.loggedIn(BUYER, PWD);

        // The screen is given the whole listing object under "goods" instead of an id.
        ConfirmOrderAct take = (ConfirmOrderAct) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderAct.class)
                .putExtra("goods", request));
        TextView takeBtn = (TextView) take.findViewById(R.id.act_pay_order_pay_btn);
        assertEquals("确认拍单", takeBtn.getText().toString());
        ((EditText) take.findViewById(R.id.tv_num)).setText(""); // an emptied count is 1
        takeBtn.performClick();
        SuccessAct ok = open(take, SuccessAct.class);
        assertTrue(shows(ok, "拍单成功"));
        assertEquals(1, row("order", "market_id", request.id).optInt("goods_num"));
        // The success page must show the order_sn of the order row just stored.
        assertTrue(shows(ok, row("order", "market_id", request.id).optString("order_sn")));

        // The buyer takes 2 of 3 units, leaving 1. Asking for 2 here exceeds the stock, so the
        // order is refused with 库存不足 and the button label is restored.
        order(sale.id, 2);
        ConfirmOrderAct buy = (ConfirmOrderAct) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderAct.class)
                .putExtra("goods", sale));
        buy.findViewById(R.id.tv_add).performClick();
        buy.findViewById(R.id.act_pay_order_pay_btn).performClick();
        AppRunner.idleUntil(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("确认订单", ((TextView) buy.findViewById(R.id.act_pay_order_pay_btn)).getText().toString());
    }

    @Test
    public void J23_confirmingAListingThatIsGoneDoesNotCrash() throws Exception {
        AppRunner.loggedIn(BUYER, PWD);
        // as the H5 page's buy call opens it, with only the id of a listing that does not exist
        ConfirmOrderAct confirm = (ConfirmOrderAct) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderAct.class)
                .putExtra(ConfirmOrderAct.EXTRA_GOODS_ID, "999999"));
        AppRunner.idleUntil(() -> "标的不存在或已下架".equals(ShadowToast.getTextOfLatestToast()), 10000);
        View confirmBtn = confirm.findViewById(R.id.act_pay_order_pay_btn);
        confirmBtn.performClick();
        assertTrue(confirmBtn.isEnabled());
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void J24_payFromBalanceWithTheTradePasswordMovesTheBalance() throws Exception {
        AppRunner.loggedIn(SELLER, PWD);
        Goods g = publish(1, "J24健康险名单", "80", 1);
        // The buyer gets a trade password and a balance of 200. The balance is read before
        // ordering so the deduction can be checked.
        JSONObject buyer = payingBuyer(BUYER, "200");
        BigDecimal before = Data.balance(buyer);
        Order o = order(g.id, 1);

        // as the feed's orderDetail action opens it
        OrderDetailAct detail = (OrderDetailAct) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), OrderDetailAct.class)
                .putExtra(OrderDetailAct.EXTRA_ORDER_ID, o.order_id));
        AppRunner.idleUntil(() -> shows(detail, "去支付"), 10000);
        tap(detail, "去支付");
        Intent payIntent = shadowOf(detail).peekNextStartedActivityForResult().intent;
        PayAct pay = open(detail, PayAct.class);
        // The balance box becomes checked once the payment screen has loaded the order and the
        // account.
        AppRunner.idleUntil(() -> ((CheckBox) pay.findViewById(R.id.act_pay_balance_cb)).isChecked(), 10000);
        assertTrue(shows(pay, "余额支付(¥" + before + ")"));
        // The pay button shows the password view. Typing the whole password is enough to submit,
        // since no further click follows.
        pay.findViewById(R.id.act_pay_btn).performClick();
        ((EditText) pay.findViewById(R.id.act_pay_pwd_view)).setText(PAY_PWD);
        AppRunner.idleUntil(pay::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        // The payment result is handed back by hand, and the detail reloads showing the order
        // waiting for shipment.
        shadowOf(detail).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        AppRunner.idleUntil(() -> shows(detail, "待卖家发货"), 10000);
        // The order costs 80, so the balance must drop by exactly 80, and the order status must be
        // 2.
        assertEquals(before.subtract(new BigDecimal("80")), Data.balance(buyer));
        assertEquals(2, AppRunner.backend.table("order").get(o.order_id).optInt("order_status"));
    }

    @Test
    public void J24_wrongTradePasswordsCountDownThenLock() throws Exception {
        AppRunner.loggedIn(SELLER, PWD);
        Goods g = publish(1, "J24R名单", "10", 1);
        JSONObject buyer = payingBuyer("13900020012", "50");
        Order o = order(g.id, 1);
        PayAct pay = (PayAct) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), PayAct.class)
                .putExtra(PayAct.EXTRA_ORDER_ID, o.order_id));
        AppRunner.idleUntil(() -> ((CheckBox) pay.findViewById(R.id.act_pay_balance_cb)).isChecked(), 10000);
        pay.findViewById(R.id.act_pay_btn).performClick();
        EditText pwd = (EditText) pay.findViewById(R.id.act_pay_pwd_view);
        // Each wrong try counts down the tries left (2, then 1), and the third locks payment. The
        // fourth message is the same lock text, because even the right password is refused while
        // locked.
        String[] says = {"交易密码错误，还可以输入2次", "交易密码错误，还可以输入1次", "您已连续3次输入错误，请10分钟后再试",
                "您已连续3次输入错误，请10分钟后再试"};
        String[] typed = {"000000", "111111", "222222", PAY_PWD};
        for (int i = 0; i < says.length; i++) {
            pwd.setText(typed[i]);
            String want = says[i];
            // The wait needs both the expected toast and the cleared field, so each typed password
            // is judged separately. The reset keeps an earlier toast from satisfying the next
            // wait.
            AppRunner.idleUntil(() -> want.equals(ShadowToast.getTextOfLatestToast()) && pwd.length() == 0, 10000);
            ShadowToast.reset();
        }
        assertFalse(pay.isFinishing());
        // After the failed and locked tries the balance is still 50.00 and the order is still at
        // status 1.
        assertEquals(new BigDecimal("50.00"), Data.balance(buyer));
        assertEquals(1, AppRunner.backend.table("order").get(o.order_id).optInt("order_status"));
    }

    @Test
    public void J24_weChatPayStaysUnpaidAndNoTradePasswordLeadsToSettingOne() throws Exception {
        AppRunner.loggedIn(SELLER, PWD);
        Goods g = publish(1, "J24W名单", "25", 1);
        // This user has no balance and no trade password.
        JSONObject buyer = AppRunner.loggedIn("13900020013", PWD);
        Order o = order(g.id, 1);
        // Installing a package under this name makes the payment screen find the WeChat app, so it
        // offers WeChat pay.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);

        // no balance: WeChat is the method chosen; the WeChat stand-in answers "cancelled"
        PayAct pay = (PayAct) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), PayAct.class)
                .putExtra(PayAct.EXTRA_ORDER_ID, o.order_id));
        // With no balance, WeChat is the checked method and the balance row is disabled.
        AppRunner.idleUntil(() -> ((CheckBox) pay.findViewById(R.id.act_pay_wx_cb)).isChecked(), 10000);
        assertFalse(pay.findViewById(R.id.act_pay_check_balance_layout).isEnabled());
        pay.findViewById(R.id.act_pay_btn).performClick();
        // The WeChat entry screen finishes at once. The payment screen then toasts 取消支付 and
        // enables its button again.
        Activity wx = open(pay, WXPayEntryActivity.class);
        assertTrue(wx.isFinishing());
        AppRunner.idleUntil(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(pay.findViewById(R.id.act_pay_btn).isEnabled());
        // Querying the payment through the app's own call must still find the order at status 1.
        Order after = (Order) call(cb -> OrderApi.queryPay(o.order_id, 2, cb));
        assertEquals(1, after.order_status);

        // money from a counter deposit, but no trade password yet
        Data.addBalance(AppRunner.backend, buyer, new BigDecimal("100"), "柜台充值", "recharge", null);
        PayAct again = (PayAct) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), PayAct.class)
                .putExtra(PayAct.EXTRA_ORDER_ID, o.order_id));
        AppRunner.idleUntil(() -> ((CheckBox) again.findViewById(R.id.act_pay_balance_cb)).isChecked(), 10000);
        again.findViewById(R.id.act_pay_btn).performClick();
        View alert = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppRunner.texts(alert).contains("未设置交易密码"));
        tap(alert, "去设置");
        open(again, PayPwdAct.class);
    }

    @Test
    public void J24_afterSettingTheTradePasswordThePasswordPageShowsAndPays() throws Exception {
        AppRunner.loggedIn(SELLER, PWD);
        Goods g = publish(1, "J24P名单", "25", 1);
        JSONObject buyer = AppRunner.loggedIn("13900020014", PWD);
        Data.addBalance(AppRunner.backend, buyer, new BigDecimal("100"), "柜台充值", "recharge", null);
        Order o = order(g.id, 1);
        PayAct pay = (PayAct) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), PayAct.class)
                .putExtra(PayAct.EXTRA_ORDER_ID, o.order_id));
        AppRunner.idleUntil(() -> ((CheckBox) pay.findViewById(R.id.act_pay_balance_cb)).isChecked(), 10000);
        pay.findViewById(R.id.act_pay_btn).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去设置");
        Intent setPwd = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(PayPwdAct.class.getName(), setPwd.getComponent().getClassName());
        // PayPwdAct set it (as its set-pay-pwd call does) and answers RESULT_OK
        buyer.put("pay_pwd", PAY_PWD).put("has_pay_password", 1);
        shadowOf(pay).receiveResult(setPwd, Activity.RESULT_OK, null);
        // A RESULT_OK from the password screen makes the payment screen show its password page
        // directly.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.act_pay_page_02).getVisibility());
        ((EditText) pay.findViewById(R.id.act_pay_pwd_view)).setText(PAY_PWD);
        AppRunner.idleUntil(pay::isFinishing, 10000);
        assertEquals(2, AppRunner.backend.table("order").get(o.order_id).optInt("order_status"));
        // The balance of 100 less the 25 paid leaves 75.00.
        assertEquals(new BigDecimal("75.00"), Data.balance(buyer));
    }

    @Test
    public void J25_sellerChangesPriceAndSendsThenTheBuyerConfirmsAndTheSellerIsPaid() throws Exception {
        // The seller object is kept so the seller's balance can be read before and after the order
        // is settled.
        JSONObject seller = AppRunner.loggedIn(SELLER, PWD);
        Goods g = publish(1, "J25理财客户", "80", 1);
        payingBuyer(BUYER, "100");
        Order o = order(g.id, 1);

        AppRunner.loggedIn(SELLER, PWD);
        BigDecimal sellerBefore = Data.balance(seller);
        // Tab 4 lists all the seller's orders, so the unpaid order appears there with its
        // change-price action.
        OrderListAct sells = openOrders(4);
        AppRunner.idleUntil(() -> shows(sells, "J25理财客户") && shows(sells, "改价"), 10000);
        tap(rowOf(sells, "J25理财客户"), "改价");
        OrderDetailAct detail = open(sells, OrderDetailAct.class);
        // The change-price intent is peeked so it stays queued for open and can be answered later.
        Intent change = shadowOf(detail).peekNextStartedActivityForResult().intent;
        ChangePriceAct price = open(detail, ChangePriceAct.class);
        ((EditText) price.findViewById(R.id.act_change_price_et)).setText("50");
        price.findViewById(R.id.act_change_ok_tv).performClick();
        // The new price needs a second confirmation in a dialog before the screen finishes.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        AppRunner.idleUntil(price::isFinishing, 10000);
        shadowOf(detail).receiveResult(change, Activity.RESULT_OK, null);
        // The detail reloads with the changed price of 50 in place of 80.
        AppRunner.idleUntil(() -> shows(detail, "共50.00元"), 10000);

        AppRunner.loggedIn(BUYER, PWD);
        // The buyer pays by API with the trade password; the balance of 100 covers 50.
        call(cb -> OrderApi.banlancePayOrder(o.order_id, PAY_PWD, cb));

        AppRunner.loggedIn(SELLER, PWD);
        OrderDetailAct toSend = openOrder(o.order_id);
        AppRunner.idleUntil(() -> shows(toSend, "发货"), 10000);
        tap(toSend, "发货");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        AppRunner.idleUntil(() -> shows(toSend, "待买家确认"), 10000);

        AppRunner.loggedIn(BUYER, PWD);
        OrderListAct buys = openOrders(2);
        AppRunner.idleUntil(() -> shows(buys, "J25理财客户") && shows(buys, "确认并付款"), 10000);
        // rebuilt by the system (a rotation, say), the tabs come back with their lists
        OrderListAct rebuilt = Robolectric.buildActivity(OrderListAct.class, buys.getIntent()).setup().recreate().get();
        AppRunner.idleUntil(() -> shows(rebuilt, "J25理财客户") && shows(rebuilt, "确认并付款"), 10000);
        tap(rowOf(buys, "J25理财客户"), "确认并付款");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认并付款");
        AppRunner.idleUntil(() -> "确认成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Confirming completes the order at status 4, and the seller is credited with the changed
        // price of 50, not the listed 80.
        assertEquals(4, AppRunner.backend.table("order").get(o.order_id).optInt("order_status"));
        assertEquals(sellerBefore.add(new BigDecimal("50")), Data.balance(seller));
    }

    @Test
    public void J25_buyerCancelsAnUnpaidOrderAndARefundGivesTheMoneyBack() throws Exception {
        AppRunner.loggedIn(SELLER, PWD);
        Goods g = publish(1, "J25R名单", "40", 2);
        JSONObject buyer = payingBuyer(BUYER, "100");
        Order unpaid = order(g.id, 1);
        OrderDetailAct detail = openOrder(unpaid.order_id);
        AppRunner.idleUntil(() -> shows(detail, "取消订单"), 10000);
        tap(detail, "取消订单");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        AppRunner.idleUntil(() -> shows(detail, "已取消"), 10000);
        // Cancelling the unpaid order releases its unit, so sellnum falls back to 0.
        assertEquals(0, AppRunner.backend.table("market").get(g.id).optInt("sellnum"));

        Order paid = order(g.id, 1);
        // The second order is paid by API, and the balance afterwards is the base the refund is
        // checked against.
        call(cb -> OrderApi.banlancePayOrder(paid.order_id, PAY_PWD, cb));
        BigDecimal afterPay = Data.balance(buyer);
        OrderDetailAct mine = openOrder(paid.order_id);
        AppRunner.idleUntil(() -> shows(mine, "申请退款"), 10000);
        tap(mine, "申请退款");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        AppRunner.idleUntil(() -> shows(mine, "已申请退款"), 10000);

        AppRunner.loggedIn(SELLER, PWD);
        OrderDetailAct seller = openOrder(paid.order_id);
        AppRunner.idleUntil(() -> shows(seller, "同意退款"), 10000);
        tap(seller, "同意退款");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        AppRunner.idleUntil(() -> shows(seller, "已退款"), 10000);
        // Agreeing to the refund returns the 40 paid on top of the balance left after paying.
        assertEquals(afterPay.add(new BigDecimal("40")), Data.balance(buyer));
    }

    @Test
    public void J26_takeAListingOffTheShelfAndTheShopListsAllTheSellersListings() throws Exception {
        AppRunner.loggedIn(SELLER, PWD);
        Goods sell = publish(1, "J26出售名单", "80", 2);
        publish(2, "J26求购名单", "60", 1);
        // The seller's own listings are opened by intent, with order_type 1. The region text must
        // appear on the row.
        MyGoodsAct mine = (MyGoodsAct) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), MyGoodsAct.class).putExtra("order_type", 1));
        AppRunner.idleUntil(() -> shows(mine, "J26出售名单"), 10000);
        assertTrue(shows(mine, "杭州市"));
        tap(mine, "下架");
        AppRunner.idleUntil(() -> shows(mine, "已下架"), 10000);
        // Taking the listing off sets upstatus to 0 on its row.
        assertEquals(0, row("market", "id", sell.id).optInt("upstatus"));

        // the shop: every listing of the seller, under a header without a region (none set)
        GoodsShopAct shop = (GoodsShopAct) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), GoodsShopAct.class));
        // The shop shows both of the seller's listings, the one just taken off included.
        AppRunner.idleUntil(() -> items(shop, R.id.act_shop_listview).size() == 2, 10000);
        assertEquals("", ((TextView) shop.findViewById(R.id.view_shop_address_tv)).getText().toString());
    }

    // ---- the app's own calls, for what other tests show through the screens ----

    /** Publishes a listing as the logged-in user through the app's MarketApi. */
    static Goods publish(int type, String title, String price, int num, String... discount) {
        // The description, 30 days of validity, secrecy and region are fixed, so tests only choose
        // type, title, price, count and the optional discount.
        Goods g = new Goods();
        g.type = type;
        g.title = title;
        g.content = title + "，详情私聊";
        g.price = price;
        g.num = num;
        g.validity = 30;
        g.secrecy = "0";
        g.provinceid = "330000";
        g.cityid = "330100";
        // Only the first extra argument is used as the discount. Without one, the discount stays
        // null.
        g.discount = discount.length > 0 ? discount[0] : null;
        Object r = call(cb -> MarketApi.publishGoods(g, cb));
        // On failure call returns a "code:msg" string, which then becomes the assertion message.
        assertTrue(String.valueOf(r), r instanceof Goods);
        return (Goods) r;
    }

    /** Places an order as the logged-in user through the app's OrderApi (a failure leaves its toast). */
    static Order order(String marketId, int num) {
        // Returns null when the order is refused, and the caller then reads the refusal from the
        // toast.
        Object r = call(cb -> OrderApi.order(marketId, num, cb));
        return r instanceof Order ? (Order) r : null;
    }

    /**
     * Logs in a buyer whose trade password is set and whose balance was topped up by amount through
     * the backend, as a counter deposit would be.
     */
    static JSONObject payingBuyer(String mobile, String amount) throws Exception {
        JSONObject buyer = AppRunner.loggedIn(mobile, PWD);
        // The trade password fields are written straight onto the user object, as the set-password
        // call would write them.
        buyer.put("pay_pwd", PAY_PWD).put("has_pay_password", 1);
        Data.addBalance(AppRunner.backend, buyer, new BigDecimal(amount), "柜台充值", "recharge", null);
        // Logs in a second time and returns that object, so the caller works with what that login
        // gives.
        return AppRunner.loggedIn(mobile, PWD);
    }

    /** Runs an API call and waits for its answer: the data on success, "code:msg" (after its toast) on failure. */
    static Object call(Consumer<AsyncCallback> api) {
        // A one-element array lets the anonymous callback store the answer that the wait below
        // reads.
        Object[] r = {null};
        api.accept(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A success with no data is stored as "", so the non-null check still ends the
                // wait.
                r[0] = obj == null ? "" : obj;
            }

            @Override
            public void onFail(int ret, String msg) {
                // The default failure handling runs first, which is what leaves the toast that
                // tests read after a refused call.
                super.onFail(ret, msg);
                r[0] = ret + ":" + msg;
            }
        });
        // Waits up to 10000, like every wait in these tests, and returns whichever answer arrived.
        AppRunner.idleUntil(() -> r[0] != null, 10000);
        return r[0];
    }

    // ---- screens ----

    static Intent searchIntent() {
        AutoItem.Action a = new AutoItem.Action();
        a.type = "search";
        // The intent comes from the same mapping the feed uses for its actions, here the search
        // action.
        return AutoAdapter.getActionIntent(RuntimeEnvironment.getApplication(), a);
    }

    /** A listing as a feed item's "goods" action opens it. */
    static GoodsAct openGoods(String id) {
        AutoItem.Action a = new AutoItem.Action();
        a.type = "goods";
        a.id = id;
        // Uses the same feed mapping with the goods action and the listing id.
        return (GoodsAct) AppRunner.start(AutoAdapter.getActionIntent(RuntimeEnvironment.getApplication(), a));
    }

    /** The order list as the H5 page's goOrderList opens it, on a tab (0-3 to pay .. done, 4 all). */
    static OrderListAct openOrders(int tab) {
        // Always opens on tab 4 and then switches the pager, so every tab is reached the same way.
        OrderListAct a = (OrderListAct) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), OrderListAct.class)
                .putExtra(OrderListAct.EXTRA_CURR_ITEM, 4));
        ((ViewPager) a.findViewById(R.id.act_order_list_pager)).setCurrentItem(tab);
        return a;
    }

    static OrderDetailAct openOrder(String id) {
        return (OrderDetailAct) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), OrderDetailAct.class)
                .putExtra(OrderDetailAct.EXTRA_ORDER_ID, id));
    }

    /** Waits until the activity has started a screen of the class (skipping earlier starts) and starts it. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Started activities are consumed in order, and those of other classes are skipped. Once a
        // match is found the loop stops consuming, so later starts stay queued.
        Intent[] hit = {null};
        AppRunner.idleUntil(() -> {
            for (Intent i; hit[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) hit[0] = i;
            return hit[0] != null;
        }, 10000);
        // The screen is started from the very intent the activity sent, so its extras are the
        // app's own.
        return cls.cast(AppRunner.start(hit[0]));
    }

    /** The view of a pager page's fragment. */
    static View page(FragmentActivity a, int index) {
        // Idling first lets the pager attach its fragments before the lookup by tag.
        AppRunner.idleFor(100);
        // the tag FragmentPagerAdapter gives its pages
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.act_mall_publish_pager + ":" + index).getView();
    }

    /**
     * Empty strings leave fields empty, which is how the refusal test leaves out the title or the
     * discount. The description is always the same text.
     */
    static void fill(View f, String title, String price, String discount, String num) {
        ((EditText) f.findViewById(R.id.act_goods_publish_title)).setText(title);
        ((EditText) f.findViewById(R.id.act_goods_publish_desc)).setText("十位客户，均有意向");
        ((EditText) f.findViewById(R.id.act_goods_publish_price)).setText(price);
        ((EditText) f.findViewById(R.id.act_goods_publish_discount_et)).setText(discount);
        ((EditText) f.findViewById(R.id.act_goods_publish_count)).setText(num);
    }

    /** A real photo file. */
    static File photo() throws Exception {
        // Writes a 40 × 60 JPEG into the cache directory, so a real file exists for the upload. A
        // second call overwrites the same file.
        File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(img)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return img;
    }

    /**
     * The phone has a gallery app: the publish page's "从手机相册选择" opens it, it answers with the photo
     * (the result goes back to the publish screen, as the system would), and the upload to the
     * backend completes.
     */
    static void givePickedPhoto(FragmentActivity pub, int page, File photo) {
        // Looks up the page's fragment by the tag the pager gives it, because its private photo
        // list is read further down.
        Fragment fragment = pub.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.act_mall_publish_pager + ":" + page);
        View f = fragment.getView();
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "org.gallery";
        gallery.activityInfo.name = "org.gallery.Pick";
        // Registers a gallery that answers the pick intent, so the app finds an activity to handle
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, gallery);
        while (shadowOf(pub).getNextStartedActivityForResult() != null) ;
        f.findViewById(R.id.act_goods_publish_file_layout).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择");
        Intent sent = shadowOf(pub).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, sent.getAction());
        // Answers as the gallery would, with a file Uri of the photo.
        shadowOf(pub).receiveResult(sent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // the page keeps the photo and, once the upload answered, its key (what a user waits for)
        AppRunner.idleUntil(() -> {
            try {
                // The fragment's private photo list is read by reflection. The wait ends once it
                // holds one photo whose key has come back from the upload.
                java.lang.reflect.Field kept = PublishFragment.class.getDeclaredField("localFile");
                kept.setAccessible(true);
                List<?> photos = (List<?>) kept.get(fragment);
                return photos.size() == 1 && ((CImageManager.LocalFile) photos.get(0)).key != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }, 10000);
    }

    /** Taps the clickable view that holds a text (the text's own view or the nearest parent with a listener). */
    static void tap(Activity a, String text) {
        // Searches the whole window, dialogs excluded, because those need their own decor view.
        tap(a.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Depth-first search in child order that returns the first exact text match. A view that is
     * not VISIBLE is skipped along with all its children.
     */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        return null;
    }

    /** The list row that shows a text. */
    static View rowOf(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        return v;
    }

    static boolean shows(Activity a, String text) {
        // Matches whole texts of the window as AppRunner.texts gathers them, so a partial text
        // does not count.
        return AppRunner.texts(a.getWindow().getDecorView()).contains(text);
    }

    /** The rows of a pull-to-refresh list's adapter (headers and footers left out). */
    static List<Object> items(Activity a, int listId) {
        ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
        List<Object> l = new ArrayList<>();
        // The adapter count includes headers and footers. For 1 header, 10 rows and 1 footer, the
        // count is 12, n is 11, and i runs from 1 to 10, giving the 10 rows.
        int n = lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
        for (int i = lv.getHeaderViewsCount(); i < n; i++) l.add(lv.getAdapter().getItem(i));
        return l;
    }

    /** The titles of the market list's rows. */
    static List<String> titles(MallListAct list) {
        List<String> l = new ArrayList<>();
        // The market list's rows are Goods, so each can be cast to read its title.
        for (Object g : items(list, R.id.act_mall_lv)) l.add(((Goods) g).title);
        return l;
    }

    // ---- backend state ----

    static JSONObject row(String table, String key, String value) {
        // Rows are searched newest first, so the latest matching row is the one returned.
        for (JSONObject r : Data.newestFirst(AppRunner.backend.table(table).values()))
            if (value.equals(r.optString(key))) return r;
        throw new AssertionError("no " + table + " row with " + key + "=" + value);
    }

    /**
     * Counts every matching row in any order, which is how the tests prove nothing was stored
     * twice.
     */
    static int count(String table, String key, String value) {
        int n = 0;
        for (JSONObject r : AppRunner.backend.table(table).values()) if (value.equals(r.optString(key))) n++;
        return n;
    }
}
