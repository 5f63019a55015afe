/*
 * Robolectric tests drive the market, goods detail, member page, scanner and user QR screens, and
 * read back what the app sent from the backend that OldRunner.start returns in setUp. Each test
 * seeds listings through OldRunner token and issue calls, then logs in or opens the tabs. It acts
 * on real views found by id and waits with until for asynchronous loads to show. The market and
 * names helpers reach the list inside the market tab. The detail helper chains a search, a row
 * click and a wait into an opened goods page, which the buying and member-page tests build on.
 */
package com.evrinor.market;

import static com.evrinor.OldRunner.click;
import static com.evrinor.OldRunner.open;
import static com.evrinor.OldRunner.toast;
import static com.evrinor.OldRunner.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrinor.OldRunner;
import com.evrinor.activity.BaseWebViewActivity;
import com.evrinor.activity.ChattingActivity;
import com.evrinor.activity.MainSlideFragmentActivity;
import com.evrinor.activity.OrderDetailActivity;
import com.evrinor.activity.PersonalDetailsActivity;
import com.evrinor.activity.ProductDetailsActivity;
import com.evrinor.activity.QRCodeActivity;
import com.evrinor.activity.ScanActivity;
import com.evrinor.fragment.MarketFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.friend.newfriend.zxing.CameraManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import oldbackend.OldBackend;

/** O4-O8: the market (browse, search, sort, banner, hot keyword), goods detail and buying, a member's page, scanning, a user's QR. */
@RunWith(RobolectricTestRunner.class)
public class OldMarketTest {
    /**
     * Backend handle; tests read its trade orders, goods and members maps to check what the app
     * stored.
     */
    private OldBackend old;

    /**
     * Runs before each test, so every test gets the backend from a new start call.
     */
    @Before
    public void setUp() throws Exception {
        old = OldRunner.start();
    }

    /**
     * Root view of the market tab inside the main tabs activity; callers look up the search box,
     * list and banner in it.
     */
    private static View market(MainSlideFragmentActivity tabs) {
        return OldRunner.tab(tabs, MarketFragment.class).getView();
    }

    /**
     * Product-name text of each list row in display order, so tests can compare the list with an
     * expected order or check that it is empty.
     */
    private static List<String> names(MainSlideFragmentActivity tabs) {
        return OldRunner.rows((ListView) market(tabs).findViewById(R.id.listview_all), R.id.textview_product_name);
    }

    @Test
    public void O4_browseSearchSortAndBanner() throws Exception {
        // The fourth issue argument is the stock and the fifth separates selling (1) from buying
        // (2), as O5's stock checks and O6's two lists show. Prices 80, 150 and 30 make the sort
        // order checkable.
        String t = OldRunner.token("13700000400", "secret40");
        OldRunner.issue(t, "O4台灯 九成新", 80, 2, 1);
        OldRunner.issue(t, "O4台灯 收购", 150, 1, 2);
        OldRunner.issue(t, "O4台灯 灯罩", 30, 5, 1);
        // Browsing is done by a second, logged-in account, so the searched keyword goes with its
        // token.
        MainSlideFragmentActivity tabs = OldRunner.loggedIn("13700000401", "secret41");
        View m = market(tabs);
        // The last issued item showing means the list has loaded before searching starts.
        until(() -> names(tabs).contains("O4台灯 灯罩"));

        // the search box filters as the user types; the price sort orders what it found
        EditText search = (EditText) m.findViewById(R.id.et_searchtext_search);
        // All three titles contain the keyword, so the filtered list must hold exactly three rows.
        search.setText("O4台灯");
        until(() -> names(tabs).size() == 3);
        // The first click on the price header sorts ascending, 30, 80, 150, which gives the name
        // order checked next.
        m.findViewById(R.id.layout_price).performClick();
        until(() -> names(tabs).equals(Arrays.asList("O4台灯 灯罩", "O4台灯 九成新", "O4台灯 收购")));
        List<String> prices = OldRunner.rows((ListView) m.findViewById(R.id.listview_all), R.id.textview_price);
        assertEquals(Arrays.asList("￥30", "￥80", "￥150"), prices);
        // A second click reverses the order, so the 150 listing comes first.
        m.findViewById(R.id.layout_price).performClick();
        until(() -> names(tabs).get(0).equals("O4台灯 收购"));
        // A keyword no listing contains empties the list, and the empty-state view must then be
        // visible.
        search.setText("没有这种东西");
        until(() -> names(tabs).isEmpty());
        assertEquals(View.VISIBLE, m.findViewById(R.id.tv_no_goods).getVisibility());

        // the keyword searched most becomes the search box's hint (logged in: it goes with the token)
        for (int i = 0; i < 3; i++) search.setText("O4台灯");
        // Opening the tabs again reloads the market. The keyword was searched four times against
        // one other search, so it is the most searched and must appear as the hint.
        MainSlideFragmentActivity again = OldRunner.tabs();
        until(() -> "O4台灯".contentEquals(((EditText) market(again).findViewById(R.id.et_searchtext_search)).getHint()));

        // the banner opens its page
        View banner = market(again).findViewById(R.id.ad_view);
        // The banner loads its images asynchronously, so the test waits for both visibility and a
        // first ImageView before clicking.
        until(() -> banner.getVisibility() == View.VISIBLE && OldRunner.first(banner, android.widget.ImageView.class) != null);
        OldRunner.first(banner, android.widget.ImageView.class).performClick();
        BaseWebViewActivity web = open(BaseWebViewActivity.class);
        assertEquals("新手指南", OldRunner.text(web, R.id.title));
        // The web view's last loaded URL, read through the Robolectric shadow, must end with the
        // guide page path.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("api/mobile/qaCat"));
    }

