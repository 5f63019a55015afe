/*
 * End-to-end Robolectric tests cover releasing goods, managing one's own goods, and buying,
 * paying, shipping, confirming, delaying and appealing orders. Each test sets up both parties
 * through OldRunner: token returns the other member's access token as a string, and loggedIn
 * brings the app to the tabs as its member. Direct posts to the backend's goods and order
 * endpoints then move an order to the state that the screen under test needs. The screens are
 * driven with clicks, typed text, dialog buttons and popups, waiting with until for asynchronous
 * replies. Results are checked both on screen and in the backend's goods, orders and appeals
 * collections and balances, and photo uploads go through pickPhoto, which plays the gallery and
 * crop steps.
 */
package com.evrinor.trade;

import static com.evrinor.OldRunner.click;
import static com.evrinor.OldRunner.open;
import static com.evrinor.OldRunner.toast;
import static com.evrinor.OldRunner.type;
import static com.evrinor.OldRunner.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evrinor.OldRunner;
import com.evrinor.activity.ChattingActivity;
import com.evrinor.activity.ImgShowActivity;
import com.evrinor.activity.MainSlideFragmentActivity;
import com.evrinor.activity.MyDealActivity;
import com.evrinor.activity.OrderActivity;
import com.evrinor.activity.OrderAppealActivity;
import com.evrinor.activity.OrderDetailActivity;
import com.evrinor.activity.ReleaseInfoEditActivity;
import com.evrinor.activity.ReleaseTaskActivity;
import com.evrinor.fragment.MarketFragment;
import com.evrinor.util.SharedPreferencesManager;
import com.lordemex.ui.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import oldbackend.OldBackend;

/** O9-O13: releasing tasks, my goods, orders, order detail (price change, chat), appeals and delays. */
@RunWith(RobolectricTestRunner.class)
public class OldTradeTest {
    /**
     * Backend handle from OldRunner.start; the assertions read its trade goods, orders and
     * appeals, and its balances.
     */
    private OldBackend old;

    @Before
    public void setUp() throws Exception {
        old = OldRunner.start();
    }

    /**
     * Token of whichever member the app is logged in as at call time, so it only has meaning after
     * loggedIn.
     */
    private static String me() {
        return SharedPreferencesManager.getInstance().getString("access_token");
    }

    /** Picks a picture from the gallery for a screen that asked for one, then lets the crop step finish. */
    private static byte[] pickPhoto(Activity screen) throws Exception {
        // Seed 7 gives the default picture content.
        return pickPhoto(screen, 7);
    }

    /**
     * Builds 2048 bytes, each i*seed cut to a byte: for example seed 5 at i = 52 gives 260, stored
     * as 4. The seed also names the file, so two picks in one test, such as seeds 5 and 11,
     * neither share contents nor overwrite each other's file. The caller must have just opened the
     * picture-source dialog, and the returned bytes are what a test compares with the uploaded
     * file.
     */
    private static byte[] pickPhoto(Activity screen, int seed) throws Exception {
        byte[] jpeg = new byte[2048];
        for (int i = 0; i < jpeg.length; i++) jpeg[i] = (byte) (i * seed);
        File f = new File(screen.getCacheDir(), "gallery" + seed + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(jpeg);
        }
        // Item 0 of the latest alert dialog is chosen, and the next activity started for a result
        // must then be a pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Handing back the file's URI as the pick result makes the screen start the crop step
        // next, which is answered with RESULT_OK and no data.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
        return jpeg;
    }

    /**
     * Sets the member's pay password through the API, passing the same value in both password
     * fields; action=3 and the encoded name are sent as they stand, and every caller ignores the
     * reply.
     */
    private static String payPassword(String token, String pwd) throws Exception {
        return OldRunner.post("user/setPayPass", "access_token=" + token + "&action=3&true_name=%E6%9D%8E%E5%9B%9B&pay_pass="
                + pwd + "&re_pay_pass=" + pwd);
    }

