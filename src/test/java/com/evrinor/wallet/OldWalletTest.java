/*
 * Drives the wallet screens of a logged-in member against the OldBackend handle from setUp: the
 * balance, binding a card with an SMS code, withdrawal limits, the funds detail and its filters, a
 * recharge order and unbinding a card. Every test enters through wallet(), which logs in, sets the
 * pay password 654321 with a direct request, deposits on the backend and opens WalletActivity; the
 * tests that need a card then call bindCard. Assertions check both what the app shows (texts,
 * toasts, dialogs, popups) and the backend's own state (balance, recharge orders, the getBank
 * answer). Each test uses a mobile number no other test uses, so the balances it asserts are its
 * own.
 */
package com.evrinor.wallet;

import static com.evrinor.OldRunner.click;
import static com.evrinor.OldRunner.open;
import static com.evrinor.OldRunner.toast;
import static com.evrinor.OldRunner.type;
import static com.evrinor.OldRunner.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.evrinor.OldRunner;
import com.evrinor.activity.BindCardActivity;
import com.evrinor.activity.FundsDetailActivity;
import com.evrinor.activity.MainSlideFragmentActivity;
import com.evrinor.activity.MyBankCardActivity;
import com.evrinor.activity.RechargeActivity;
import com.evrinor.activity.RechargeAndWithdrawResultActivity;
import com.evrinor.activity.WalletActivity;
import com.evrinor.activity.WithDrawActivity;
import com.evrinor.util.MD5;
import com.evrinor.util.SharedPreferencesManager;
import com.lordemex.ui.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import oldbackend.OldBackend;

/** O18-O23: the wallet, recharge, withdrawal, binding and unbinding a bank card, the funds detail. */
@RunWith(RobolectricTestRunner.class)
public class OldWalletTest {
    /**
     * Backend handle used to seed deposits, read the last SMS code sent to a number, and check
     * balances and recharge orders.
     */
    private OldBackend old;

    @Before
    public void setUp() throws Exception {
        // Reassigned before every test; the helpers and assertions read backend state only through
        // this field.
        old = OldRunner.start();
    }

    /** A member with money and a pay password (set on the phone's settings earlier), in the wallet. */
    private WalletActivity wallet(String mobile, String deposit) throws Exception {
        MainSlideFragmentActivity tabs = OldRunner.loggedIn(mobile, "secret18");
        // Sets the pay password with a direct request carrying the stored access token, with
        // pay_pass and re_pay_pass equal; the withdraw and unbind popups later accept 654321 and
        // turn down 111111 because of this call.
        OldRunner.post("user/setPayPass", "access_token=" + SharedPreferencesManager.getInstance().getString("access_token")
                + "&action=3&true_name=%E7%8E%8B%E4%BA%94&pay_pass=654321&re_pay_pass=654321");
        // The deposit is made on the backend after login; in O20-O23 it is the "充值" row with
        // +100.00 in the funds detail.
        old.deposit(mobile, deposit);
        OldRunner.meItem(tabs, 2);
        // Relies on the meItem tap above having started WalletActivity.
        return open(WalletActivity.class);
    }

    /** Binds a card through the two steps, as the user does from the wallet. */
    private void bindCard(WalletActivity w, String number) {
        click(w, R.id.layout_bind_card);
        BindCardActivity b = open(BindCardActivity.class);
        type(b, R.id.edittext_name, "王五");
        type(b, R.id.edittext_bank_number, "6222");
        // The four-digit number is refused with no wait in between, so this check happens on the
        // phone before any request.
        click(b, R.id.btn_submit);
        assertEquals("请输入正确的银行卡号", toast());
        type(b, R.id.edittext_bank_number, number);
        ((Spinner) b.findViewById(R.id.edittext_type)).setSelection(2);
        type(b, R.id.edittext_mobile, "13900001888");
        click(b, R.id.btn_submit);
        // Step two shows only after the backend has answered the first submit, so the test waits
        // for it.
        until(() -> b.findViewById(R.id.bind_card_step_two).getVisibility() == View.VISIBLE);
        assertEquals("13900001888", OldRunner.text(b, R.id.textview_phone));
        // Types a code that is sure to differ from the one the backend last sent: if that code is
        // 000000 it types 111111, otherwise 000000 (a last code of 482913 gives 000000); the
        // backend must then reject it.
        type(b, R.id.edittext_code, "000000".equals(old.lastCode("13900001888")) ? "111111" : "000000");
        click(b, R.id.btn_bind);
        until(() -> "验证码错误".equals(toast()));
        // Then the real code; the bind screen finishes on success, and the toast is read only
        // after that.
        type(b, R.id.edittext_code, old.lastCode("13900001888"));
        click(b, R.id.btn_bind);
        until(b::isFinishing);
        assertEquals("绑定成功", toast());
        // Going back and settling lets the wallet reload, so callers can wait for the card layout
        // to appear.
        OldRunner.back(w);
        OldRunner.settle();
    }

