/*
 * Robolectric tests for the make-money tab, product search and filters, gift insurance, car
 * insurance and the policy, gift and car order lists, all against the shared test backend. Before
 * each test a fresh account logs in, so its policies, gifts and car orders start empty. Data is
 * seeded straight into backend tables through InsuranceRoutes and OrderRoutes. Screens reached
 * from MainAct's tabs are then driven by clicks and checked through the helpers at the end. Those
 * helpers read list rows as drawn, or as the adapter builds them, skip header rows, and wait with
 * AppRunner so asynchronous loads can finish.
 */
package com.lordemex.ui.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.AppRunner;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.activity.login.LoginAct;
import com.lordemex.ui.activity.mall.insurance.BabyInsuranceListAct;
import com.lordemex.ui.activity.mall.insurance.GiveInsuranceListAct;
import com.lordemex.ui.activity.mine.carorder.CarOrderListAct;
import com.lordemex.ui.activity.mine.carorder.CarOrderListFragment;
import com.lordemex.ui.activity.mine.insorder.InsuranceGiftListAct;
import com.lordemex.ui.activity.mine.insorder.MineInsuranceListAct;
import com.lordemex.ui.activity.money.InsCarAct;
import com.lordemex.ui.activity.money.InsuranceListAct;
import com.lordemex.ui.activity.money.MakeMoneyFragment;
import com.lordemex.ui.app.App;
import com.lordemex.ui.app.Constant;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.html.XWebView;
import com.lordemex.ui.view.ClearEditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.InsuranceRoutes;
import backend.MainBackend;
import backend.OrderRoutes;