    /** Opens the detail of the market row with that name. */
    private ProductDetailsActivity detail(MainSlideFragmentActivity tabs, String name) {
        // Narrowing the list to the one name makes the clicked row the wanted goods.
        EditText search = (EditText) market(tabs).findViewById(R.id.et_searchtext_search);
        search.setText(name);
        until(() -> names(tabs).equals(Arrays.asList(name)));
        ListView list = (ListView) market(tabs).findViewById(R.id.listview_all);
        // List positions count header views, so the first data row sits at getHeaderViewsCount(),
        // not 0.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ProductDetailsActivity d = open(ProductDetailsActivity.class);
        // The detail content becomes visible only after its data loads; returning earlier would
        // let callers click buttons that are not yet shown.
        until(() -> d.findViewById(R.id.relative_all).getVisibility() == View.VISIBLE);
        return d;
    }

    @Test
    public void O5_goodsDetailBuyShareAndChat() throws Exception {
        String seller = OldRunner.token("13700000500", "secret50");
        // Price 300 and stock 3. The returned id checks the detail URL, the order and the
        // remaining stock.
        String id = OldRunner.issue(seller, "O5自行车", 300, 3, 1);
        MainSlideFragmentActivity tabs = OldRunner.loggedIn("13700000501", "secret51");
        ProductDetailsActivity d = detail(tabs, "O5自行车");
        assertEquals("我要买", OldRunner.text(d, R.id.btn_submit));
        assertTrue(shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("mobile/goodsDetail?id=" + id));

        // The buy button opens the deal popup, which is taken as the latest popup window recorded
        // by the shadow application.
        click(d, R.id.btn_submit);
        PopupWindow deal = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View pop = deal.getContentView();
        // After one plus the total reads ￥600, that is 2 × 300.
        pop.findViewById(R.id.textview_add).performClick();
        assertEquals("￥600", ((TextView) pop.findViewById(R.id.textview_all_price)).getText().toString());
        // Two more plus clicks try to go past the 3 in stock, so the latest toast reports the
        // stock limit of 3.
        pop.findViewById(R.id.textview_add).performClick();
        pop.findViewById(R.id.textview_add).performClick();
        assertEquals("已超过库存上限！库存数量为：3", toast());
        ((EditText) pop.findViewById(R.id.edittext_num)).setText("2");
        // With 2 typed, placing the deal opens the order page, whose intent carries the order
        // number under params.
        pop.findViewById(R.id.btn_deal).performClick();
        OrderDetailActivity order = open(OrderDetailActivity.class);
        String ordersn = (String) order.getIntent().getSerializableExtra("params");
        // The backend order must hold 2 items, an amount of 2 × 300 = 600 and the buyer's account
        // as receiver. The goods stock drops from 3 to 1.
        JSONObject o = old.trade.orders.get(ordersn);
        assertEquals("2", o.getString("buy_number"));
        assertEquals("600", o.getString("goods_amount"));
        assertEquals("13700000501", o.getString("receiver_id"));
        assertEquals("1", old.trade.goods.get(id).getString("goods_stock"));

        // share sends the goods' page; chat opens with the seller's chat id
        click(d, R.id.share);
        // Share starts a chooser; the wrapped intent under EXTRA_INTENT carries text with this
        // goods' share link.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("mobile/goodsDetail?id=" + id + "&type=share"));
        click(d, R.id.imgview_chat);
        ChattingActivity chat = open(ChattingActivity.class);
        // The chat id is the seller's mobile with an hx prefix.
        assertEquals("hx13700000500", chat.getIntent().getStringExtra("userId"));
    }