    /**
     * Linear scan of the backend's goods by name that returns the first match; with no match it
     * returns null, so the caller's next getString throws and the test fails.
     */
    private static JSONObject goodsNamed(OldBackend old, String name) throws Exception {
        for (JSONObject g : old.trade.goods.values()) if (g.getString("goods_name").equals(name)) return g;
        return null;
    }

    @Test
    public void O9_releaseATaskWithAPhotoFromTheMarketMenu() throws Exception {
        MainSlideFragmentActivity tabs = OldRunner.loggedIn("13700000900", "secret90");
        View market = OldRunner.tab(tabs, MarketFragment.class).getView();
        market.findViewById(R.id.right_imageview).performClick();
        // The menu opens as a popup window, found as the application's latest one.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.layout_release).performClick();
        ReleaseTaskActivity r = open(ReleaseTaskActivity.class);
        // The publish button is unclickable on an empty form and becomes clickable once the four
        // fields below are typed.
        assertTrue(!r.findViewById(R.id.right_textview).isClickable());
        type(r, R.id.et_task_title, "O9旧钢琴");
        type(r, R.id.et_task_price, "2000");
        type(r, R.id.et_task_num, "1");
        type(r, R.id.et_discription, "自提，可试弹");
        assertTrue(r.findViewById(R.id.right_textview).isClickable());
        click(r, R.id.layout_deadline);
        ReleaseInfoEditActivity days = open(ReleaseInfoEditActivity.class);
        // radio_two shows on the form as 14天 and is stored as goods_validity 14.
        click(days, R.id.radio_two);
        OldRunner.finishTo(r, days);
        assertEquals("14天", OldRunner.text(r, R.id.textview_deadline));
        click(r, R.id.imagebutton_add);
        byte[] photo = pickPhoto(r);
        assertEquals(View.VISIBLE, r.findViewById(R.id.use_image1).getVisibility());
        click(r, R.id.right_textview);
        until(r::isFinishing);
        assertEquals("发布成功", toast());

        JSONObject g = goodsNamed(old, "O9旧钢琴");
        assertEquals("13700000900", g.getString("member_phone"));
        assertEquals("14", g.getString("goods_validity"));
        // No city was picked on the form, and the goods are stored with city 全国.
        assertEquals("全国", g.getString("city"));
        byte[] served = OldRunner.get(g.getString("goods_file1"));
        // The bytes served at goods_file1 equal the picked picture, so the file from the crop step
        // is uploaded unchanged.
        assertArrayEquals(photo, served);
    }

    @Test
    public void O9_aPhotoDeletedInThePreviewIsNotUploaded() throws Exception {
        MainSlideFragmentActivity tabs = OldRunner.loggedIn("13700000910", "secret91");
        // Grid item 1 opens MyDealActivity, whose right header button leads to the same release
        // form.
        OldRunner.meItem(tabs, 1);
        MyDealActivity deal = open(MyDealActivity.class);
        click(deal, R.id.right_textview);
        ReleaseTaskActivity r = open(ReleaseTaskActivity.class);
        type(r, R.id.et_task_title, "O9旧吉他");
        type(r, R.id.et_task_price, "300");
        type(r, R.id.et_task_num, "1");
        type(r, R.id.et_discription, "琴弦已换新");
        click(r, R.id.imagebutton_add);
        // The first photo, seed 5, is the one deleted below; seed 11 keeps its own content and
        // file.
        pickPhoto(r, 5);
        click(r, R.id.imagebutton_add);
        byte[] kept = pickPhoto(r, 11);
        // the first photo is opened large and deleted there
        click(r, R.id.use_image1);
        ImgShowActivity show = open(ImgShowActivity.class);
        click(show, R.id.right_imageview);
        click(show, R.id.back);
        OldRunner.finishTo(r, show);
        // With one photo left, the second slot hides and the remaining photo is uploaded as the
        // first file.
        assertEquals(View.GONE, r.findViewById(R.id.use_image2).getVisibility());
        click(r, R.id.right_textview);
        until(r::isFinishing);
        JSONObject g = goodsNamed(old, "O9旧吉他");
        assertArrayEquals(kept, OldRunner.get(g.getString("goods_file1")));
        // goods_file2 is an empty string, not absent, when only one photo is uploaded.
        assertEquals("", g.getString("goods_file2"));
    }