    @Test
    public void O18_O21_walletShowsTheBalanceAndBindsACardWithTheSmsCode() throws Exception {
        WalletActivity w = wallet("13700001800", "88.50");
        // The balance has to match the 88.50 deposit before any card exists, while the bind entry
        // is still showing.
        until(() -> "88.50".equals(OldRunner.text(w, R.id.textview_money)));
        assertEquals(View.VISIBLE, w.findViewById(R.id.layout_bind_card).getVisibility());
        bindCard(w, "6222020200112233");
        until(() -> w.findViewById(R.id.layout_bankcard).getVisibility() == View.VISIBLE);
        // Only the last four digits of 6222020200112233 remain in the masked number.
        assertEquals("**** **** **** **** 2233", OldRunner.text(w, R.id.textview_account));
        assertEquals("中国建设银行", OldRunner.text(w, R.id.textview_bank_name));
    }

    @Test
    public void O20_O23_withdrawMovesTheBalanceAndTheFundsDetail() throws Exception {
        WalletActivity w = wallet("13700002000", "100");
        bindCard(w, "6222020200445566");
        click(w, R.id.btn_withdraw);
        WithDrawActivity wd = open(WithDrawActivity.class);
        // With 100 deposited, 150 is over the available balance and is refused at once with a
        // toast.
        type(wd, R.id.edittext_money, "150");
        click(wd, R.id.btn_submit);
        assertEquals("您输入的提现金额大于可用金额", toast());
        type(wd, R.id.edittext_money, "10");
        click(wd, R.id.btn_submit);
        // 10 is under the 20 minimum and shows a dialog instead; 30 passes both checks and opens
        // the pay password popup.
        assertEquals("单笔提现最低20元", OldRunner.dialogMessage());
        type(wd, R.id.edittext_money, "30");
        click(wd, R.id.btn_submit);
        // The popup is the application's latest popup window; the password typed into it is the
        // one wallet() set.
        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pay.getContentView().findViewById(R.id.edittext_password)).setText("654321");
        pay.getContentView().findViewById(R.id.button_payment).performClick();
        RechargeAndWithdrawResultActivity done = open(RechargeAndWithdrawResultActivity.class);
        // The result screen gets the withdrawn amount as the params2 extra.
        assertEquals("30", done.getIntent().getStringExtra("params2"));
        // 100 − 30 leaves 70.00 on the backend.
        assertEquals("70.00", old.balance("13700002000"));

        click(w, R.id.layout_fund);
        FundsDetailActivity f = open(FundsDetailActivity.class);
        ListView list = (ListView) f.findViewById(R.id.listview);
        // Newest first: the withdrawal, naming the bank and the card's last four digits, then the
        // deposit, with signed amounts.
        assertEquals(Arrays.asList("提现到中国建设银行 尾号5566", "充值"), OldRunner.rows(list, R.id.textview_title));
        assertEquals(Arrays.asList("-30.00", "+100.00"), OldRunner.rows(list, R.id.textview_money));
        // The middle filter keeps only the deposit and the right one only the withdrawal; each
        // check looks the list up again after settling.
        click(f, R.id.textview_middle);
        OldRunner.settle();
        assertEquals(Arrays.asList("充值"), OldRunner.rows((ListView) f.findViewById(R.id.listview), R.id.textview_title));
        click(f, R.id.textview_right);
        OldRunner.settle();
        assertEquals(Arrays.asList("提现到中国建设银行 尾号5566"), OldRunner.rows((ListView) f.findViewById(R.id.listview), R.id.textview_title));

