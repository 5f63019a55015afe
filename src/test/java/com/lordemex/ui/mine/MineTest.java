/*
 * Robolectric tests that drive the app's mine tab against an in-process backend, acting as a user
 * would and then checking both the screens' texts and the backend's tables. Most tests log in a
 * new mobile number through onMineTab and then walk from the main screen into the card, profile,
 * certification, shop, invitation, favourites and poster screens. Each next screen is built by
 * hand from the intent its parent started, so a result is handed back explicitly with giveResult
 * or receiveResult before the parent reacts. The user row held in me is read, and sometimes
 * seeded, by the tests, and the app sees those writes.
 */
package com.lordemex.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lordemex.ui.mine.Screens.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordemex.ui.AppRunner;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.login.SplashAct;
import com.lordemex.ui.activity.mall.AutoAdapter;
import com.lordemex.ui.activity.mine.CompanyMessageHomeAct;
import com.lordemex.ui.activity.mine.CompanyRankListAct;
import com.lordemex.ui.activity.mine.HomePageV2Act;
import com.lordemex.ui.activity.mine.MyPhotoAct;
import com.lordemex.ui.activity.mine.MyProfileAct;
import com.lordemex.ui.activity.mine.ShareAppAct;
import com.lordemex.ui.activity.mine.auth.AuthAct;
import com.lordemex.ui.activity.mine.auth.AuthImgAct;
import com.lordemex.ui.activity.mine.auth.AuthNameAct;
import com.lordemex.ui.activity.mine.collect.CollectListAct;
import com.lordemex.ui.activity.mine.companyAddress.CompanyAddressAct;
import com.lordemex.ui.activity.mine.product.SelectProductList;
import com.lordemex.ui.activity.poster.PosterAct;
import com.lordemex.ui.activity.poster.PosterHomeAct;
import com.lordemex.ui.activity.poster.PosterShareAct;
import com.lordemex.ui.activity.poster.PosterUploadAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.app.VersionManager;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.http.api.MarketApi;
import com.lordemex.ui.view.citywheel.view.WheelView;
import com.lordemex.util.AsyncCallback;
import com.sensetime.idcard.IDCard;
import com.sensetime.idcard.IDCardActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.MainBackend;