    @Test
    public void O10_myGoodsOffShelfReshelveRefreshAndDelete() throws Exception {
        MainSlideFragmentActivity tabs = OldRunner.loggedIn("13700001000", "secret10");
        // Goods are created straight through the backend so the list has a row to act on.
        String id = OldRunner.issue(me(), "O10咖啡机", 500, 2, 1);
        OldRunner.meItem(tabs, 1);
        MyDealActivity deal = open(MyDealActivity.class);
        ListView list = (ListView) deal.findViewById(R.id.listview);
        until(() -> OldRunner.rows(list, R.id.textview_title).contains("O10咖啡机"));
        OldRunner.row(list, "O10咖啡机", R.id.textview_title).findViewById(R.id.down).performClick();
        until(() -> "下架成功".equals(OldRunner.dialogMessage()));
        // goods_status 1 marks goods that are off the shelf, and 0 marks goods back on it; the
        // row's type label then shows 下架.
        until(() -> "1".equals(old.trade.goods.get(id).optString("goods_status")));
        until(() -> "下架".equals(OldRunner.text(OldRunner.row(list, "O10咖啡机", R.id.textview_title), R.id.img_type)));

        // back on the shelf through the release form, prefilled, with a new price
        OldRunner.row(list, "O10咖啡机", R.id.textview_title).findViewById(R.id.up).performClick();
        ReleaseTaskActivity again = open(ReleaseTaskActivity.class);
        // The form fills itself asynchronously, so the title is waited for before the price is
        // typed over.
        until(() -> "O10咖啡机".equals(OldRunner.text(again, R.id.et_task_title)));
        type(again, R.id.et_task_price, "450");
        click(again, R.id.right_textview);
        until(again::isFinishing);
        assertEquals("重新上架成功", toast());
        // Republishing reuses the same goods id rather than creating new goods, and stores the new
        // price 450.
        assertEquals("0", old.trade.goods.get(id).getString("goods_status"));
        assertEquals("450", old.trade.goods.get(id).getString("goods_sale_price"));

        OldRunner.back(deal);
        // After going back, the list shows the new price with the ￥ prefix once it reloads.
        until(() -> "￥450".equals(OldRunner.text(OldRunner.row(list, "O10咖啡机", R.id.textview_title), R.id.textview_money)));
        long before = old.trade.goods.get(id).getLong("_flush");
        OldRunner.row(list, "O10咖啡机", R.id.textview_title).findViewById(R.id.refresh).performClick();
        until(() -> "刷新成功".equals(OldRunner.dialogMessage()));
        // Refresh updates _flush; the check accepts an equal value as well as a larger one.
        assertTrue(old.trade.goods.get(id).getLong("_flush") >= before);

        OldRunner.row(list, "O10咖啡机", R.id.textview_title).findViewById(R.id.down).performClick();
        until(() -> "1".equals(old.trade.goods.get(id).optString("goods_status")));
        // The delete button appears for goods that are off the shelf, so they are taken down again
        // first.
        until(() -> OldRunner.row(list, "O10咖啡机", R.id.textview_title).findViewById(R.id.delete).getVisibility() == View.VISIBLE);
        OldRunner.row(list, "O10咖啡机", R.id.textview_title).findViewById(R.id.delete).performClick();
        OldRunner.dialogButton(DialogInterface.BUTTON_POSITIVE);
        until(() -> !OldRunner.rows(list, R.id.textview_title).contains("O10咖啡机"));
        // Deletion only marks the entry with _deleted, so get(id) still finds it in the backend.
        assertTrue(old.trade.goods.get(id).optBoolean("_deleted"));
    }