    @Test
    public void O5_typedQuantityThenPlusStepsFromTheTypedAmount() throws Exception {
        // Plus must step from a typed quantity: typing 2 then plus gives 3 and a total of 3 × 300
        // = ￥900.
        String seller = OldRunner.token("13700000520", "secret52");
        OldRunner.issue(seller, "O5电饭煲", 300, 3, 1);
        MainSlideFragmentActivity tabs = OldRunner.loggedIn("13700000521", "secret53");
        ProductDetailsActivity d = detail(tabs, "O5电饭煲");
        click(d, R.id.btn_submit);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.edittext_num)).setText("2");
        pop.findViewById(R.id.textview_add).performClick();
        assertEquals("3", ((EditText) pop.findViewById(R.id.edittext_num)).getText().toString());
        assertEquals("￥900", ((TextView) pop.findViewById(R.id.textview_all_price)).getText().toString());
    }

    @Test
    public void O6_aMembersPageListsItsGoods() throws Exception {
        String seller = OldRunner.token("13700000600", "secret60");
        // One selling listing (type 1) and one buying listing (type 2) from the same seller feed
        // the two counts and lists on the member page.
        OldRunner.issue(seller, "O6书架", 120, 1, 1);
        OldRunner.issue(seller, "O6求购书桌", 200, 1, 2);
        MainSlideFragmentActivity tabs = OldRunner.loggedIn("13700000601", "secret61");
        ProductDetailsActivity d = detail(tabs, "O6书架");
        // The publisher area on the detail page opens the seller's member page.
        click(d, R.id.rl_release);
        PersonalDetailsActivity p = open(PersonalDetailsActivity.class);
        // Waiting on the sell count covers the asynchronous load; the buy count and both lists are
        // read after it.
        until(() -> OldRunner.text(p, R.id.textview_sell_num).equals("在卖（1笔）"));
        assertEquals("在买（1笔）", OldRunner.text(p, R.id.textview_buy_num));
        assertEquals(Arrays.asList("O6书架"), OldRunner.rows((ListView) p.findViewById(R.id.listview_sell), R.id.textview_pro_name));
        assertEquals(Arrays.asList("O6求购书桌"), OldRunner.rows((ListView) p.findViewById(R.id.listview_buy), R.id.textview_pro_name));
    }

    @Test
    public void O7_scanningAGoodsCodeOpensItsDetail() throws Exception {
        String seller = OldRunner.token("13700000700", "secret70");
        String id = OldRunner.issue(seller, "O7电风扇", 90, 1, 1);
        // Registers a back-facing camera 0 with the camera shadow, so the scan screen has a camera
        // to open and take preview frames from.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        MainSlideFragmentActivity tabs = OldRunner.tabs();
        View m = market(tabs);
        // The right icon of the market title bar opens a menu popup, and its scan entry starts the
        // scanner.
        m.findViewById(R.id.right_imageview).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.layout_scan).performClick();
        ScanActivity scan = open(ScanActivity.class);

        // The scan screen keeps its camera manager in a private field, read by reflection to reach
        // the camera whose preview callback is driven below.
        Field f = ScanActivity.class.getDeclaredField("cameraManager");
        f.setAccessible(true);
        Camera cam = ((CameraManager) f.get(scan)).getCamera();
        Camera.Size size = cam.getParameters().getPreviewSize();
        // The code text is a fixed prefix followed by Base64 of a goods event JSON naming the
        // issued id; NO_WRAP keeps it on one line.
        String text = "wqx00" + Base64.encodeToString(("{\"eventType\":\"goods\",\"goodsId\":\"" + id + "\"}").getBytes("UTF-8"), Base64.NO_WRAP);
        // The QR is a square with the shorter preview side so it fits the frame; for a 640 × 480
        // preview the side is 480.
        int side = Math.min(size.width, size.height);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // A YUV 4:2:0 frame holds a luminance plane of width × height bytes plus half as many
        // chroma bytes, 460800 bytes for 640 × 480. Only the luminance plane is written.
        byte[] yuv = new byte[size.width * size.height * 3 / 2];
        // 255 everywhere gives a white background. Each dark QR module sets luminance 0 at index y
        // × width + x, inside the top-left square.
        Arrays.fill(yuv, (byte) 255);
        for (int y = 0; y < qr.getHeight(); y++) for (int x = 0; x < qr.getWidth(); x++) if (qr.get(x, y)) yuv[y * size.width + x] = 0;
        // Delivering the frame through the shadow's preview callback makes the scanner decode it,
        // open the goods detail and finish itself.
        shadowOf(cam).invokePreviewCallback(yuv);
        ProductDetailsActivity d = open(ProductDetailsActivity.class);
        assertEquals(id, d.getIntent().getStringExtra("goods_id"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void O8_theQrShownDecodesToTheUserInfoGiven() throws Exception {
        OldRunner.loggedIn("13700000801", "secret81");
        String info = "{\"eventType\":\"user\",\"memberId\":\"13700000801\"}";
        // QRCodeActivity is started directly with the JSON under user_info, the text the drawn
        // code must carry.
        QRCodeActivity qr = (QRCodeActivity) OldRunner.start(new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class).putExtra("user_info", info));
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row with a stride equal to the width, the layout
        // RGBLuminanceSource takes.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // HybridBinarizer turns luminance into black and white and QRCodeReader decodes it; the
        // decoded text must equal the given JSON exactly.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
        assertEquals(info, new QRCodeReader().decode(image).getText());
        // The member id label must show the backend's member_id for that account.
        assertEquals(old.members.get("13700000801").getString("member_id"), OldRunner.text(qr, R.id.textview_memberId));
    }
}
