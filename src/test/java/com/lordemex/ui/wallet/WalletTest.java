/*
 * Drives the wallet screens end to end under Robolectric against an in-process backend, one
 * scenario per test. Each test first calls user() to seed an account straight into the backend's
 * JSON: certification fields, an optional trade password, a balance and an optional bound card.
 * user() then logs in and opens the mine tab of MainAct, and every later screen is reached from
 * that activity by taps. Assertions read the views, the backend tables and the shared account
 * object me, so the backend's writes are checked directly. waitFor and waitText come before any
 * read of content filled in by a request.
 */
package com.lordemex.ui.wallet;

import static com.lordemex.ui.mine.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordemex.ui.AppRunner;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.mall.AutoAdapter;
import com.lordemex.ui.activity.mine.wallet.WalletWithdrawAct;
import com.lordemex.ui.activity.mine.wallet.WithdrawConfirmAct;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.wxapi.WXPayEntryActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import backend.Data;
import backend.MainBackend;
import backend.UserRoutes;

/** J63-J72: the wallet — overview, recharge, withdrawals, exchange, bank cards, trade password, income and logs. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Reassigned in setUp before each test; tables, ids and smsCodes are all read through it.
     */
    private MainBackend backend;
    /**
     * The account row returned by newAccount. Tests edit it directly to seed state, and later read
     * pay_pwd, _pay_lock and _umoney from it to see what the app's requests changed.
     */
    private JSONObject me;
    /**
     * Built in user(); wallet(), waitMoney and the direct open() calls all start from it, so
     * user() must run first.
     */
    private FragmentActivity main;

    @Before
    public void setUp() throws Exception {
        backend = AppRunner.startBackend();
    }

    /**
     * A user on the mine tab: certified (name and ID number checked), with the trade password set or not,
     * a balance earned from a sale and, if a card number is given, that card bound.
     */
    private void user(String mobile, String payPwd, String earned, String cardNo) throws Exception {
        // Each test passes its own mobile number, so accounts and the "S" + mobile sale reference
        // differ per test.
        me = UserRoutes.newAccount(backend, mobile, "secret1");
        // Seeds the certification fields so the account counts as verified, with both the ID check
        // and the picture check passed.
        me.put("member_name", "李华").put("id_card", "11010119900307803X").put("auth_status", 1)
                .put("_idcard_ok", true).put("_pic_ok", true);
        // With null the account has no trade password, which J68_setTheTradePasswordTwiceTheSame
        // needs to get the set-password prompt.
        if (payPwd != null) me.put("pay_pwd", payPwd).put("has_pay_password", 1);
        // The balance comes from one income entry with reference "S" + mobile; J72 looks for that
        // reference on the log detail.
        if (earned != null) Data.addBalance(backend, me, new BigDecimal(earned), "标的收入", "income", "S" + mobile);
        if (cardNo != null) {
            // The card row is keyed by a fresh backend id and tied to the user by uid = mid; J63
            // and J68 wait for the bank name that bankId 1 shows.
            String id = String.valueOf(backend.nextId());
            backend.table("bank_card").put(id, Data.obj("id", id, "uid", me.optString("mid"), "bankId", "1", "card_no", cardNo,
                    "phone", mobile, "user_name", "李华", "create_at", Data.now()));
        }
        // The login happens before MainAct is built, so the mine tab loads this account.
        AppRunner.loggedIn(mobile, "secret1");
        main = Robolectric.buildActivity(MainAct.class).setup().get();
        // tab_ll_04 is the mine tab, and the short idle lets its content load before tests look up
        // items on it.
        main.findViewById(R.id.tab_ll_04).performClick();
        AppRunner.idleFor(100);
    }

    private WalletWithdrawAct wallet() {
        // The cast holds only if the mine tab item with this id starts WalletWithdrawAct.
        return (WalletWithdrawAct) open(main, R.id.fragment_mine_delivery_item);
    }

    private String balance() {
        // Reads the balance from the live account object and formats it as the assertions compare
        // it, e.g. "300.00".
        return Data.fmt(Data.balance(me));
    }

    @Test
    public void J63_walletShowsBalanceAndUnbindsTheCardWithTheTradePassword() throws Exception {
        // Seeded with 300.00 and a card ending 1234, which the wallet shows masked to its last
        // four digits.
        user("13900063001", "246810", "300", "6222020200001234");
        WalletWithdrawAct w = wallet();
        waitText(w, "300.00");
        waitText(w, "中国工商银行");
        waitText(w, "**** **** **** 1234");
        // With the right password, the card row for this user must leave the table and the card
        // layout must be hidden.
        unbind(w, "246810");
        waitFor(() -> backend.table("bank_card").values().stream().noneMatch(k -> k.optString("uid").equals(me.optString("mid"))));
        waitFor(() -> w.findViewById(R.id.view_wallet_withdraw_bank_card_layout).getVisibility() == View.GONE);
    }

    @Test
    public void J63_wrongTradePasswordIsRefusedAndTheThirdLocks() throws Exception {
        user("13900063002", "246810", "300", "6222020200005678");
        WalletWithdrawAct w = wallet();
        waitText(w, "中国工商银行");
        // The first two wrong passwords each bring the retry dialog; the third brings the lock
        // message instead.
        unbind(w, "111111");
        waitDialog("交易密码错误，请重试");
        unbind(w, "222222");
        waitDialog("交易密码错误，请重试");
        unbind(w, "333333");
        waitDialog("您已连续3次输入错误。\n休息一下，10分钟之后再来吧!");
        // locked: even the right one is refused now, and the app does not offer the panel for 10 minutes
        assertTrue(me.optLong("_pay_lock") > Data.now());
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
        // After the lock the unbind menu still opens, but the lock dialog replaces the password
        // panel and the card stays bound, with exactly one row for this user.
        tap(w, R.id.view_wallet_bank_card_bind_tv);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "解除绑定");
        waitDialog("您已连续3次输入错误。\n休息一下，10分钟之后再来吧!");
        assertEquals(1, backend.table("bank_card").values().stream().filter(k -> k.optString("uid").equals(me.optString("mid"))).count());
    }

    @Test
    public void J64_rechargeGoesToThePaymentAppAndStaysUnpaid() throws Exception {
        user("13900064001", "246810", "300", null);
        // A payment app package must be installed before recharge can hand off to it.
        install("com.tencent.mm");
        WalletWithdrawAct w = wallet();
        waitText(w, "300.00");
        Activity recharge = openForResult(w, R.id.view_wallet_recharge_item);
        // keys typed one by one: a second point is dropped, and the digit after it still goes in
        EditText money = recharge.findViewById(R.id.act_recharge_money_et);
        // Typed key by key, "1", "0" and "." give "10.", then "5" gives "10.5". The second "." is
        // dropped and "0" makes "10.50".
        for (char key : "10.5.0".toCharArray()) money.append(String.valueOf(key));
        assertEquals("10.50", money.getText().toString());
        money.getText().clear();
        ((EditText) recharge.findViewById(R.id.act_recharge_money_et)).setText("100");
        tap(recharge, R.id.act_recharge_submit_btn);
        waitFor(() -> started(WXPayEntryActivity.class));
        // The started payment entry activity is launched by hand, and with no real payment it
        // reports cancellation in a toast.
        start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor(() -> "取消充值".equals(ShadowToast.getTextOfLatestToast()));
        // The order for this buyer has type 3, amount 100.00 and status 1, and the balance is
        // still 300.00, so nothing was credited.
        JSONObject order = backend.table("order").values().stream()
                .filter(o -> o.optString("buyer_uid").equals(me.optString("mid"))).findFirst().get();
        assertEquals(3, order.optInt("order_type"));
        assertEquals("100.00", order.optString("pay_amount"));
        assertEquals(1, order.optInt("order_status"));
        assertEquals("300.00", balance());
    }

    @Test
    public void J65_withdrawToABankCardShowsTheFeeAndMovesBalanceAndLog() throws Exception {
        user("13900065001", "246810", "1000", "6222020200004321");
        WalletWithdrawAct w = wallet();
        Activity draw = openForResult(w, R.id.view_wallet_withdraw_item);
        // Waiting on the hint and on one card view means the screen's data has arrived before an
        // amount is typed.
        waitFor(() -> ((TextView) draw.findViewById(R.id.act_withdraw_money_et)).getHint() != null);
        waitFor(() -> ((ViewGroup) draw.findViewById(R.id.act_withdraw_card_view_layout)).getChildCount() == 1);
        ((EditText) draw.findViewById(R.id.act_withdraw_money_et)).setText("900");
        // Fee on 900: (900 − 800) × 0.2 = 20.00, so 900 − 20 = 880.00 is paid out.
        waitFor(() -> ((TextView) draw.findViewById(R.id.act_withdraw_taxes_tv)).getText().toString().equals("20.00"));
        tap(draw, R.id.act_withdraw_card_layout);
        waitText(draw, "中国工商银行");
        // 20% tax on what goes over 800.00 a month; the first three card withdrawals have no fee
        waitText(draw, "当前还有3次免费提现机会");
        waitText(draw, "880.00");
        tap(draw, R.id.act_withdraw_submit_btn);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.d_withdraw_pwd_view)).setText("246810");
        waitFor(draw::isFinishing);
        // 1000.00 − 900.00 leaves 100.00; the log keeps the full amount as −900.00 and stores the
        // fee and the paid amount separately.
        assertEquals("100.00", balance());
        JSONObject log = lastLog();
        assertEquals("-900.00", log.optString("money"));
        assertEquals("880.00", log.optString("reality_money"));
        assertEquals("20.00", log.optString("tax"));
        // The result screen started by the withdrawal shows the requested amount, not the amount
        // paid out.
        Activity done = start(shadowOf(draw).getNextStartedActivity());
        waitText(done, "¥ 900");
    }

    @Test
    public void J65_withdrawToWeChatAfterTheSmsCheck() throws Exception {
        user("13900065002", "246810", "300", null);
        install("com.tencent.mm");
        // Removes any stored authorisation for SHARE_MEDIA.WEIXIN, so the test starts without a
        // linked account.
        UMShareAPI.get(main).deleteOauth(main, SHARE_MEDIA.WEIXIN, null);
        WalletWithdrawAct w = wallet();
        Activity draw = openForResult(w, R.id.view_wallet_withdraw_item);
        waitFor(() -> ((TextView) draw.findViewById(R.id.act_withdraw_money_et)).getHint() != null);
        ((EditText) draw.findViewById(R.id.act_withdraw_money_et)).setText("100");
        // 100 is under the 800.00 threshold, so no fee is taken and 100.00 is paid out.
        waitFor(() -> ((TextView) draw.findViewById(R.id.act_withdraw_reality_tv)).getText().toString().equals("100.00"));
        tap(draw, R.id.act_withdraw_submit_btn);
        // This route asks for an SMS code first, and the test reads the code it was sent from the
        // backend's smsCodes.
        Dialog sms = ShadowDialog.getLatestDialog();
        sms.findViewById(R.id.dialog_withdraw_send_code_tv).performClick();
        waitFor(() -> backend.smsCodes.containsKey(me.optString("mobile")));
        ((EditText) sms.findViewById(R.id.dialog_withdraw_send_code_et)).setText(backend.smsCodes.get(me.optString("mobile")));
        sms.findViewById(R.id.dialog_withdraw_btn).performClick();
        // The next dialog is a new one, so it is told apart from the SMS dialog by identity, not
        // just by being shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != sms && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wx_prompt_sure_tv).performClick();
        waitFor(() -> started(WithdrawConfirmAct.class));
        // WithdrawConfirmAct was started for result from draw, so its intent comes from that
        // queue; it shows the account name "stub-user".
        Activity confirm = start(shadowOf(draw).getNextStartedActivityForResult().intent);
        waitText(confirm, "stub-user");
        tap(confirm, R.id.act_withdraw_confirm_btn);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.d_withdraw_pwd_view)).setText("246810");
        waitFor(confirm::isFinishing);
        // 300.00 − 100.00, with no fee under the threshold.
        assertEquals("200.00", balance());
        assertEquals("提现到微信", lastLog().optString("title"));
    }

    @Test
    public void J65_withdrawRulesOfTheScreen() throws Exception {
        user("13900065003", "246810", "300", "6222020200008765");
        WalletWithdrawAct w = wallet();
        Activity draw = openForResult(w, R.id.view_wallet_withdraw_item);
        waitFor(() -> ((TextView) draw.findViewById(R.id.act_withdraw_money_et)).getHint() != null);
        EditText money = draw.findViewById(R.id.act_withdraw_money_et);
        waitFor(() -> ((ViewGroup) draw.findViewById(R.id.act_withdraw_card_view_layout)).getChildCount() == 1);
        // 301 is one over the 300.00 balance, so the screen refuses it with a toast.
        money.setText("301");
        tap(draw, R.id.act_withdraw_submit_btn);
        assertEquals("输入金额超过可提现金额", ShadowToast.getTextOfLatestToast());
        tap(draw, R.id.act_withdraw_card_layout);
        // 20 is below the 50 minimum for one withdrawal; neither attempt changes the balance.
        money.setText("20");
        tap(draw, R.id.act_withdraw_submit_btn);
        assertEquals("单次提现金额需要大于等于50元，小于50000元", ShadowToast.getTextOfLatestToast());
        assertEquals("300.00", balance());
    }

    @Test
    public void J66_exchangeBalanceIntoUMoney() throws Exception {
        user("13900066001", "246810", "300", null);
        WalletWithdrawAct w = wallet();
        Activity ex = openForResult(w, R.id.view_wallet_u_money_item);
        EditText amount = ex.findViewById(R.id.item_exchange_umoney_et);
        // The hint carries the full balance as the exchange limit.
        waitFor(() -> amount.getHint() != null && amount.getHint().toString().equals("可兑换300.00元"));
        // 400 exceeds the 300.00 limit and is refused.
        amount.setText("400");
        tap(ex, R.id.item_exchange_tv);
        assertEquals("超出最大兑换金额", ShadowToast.getTextOfLatestToast());
        // The actual amount is shown to two places. After confirming, 300.00 − 120.50 leaves
        // 179.50, and 120.50 goes to _umoney.
        amount.setText("120.5");
        assertEquals("120.50", ((TextView) ex.findViewById(R.id.item_exchange_actual_umoney_tv)).getText().toString());
        tap(ex, R.id.item_exchange_tv);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定兑换");
        waitFor(() -> ex.findViewById(R.id.item_exchange_cash_success_layout).getVisibility() == View.VISIBLE);
        assertEquals("179.50", balance());
        assertEquals("120.50", me.optString("_umoney"));
        assertEquals("兑换优币", lastLog().optString("title"));
    }

    @Test
    public void J66_amountChangedToZeroDisablesExchangeAndResetsTheActualAmount() throws Exception {
        user("13900066002", "246810", "300", null);
        WalletWithdrawAct w = wallet();
        Activity ex = openForResult(w, R.id.view_wallet_u_money_item);
        EditText amount = ex.findViewById(R.id.item_exchange_umoney_et);
        TextView actual = ex.findViewById(R.id.item_exchange_actual_umoney_tv);
        waitFor(() -> amount.getHint() != null && amount.getHint().toString().equals("可兑换300.00元"));
        amount.setText("10");
        assertEquals("10.00", actual.getText().toString());
        assertTrue(ex.findViewById(R.id.item_exchange_tv).isEnabled());
        // Zero shows as 0.00 and disables the exchange button, so nothing of the earlier 10
        // remains.
        amount.setText("0");
        assertEquals("0.00", actual.getText().toString());
        assertFalse(ex.findViewById(R.id.item_exchange_tv).isEnabled());
    }

    @Test
    public void J67_bindACardWithTheSmsCode() throws Exception {
        user("13900067001", "246810", null, null);
        WalletWithdrawAct w = wallet();
        Activity add = open(w, R.id.view_wallet_withdraw_add_balance_layout);
        // The bank picker returns its choice to add through giveResult; its third row is stored as
        // bankId 3 on the card.
        Activity banks = openForResult(add, R.id.act_add_bank_name_layout);
        View list = banks.findViewById(R.id.act_select_bank_cards_list_view);
        waitFor(() -> rows(list) == 5);
        clickRow(list, 2);
        giveResult(add, banks);
        assertEquals("招商银行", ((TextView) add.findViewById(R.id.act_add_bank_name_tv)).getText().toString());
        ((EditText) add.findViewById(R.id.act_add_bank_cards_number_tv)).setText("6225880100002222");
        ((EditText) add.findViewById(R.id.act_add_bank_phone_number_tv)).setText("13900067009");
        Activity verify = openForResult(add, R.id.act_add_bank_cards_btn);
        tap(verify, R.id.act_auth_code_tv);
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        String code = backend.smsCodes.get("13900067009");
        EditText codeEt = verify.findViewById(R.id.act_auth_code_et);
        // Picks a code that is sure to differ from the real one, so the first check must fail.
        codeEt.setText(code.equals("0000") ? "1111" : "0000");
        tap(verify, R.id.act_verify_phone_btn);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        codeEt.setText(code);
        tap(verify, R.id.act_verify_phone_btn);
        waitFor(verify::isFinishing);
        JSONObject card = backend.table("bank_card").values().stream().filter(k -> k.optString("uid").equals(me.optString("mid")))
                .findFirst().get();
        assertEquals("3", card.optString("bankId"));
        assertEquals("6225880100002222", card.optString("card_no"));
        giveResult(add, verify);
        // Passing verify's result back finishes the add screen; comeBack returns to the wallet,
        // which then shows the new card.
        assertTrue(add.isFinishing());
        comeBack(w);
        waitText(w, "招商银行");
    }

    @Test
    public void J67_moreCardsAreListedAndOneIsUnbound() throws Exception {
        user("13900067002", "246810", null, "6222020200002468");
        // A second card for the same user, with bankId 2, makes the wallet show a count of two
        // cards.
        String id = String.valueOf(backend.nextId());
        backend.table("bank_card").put(id, Data.obj("id", id, "uid", me.optString("mid"), "bankId", "2", "card_no", "6217000010001111",
                "phone", "13900067002", "user_name", "李华", "create_at", Data.now()));
        WalletWithdrawAct w = wallet();
        waitText(w, "更多银行卡(2张)");
        Activity cards = openForResult(w, R.id.view_wallet_withdraw_add_balance_layout);
        View lv = cards.findViewById(R.id.act_bank_card_list_view);
        waitFor(() -> rows(lv) == 2);
        // Row index is header count + 1, the second card; its view is built straight from the
        // adapter so it can be read and clicked.
        View row = listOf(lv).getAdapter().getView(((ListView) listOf(lv)).getHeaderViewsCount() + 1, null, listOf(lv));
        assertTrue(AppRunner.texts(row).contains("中国建设银行"));
        row.findViewById(R.id.view_wallet_bank_card_bind_tv).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "解除绑定");
        ((EditText) cards.findViewById(R.id.act_pay_pwd_view)).setText("246810");
        tap(cards, R.id.submit_tv);
        // After the unbind with the password, the list drops to one row and the second card's id
        // is gone from the table.
        waitFor(() -> rows(lv) == 1);
        assertTrue(backend.table("bank_card").get(id) == null);
    }

    @Test
    public void J68_setTheTradePasswordTwiceTheSame() throws Exception {
        user("13900068001", null, "300", null);
        WalletWithdrawAct w = wallet();
        // With no trade password set, tapping withdraw asks the user to set one first.
        tap(w, R.id.view_wallet_withdraw_item);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去设置");
        Activity pwd = start(shadowOf(w).getNextStartedActivity());
        waitText(pwd, "设置交易密码");
        EditText field = pwd.findViewById(R.id.act_pay_pwd_view);
        // The field takes the password twice. A different second entry shows the mismatch toast,
        // and the test then enters it twice again; two equal entries save it and finish the
        // screen.
        field.setText("135790");
        field.setText("135791");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        field.setText("135790");
        field.setText("135790");
        waitFor(pwd::isFinishing);
        assertEquals("135790", me.optString("pay_pwd"));
        assertEquals(1, me.optInt("has_pay_password"));
    }

    @Test
    public void J68_resetTheTradePasswordWithTheOldOne() throws Exception {
        user("13900068002", "246810", "300", "6222020200001357");
        WalletWithdrawAct w = wallet();
        waitText(w, "中国工商银行");
        unbind(w, "111111");
        waitDialog("交易密码错误，请重试");
        // The wrong-password dialog offers a route to reset the password.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "忘记密码");
        Activity pwd = start(shadowOf(w).getNextStartedActivity());
        waitText(pwd, "重置交易密码");
        // This item resets with the old password: the old one first, then the new one twice, then
        // done.
        tap(pwd, R.id.view_reset_pay_pwd_one_item);
        EditText field = pwd.findViewById(R.id.act_pay_pwd_view);
        field.setText("246810");
        field.setText("112233");
        field.setText("112233");
        tap(pwd, R.id.act_pay_pwd_done_tv);
        waitFor(pwd::isFinishing);
        assertEquals("112233", me.optString("pay_pwd"));
    }

    @Test
    public void J69_incomeThisMonthByYearAndByMonth() throws Exception {
        user("13900069001", null, "300", null);
        // A second income of 50 gives 350.00 this month and two rows in the month list.
        Data.addBalance(backend, me, new BigDecimal("50"), "标的收入", "income", "S2");
        // waitMoney returns the id only once the tab's balance text is filled.
        Activity month = open(main, waitMoney(R.id.fragment_mine_balance_item));
        waitText(month, "350.00");
        ListView lv = (ListView) listOf(month.findViewById(R.id.act_wallet_balance_lv));
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() == 2);
        Activity history = open(month, R.id.base_title_right_tv);
        View years = history.findViewById(R.id.act_wallet_balance_lv);
        waitFor(() -> rows(years) == 1);
        // The year list has one row whose total includes 350.00; tapping it opens a detail holding
        // both income entries.
        View row = listOf(years).getAdapter().getView(((ListView) listOf(years)).getHeaderViewsCount(), null, listOf(years));
        assertTrue(AppRunner.texts(row).toString(), AppRunner.texts(row).toString().contains("350.00"));
        row.findViewById(R.id.llItem).performClick();
        Activity detail = start(shadowOf(history).getNextStartedActivity());
        View days = detail.findViewById(R.id.act_wallet_balance_detail_lv);
        waitFor(() -> rows(days) == 2);
    }

    @Test
    public void J70_statementWithAFilter() throws Exception {
        user("13900070001", "246810", "500", null);
        // A −100 exchange entry next to the 500 income gives two log rows.
        Data.addBalance(backend, me, new BigDecimal("-100"), "兑换优币", "exchange", "");
        WalletWithdrawAct w = wallet();
        Activity list = open(w, R.id.base_title_right_layout);
        View lv = list.findViewById(R.id.act_withdraw_lv);
        waitFor(() -> rows(lv) == 2);
        ((TextView) list.findViewById(R.id.base_title_right_tv)).performClick();
        waitFor(() -> ((android.widget.GridView) list.findViewById(R.id.act_withdraw_list_grid_view)).getAdapter() != null);
        android.widget.GridView grid = list.findViewById(R.id.act_withdraw_list_grid_view);
        // Grid item 3 is a filter that leaves only the exchange row, whose detail shows its title
        // and −100.00.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        waitFor(() -> rows(lv) == 1);
        clickRow(lv, 0);
        Activity detail = start(shadowOf(list).getNextStartedActivity());
        waitText(detail, "兑换优币");
        waitText(detail, "-100.00");
    }

    @Test
    public void J71_settlementShowsMoneyHeldByOrders() throws Exception {
        user("13900071001", null, null, null);
        // a buyer paid 88.00 from a balance for this user's listing; the order is paid, not yet confirmed
        String id = String.valueOf(backend.nextId());
        // The order is paid, with order status 2 and pay status 2, but not confirmed, so the 88.00
        // is held and shown on the settlement screen with zero tax.
        backend.table("order").put(id, Data.obj("order_id", id, "order_sn", "T" + id, "order_type", 1, "order_status", 2, "pay_status", 2,
                "pay_type", 1, "buyer_uid", "1", "seller_uid", me.optString("mid"), "pay_amount", "88.00", "pay_at", Data.now(),
                "expiry_time", Data.now() + 86400, "market", Data.obj("title", "上海车险客户资源")));
        Activity s = open(main, R.id.fragment_mine_market_receive_item);
        waitText(s, "88.00");
        View lv = s.findViewById(R.id.act_wallet_balance_lv);
        waitFor(() -> rows(lv) == 1);
        View row = listOf(lv).getAdapter().getView(((ListView) listOf(lv)).getHeaderViewsCount(), null, listOf(lv));
        assertTrue(AppRunner.texts(row).contains("上海车险客户资源"));
        assertTrue(AppRunner.texts(row).contains("(含税0.00)"));
    }

    @Test
    public void J72_balanceLogAndItsDetail() throws Exception {
        user("13900072001", null, "300", null);
        // The balance log is opened through AutoAdapter's action intent with type "exchanges"
        // rather than by a tap.
        AutoItem.Action exchanges = new AutoItem.Action();
        exchanges.type = "exchanges";
        Activity log = start(AutoAdapter.getActionIntent(main, exchanges));
        View lv = log.findViewById(R.id.act_account_log_lv);
        waitFor(() -> rows(lv) == 1);
        clickRow(lv, 0);
        Activity detail = start(shadowOf(log).getNextStartedActivity());
        // The only log row is the seeded sale, so its detail shows the reference "S" + mobile and
        // 300.00.
        waitText(detail, "S13900072001");
        waitText(detail, "300.00");
    }

    // ---- helpers

    /** The card row's menu, "unbind", the trade password in the panel, submit. */
    private void unbind(WalletWithdrawAct w, String pwd) {
        // The caller checks the outcome through dialogs or the card table, because the helper
        // itself does not wait.
        tap(w, R.id.view_wallet_bank_card_bind_tv);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "解除绑定");
        ((EditText) w.findViewById(R.id.act_pay_pwd_view)).setText(pwd);
        tap(w, R.id.submit_tv);
    }

    private static void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        // Registers the package with the shadow package manager, so the app sees it as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    private static boolean started(Class<?> cls) {
        // peek leaves the intent queued, so a later getNextStartedActivity still returns it.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
    }

    /** The newest row of the user's balance log. */
    private JSONObject lastLog() {
        JSONObject last = null;
        // Keeps the last match in the table's iteration order, and returns null if the user has no
        // log rows.
        for (JSONObject r : backend.table("account_log").values()) if (r.optString("uid").equals(me.optString("mid"))) last = r;
        return last;
    }

    /** The mine tab's item, once the tab has the wallet figures. */
    private int waitMoney(int id) {
        // Returns the id unchanged, so the wait can sit inline in an open() call.
        waitFor(() -> !((TextView) main.findViewById(R.id.fragment_mine_wallet_balance_tv)).getText().toString().isEmpty());
        return id;
    }

    private static void waitDialog(String text) {
        try {
            waitFor(() -> dialogSays(text));
        } catch (AssertionError e) {
            Dialog d = ShadowDialog.getLatestDialog();
            throw new AssertionError("no \"" + text + "\" in the dialog: " + (d == null ? null : d.isShowing() + " " + AppRunner.texts(d.getWindow().getDecorView())));
        }
    }

    private static boolean dialogSays(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog still showing counts, so an earlier dismissed one with the same text does
        // not match.
        return d != null && d.isShowing() && AppRunner.texts(d.getWindow().getDecorView()).contains(text);
    }
}
