/*
 * Runs the withdraw-to-bank-card screen: on creation it loads the bound card and the account
 * balance, then lets the user type an amount and confirm it with a payment password in a popup.
 * The amount field's watcher enables the submit button. onClick checks the amount against the
 * loaded balance and the 20-yuan minimum before it opens the popup, and sendWithdrawRequest posts
 * the amount and password to the wallet API. On success the card style and amount go to the result
 * screen, and when that screen returns (request 1234) this activity closes. The popup and its
 * password field exist only after initPayView has run, so every path that reads them starts from
 * the popup.
 */
package com.evrinor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evrinor.network.api.AccountApi;
import com.evrinor.network.api.WalletApi;
import com.evrinor.network.bean.BankCard;
import com.evrinor.network.bean.BasicResult;
import com.evrinor.network.bean.LoginResult;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.MySecurityManager;
import com.evrinor.util.NoDoubleClickListener;
import com.evrinor.util.ToastHelper;
import com.lordemex.ui.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 提现
 *
 */
public class WithDrawActivity extends BaseFragmentActivity implements ResponseCallBack<BankCard>, View.OnClickListener {
    /**
     * Full number of the first bound card; only its last four digits are displayed.
     */
    private String cardNum;
    /**
     * Balance as the server's string, filled by getMoney and parsed in onClick for the upper-limit
     * check.
     */
    private String mMoney;
    /**
     * Card style of the first bound card, shown in the card label and passed to the result screen
     * as params1.
     */
    private String mCardStyle;
    private TextView bank_card_name;
    private EditText edittext_money;
    private Button btn_submit;