/** J12–J19: the make-money feed, product search and filters, gift insurance, car insurance, the policy and order lists. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {

    /**
     * Counts logins across the tests of this class; static, so each setUp takes the next number.
     */
    private static int users = 0;
    /**
     * The shared AppRunner backend, kept in a field so tests and helpers can read and seed its
     * tables.
     */
    private MainBackend backend;
    private JSONObject user;

    /**
     * The mobile number is 1370000 followed by the counter padded to four digits: the third test
     * logs in as 13700000003.
     */
    @Before
    public void setUp() throws Exception {
        // a user of its own for each test: policies, gifts and car orders are kept per user
        user = AppRunner.loggedIn("1370000" + String.format("%04d", ++users), "pass1234");
        backend = AppRunner.backend;
    }

    @Test
    public void J12_makeMoneyTabShowsTheServedFeed() throws Exception {
        FragmentActivity main = makeMoneyTab();
        // feed collects the texts of every data row, including rows not drawn on screen, so titles
        // further down still count.
        List<String> all = feed(main);
        // the category icons, the gift and all-products sections, then every product of the catalogue
        assertTrue(all.containsAll(Arrays.asList("意外险", "健康险", "寿险", "少儿险")));
        assertTrue(all.contains("赠险　免费送保障"));
        // Every product in the backend table must appear by title, so the tab lists the whole
        // catalogue.
        for (JSONObject p : backend.table("product").values()) assertTrue(all.contains(p.optString("title")));
    }

    @Test
    public void commissionShowsOnlyToAVerifiedAgentWithTheEyeOpen() throws Exception {
        FragmentActivity main = makeMoneyTab();
        // Before verification the eye cannot be toggled, and no row shows the commission text
        // 推广费20%.
        assertFalse(eye(main).isEnabled());
        assertFalse(feed(main).contains("推广费20%"));

        // verified (real name and licence), the eye can be opened (it starts closed after the unverified visit)
        user.put("auth_status", 1).put("zhiye_auth_status", 2);
        AppRunner.loggedIn(user.optString("mobile"), "pass1234");
        FragmentActivity verified = makeMoneyTab();
        CheckBox eye = eye(verified);
        // The eye is enabled but unchecked, so the first click opens it and the second closes it.
        assertTrue(eye.isEnabled() && !eye.isChecked());
        eye.performClick();
        AppRunner.idleUntil(() -> feed(verified).contains("推广费20%"), 10000);
        eye.performClick();
        AppRunner.idleFor(100);
        // After closing and a short idle, the commission text must be gone again.
        assertFalse(feed(verified).contains("推广费20%"));
    }

    @Test
    public void J13_searchByKeyListsTheMatchingProductsAndOpensOne() throws Exception {
        FragmentActivity main = makeMoneyTab();
        // The search bar of the make-money tab opens InsuranceListAct with its search layout
        // shown.
        main.findViewById(R.id.fragment_make_money_search_tv).performClick();
        Activity search = AppRunner.next(main);
        assertTrue(search instanceof InsuranceListAct);
        assertEquals(View.VISIBLE, search.findViewById(R.id.act_insurance_search_layout).getVisibility());

        ClearEditText key = (ClearEditText) search.findViewById(R.id.act_insurance_search_et);
        // The key is padded with spaces and the search must still return the three 意外 products, in
        // the order given.
        key.setText(" 意外 ");
        // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView lv = list(search.findViewById(R.id.act_insurance_list_view));
        AppRunner.idleUntil(() -> titles(lv).size() == 3, 10000);
        assertEquals(Arrays.asList("安心综合意外险", "出行无忧交通意外险", "安信旅行意外险"), titles(lv));

        // a product opens its page (goods_url) in the browser screen
        click(lv, 0);
        // The started H5Act carries the first product's page, h5/product/101 on the backend.
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(H5Act.class.getName(), page.getComponent().getClassName());
        assertEquals(backend.baseUrl + "h5/product/101", page.getStringExtra("url"));

        // a key nothing matches shows the empty view
        key.setText("火星险");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRunner.idleUntil(() -> titles(lv).isEmpty(), 10000);
        // The empty view's text is checked, not only its visibility.
        assertTrue(AppRunner.texts(search.findViewById(R.id.act_insurance_def_view)).contains("哎呀，暂时没有数据"));
    }

    @Test
    public void categoryTreeAndCompanyFilterNarrowTheProducts() throws Exception {
        FragmentActivity main = makeMoneyTab();
        clickText(main.findViewById(R.id.fragment_make_money_lv), "全部产品");
        Activity ins = AppRunner.next(main);
        ListView lv = list(ins.findViewById(R.id.act_insurance_list_view));
        // Without a filter the list holds as many titles as the product table has rows.
        AppRunner.idleUntil(() -> titles(lv).size() == backend.table("product").size(), 10000);
        assertEquals("险种", text(ins, R.id.act_select_lift_tv));

        // 险种: 健康险 opens its children, 重疾险 filters
        ins.findViewById(R.id.act_select_lift_layout).performClick();
        // The category filter has two lists: tapping a parent fills the child list, and tapping a
        // child filters the products and becomes the filter label.
        ListView parents = (ListView) ins.findViewById(R.id.act_insurance_list_parent);
        ListView children = (ListView) ins.findViewById(R.id.act_insurance_list_child);
        click(parents, indexOf(parents, "健康险"));
        click(children, indexOf(children, "重疾险"));
        AppRunner.idleUntil(() -> titles(lv).equals(Arrays.asList("康健重疾险")), 10000);
        assertEquals("重疾险", text(ins, R.id.act_select_lift_tv));

        // 险种 again: the whole 意外险 branch ("全部" row), then a company
        ins.findViewById(R.id.act_select_lift_layout).performClick();
        click(parents, indexOf(parents, "意外险"));
        // Index 0 of the children is the 全部 row, which picks the whole 意外险 branch of three
        // products.
        click(children, 0);
        AppRunner.idleUntil(() -> titles(lv).size() == 3, 10000);
        // The company filter applies on top of the chosen branch, leaving the one product of that
        // company.
        ins.findViewById(R.id.act_select_right_layout).performClick();
        AdapterView<?> grid = (AdapterView<?>) ins.findViewById(R.id.act_insurance_grid_view);
        click(grid, indexOf(grid, "安信人寿"));
        AppRunner.idleUntil(() -> titles(lv).equals(Arrays.asList("安信旅行意外险")), 10000);
        assertEquals("安信人寿", text(ins, R.id.act_select_right_tv));
        // a company with no product in the branch: the empty view
        ins.findViewById(R.id.act_select_right_layout).performClick();
        // A company with no product in the branch empties the list and shows the empty view.
        click(grid, indexOf(grid, "华康人寿"));
        AppRunner.idleUntil(() -> titles(lv).isEmpty(), 10000);
        assertEquals(View.VISIBLE, ins.findViewById(R.id.act_insurance_def_view).getVisibility());
    }

    @Test
    public void aCategoryIconListsItsProductsInTheChosenOrder() throws Exception {
        FragmentActivity main = makeMoneyTab();
        clickText(main.findViewById(R.id.fragment_make_money_lv), "健康险");
        Activity ins = AppRunner.next(main);
        // A category icon opens InsuranceListAct titled with that category and listing only its
        // two products.
        assertEquals("健康险", ((BaseTitle) ins.findViewById(R.id.title)).getTitleText().getText().toString());
        ListView lv = list(ins.findViewById(R.id.act_insurance_list_view));
        AppRunner.idleUntil(() -> titles(lv).size() == 2, 10000);
        assertEquals(Arrays.asList("康健重疾险", "百万医疗险"), titles(lv));

        ins.findViewById(R.id.act_select_lift_layout).performClick();
        // Here the left filter opens a list of sort orders, not the category tree.
        ListView sorts = (ListView) ins.findViewById(R.id.act_insurance_list);
        click(sorts, indexOf(sorts, "价格最低"));
        AppRunner.idleUntil(() -> titles(lv).equals(Arrays.asList("百万医疗险", "康健重疾险")), 10000);
        assertEquals("价格最低", text(ins, R.id.act_select_lift_tv));

        // 销量最高 counts the policies issued
        InsuranceRoutes.issuePolicy(backend, InsuranceRoutes.addPolicy(backend, user, "104", false, "张三", "张三").optString("order_id"));
        // Issuing one policy gives one product a sale, and 销量最高 must then put 百万医疗险 first.
        ins.findViewById(R.id.act_select_lift_layout).performClick();
        click(sorts, indexOf(sorts, "销量最高"));
        AppRunner.idleUntil(() -> titles(lv).get(0).equals("百万医疗险"), 10000);
    }

    @Test
    public void J14_exclusiveChannelFromAWebPageListsTheKeysProducts() throws Exception {
        Activity page = AppRunner.start(new Intent(App.getsInstance(), H5Act.class).putExtra("url", backend.baseUrl + "h5/page/campaign"));
        XWebView web = (XWebView) ((ViewGroup) page.findViewById(R.id.base_web_layout)).getChildAt(0);
        // The exclusive bridge action passes a title and a key; the title becomes the new screen's
        // title and the key picks its products.
        web.javaScript.todo("{\"action\":\"exclusive\",\"callback\":\"cb\",\"args\":{\"title\":\"少儿专区\",\"key\":\"baby\"}}");
        Activity baby = AppRunner.next(page);
        assertTrue(baby instanceof BabyInsuranceListAct);
        assertEquals("少儿专区", ((BaseTitle) baby.findViewById(R.id.title)).getTitleText().getText().toString());
        ListView lv = list(baby.findViewById(R.id.act_baby_insurance_list_view));
        AppRunner.idleUntil(() -> titles(lv).size() > 0, 10000);
        assertEquals(Arrays.asList("宝贝成长少儿重疾"), titles(lv));
        click(lv, 0);
        // The single 少儿 product opens its page, h5/product/106 on the backend.
        assertEquals(backend.baseUrl + "h5/product/106", shadowOf(baby).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void J15_sharingAGiftUsesADailyChanceAndRecordsIt() throws Exception {
        GiveInsuranceListAct give = giftList();
        ListView lv = list(give.findViewById(R.id.act_give_insurance_list_view));
        refresh(lv); // a pull reloads the page; one share still counts once
        // Waits for the pull to finish, so the share below is not lost in a reload.
        AppRunner.idleUntil(() -> !((PullToRefreshListView) lv.getParent()).isRefreshing(), 10000);
        shareGift(give, lv, 0);
        // A new user starts with 3 chances, and one share leaves 2.
        AppRunner.idleUntil(() -> text(give, R.id.act_give_insurance_hint).equals("您今天还有2次赠送和投保的机会"), 10000);
        // Idles 500 ms more and checks again, so a second count of the same share would show here
        // as 1.
        AppRunner.idleFor(500);
        assertEquals("您今天还有2次赠送和投保的机会", text(give, R.id.act_give_insurance_hint));
        // The backend holds one risk_order row for this user, for the shared product and still
        // waiting to be claimed.
        List<JSONObject> gifts = gifts();
        assertEquals(1, gifts.size());
        assertEquals("安心综合意外险", gifts.get(0).optString("title"));
        assertEquals("待领取", gifts.get(0).optString("status"));
    }

    @Test
    public void giftChancesRunOutAndTheCompanyFilterNarrowsTheGifts() throws Exception {
        GiveInsuranceListAct give = giftList();
        ListView lv = list(give.findViewById(R.id.act_give_insurance_list_view));
        // Counts down from 3: after each share the hint must show i - 1 chances, that is 2, then
        // 1, then 0.
        for (int i = 3; i > 0; i--) {
            shareGift(give, lv, 0);
            String left = "您今天还有" + (i - 1) + "次赠送和投保的机会";
            AppRunner.idleUntil(() -> text(give, R.id.act_give_insurance_hint).equals(left), 10000);
        }
        // no chance left: neither sharing nor insuring starts
        Dialog before = ShadowDialog.getLatestDialog();
        row(lv, 0).findViewById(R.id.give_insurance_submit).performClick();
        assertEquals("您今天的机会已用完，请明天再来吧！！", ShadowToast.getTextOfLatestToast());
        // Passes when no new dialog was made, or when the newest one is not showing.
        assertTrue(before == ShadowDialog.getLatestDialog() || !ShadowDialog.getLatestDialog().isShowing());
        row(lv, 0).findViewById(R.id.insurance_submit).performClick();
        // With no chance left, insurance_submit starts nothing, and the backend still holds only
        // the three gifts.
        assertNull(shadowOf(give).getNextStartedActivity());
        assertEquals(3, gifts().size());

        // the company filter
        ((BaseTitle) give.findViewById(R.id.title)).getRightLayout().performClick();
        // The title's right side opens the company filter, whose grid sits in the where layout.
        AdapterView<?> grid = (AdapterView<?>) give.findViewById(R.id.act_give_insurance_grid_view);
        assertEquals(View.VISIBLE, give.findViewById(R.id.act_give_insurance_where_layout).getVisibility());
        click(grid, indexOf(grid, "安信人寿"));
        AppRunner.idleUntil(() -> titles(lv).equals(Arrays.asList("安信旅行意外险")), 10000);
        assertEquals("安信人寿", ((BaseTitle) give.findViewById(R.id.title)).getRightText().getText().toString());
    }

    @Test
    public void J16_carInsuranceOpensTheQuotePageWithTheUsersMid() throws Exception {
        FragmentActivity main = Robolectric.buildActivity(MainAct.class).setup().get();
        // Waits for the 车险 entry to be drawn before clicking it, since the feed loads after setup.
        AppRunner.idleUntil(() -> AppRunner.texts(main.getWindow().getDecorView()).contains("车险"), 10000);
        clickText(main.getWindow().getDecorView(), "车险");
        Activity car = AppRunner.next(main);
        assertTrue(car instanceof InsCarAct);
        car.findViewById(R.id.fragment_car_ins_btn).performClick();
        Intent quote = shadowOf(car).getNextStartedActivity();
        assertEquals(H5Act.class.getName(), quote.getComponent().getClassName());
        // The quote URL is Constant.CAR_INS with the user's mid appended directly.
        assertEquals(Constant.CAR_INS + user.optString("mid"), quote.getStringExtra("url"));
        car.findViewById(R.id.fragment_car_ins_rule).performClick();
        assertEquals(Constant.CAR_INS_RULE, shadowOf(car).getNextStartedActivity().getStringExtra("url"));

        // logged out, the quote asks for a login first
        App.getsInstance().userLogout();
        // After logout the same button starts LoginAct instead of the quote page.
        car.findViewById(R.id.fragment_car_ins_btn).performClick();
        assertEquals(LoginAct.class.getName(), shadowOf(car).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void J17_myPoliciesAreListedByStatus() throws Exception {
        // Two policies: the one added with true shows as issued with 李四, the one with false waits
        // for payment with 王五.
        InsuranceRoutes.addPolicy(backend, user, "103", true, "张三", "李四");
        JSONObject unpaid = InsuranceRoutes.addPolicy(backend, user, "104", false, "张三", "王五");
        Activity orders = fromMine(R.id.fragment_mine_order_item);
        assertTrue(orders instanceof MineInsuranceListAct);
        ViewPager pager = (ViewPager) orders.findViewById(R.id.act_order_list_pager);
        // Pages 0, 1 and 2 of the pager are the all, to-pay and issued lists.
        ListView all = page(pager, 0), toPay = page(pager, 1), issued = page(pager, 2);
        AppRunner.idleUntil(() -> count(all) == 2 && count(toPay) == 1 && count(issued) == 1, 10000);
        // Titles are read from the item_order_ins_name_iv view of each row, newest order not
        // assumed.
        assertEquals(Arrays.asList("百万医疗险", "康健重疾险"), titlesOf(all, R.id.item_order_ins_name_iv));
        View paid = row(issued, 0);
        assertTrue(AppRunner.texts(paid).containsAll(Arrays.asList("已出单", "李四", "1200.00", "360.00", "在线回访")));
        View open = row(toPay, 0);
        assertTrue(AppRunner.texts(open).containsAll(Arrays.asList("待支付", "王五", "300.00", "去支付")));
        // A to-pay row must not show the commission label.
        assertFalse(AppRunner.texts(open).contains("推广费："));

        // 去支付 opens the policy's payment page, the row its detail page
        open.findViewById(R.id.btn_go_pay).performClick();
        // The pay button opens the policy's act_url, and the row's user area opens its url, two
        // different links of the same policy.
        assertEquals(unpaid.optString("act_url"), shadowOf(orders).getNextStartedActivity().getStringExtra("url"));
        open.findViewById(R.id.item_order_user_layout).performClick();
        assertEquals(unpaid.optString("url"), shadowOf(orders).getNextStartedActivity().getStringExtra("url"));

        // once the insurer issues it, a refresh moves it to 已出单
        InsuranceRoutes.issuePolicy(backend, unpaid.optString("order_id"));
        // Only the two status pages are refreshed; the all page keeps its two rows either way.
        refresh(toPay);
        refresh(issued);
        AppRunner.idleUntil(() -> count(toPay) == 0 && count(issued) == 2, 10000);

        // rebuilt by the system (a rotation, say), each tab keeps its status
        FragmentActivity rebuilt = Robolectric.buildActivity(MineInsuranceListAct.class, orders.getIntent()).setup().recreate().get();
        // recreate destroys and rebuilds the activity; the pages are found by the tags the
        // fragment manager restored, so these counts show each restored fragment kept its status.
        AppRunner.idleUntil(() -> count(restoredPage(rebuilt, R.id.act_order_list_pager, 0)) == 2
                && count(restoredPage(rebuilt, R.id.act_order_list_pager, 2)) == 2, 10000);
    }

    @Test
    public void J18_giftOrdersAreListedByStatus() throws Exception {
        // The first gift is claimed by 赵六 below, so it moves to the claimed page while the second
        // one stays waiting.
        JSONObject first = InsuranceRoutes.giveGift(backend, user, "101");
        InsuranceRoutes.giveGift(backend, user, "102");
        InsuranceRoutes.claimGift(backend, first.optString("order_id"), "赵六");
        Activity gifts = fromMine(R.id.fragment_mine_insurance_item);
        assertTrue(gifts instanceof InsuranceGiftListAct);
        ViewPager pager = (ViewPager) gifts.findViewById(R.id.act_insurance_list_pager);
        ListView all = page(pager, 0), waiting = page(pager, 1), claimed = page(pager, 2);
        AppRunner.idleUntil(() -> count(all) == 2 && count(waiting) == 1 && count(claimed) == 1, 10000);
        assertTrue(AppRunner.texts(row(waiting, 0)).containsAll(Arrays.asList("出行无忧交通意外险", "待领取")));
        assertTrue(AppRunner.texts(row(claimed, 0)).containsAll(Arrays.asList("安心综合意外险", "已领取", "赵六")));
        click(claimed, 0);
        // Tapping the claimed row opens the gift's own url.
        assertEquals(first.optString("url"), shadowOf(gifts).getNextStartedActivity().getStringExtra("url"));

        // rebuilt by the system (a rotation, say), each tab keeps its status
        FragmentActivity rebuilt = Robolectric.buildActivity(InsuranceGiftListAct.class, gifts.getIntent()).setup().recreate().get();
        AppRunner.idleUntil(() -> count(restoredPage(rebuilt, R.id.act_insurance_list_pager, 0)) == 2
                && count(restoredPage(rebuilt, R.id.act_insurance_list_pager, 1)) == 1, 10000);
    }

    @Test
    public void J19_carOrdersAreListedByStatusAndAQuoteIsAcceptedForPayment() throws Exception {
        // The first order is set to status 2 and the second keeps its starting status; both show
        // in the quoting tab.
        JSONObject quoted = OrderRoutes.addCarOrder(backend, user, "沪A12345", "张三", "张三");
        OrderRoutes.addCarOrder(backend, user, "沪B00001", "张三", "李四");
        OrderRoutes.setCarStatus(backend, quoted.optString("order_id"), 2);
        for (int i = 0; i < 19; i++) // newer issued orders, so the oldest falls on the second page of 全部
            OrderRoutes.setCarStatus(backend, OrderRoutes.addCarOrder(backend, user, "沪C0000" + i, "张三", "张三").optString("order_id"), 10);
        Activity cars = fromMine(R.id.fragment_mine_car_order_item);
        assertTrue(cars instanceof CarOrderListAct);
        ViewPager pager = (ViewPager) cars.findViewById(R.id.act_order_list_pager);
        ListView all = page(pager, 0), quoting = page(pager, 1), paying = page(pager, 2);
        // Of the 21 orders, the first page of 全部 shows 20 and the quoting tab the two not yet
        // issued. Calling onPullUpToRefresh on the first page's fragment then loads the next page,
        // bringing 全部 to 21.
        AppRunner.idleUntil(() -> count(all) == 20 && count(quoting) == 2 && count(paying) == 0, 10000);
        ((CarOrderListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).onPullUpToRefresh(null);
        AppRunner.idleUntil(() -> count(all) == 21, 10000);
        // The quoted order's row is found by its plate, not by position.
        View row = row(quoting, indexOf(quoting, "沪A12345"));
        assertTrue(AppRunner.texts(row).containsAll(Arrays.asList("已报价", "2850.00", "申请付款")));

        // 申请付款 asks, then the backend moves the order to payment and every tab reloads
        clickText(row, "申请付款");
        // The confirmation dialog must ask before anything is sent.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.texts(ask.getWindow().getDecorView()).contains("确认按此报价申请付款？"));
        clickText(ask.getWindow().getDecorView(), "确定");
        // After confirming, the order leaves quoting for paying, and 全部 is back to 20 rows, its
        // first page again, so every tab reloaded.
        AppRunner.idleUntil(() -> count(paying) == 1 && count(quoting) == 1 && count(all) == 20, 10000);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Status 4 comes from the backend handling the request, not from anything the test set.
        assertEquals(4, backend.table("car_order").get(quoted.optString("order_id")).optInt("car_status"));
        assertTrue(AppRunner.texts(row(paying, 0)).contains("申请付款"));

        // rebuilt by the system, each tab keeps its status
        FragmentActivity rebuilt = Robolectric.buildActivity(CarOrderListAct.class, cars.getIntent()).setup().recreate().get();
        // After recreate, the quoting and paying pages restored by the system each hold one order.
        AppRunner.idleUntil(() -> count(restoredPage(rebuilt, R.id.act_order_list_pager, 1)) == 1
                && count(restoredPage(rebuilt, R.id.act_order_list_pager, 2)) == 1, 10000);
    }

    // ---- helpers

    private FragmentActivity makeMoneyTab() {
        // tab_ll_02 switches MainAct to the make-money tab; the wait ends once the feed has an
        // adapter and at least one drawn row.
        FragmentActivity main = Robolectric.buildActivity(MainAct.class).setup().get();
        main.findViewById(R.id.tab_ll_02).performClick();
        AppRunner.idleFor(100);
        ListView feed = list(main.findViewById(R.id.fragment_make_money_lv));
        AppRunner.idleUntil(() -> feed.getAdapter() != null && feed.getChildCount() > 0, 10000);
        return main;
    }

    /** The make-money tab's eye (the home tab has one of the same id). */
    private static CheckBox eye(FragmentActivity main) {
        // Looks up the eye inside MakeMoneyFragment's own view, since findViewById on the activity
        // could return the home tab's eye with the same id.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MakeMoneyFragment) return (CheckBox) f.getView().findViewById(R.id.fragment_eye_icon);
        throw new AssertionError("no make-money tab");
    }

    /** Every text of the make-money feed's rows. */
    private static List<String> feed(Activity main) {
        List<String> all = new ArrayList<>();
        // Flattens the texts of all data rows into one list, so a check need not know which row
        // holds a text.
        for (List<String> row : rows(list(main.findViewById(R.id.fragment_make_money_lv)))) all.addAll(row);
        return all;
    }

    private GiveInsuranceListAct giftList() {
        // Opens the gift list from the 赠险 row of the feed and waits for its rows and for a hint
        // that mentions 3次, the full daily chances.
        FragmentActivity main = makeMoneyTab();
        clickText(main.findViewById(R.id.fragment_make_money_lv), "赠险");
        GiveInsuranceListAct give = (GiveInsuranceListAct) AppRunner.next(main);
        ListView lv = list(give.findViewById(R.id.act_give_insurance_list_view));
        AppRunner.idleUntil(() -> count(lv) > 0 && text(give, R.id.act_give_insurance_hint).contains("3次"), 10000);
        return give;
    }

    /** 赠送客户 on a row, then WeChat in the share sheet. */
    private void shareGift(Activity give, ListView lv, int index) {
        // Clicking the row's gift button shows the share sheet as the newest dialog; the WeChat
        // entry is what completes a share.
        row(lv, index).findViewById(R.id.give_insurance_submit).performClick();
        AppRunner.idleFor(100);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.dialog_share_wx).performClick();
        AppRunner.idleFor(100);
    }

    private List<JSONObject> gifts() {
        List<JSONObject> l = new ArrayList<>();
        // The risk_order table holds the gifts of every test's user, so rows are kept only where
        // uid equals this user's mid.
        for (JSONObject r : backend.table("risk_order").values()) if (r.optString("uid").equals(user.optString("mid"))) l.add(r);
        return l;
    }

    private Activity fromMine(int item) {
        FragmentActivity main = Robolectric.buildActivity(MainAct.class).setup().get();
        // tab_ll_04 switches to the mine tab; after a short idle, the given item opens the list
        // screen, which is returned.
        main.findViewById(R.id.tab_ll_04).performClick();
        AppRunner.idleFor(200);
        main.findViewById(item).performClick();
        return AppRunner.next(main);
    }

    /** The list of a pager's page (the fragments are made up front, the offscreen limit covers them all). */
    private static ListView page(ViewPager pager, int i) {
        // Relies on getItem returning fragments already attached with views; order lists use
        // fragment_order_list_view, and gift lists fall back to fragment_insurance_gift_list_view.
        View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
        View ptr = v.findViewById(R.id.fragment_order_list_view);
        return list(ptr != null ? ptr : v.findViewById(R.id.fragment_insurance_gift_list_view));
    }

    /** The list of a pager's page as the system restored it with its screen (not made anew by the adapter). */
    private static ListView restoredPage(FragmentActivity a, int pager, int i) {
        // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives its
        // fragments, so this reads the fragment the fragment manager restored after recreate.
        View v = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + i).getView();
        View ptr = v.findViewById(R.id.fragment_order_list_view);
        return list(ptr != null ? ptr : v.findViewById(R.id.fragment_insurance_gift_list_view));
    }

    private static ListView list(View ptr) {
        // The lists are PullToRefreshListViews; the inner ListView holds the adapter and the rows.
        return ((PullToRefreshListView) ptr).getRefreshableView();
    }

    /**
     * Starts a refresh on the pull-to-refresh view that wraps the list, as a pull by the user
     * would.
     */
    private static void refresh(ListView lv) {
        ((PullToRefreshListView) lv.getParent()).setRefreshing();
    }

    private static int count(AdapterView<?> lv) {
        // Zero before an adapter is set, otherwise the adapter count minus header views, which is
        // the number of data rows.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - headers(lv);
    }

    private static int headers(AdapterView<?> lv) {
        // Only a ListView has header views; a grid counts none.
        return lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0;
    }

    /** A row as the list draws it (index among the data rows). */
    private static View row(AdapterView<?> lv, int index) {
        // For data row 2 under one header, pos is 3; if that row is drawn, the child at pos minus
        // the first visible position is returned, otherwise the adapter builds a detached view of
        // it.
        int pos = index + headers(lv);
        View shown = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        return shown != null ? shown : ((ListAdapter) lv.getAdapter()).getView(pos, null, lv);
    }

    private static List<List<String>> rows(AdapterView<?> lv) {
        List<List<String>> l = new ArrayList<>();
        // Uses row, so rows off screen are read from views the adapter builds.
        for (int i = 0; i < count(lv); i++) l.add(AppRunner.texts(row(lv, i)));
        return l;
    }

    /** The first text of each row (a product's or order's title). */
    private static List<String> titles(AdapterView<?> lv) {
        List<String> l = new ArrayList<>();
        // An empty row gives an empty string, so titles stay aligned with rows.
        for (List<String> r : rows(lv)) l.add(r.isEmpty() ? "" : r.get(0));
        return l;
    }

    private static List<String> titlesOf(AdapterView<?> lv, int id) {
        List<String> l = new ArrayList<>();
        // Reads one view by id from each row, for lists whose first text is not the title.
        for (int i = 0; i < count(lv); i++) l.add(((TextView) row(lv, i).findViewById(id)).getText().toString());
        return l;
    }

    private static int indexOf(AdapterView<?> lv, String text) {
        // Returns the first data row whose texts include the given text exactly; the error lists
        // every row's texts.
        for (int i = 0; i < count(lv); i++) if (AppRunner.texts(row(lv, i)).contains(text)) return i;
        throw new AssertionError("no row " + text + " in " + rows(lv));
    }

    /** Taps a data row, as the list reports a tap. */
    private static void click(AdapterView<?> lv, int index) {
        // performItemClick gets the drawn row, its adapter position and that same position as the
        // id; the 300 ms idle lets the tap's work run.
        int pos = index + headers(lv);
        lv.performItemClick(row(lv, index), pos, pos);
        AppRunner.idleFor(300);
    }

    /** Taps the view that shows the text (its nearest clickable ancestor). */
    private static void clickText(View root, String text) {
        // find matches text by prefix, so a short label such as 赠险 also matches a longer text that
        // starts with it.
        View v = find(root, text);
        if (v == null) throw new AssertionError("no " + text + " in " + AppRunner.texts(root));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // Walks up to the nearest ancestor with a click listener and taps that; it throws a
        // ClassCastException if the walk passes the root view.
        v.performClick();
        AppRunner.idleFor(100);
    }

    private static View find(View v, String text) {
        // Depth-first search that returns the first TextView whose text starts with the given
        // text.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private static String text(Activity a, int id) {
        // Reads the text of a TextView by id in the given activity.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