/** J49, J56-J62: the mine tab's card, profile, certification, micro-shop, invitation, favourites, partner link and posters. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Built again for each test, so tables and users never carry over from one test to the next.
     */
    private MainBackend backend;
    /**
     * The logged-in user's backend row; writing fields into it before a screen opens changes what
     * that screen loads.
     */
    private JSONObject me;
    /**
     * The main activity, with the mine tab selected by onMineTab.
     */
    private FragmentActivity main;

    @Before
    public void setUp() throws Exception {
        backend = AppRunner.startBackend();
    }

    /** A new user, logged in, on the mine tab. */
    private void onMineTab(String mobile) throws Exception {
        // Each test passes its own mobile number, so every test works with a new account.
        me = AppRunner.loggedIn(mobile, "secret1");
        main = Robolectric.buildActivity(MainAct.class).setup().get();
        // Switches to the mine tab; the short idle lets the tab's fragment finish its first load
        // before the tests look for its items.
        main.findViewById(R.id.tab_ll_04).performClick();
        AppRunner.idleFor(100);
    }

    @Test
    public void J56_myCardShowsProfileCompanyAndRecommendedProducts() throws Exception {
        onMineTab("13900056001");
        // Seeded before the card opens, because the card reads the user row when it starts.
        me.put("self_sign", "专注家庭保障").put("company", "安信人寿保险");
        // _rec holds the product ids of the user's shop, here just the first product in the table,
        // which is why the card later shows "1款".
        me.put("_rec", new JSONArray().put(firstProduct()));
        Activity card = open(main, R.id.fragment_mine_shop_item);
        assertTrue(card instanceof HomePageV2Act);
        waitText(card, "个人简介: 专注家庭保障");
        waitText(card, "安信人寿保险");
        waitText(card, "地址: 暂无设置");
        waitText(card, "1款");
        ListView products = card.findViewById(R.id.act_profile_list_view);
        // The row is built straight from the adapter, at position 0 because this list is a plain
        // ListView with no header offset.
        View row = products.getAdapter().getView(0, null, products);
        assertTrue(AppRunner.texts(row).contains(backend.table("product").get(firstProduct()).optString("title")));
        // the card's QR code (a vCard made on the phone) in the shared dialog
        tap(card, R.id.view_customer_card_qr_tv);
        // The QR dialog is read from the static VersionManager.dialog field, not from
        // ShadowDialog.
        assertTrue(VersionManager.dialog.isShowing());
        assertEquals(me.optString("nick_name"), ((TextView) VersionManager.dialog.findViewById(R.id.dialog_home_page_name_tv)).getText().toString());
        assertNotNull(((ImageView) VersionManager.dialog.findViewById(R.id.dialog_home_page_code_tv)).getDrawable());
    }

    @Test
    public void J57_editNicknameCompanyAndRegionShowsThemOnTheCard() throws Exception {
        onMineTab("13900057001");
        MyProfileAct profile = (MyProfileAct) open(main, R.id.fragment_mine_avatar);
        // nickname through the edit screen
        Activity edit = openForResult(profile, R.id.act_profile_nickname_et);
        ((EditText) edit.findViewById(R.id.act_edit_et)).setText("小王保险");
        edit.findViewById(R.id.base_title_right_layout).performClick();
        giveResult(profile, edit);
        waitFor(() -> "小王保险".equals(me.optString("nick_name")));
        // sex from the dialog (every update sends the current nickname and sex)
        tap(profile, R.id.act_profile_sex);
        // Picks the option by its text inside the dialog's decor view, going up to a clickable
        // parent if needed.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女");
        waitFor(() -> me.optInt("sex") == 2);
        // region (the wheel's first entries), then the e-mail, whose update sends both
        tap(profile, R.id.act_profile_district_tv);
        // Confirming without moving the wheels keeps their first entries; the assertion on the
        // county field further down relies on that first district.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        Activity mail = openForResult(profile, R.id.act_profile_mall_tv);
        ((EditText) mail.findViewById(R.id.act_edit_et)).setText("wang@example.com");
        mail.findViewById(R.id.base_title_right_layout).performClick();
        giveResult(profile, mail);
        waitFor(() -> "wang@example.com".equals(me.optString("mail")) && "东城区".equals(me.optString("county")));
        // company: picked from the list
        CompanyMessageHomeAct company = (CompanyMessageHomeAct) openForResult(profile, R.id.act_profile_company_tv);
        CompanyRankListAct companies = (CompanyRankListAct) openForResult(company, R.id.act_company_message_tv);
        // Waits for the full company list of five before clicking, since the rows arrive
        // asynchronously.
        waitFor(() -> rows(companies.findViewById(R.id.act_company_rank_list_view)) == 5);
        // Row 1 is the second company, the one the next wait expects in the user row.
        clickRow(companies.findViewById(R.id.act_company_rank_list_view), 1);
        giveResult(company, companies);
        waitFor(() -> "华康人寿保险".equals(me.optString("company")));
        // region (the wheel's first entries) and street of the company
        CompanyAddressAct address = (CompanyAddressAct) openForResult(company, R.id.act_company_message_location_tv);
        address.findViewById(R.id.act_company_location_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        ((EditText) address.findViewById(R.id.act_company_location_et)).setText("长安街1号");
        address.findViewById(R.id.base_title_right_layout).performClick();
        // The address screen saves and closes by itself, with no result handed back to the company
        // screen.
        waitFor(address::isFinishing);

        Activity card = open(profile, R.id.base_title_right_layout);
        // The card joins province, city, district and street with no separator, so both wheel
        // picks must have kept their first entries.
        waitText(card, "地址: 北京市北京市东城区长安街1号");
        waitText(card, "华康人寿保险");
        waitText(card, "小王保险");
    }

    @Test
    public void J57_aCityWithoutDistrictsCanBePicked() throws Exception {
        onMineTab("13900057003");
        MyProfileAct profile = (MyProfileAct) open(main, R.id.fragment_mine_avatar);
        tap(profile, R.id.act_profile_district_tv);
        Dialog wheels = ShadowDialog.getLatestDialog();
        // the province wheel moved on to 天津市, whose city has no districts in the area table
        WheelView province = (WheelView) ((ViewGroup) wheels.findViewById(R.id.view_wheel_layout)).getChildAt(0);
        // The touch sequence drags the province wheel upward by hand, because the wheel changes
        // its item only through touch events.
        long t = SystemClock.uptimeMillis();
        float x = province.getWidth() / 2f, y = province.getHeight() / 2f;
        province.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves one pixel up every 50 ms until the wheel leaves item 0; the y bound stops the loop
        // after at most one and a half wheel heights, e.g. 300 moves for a 200-pixel wheel.
        while (province.getCurrentItem() == 0 && y > -province.getHeight()) {
            province.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, MotionEvent.ACTION_MOVE, x, --y, 0));
        }
        province.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the wheel's settle animation finish so the confirm button reads the new item.
        AppRunner.idleFor(1000);
        wheels.findViewById(R.id.bt_confirm).performClick();
        // The trailing space is where the district would go; an empty district must still let the
        // pick through.
        assertEquals("天津市 天津市 ", ((TextView) profile.findViewById(R.id.act_profile_district_tv)).getText().toString());
    }

    @Test
    public void J57_photoAlbumUploadsAndDeletesPhotos() throws Exception {
        onMineTab("13900057002");
        MyProfileAct profile = (MyProfileAct) open(main, R.id.fragment_mine_avatar);
        waitText(profile, "0张");
        MyPhotoAct photos = (MyPhotoAct) openForResult(profile, R.id.act_profile_photo_layout);
        for (int i = 1; i <= 2; i++) {
            photos.findViewById(R.id.act_my_photo_upload_tv).performClick();
            pickPicture(photos);
            // A final copy of the loop counter, needed because the lambda cannot capture i.
            final int n = i;
            waitFor(() -> me.optJSONArray("mien").length() == n);
        }
        String stored = me.optJSONArray("mien").getString(0);
        assertTrue(stored, stored.startsWith(backend.baseUrl + "files/image/"));
        // Stripping baseUrl plus "files/" from the stored URL leaves the key the file table uses,
        // e.g. image/ followed by the file name.
        assertTrue(backend.table("file").containsKey(stored.substring((backend.baseUrl + "files/").length())));
        // edit mode: mark one and delete it
        photos.findViewById(R.id.base_title_right_layout).performClick();
        clickRow(photos.findViewById(R.id.act_my_photo_view), 0);
        assertEquals("删除(1)", ((TextView) photos.findViewById(R.id.act_my_photo_upload_tv)).getText().toString());
        photos.findViewById(R.id.act_my_photo_upload_tv).performClick();
        waitFor(() -> me.optJSONArray("mien").length() == 1);
        giveResult(profile, photos);
        waitText(profile, "1张");
    }

    @Test
    public void J58_certificationWithNameIdNumberAndCardPhotos() throws Exception {
        onMineTab("13900058001");
        MyProfileAct profile = (MyProfileAct) open(main, R.id.fragment_mine_avatar);
        AuthAct auth = (AuthAct) openForResult(profile, R.id.act_profile_acth_tv);
        waitText(auth, "点击实名");
        AuthNameAct name = (AuthNameAct) openForResult(auth, R.id.act_auth_item_layout_01);
        ((EditText) name.findViewById(R.id.act_auth_account_true_name_et)).setText("王小明");
        // an ID number with a wrong check digit is refused by the screen itself
        ((EditText) name.findViewById(R.id.act_auth_account_id_card_et)).setText("110101199003071234");
        name.findViewById(R.id.act_auth_submit_btn).performClick();
        assertEquals("身份证信息输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
        // The refused number never reached the backend, so the row's ID-check flag is still unset.
        assertFalse(me.optBoolean("_idcard_ok"));
        ((EditText) name.findViewById(R.id.act_auth_account_id_card_et)).setText("11010119900307803X");
        name.findViewById(R.id.act_auth_submit_btn).performClick();
        waitFor(name::isFinishing);
        assertEquals("王小明", me.optString("member_name"));
        giveResult(auth, name);
        // Stopping and restarting the screen makes it load the user again, which is how the
        // certified number comes to be shown.
        comeBack(auth);
        waitText(auth, "11010119900307803X");

        // the ID card: the front must carry the certified name and number, the back a validity that has not ended
        AuthImgAct img = (AuthImgAct) openForResult(auth, R.id.act_auth_item_layout_02);
        // The card images take clicks only once the screen has loaded, so scanning earlier would
        // start nothing.
        waitFor(() -> img.findViewById(R.id.act_auth_front_iv).hasOnClickListeners());
        scan(img, R.id.act_auth_front_iv, new IDCard("11010119900307803X", "王小明", null));
        scan(img, R.id.act_auth_back_iv, new IDCard(null, null, "20200101-20400101"));
        // Each side's hint label goes invisible once that side's scan was accepted; both must be
        // gone before submitting.
        waitFor(() -> img.findViewById(R.id.act_auth_front_tv).getVisibility() == View.INVISIBLE
                && img.findViewById(R.id.act_auth_back_tv).getVisibility() == View.INVISIBLE);
        img.findViewById(R.id.act_auth_submit_btn).performClick();
        waitFor(img::isFinishing);
        assertEquals(1, me.optInt("auth_status"));
        assertTrue(me.optString("idcard_front_img").startsWith(backend.baseUrl + "files/idcard/"));
    }

    @Test
    public void J57_albumTakesAtMostTwentyPhotos() throws Exception {
        onMineTab("13900057003");
        JSONArray twenty = new JSONArray();
        // Exactly twenty photos, the album's limit, so the next upload is refused before any
        // picture dialog opens.
        for (int i = 0; i < 20; i++) twenty.put(backend.baseUrl + "files/seed/icon-0.png");
        me.put("mien", twenty);
        MyProfileAct profile = (MyProfileAct) open(main, R.id.fragment_mine_avatar);
        waitText(profile, "20张");
        MyPhotoAct photos = (MyPhotoAct) openForResult(profile, R.id.act_profile_photo_layout);
        tap(photos, R.id.act_my_photo_upload_tv);
        assertEquals("最多上传20张照片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void J58_cardPhotosMustMatchTheCertifiedPersonAndBeInDate() throws Exception {
        onMineTab("13900058002");
        // Puts the backend row in the state the name step leaves, so this test can start at the
        // photo step.
        me.put("member_name", "王小明").put("id_card", "11010119900307803X").put("_idcard_ok", true);
        // as AuthNameAct leaves the stored user after the name step
        Account user = App.getsInstance().getUser_2();
        user.member_name = "王小明";
        user.id_card = "11010119900307803X";
        App.getsInstance().setUser(user);
        // Counted first, so the later equality shows that neither refused scan uploaded a card
        // image.
        long idcardFilesBefore = idcardFiles();
        AuthImgAct img = (AuthImgAct) start(new Intent(main, AuthImgAct.class).putExtra(AuthAct.AUTH_USER_NAME, "王小明"));
        waitFor(() -> img.findViewById(R.id.act_auth_front_iv).hasOnClickListeners());
        // Submitting with no front photo is refused on the screen with a toast.
        tap(img, R.id.act_auth_submit_btn);
        assertEquals("请上传身份证正面", ShadowToast.getTextOfLatestToast());
        // The number matches but the name does not, so this front side is refused.
        scan(img, R.id.act_auth_front_iv, new IDCard("11010119900307803X", "王小红", null));
        assertEquals("很抱歉，实名验证不一致，本次验证失败，请重新上传", ShadowToast.getTextOfLatestToast());
        // A validity period that has already ended is refused.
        scan(img, R.id.act_auth_back_iv, new IDCard(null, null, "20000101-20200101"));
        assertEquals("很抱歉，身份证已过期，请重新上传", ShadowToast.getTextOfLatestToast());
        // Gives any upload that might have been started time to land before the files are counted.
        AppRunner.idleFor(500);
        assertEquals(idcardFilesBefore, idcardFiles());
        assertEquals(0, me.optInt("auth_status"));
    }

    @Test
    public void J59_microShopAddsProductsAndRemovesOne() throws Exception {
        onMineTab("13900059001");
        SelectProductList shop = (SelectProductList) open(main, R.id.fragment_mine_vdian_item);
        waitText(shop, "上架产品");
        Activity pick = openForResult(shop, R.id.act_select_content_title_layout);
        View list = pick.findViewById(R.id.act_select_insurance_list_view);
        // Waits for at least two rows, since both of the first two are marked.
        waitFor(() -> rows(list) >= 2);
        clickRow(list, 0);
        clickRow(list, 1);
        pick.findViewById(R.id.base_title_right_layout).performClick();
        waitFor(pick::isFinishing);
        assertEquals(2, me.optJSONArray("_rec").length());
        giveResult(shop, pick);
        View products = shop.findViewById(R.id.act_select_product_list_view);
        waitFor(() -> rows(products) == 2);
        // swipe-to-delete: the row's delete button, then the confirmation
        AbsListView lv = listOf(products);
        // Builds the first data row at the header count, because the list sits inside a
        // pull-to-refresh view whose ListView may have headers.
        View row = lv.getAdapter().getView(((ListView) lv).getHeaderViewsCount(), null, lv);
        String removed = me.optJSONArray("_rec").getString(0);
        row.findViewById(R.id.item_goods_list_del_tv).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(() -> me.optJSONArray("_rec").length() == 1);
        // The id is matched with its quotes so that a longer id containing it cannot match by
        // accident.
        assertFalse(me.optJSONArray("_rec").toString().contains("\"" + removed + "\""));
        waitFor(() -> rows(products) == 1);
    }

    @Test
    public void J60_inviteShowsMyQrCodeAndRecordsTheShare() throws Exception {
        onMineTab("13900060001");
        Activity share = open(main, R.id.fragment_mine_share_item);
        assertTrue(share instanceof ShareAppAct);
        // The invite screen fetches the QR code into the stored user; it must be there before the
        // share is tapped.
        waitFor(() -> App.getsInstance().getUser_2().qrcode != null && !App.getsInstance().getUser_2().qrcode.isEmpty());
        assertEquals(me.optString("qrcode"), App.getsInstance().getUser_2().qrcode);
        share.findViewById(R.id.act_share_app_wx_iv).performClick();
        waitFor(() -> mine("share_action") == 1);
        JSONObject action = backend.table("share_action").values().stream().filter(r -> me.optString("mid").equals(r.optString("uid")))
                .findFirst().get();
        // The share is recorded with the type value the invite screen sends for this button, "5".
        assertEquals("5", action.optString("type"));
    }

    @Test
    public void J61_favouritesListAndCancel() throws Exception {
        onMineTab("13900061001");
        List<String> ids = new ArrayList<>(backend.table("article").keySet());
        // The first two articles are collected through the API before the list opens, so it loads
        // with two rows.
        for (String id : ids.subList(0, 2)) collect(id);
        CollectListAct list = (CollectListAct) open(main, R.id.fragment_mine_collect_item);
        View lv = list.findViewById(R.id.fragment_collection_lv);
        waitFor(() -> rows(lv) == 2);
        // Edit mode first: in edit mode a row click marks the row instead of opening it.
        list.findViewById(R.id.base_title_right_layout).performClick();
        clickRow(lv, 0);
        list.findViewById(R.id.act_collect_list_del_tv).performClick();
        waitFor(() -> rows(lv) == 1);
        // The removal reached the backend: one of the user's collect rows is left.
        assertEquals(1, mine("collect"));
        // delete with nothing marked
        tap(list, R.id.base_title_right_layout);
        tap(list, R.id.act_collect_list_del_tv);
        assertEquals("没有需要删除的收藏内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void J62_partnerShopLinkComesFromTheVersionCheck() throws Exception {
        // No onMineTab here: the splash screen has to run first, because the partner link comes
        // from the version check it makes.
        AppRunner.loggedIn("13900062001", "secret1");
        Activity splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        // The splash screen starting its next screen shows that its startup, including the version
        // check, has finished.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        main = Robolectric.buildActivity(MainAct.class).setup().get();
        main.findViewById(R.id.tab_ll_04).performClick();
        AppRunner.idleFor(100);
        main.findViewById(R.id.fragment_mine_u_money_item).performClick();
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The link opens in a browser through a plain ACTION_VIEW intent.
        assertEquals(backend.baseUrl + "h5/page/umall", browse.getDataString());
    }

    @Test
    public void J49_posterUploadListAndDelete() throws Exception {
        onMineTab("13900049001");
        // the home feed's "poster" action
        AutoItem.Action action = new AutoItem.Action();
        action.type = "poster";
        // Starts the poster home through the same intent the home feed builds for a "poster"
        // action.
        PosterHomeAct home = (PosterHomeAct) start(AutoAdapter.getActionIntent(main, action));
        waitText(home, "百万医疗险上线");
        // The poster code has to be loaded before the poster list is opened.
        waitFor(() -> App.getsInstance().getUser_2().posterCode != null);
        PosterAct posters = (PosterAct) open(home, R.id.act_poster_home_more_layout);
        ((ViewPager) posters.findViewById(R.id.act_new_list_pager)).setCurrentItem(3);
        AppRunner.idleFor(100);
        View grid = posters.getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.fragment_news_lv);
        waitFor(() -> rows(grid) == 1);
        clickRow(grid, 0);
        pickPicture(posters);
        // Peeks, not takes, so the upload intent is still queued for
        // getNextStartedActivityForResult below.
        waitFor(() -> shadowOf(posters).peekNextStartedActivityForResult().intent.getComponent().getClassName()
                .equals(PosterUploadAct.class.getName()));
        ShadowActivity.IntentForResult up = shadowOf(posters).getNextStartedActivityForResult();
        PosterUploadAct upload = (PosterUploadAct) start(up.intent);
        upload.findViewById(R.id.base_title_right_tv).performClick();
        assertEquals("请输入海报名称", ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.act_poster_upload_input_et)).setText("我的海报");
        upload.findViewById(R.id.base_title_right_tv).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(upload::isFinishing);
        // The poster list gets the upload screen's result by hand, after which it reloads and
        // shows the new poster.
        shadowOf(posters).receiveResult(up.intent, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        waitFor(() -> rows(grid) == 2);
        assertEquals(1, mine("poster"));

        // Row 0 is the user's own poster; deleting it brings the user's poster rows back to zero.
        clickRow(grid, 0);
        ShadowActivity.IntentForResult sh = shadowOf(posters).getNextStartedActivityForResult();
        PosterShareAct share = (PosterShareAct) start(sh.intent);
        share.findViewById(R.id.act_poster_share_del).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(share::isFinishing);
        assertEquals(0, mine("poster"));
        shadowOf(posters).receiveResult(sh.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        waitFor(() -> rows(grid) == 1);
    }

    // ---- helpers

    private String firstProduct() {
        // The first key in the product table's iteration order; J56 seeds this one and checks the
        // same one on the card.
        return backend.table("product").keySet().iterator().next();
    }

    private long idcardFiles() {
        // Card images are stored under keys that start with idcard/.
        return backend.table("file").keySet().stream().filter(k -> k.startsWith("idcard/")).count();
    }

    /** Rows of this user in a backend table. */
    private long mine(String table) {
        // A row belongs to the user when its uid equals the user's mid.
        return backend.table(table).values().stream().filter(r -> me.optString("mid").equals(r.optString("uid"))).count();
    }

    private void collect(String articleId) {
        // A one-element array, so the anonymous callback can set a flag the lambda below reads.
        final boolean[] done = {false};
        // Only onSuccess sets the flag, so a failed call ends in waitFor's timeout.
        MarketApi.collectionGoods(articleId, "文章", new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    /** Taps a card side: the scanner stand-in reads the given card. */
    private static void scan(Activity img, int side, IDCard card) {
        // Queues the card and the picture that the scanner screen returns on its next run.
        IDCardActivity.setNextScan(card, PNG);
        img.findViewById(side).performClick();
        ShadowActivity.IntentForResult r = shadowOf(img).getNextStartedActivityForResult();
        // The scanner is built from the intent the card side started, and its result is handed
        // straight back to the photo screen.
        Activity scanner = start(r.intent);
        shadowOf(img).receiveResult(r.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }
}