    @Test
    public void O11_ordersListPaySellerShipsBuyerConfirmsThenDeletes() throws Exception {
        // Seller and buyer are separate members, and only the buyer is logged into the app.
        String seller = OldRunner.token("13700001100", "secret11");
        String id = OldRunner.issue(seller, "O11茶具", 120, 3, 1);
        MainSlideFragmentActivity tabs = OldRunner.loggedIn("13700001101", "secret12");
        payPassword(me(), "135790");
        // After this deposit of 500, paying 2 × 120 = 240 leaves 260.00.
        old.deposit("13700001101", "500");
        // The order is placed through the API, so the app sees it only when its list loads.
        JSONObject o = new JSONObject(OldRunner.post("goods/goodsBuy", "access_token=" + me() + "&goods_id=" + id + "&goods_num=2"));
        String oid = o.getJSONArray("result_data").getJSONObject(0).getString("ordersn");

        OldRunner.meItem(tabs, 0);
        OrderActivity orders = open(OrderActivity.class);
        // The buyer flows click textview_right before each read of the list; O12, where the app's
        // member is the seller, does not.
        click(orders, R.id.textview_right);
        ListView list = (ListView) orders.findViewById(R.id.listview);
        until(() -> OldRunner.rows(list, R.id.textview_product_name).contains("O11茶具"));
        View row = OldRunner.row(list, "O11茶具", R.id.textview_product_name);
        assertEquals("买家已下单", OldRunner.text(row, R.id.textview_state));
        assertEquals("￥240", OldRunner.text(row, R.id.price));
        row.findViewById(R.id.btn_pay).performClick();
        OldRunner.settle();
        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pay.getContentView().findViewById(R.id.edittext_password)).setText("135790");
        pay.getContentView().findViewById(R.id.button_payment).performClick();
        until(() -> "付款成功".equals(OldRunner.dialogMessage()));
        assertEquals("260.00", old.balance("13700001101"));
        // Status 3 after paying; the seller's order/send below then turns the pay button into
        // confirm receipt.
        assertEquals("3", old.trade.orders.get(oid).getString("status"));