        // the balance drops elsewhere after the page has loaded it: the server's refusal is shown
        click(w, R.id.btn_withdraw);
        WithDrawActivity again = open(WithDrawActivity.class);
        // Withdraws 60 behind the page's back, with the pay password MD5-hashed: 70 − 60 leaves
        // 10, so 30 is under the 70 the page loaded but over what is left, and the backend refuses
        // it.
        OldRunner.post("user/withdraw", "access_token=" + SharedPreferencesManager.getInstance().getString("access_token")
                + "&money=60&pay_password=" + MD5.toMD5("654321"));
        type(again, R.id.edittext_money, "30");
        click(again, R.id.btn_submit);
        pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pay.getContentView().findViewById(R.id.edittext_password)).setText("654321");
        pay.getContentView().findViewById(R.id.button_payment).performClick();
        until(() -> "余额不足".equals(toast()));
        // The refused withdrawal leaves the balance at 70 − 60 = 10.00.
        assertEquals("10.00", old.balance("13700002000"));
    }

    @Test
    public void O19_rechargeMakesAnOrderThatStaysUnpaid() throws Exception {
        WalletActivity w = wallet("13700001900", "10");
        click(w, R.id.btn_recharege);
        RechargeActivity r = open(RechargeActivity.class);
        type(r, R.id.edittext_amount, "50");
        click(r, R.id.btn_recharge);
        // Picks the first entry of the dialog the recharge button opens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Waits until the button is usable again and the newest recharge order belongs to this
        // member, so the order read next is the one just made.
        until(() -> r.findViewById(R.id.btn_recharge).isEnabled() && !old.trade.recharges.isEmpty()
                && old.trade.recharges.get(old.trade.recharges.size() - 1).optString("member_id").equals("13700001900"));
        JSONObject order = old.trade.recharges.get(old.trade.recharges.size() - 1);
        assertEquals("50.00", order.getString("money"));
        // The order stays unpaid, the balance stays at the 10.00 deposit, and the recharge screen
        // stays open.
        assertFalse(order.getBoolean("paid"));
        assertEquals("10.00", old.balance("13700001900"));
        assertFalse(r.isFinishing());
    }

    @Test
    public void O22_unbindTheCardWithThePayPassword() throws Exception {
        WalletActivity w = wallet("13700002200", "0.01");
        bindCard(w, "6222020200778899");
        click(w, R.id.layout_bankcard);
        MyBankCardActivity card = open(MyBankCardActivity.class);
        // The card screen masks the number like the wallet, keeping the last four digits 8899.
        assertEquals("**** **** **** **** 8899", OldRunner.text(card, R.id.textview_account));
        click(card, R.id.right_textview);
        // The first dialog entry leads to the pay password popup.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pay.getContentView().findViewById(R.id.edittext_password)).setText("111111");
        pay.getContentView().findViewById(R.id.button_payment).performClick();
        // 111111 is not the pay password, so a dialog says so; its negative button closes it, and
        // the popup is then looked up again before the right password goes in.
        until(() -> "支付密码错误".equals(OldRunner.dialogMessage()));
        OldRunner.dialogButton(android.content.DialogInterface.BUTTON_NEGATIVE);
        pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pay.getContentView().findViewById(R.id.edittext_password)).setText("654321");
        pay.getContentView().findViewById(R.id.button_payment).performClick();
        until(card::isFinishing);
        OldRunner.back(w);
        // Once the card is gone the wallet shows the bind entry again.
        until(() -> w.findViewById(R.id.layout_bind_card).getVisibility() == View.VISIBLE);
        // The backend itself reports result_code -2 for the member's bank after the unbinding.
        assertTrue(OldRunner.post("user/getBank", "access_token=" + SharedPreferencesManager.getInstance().getString("access_token"))
                .contains("\"result_code\":\"-2\""));
    }
}
