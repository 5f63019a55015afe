/*
 * Lets the user exchange part of their balance. It loads the balance breakdown from
 * PriceApi.integralMoney, then shows the total, the exchangeable amount and the amount that cannot
 * be exchanged. A TextWatcher on the amount field keeps the button state and the computed actual
 * amount in step with the input, using the loaded BankCard's scale and ratio. The exchange button
 * asks for confirmation in a dialog; requestIntegral then submits the typed and computed amounts
 * and reloads the balance on success. The balance is also reloaded whenever a launched screen
 * returns RESULT_OK.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.app.App;
import com.lordemex.ui.app.Constant;
import com.lordemex.ui.bean.entity.BankCard;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.BaseApi;
import com.lordemex.ui.http.api.PriceApi;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;
import com.lordemex.util.MobileUtil;

import java.math.RoundingMode;

public class WalletExchangeUMoneyAct extends BaseActivity {
    @BindView(R.id.act_exchange_all_balance_tv)
    TextView mExchangeBalance;
    @BindView(R.id.item_exchange_umoney_et)
    EditText umoneyEt;
    @BindView(R.id.item_exchange_actual_umoney_tv)
    TextView actualMoneyTv;
    @BindView(R.id.item_exchange_actual_no_converson_tv)
    TextView noConversonTv;
    @BindView(R.id.item_exchange_tv)
    TextView exchangeTv;
    @BindView(R.id.item_exchange_cash_success_layout)
    LinearLayout cashSuccessLayout;
    @BindView(R.id.item_exchange_umoney_tv)
    TextView umoneyTv;
    @BindView(R.id.act_exchange_converson_layout)
    LinearLayout conversonLayout;
    @BindView(R.id.line)
    TextView lineTv;
    @BindView(R.id.title)
    BaseTitle baseTitle;
    @BindView(R.id.act_exchange_umoney_clear_et)
    ImageView umoneyClearIv;
    /**
     * Assigned by every balance load, even one whose money fields are empty. Its scale and ratio
     * drive the actual-amount calculation, and its free_money feeds the explanation dialog.
     */
    private BankCard bankCard;
    /**
     * Total balance text. It stays empty until a load returns both virtual_money and point_money,
     * and the watcher treats a non-empty value as the sign that the balance has loaded before it
     * checks limits.
     */
    private String money = "";
    String conversonMoney, conversonMoneys, converson;//可兑换金额提示，可兑换金额，不可兑换金额提示

    {
        // Starts as "0.00" so the Double.valueOf comparison in the exchange click has a number to
        // parse before the balance arrives; until then, any positive amount is rejected as over
        // the limit.
        conversonMoneys = "0.00";
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_wallet_exchange_umoney);
        ButterKnife.bind(this);
        //默认禁用兑换按钮
        exchangeTv.setEnabled(false);
        exchangeTv.setBackgroundColor(Color.parseColor("#CCCCCC"));
        umoneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String mon = s.toString();
                if (s.length() > 0) {
                    // Replacing "." with "0." lets partial input parse: "." becomes "0.0" and "5."
                    // becomes "50.". The value is used only for this sign check, and the early
                    // return disables the button and resets the actual amount.
                    if (Double.valueOf(mon.replace(".", "0.")) <= 0) {//输入0不继续计算
                        exchangeTv.setEnabled(false);
                        exchangeTv.setBackgroundColor(Color.parseColor("#999999"));
                        actualMoneyTv.setText("0.00");
                        return;
                    }
                    exchangeTv.setEnabled(true);
                    exchangeTv.setBackgroundColor(Color.parseColor("#4083F5"));
                    // With no network the field is cleared. That setText re-runs this watcher with
                    // empty text, which disables the button again.
                    if (!MobileUtil.hasNetwork()) {
                        UIUtils.toastShort("网络错误,请稍后重试");
                        umoneyEt.setText("");
                        return;
                    }
                    int posDot = mon.indexOf(".");
                    // Input beginning with "." is rewritten to "0.". The setText re-enters the
                    // watcher with the new text, so this pass stops here.
                    if (posDot == 0) {
                        umoneyEt.setText("0.");
                        umoneyEt.setSelection(umoneyEt.getText().toString().length());
                        return;
                    }
                    // Keeps at most two decimals by deleting the character right after the second
                    // decimal digit. For example, with "1.234" posDot is 1 and there are 3
                    // decimals, so index 4 is removed, giving "1.23". Deleting from the Editable
                    // re-runs the watcher on the shortened text.
                    if (posDot != -1) {
                        if (mon.length() - posDot - 1 > 2) {
                            s.delete(posDot + 3, posDot + 4);
                        }
                    }
                    umoneyEt.setSelection(umoneyEt.getText().toString().length());
                    // The limit check and actual-amount steps run only once the balance has
                    // loaded. When the input is over the maximum, the actual amount keeps its
                    // previous text.
                    if (money.length() != 0) {
                        if (Double.valueOf(umoneyEt.getText().toString()) > Double.valueOf(conversonMoneys)) {
                            UIUtils.toastShort("超出最大兑换金额");
                            return;
                        }

                        if (bankCard != null) {
                            // Actual amount = input × (1 − scale/100) × ratio, rounded down; for
                            // example, input 100 with scale 5 and ratio "2" gives 100 × 0.95 × 2 =
                            // 190. Setting FLOOR on the shared Constant.df also makes its later
                            // format calls, such as those in requestExchangeMoney, round down.
                            Double db = 1.0 - bankCard.scale / 100.0;
                            Constant.df.setRoundingMode(RoundingMode.FLOOR);
                            actualMoneyTv.setText(Constant.df.format(Double.valueOf(s.toString()) * db * Double.valueOf(bankCard.ratio)));
                        }
                        umoneyClearIv.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Empty field, which includes the setText("") calls elsewhere that re-enter
                    // this watcher: the button is disabled, the clear icon hidden and the actual
                    // amount reset.
                    exchangeTv.setEnabled(false);
                    exchangeTv.setBackgroundColor(Color.parseColor("#999999"));
                    umoneyClearIv.setVisibility(View.GONE);
                    actualMoneyTv.setText("0.00");
                }
            }
        });
        // Set unconditionally when the view is built, so the launching screen receives RESULT_OK
        // however this screen is closed, unless something later sets a different result.
        setResult(RESULT_OK);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("兑换优币");
        // Transparent title bar with the title stretched across it, centred vertically and 5dp
        // from the left; the right-hand text opens the rules page in H5Act.
        baseTitle.setTitleBgResource(R.color.color_transparent);
        TextView title = baseTitle.getTitleText();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = SizeUtils.dip2px(5);
        title.setLayoutParams(params);
        registerTitleRightText("兑换规则", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletExchangeUMoneyAct.this, H5Act.class).putExtra("url", BaseApi.WEB_HOME_PATH + "money/umoneyrule"));
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        requestExchangeMoney();
    }

    /**
     * Loads the balance and derives three figures, each formatted with Constant.df. Total =
     * virtual_money + point_money; exchangeable = point_money − free_money, or "0.00" when that is
     * not positive; not exchangeable = virtual_money + free_money. For example, virtual 10, point
     * 50 and free 20 give total 60, exchangeable 30 and not exchangeable 30. Called on start,
     * after a successful exchange and after a RESULT_OK return.
     */
    public void requestExchangeMoney() {
        PriceApi.integralMoney(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                bankCard = (BankCard) obj;
                // Both fields are needed for the totals; if either is empty, the screen keeps its
                // previous figures and money keeps its previous value.
                if (TextUtils.isEmpty(bankCard.virtual_money) || TextUtils.isEmpty(bankCard.point_money)) {
                    return;
                }
                money = Constant.df.format(Double.valueOf(bankCard.virtual_money) + Double.valueOf(bankCard.point_money));
                umoneyTv.setText(money);
                String freeMoney = TextUtils.isEmpty(bankCard.free_money) ? "0.00" : bankCard.free_money;

                if (Double.valueOf(bankCard.point_money) - Double.valueOf(freeMoney) > 0) {
                    conversonMoney = "可兑换" + Constant.df.format(Double.valueOf(bankCard.point_money) - Double.valueOf(freeMoney)) + "元";
                    conversonMoneys = Constant.df.format(Double.valueOf(bankCard.point_money) - Double.valueOf(freeMoney));
                    // The all-balance shortcut is clickable and highlighted only while something
                    // can be exchanged.
                    mExchangeBalance.setClickable(true);
                    mExchangeBalance.setTextColor(Color.parseColor("#4083F5"));
                } else {
                    conversonMoney = "可兑换0.00元";
                    conversonMoneys = "0.00";
                    mExchangeBalance.setClickable(false);
                    mExchangeBalance.setTextColor(Color.parseColor("#999999"));
                }
                umoneyEt.setHint(conversonMoney);
                String noConversion = Constant.df.format(Double.valueOf(bankCard.virtual_money) + Double.valueOf(freeMoney));
                // When nothing is unexchangeable, its row is hidden and a plain divider is shown
                // instead. Otherwise the shown figure is the smaller of the not-exchangeable
                // amount and the total money.
                if (Double.valueOf(noConversion) == 0) {
                    conversonLayout.setVisibility(View.GONE);
                    lineTv.setVisibility(View.VISIBLE);
                } else {
                    conversonLayout.setVisibility(View.VISIBLE);
                    lineTv.setVisibility(View.GONE);
                    if (Double.valueOf(noConversion) > Double.valueOf(money)) {
                        converson = String.format(getString(R.string.conversion_money), money);
                        noConversonTv.setText(converson);
                    } else {
                        converson = String.format(getString(R.string.conversion_money), noConversion);
                        noConversonTv.setText(converson);
                    }
                }

            }
        });
    }

    /**
     * Sends the typed amount and the actual amount exactly as displayed. On success it clears the
     * field, so the watcher resets the button, then shows the success panel and reloads the
     * balance; on failure it shows the server's message.
     */
    public void requestIntegral() {
        PriceApi.integralExchange(umoneyEt.getText().toString(), actualMoneyTv.getText().toString(), new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
                umoneyEt.setText("");
                cashSuccessLayout.setVisibility(View.VISIBLE);
                requestExchangeMoney();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                UIUtils.toastShort(msg);
            }
        });
    }


    @OnClick({R.id.act_exchange_umoney_clear_et, R.id.act_exchange_all_balance_tv,
            R.id.item_exchange_actual_cause_tv, R.id.item_exchange_tv,
            R.id.item_exchange_continue_tv, R.id.item_exchange_back_tv,
            R.id.item_exchange_consume_tv})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_exchange_umoney_clear_et:
                umoneyEt.setText("");
                break;
            case R.id.act_exchange_all_balance_tv:
                // Fills the field with the full exchangeable amount, and the watcher then computes
                // its actual amount.
                if (umoneyEt.getText().toString().equals("0.00")) {
                    UIUtils.toastShort("当前无可兑换优币");
                } else {
                    umoneyEt.setText(conversonMoneys);
                }
                break;
            case R.id.item_exchange_actual_cause_tv:
                // Explains the unexchangeable part using free_money, or "0.00" before it loads.
                // The second button opens the withdrawal screen with request code 2, and its
                // RESULT_OK return reloads the balance in onActivityResult.
                UIUtils.alert(this, "提示", String.format(getString(R.string.conversion_money_window),
                        bankCard != null && !TextUtils.isEmpty(bankCard.free_money) ? bankCard.free_money : "0.00"), "知道了", "去提现",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtils.dismissAlertDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivityForResult(new Intent(WalletExchangeUMoneyAct.this, WithdrawActV2.class), 2);
                                UIUtils.dismissAlertDialog();
                            }
                        });
                break;
            case R.id.item_exchange_tv:
                if (!MobileUtil.hasNetwork()) {
                    UIUtils.toastShort("网络错误,请稍后重试");
                    return;
                }
                String num = umoneyEt.getText().toString().trim();
                if (TextUtils.isEmpty(num)) {
                    UIUtils.toastShort("请输入兑换金额");
                    return;
                }
                // Rejects these zero forms and any leading "00"; an exact "0.00" gets its own
                // message.
                if (num.equals("0.00") || num.equals("0.") || num.equals("0.0") || num.startsWith("00")) {
                    if (num.equals("0.00")) {
                        UIUtils.toastShort("无可兑换金额");
                    } else {
                        UIUtils.toastShort("输入不正确");
                    }
                    return;
                }
                if (Double.valueOf(umoneyEt.getText().toString()) > Double.valueOf(conversonMoneys)) {
                    UIUtils.toastShort("超出最大兑换金额");
                    return;
                }
                // An exchange cannot be undone, so the request is sent only from the dialog's
                // confirm button. That button shows the loading dialog, which requestIntegral's
                // success dismisses.
                UIUtils.alert(this, "提示", "优币兑换成功后将不可撤回，是否确定兑换？", "取消", "确定兑换",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtils.dismissAlertDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtils.showLoadingDialog(WalletExchangeUMoneyAct.this);
                                requestIntegral();
                                UIUtils.dismissAlertDialog();
                            }
                        });
                break;
            case R.id.item_exchange_continue_tv:
                cashSuccessLayout.setVisibility(View.GONE);
                break;
            case R.id.item_exchange_back_tv:
                onBackPressed();
                break;
            case R.id.item_exchange_consume_tv:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // Opens the URL from App's getFuyouUrl with an ACTION_VIEW intent, letting the
                // system pick the handler.
                Uri location = Uri.parse(App.getsInstance().getFuyouUrl());
                intent.setData(location);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request code, reloads the balance so that withdrawals made
        // on another screen are reflected.
        if (resultCode == RESULT_OK) {
            requestExchangeMoney();
        }
    }
}