        OldRunner.post("order/send", "access_token=" + seller + "&oid=" + oid);
        click(orders, R.id.textview_right);
        until(() -> "确认收货".equals(OldRunner.text(OldRunner.row(list, "O11茶具", R.id.textview_product_name), R.id.btn_pay)));
        OldRunner.row(list, "O11茶具", R.id.textview_product_name).findViewById(R.id.btn_pay).performClick();
        pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pay.getContentView().findViewById(R.id.edittext_password)).setText("135790");
        pay.getContentView().findViewById(R.id.button_payment).performClick();
        until(() -> "确认收货成功".equals(OldRunner.dialogMessage()));
        // Confirming receipt pays the seller the full 240.00, and the order reaches status 5.
        assertEquals("240.00", old.balance("13700001100"));
        assertEquals("5", old.trade.orders.get(oid).getString("status"));

        click(orders, R.id.textview_right);
        until(() -> "交易完成".equals(OldRunner.text(OldRunner.row(list, "O11茶具", R.id.textview_product_name), R.id.textview_state)));
        int pos = OldRunner.rows(list, R.id.textview_product_name).indexOf("O11茶具");
        // The long-click listener is called directly, with no row view and the position also
        // passed as the id, because the delete prompt hangs off it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        OldRunner.dialogButton(DialogInterface.BUTTON_POSITIVE);
        until(() -> !OldRunner.rows(list, R.id.textview_product_name).contains("O11茶具"));
    }

    @Test
    public void O11_payPopupShowsThePriceTheSellerChanged() throws Exception {
        String seller = OldRunner.token("13700001120", "secret17");
        String id = OldRunner.issue(seller, "O11茶壶", 200, 1, 1);
        MainSlideFragmentActivity tabs = OldRunner.loggedIn("13700001121", "secret18");
        payPassword(me(), "135790");
        old.deposit("13700001121", "500");
        String oid = new JSONObject(OldRunner.post("goods/goodsBuy", "access_token=" + me() + "&goods_id=" + id + "&goods_num=1"))
                .getJSONArray("result_data").getJSONObject(0).getString("ordersn");
        // The seller changes the price from 200 to 150 before the buyer ever opens the list.
        OldRunner.post("order/change", "access_token=" + seller + "&oid=" + oid + "&price=150");

        OldRunner.meItem(tabs, 0);
        OrderActivity orders = open(OrderActivity.class);
        click(orders, R.id.textview_right);
        ListView list = (ListView) orders.findViewById(R.id.listview);
        until(() -> OldRunner.rows(list, R.id.textview_product_name).contains("O11茶壶"));
        OldRunner.row(list, "O11茶壶", R.id.textview_product_name).findViewById(R.id.btn_pay).performClick();
        // the order's details take more than a second to come back (the old screen built the popup after one)
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        OldRunner.settle();
        View pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup shows the changed 150, not the issued 200.
        assertEquals("￥150", OldRunner.text(pay, R.id.textview_money));
    }

    @Test
    public void O12_sellerChangesThePriceChatsAndShips() throws Exception {
        String buyer = OldRunner.token("13700001201", "secret12");
        MainSlideFragmentActivity tabs = OldRunner.loggedIn("13700001200", "secret13");
        // Here the app's member is the seller, so its order list is read without the
        // textview_right click.
        String id = OldRunner.issue(me(), "O12花瓶", 300, 1, 1);
        JSONObject o = new JSONObject(OldRunner.post("goods/goodsBuy", "access_token=" + buyer + "&goods_id=" + id + "&goods_num=1"));
        String oid = o.getJSONArray("result_data").getJSONObject(0).getString("ordersn");

        OldRunner.meItem(tabs, 0);
        OrderActivity orders = open(OrderActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.listview);
        until(() -> OldRunner.rows(list, R.id.textview_product_name).contains("O12花瓶"));
        int pos = OldRunner.rows(list, R.id.textview_product_name).indexOf("O12花瓶");
        // performItemClick opens the detail with no row view, using the position as the id too.
        list.performItemClick(null, pos, pos);
        OrderDetailActivity d = open(OrderDetailActivity.class);
        until(() -> "买家已下单".equals(OldRunner.text(d, R.id.textview_state)));
        // The change-price link is visible for a placed, unpaid order.
        assertEquals(View.VISIBLE, d.findViewById(R.id.textview_change_price).getVisibility());
        click(d, R.id.textview_change_price);
        // The new price is typed into the first EditText found inside the latest alert dialog's
        // view.
        EditText price = (EditText) OldRunner.first(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), EditText.class);
        price.setText("250");
        OldRunner.dialogButton(DialogInterface.BUTTON_POSITIVE);
        until(() -> "￥250".equals(OldRunner.text(d, R.id.textview_money_change)));
        assertEquals("改价成功", toast());
        assertEquals("250", old.trade.orders.get(oid).getString("change_price"));

        click(d, R.id.img_message);
        ChattingActivity chat = open(ChattingActivity.class);
        // The chat targets the buyer: hx followed by the buyer's phone number.
        assertEquals("hx13700001201", chat.getIntent().getStringExtra("userId"));

        // the buyer pays the new price on the phone; the seller ships from the detail
        old.deposit("13700001201", "300");
        payPassword(buyer, "246802");
        OldRunner.post("order/spend", "access_token=" + buyer + "&oid=" + oid + "&pay_password=246802");
        // The deposit of 300 minus the changed price 250 leaves 50.00, so the payment charged the
        // new price.
        assertEquals("50.00", old.balance("13700001201"));
        // The detail is started afresh from the same intent so that it loads the paid state.
        OrderDetailActivity d2 = (OrderDetailActivity) OldRunner.start(d.getIntent());
        until(() -> "发货".equals(OldRunner.text(d2, R.id.btn_pay)));
        click(d2, R.id.btn_pay);
        OldRunner.dialogButton(DialogInterface.BUTTON_POSITIVE);
        until(() -> "卖家已发货".equals(OldRunner.text(d2, R.id.textview_state)));
        // Shipping moves the order to status 4.
        assertEquals("4", old.trade.orders.get(oid).getString("status"));
    }

    /** An order the app's member bought (through the seller's goods), paid and shipped by the seller. */
    private String shippedOrder(String seller, String name) throws Exception {
        // One item at 100 matches the deposit of exactly 100. The app's member must already be
        // logged in, because both me() and member_id are read here.
        String id = OldRunner.issue(seller, name, 100, 2, 1);
        payPassword(me(), "112233");
        old.deposit(SharedPreferencesManager.getInstance().getString("member_id"), "100");
        JSONObject o = new JSONObject(OldRunner.post("goods/goodsBuy", "access_token=" + me() + "&goods_id=" + id + "&goods_num=1"));
        String oid = o.getJSONArray("result_data").getJSONObject(0).getString("ordersn");
        OldRunner.post("order/spend", "access_token=" + me() + "&oid=" + oid + "&pay_password=112233");
        OldRunner.post("order/send", "access_token=" + seller + "&oid=" + oid);
        return oid;
    }

    /**
     * Opens the app member's order list, opens the named order's detail, and returns once its
     * state label is filled, which means the detail has loaded. Each call opens fresh screens, so
     * a second call shows changes made on the server in between.
     */
    private OrderDetailActivity detailFromMyOrders(MainSlideFragmentActivity tabs, String name) {
        OldRunner.meItem(tabs, 0);
        OrderActivity orders = open(OrderActivity.class);
        click(orders, R.id.textview_right);
        ListView list = (ListView) orders.findViewById(R.id.listview);
        until(() -> OldRunner.rows(list, R.id.textview_product_name).contains(name));
        int pos = OldRunner.rows(list, R.id.textview_product_name).indexOf(name);
        list.performItemClick(null, pos, pos);
        OrderDetailActivity d = open(OrderDetailActivity.class);
        until(() -> !OldRunner.text(d, R.id.textview_state).isEmpty());
        return d;
    }

    @Test
    public void O13_buyerAsksForADelayAppealsAndCancels() throws Exception {
        String seller = OldRunner.token("13700001300", "secret13");
        MainSlideFragmentActivity tabs = OldRunner.loggedIn("13700001301", "secret14");
        String oid = shippedOrder(seller, "O13鱼缸");

        OrderDetailActivity d = detailFromMyOrders(tabs, "O13鱼缸");
        // On a shipped order the cancel button offers a delay.
        assertEquals("延期收货", OldRunner.text(d, R.id.btn_cancle));
        click(d, R.id.btn_cancle);
        OrderAppealActivity delay = open(OrderAppealActivity.class);
        click(delay, R.id.btn_submit);
        assertEquals("请输入理由", toast());
        type(delay, R.id.edittext_reason, "出差，晚几天收货");
        click(delay, R.id.btn_submit);
        until(() -> "延期申请已提交".equals(OldRunner.dialogMessage()));
        // The negative button closes the confirmation, after which the form finishes.
        OldRunner.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        until(delay::isFinishing);
        // delay_status 0 is a pending request; the next test shows 2 for a refusal.
        assertEquals("0", old.trade.orders.get(oid).getString("delay_status"));

        // the seller agrees on the phone; the buyer sees it in the delay's details
        OldRunner.post("order/delayReply", "access_token=" + seller + "&oid=" + oid + "&is_agree=agree");
        OrderDetailActivity d2 = detailFromMyOrders(tabs, "O13鱼缸");
        // After the seller agrees, the same button reads 延期详情 and opens the delay form, which
        // shows the reason given.
        assertEquals("延期详情", OldRunner.text(d2, R.id.btn_cancle));
        click(d2, R.id.btn_cancle);
        OrderAppealActivity details = open(OrderAppealActivity.class);
        until(() -> "延期已同意".equals(OldRunner.text(details, R.id.textview_state)));
        assertEquals("出差，晚几天收货", OldRunner.text(details, R.id.edittext_reason));

        // an appeal with a photo
        click(d2, R.id.button_appeal);
        OrderAppealActivity appeal = open(OrderAppealActivity.class);
        type(appeal, R.id.edittext_reason, "货物有破损");
        click(appeal, R.id.imagebutton_add);
        byte[] photo = pickPhoto(appeal);
        click(appeal, R.id.btn_submit);
        OldRunner.dialogButton(DialogInterface.BUTTON_POSITIVE);
        until(appeal::isFinishing);
        // The newest appeal is the last one in the list.
        JSONObject a = old.trade.appeals.get(old.trade.appeals.size() - 1);
        assertEquals(oid, a.getString("oid"));
        assertEquals("货物有破损", a.getString("reason"));
        // The appeal's image1 serves exactly the picked bytes.
        assertArrayEquals(photo, OldRunner.get(a.getString("image1")));

        // an unpaid order is cancelled from its detail: the stock comes back
        String id2 = OldRunner.issue(seller, "O13水壶", 40, 1, 1);
        OldRunner.post("goods/goodsBuy", "access_token=" + me() + "&goods_id=" + id2 + "&goods_num=1");
        // Buying the one item of these goods takes the stock to 0, and cancelling the unpaid order
        // puts it back to 1.
        assertEquals("0", old.trade.goods.get(id2).getString("goods_stock"));
        OrderDetailActivity d3 = detailFromMyOrders(tabs, "O13水壶");
        click(d3, R.id.btn_cancle);
        OldRunner.dialogButton(DialogInterface.BUTTON_POSITIVE);
        until(() -> "订单取消".equals(OldRunner.text(d3, R.id.textview_state)));
        assertEquals("1", old.trade.goods.get(id2).getString("goods_stock"));
    }

    @Test
    public void O13_sellerRefusesADelay() throws Exception {
        // The app's member is the seller, and the buyer acts only through the API.
        String buyer = OldRunner.token("13700001311", "secret15");
        MainSlideFragmentActivity tabs = OldRunner.loggedIn("13700001310", "secret16");
        String id = OldRunner.issue(me(), "O13台历", 20, 1, 1);
        payPassword(buyer, "445566");
        // A deposit of 20 covers the price of 20 for one item.
        old.deposit("13700001311", "20");
        String oid = new JSONObject(OldRunner.post("goods/goodsBuy", "access_token=" + buyer + "&goods_id=" + id + "&goods_num=1"))
                .getJSONArray("result_data").getJSONObject(0).getString("ordersn");
        OldRunner.post("order/spend", "access_token=" + buyer + "&oid=" + oid + "&pay_password=445566");
        OldRunner.post("order/send", "access_token=" + me() + "&oid=" + oid);
        // The buyer requests the delay through the API, with the reason URL-encoded.
        OldRunner.post("order/delay", "access_token=" + buyer + "&oid=" + oid + "&delay_days=3&delay_reason=%E5%9C%A8%E5%A4%96%E5%9C%B0");

        OldRunner.meItem(tabs, 0);
        OrderActivity orders = open(OrderActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.listview);
        until(() -> OldRunner.rows(list, R.id.textview_product_name).contains("O13台历"));
        int pos = OldRunner.rows(list, R.id.textview_product_name).indexOf("O13台历");
        list.performItemClick(null, pos, pos);
        OrderDetailActivity d = open(OrderDetailActivity.class);
        until(() -> "延期详情".equals(OldRunner.text(d, R.id.btn_cancle)));
        click(d, R.id.btn_cancle);
        OrderAppealActivity details = open(OrderAppealActivity.class);
        until(() -> "延期申请中".equals(OldRunner.text(details, R.id.textview_state)));
        // On the seller's side the delay details show the layout_delay section, which holds the
        // reject button.
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_delay).getVisibility());
        click(details, R.id.btn_reject);
        until(() -> "已拒绝延期".equals(OldRunner.dialogMessage()));
        OldRunner.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        until(details::isFinishing);
        // Rejection records delay_status 2.
        assertEquals("2", old.trade.orders.get(oid).getString("delay_status"));
    }
}