    /**
     * Each initPayView call creates these again, so popupWindow and editText_password_popview
     * point at the latest popup; both stay null until the first popup opens.
     */
    private PopupWindow popupWindow;
    private View popView;
    private Button button_cancel, button_payment;
    private EditText editText_password_popview;
    /**
     * Page name for the analytics pageStart/pageEnd pair in onResume and onPause.
     */
    private static final String TAG = "WithDrawActivity.this";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_activity);
        initView();
        // Both requests start together; only the card request opens and closes the loading dialog,
        // and the balance request runs without one.
        sendRequest();
        getMoney();
    }


    /**
     * 获取当前余额
     */
    private void getMoney() {
        AccountApi.getIntance().getMoney(new ResponseCallBack<LoginResult>() {
            @Override
            public void onResponseSuccess(LoginResult result) {
                // On any other result code, or on failure below, the hint is left unchanged and
                // mMoney stays unset.
                if (result.result_code.equals("1")) {
                    edittext_money.setHint("当前余额" + result.result_data.member_money + "元");
                    mMoney = result.result_data.member_money;
                }
            }

            @Override
            public void onResponseFail(VolleyError error) {

            }
        });
    }

    private void initView() {
        bank_card_name = (TextView) findViewById(R.id.bank_card_name);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        edittext_money = (EditText) findViewById(R.id.edittext_money);
        btn_submit.setOnClickListener(this);
        // false selects the amount rule: any non-empty text enables submit.
        addTextWatcher(edittext_money, btn_submit, false);
    }


    /**
     * Ties the button's clickable state and background to the field's text. With isPay false the
     * button is enabled for any non-empty trimmed text; with isPay true it is enabled only at
     * exactly 6 characters, so "12345" leaves it grey and "123456" turns it blue.
     */
    private void addTextWatcher(final EditText editText, final Button btn, final boolean isPay) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // s:变化前的所有字符 start:字符开始的位置 count:变化的字符个数
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // s:变化后的所有字符
            @Override
            public void afterTextChanged(Editable s) {
                String editable = s.toString().trim();
                int len = editable.equals("") ? 0 : editable.length();
                // Only the amount field refuses a leading zero: "05" or "0.5" is wiped, which
                // fires this watcher again with empty text, and both passes leave the button
                // disabled.
                if (editText == edittext_money && editable.startsWith("0")) {
                    editText.setText("");
                    len = 0;
                }
                if (!isPay) {
                    if (len == 0) {
                        btn.setClickable(false);
                        btn.setBackgroundResource(R.color.darkgrey);
                    } else {
                        btn.setClickable(true);
                        btn.setBackgroundResource(R.drawable.blue);
                    }
                } else {
                    if (len == 6) {
                        btn.setClickable(true);
                        btn.setBackgroundResource(R.drawable.blue);
                    } else {
                        btn.setClickable(false);
                        btn.setBackgroundResource(R.color.darkgrey);
                    }
                }
            }
        });
    }

    /**
     * 发送提现申请
     */
    public void sendWithdrawRequest() {
        // Dismissing the popup does not clear its field, so the password typed there is still read
        // below.
        startLoadingDialog();
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Amount and password are trimmed strings taken straight from the two fields.
        WalletApi.getIntance().withdraw(edittext_money.getText().toString().trim(), editText_password_popview.getText()
                .toString().trim(), new ResponseCallBack<BasicResult>() {
            @Override
            public void onResponseSuccess(BasicResult result) {
                cancelLoadingDialog();
                // "1" opens the result screen and "-6" offers re-entry or a password reset. Any
                // other code shows the server's message, with the popup closed.
                if ("1".equals(result.result_code)) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    startActivityForResult(
                            new Intent(context, RechargeAndWithdrawResultActivity.class).putExtra("type", 2)
                                    .putExtra("params1", mCardStyle)
                                    .putExtra("params2", edittext_money.getText().toString().trim()), 1234);
                } else if (result.result_code.equals("-6")) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    new AlertDialog.Builder(WithDrawActivity.this).setMessage(result.result_message)
                            .setNegativeButton("重新输入", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens a fresh popup whose password field is empty, for
                                    // another attempt.
                                    initPayView();

                                }
                            }).setPositiveButton("忘记密码", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts the forgotten-password check under
                            // FORGET_PAY_PWD_REQUEST_CODE; onActivityResult here acts only on
                            // request 1234.
                            MySecurityManager.getInstance().gotoSecurityCheck(context,
                                    MySecurityManager.FORGET_PAY_PWD_REQUEST_CODE);
                        }
                    }).show();
                } else {
                    ToastHelper.showToast(context, result.result_message);
                }
            }

            @Override
            public void onResponseFail(VolleyError error) {
                cancelLoadingDialog();
                // A network failure reopens the payment popup, and the password must be typed
                // again.
                initPayView();
            }
        });

    }

    /**
     * Builds a full-screen payment popup anchored at the card label. It shows the amount with a ￥
     * prefix and routes the cancel and confirm buttons to onClick.
     */
    private void initPayView() {
        popView = LayoutInflater.from(this).inflate(R.layout.dialog_payment, null);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation(bank_card_name, Gravity.BOTTOM | Gravity.RIGHT, 10, 10);
        }
        button_cancel = (Button) popView.findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(this);
        button_payment = (Button) popView.findViewById(R.id.button_payment);
        TextView pop_money = (TextView) popView.findViewById(R.id.textview_money);
        pop_money.setText("￥" + edittext_money.getText().toString().trim());
        button_payment.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                if (editText_password_popview.getText().toString().equals("")) {
                    ToastHelper.showToast(context, "请输入支付密码");
                } else {
                    sendWithdrawRequest();
                }
            }
        });
        button_payment.setText("确定");
        editText_password_popview = (EditText) popView.findViewById(R.id.edittext_password);
        editText_password_popview.setLongClickable(false);
        // This replaces the NoDoubleClickListener set above, so confirm taps are handled by the
        // button_payment case in onClick.
        button_payment.setOnClickListener(this);
        // true selects the password rule: confirm is enabled only at exactly 6 characters.
        addTextWatcher(editText_password_popview, button_payment, true);
        editText_password_popview.setFocusable(true);
        editText_password_popview.setFocusableInTouchMode(true);
        editText_password_popview.requestFocus();

        // After 100 ms, a Timer thread asks the input method to show the keyboard for the focused
        // password field.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText_password_popview.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText_password_popview, 0);
            }
        }, 100);
    }

    /**
     * Opens the loading dialog; onResponseSuccess or onResponseFail in this class closes it.
     */
    private void sendRequest() {
        startLoadingDialog();
        WalletApi.getIntance().getBankCardInfo(this);
    }

    @Override
    public void onResponseSuccess(BankCard result) {
        // Only the first card in result_data is used. The label is the style followed by the last
        // four digits, e.g. card_num "12345678" gives "(5678)" after the style.
        if (result.result_code.equals("1")) {
            this.cardNum = result.result_data.get(0).card_num;
            mCardStyle = result.result_data.get(0).card_style;
            bank_card_name.setText(result.result_data.get(0).card_style + "(" + cardNum.substring(cardNum.length() - 4)
                    + ")");

        }
        // Runs for every result code, so the dialog also closes when the card request reports an
        // error code.
        cancelLoadingDialog();
    }

    @Override
    public void onResponseFail(VolleyError error) {
        cancelLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (edittext_money.getText().toString().trim().equals("")) {
                    ToastHelper.showToast(context, "请输入转出金额");
                } else {
                    // mMoney is set only when getMoney succeeds; until the balance has loaded it
                    // counts as 0, so any amount is refused as too large.
                    Double withdrawAmount = Double.parseDouble(edittext_money.getText().toString().trim());
                    Double balance = mMoney == null ? 0 : Double.parseDouble(mMoney);
                    // The checks run in order. With a balance of "100", 150 is refused as too
                    // large, 10 gets the 20-yuan minimum dialog and 50 opens the payment popup; an
                    // amount of zero or less gets no response.
                    if (withdrawAmount > balance) {
                        ToastHelper.showToast(context, "您输入的提现金额大于可用金额");
                    } else if (withdrawAmount <= 0) {

                    } else if (withdrawAmount < 20) {
                        new AlertDialog.Builder(context).setMessage("单笔提现最低20元").setPositiveButton("知道了",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    } else {
                        initPayView();
                    }
                }
                break;
            case R.id.button_cancel:
                // Closes the popup; the next initPayView builds a new one with an empty password
                // field.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.button_payment:
                // Same empty-password guard as the NoDoubleClickListener that this case replaced.
                if (editText_password_popview.getText().toString().equals("")) {
                    ToastHelper.showToast(context, "请输入支付密码");
                } else {
                    sendWithdrawRequest();
                }
                break;
        }

    }

    /**
     * 帮助*
     */
    public void help(View view) {
        // Shows the help text from resources; 拨打 starts a direct call with ACTION_CALL, which
        // Android allows only with the call-phone permission.
        new AlertDialog.Builder(context).setMessage(getResources().getString(R.string.withdraw_activity_help))
                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1234 is the result screen opened after a successful withdrawal; whatever that screen
        // returns, this one finishes.
        if (requestCode == 1234) {
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

}
