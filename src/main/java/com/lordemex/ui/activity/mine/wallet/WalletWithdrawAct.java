/*
 * Shows the wallet screen: the total balance, the first bound bank card, and entry points to
 * recharge, exchange, withdraw, add or list cards, and unbind a card. initData fetches the balance
 * and the card list. onResume fetches the list again, and onActivityResult fetches the balance
 * again whenever a child screen returns RESULT_OK. Money and card actions check auth_status == 1
 * first and then has_pay_password, sending the user to AuthAct or PayPwdAct when a check fails.
 * Unbinding goes from the option dialog to the password panel (floatView), whose text
 * onTextChanged keeps in pas, and then to requestUnBind.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.mine.auth.AuthAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.app.Constant;
import com.lordemex.ui.bean.entity.BankCard;
import com.lordemex.ui.http.api.PriceApi;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DialogBuilder;
import com.lordemex.util.AsyncCallback;
import com.lordemex.util.MobileUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * @Description: 钱包
 */
public class WalletWithdrawAct extends BaseActivity implements DialogBuilder.OnItemOptionListener, BaseActivity.WTextWatcherICallback {
    @BindView(R.id.view_wallet_balance_money_tv)
    TextView balanceMoneyTv;
    @BindView(R.id.view_wallet_bank_card_icon)
    ImageView bankCardIcon;
    @BindView(R.id.view_wallet_bank_card_tv)
    TextView bankCardNameTv;
    @BindView(R.id.view_wallet_bank_card_number_tv)
    TextView bankCardNumberTv;
    @BindView(R.id.view_wallet_bank_card_type_tv)
    TextView bankCardTypeTv;
    @BindView(R.id.view_wallet_withdraw_bank_card_layout)
    RelativeLayout bankCardView;
    /**
     * Every change to this input reaches onTextChanged through the watcher registered in initView,
     * which is how pas stays current.
     */
    @BindView(R.id.act_pay_pwd_view)
    PasswordEditText passwordEditText;// 支付密码控件：
    @BindView(R.id.view_wallet_add_balance_tv)
    TextView addCardTv;
    /**
     * Bottom panel holding the password input; it slides in with bottomInAnim and out with
     * bottomOutAnim.
     */
    @BindView(R.id.act_bank_cards_follow_layout)
    RelativeLayout floatView;
    @BindView(R.id.view_wallet_more_balance_tv)
    TextView moreCardTv;
    @BindView(R.id.act_account_hint_tv)
    TextView balanceHintTv;
    @BindView(R.id.item_bank_view_bg_iv)
    ImageView bankCardBgIcon;

    /**
     * Group id passed to addOptionArray and matched again in itemOption to recognise the unbind
     * choice.
     */
    private final int OPTION_UNBIND = 2;

    private DialogBuilder dialogBuilder;
    /**
     * Holds the balance response from requestAccountMoney; only its virtual_money and point_money
     * fields are read here, not card data.
     */
    private BankCard bankCard;
    private final String[] unbindOptions = new String[]{"解除绑定",};
    private Animation bottomInAnim;
    private Animation bottomOutAnim;
    /**
     * Starts empty, so pressing submit before typing hits the "请输入交易密码" toast instead of sending a
     * request.
     */
    private String pas = "";
    /**
     * Replaced on every requestBankList response; index 0 is both the card shown and the card
     * unbound. It starts empty, so a click before the first response takes the add-card branch.
     */
    private List<BankCard> bankCardList = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.view_wallet_header);
        ButterKnife.bind(this);

        // Single-select dialog whose chosen entry comes back through itemOption.
        dialogBuilder = DialogBuilder.start(this, DialogBuilder.TYPE_SINGLE_SELECT);
        dialogBuilder.setListener(this);

        bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_bottom_enter);
        bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_bottom_exit);
        // Routes text changes of the password input to onTextChanged.
        super.setWTextWatcher(passwordEditText, this);

        // The result is set up front, so the launching screen receives RESULT_OK however this
        // screen closes, back press included.
        setResult(RESULT_OK);   // 设置返回
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("");
        registerTitleRightText("收支明细", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletWithdrawAct.this, WithdrawListAct.class));
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // 账户余额及银行卡
        requestAccountMoney();
        // onResume also calls requestBankList, so the list is requested twice when the screen
        // first appears.
        requestBankList();
    }

    /**
     * 获取银行卡列表
     */
    private void requestBankList() {
        PriceApi.bankCard(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The response object is cast straight to a list of BankCard.
                bankCardList = (List<BankCard>) obj;

                // Layout by count: 0 cards shows the add entry and hides the card views; 1 card
                // shows the add entry plus that card; 3 cards show the card at index 0 and
                // "更多银行卡(3张)" and hide the add entry.
                if (bankCardList.size() < 2) {
                    addCardTv.setVisibility(View.VISIBLE);
                    moreCardTv.setVisibility(View.GONE);
                    if (bankCardList.size() == 1) {
                        bankCardView.setVisibility(View.VISIBLE);
                        bankCardBgIcon.setVisibility(View.VISIBLE);

                        setBankCardVeiw();
                    } else {
                        bankCardBgIcon.setVisibility(View.GONE);
                        bankCardView.setVisibility(View.GONE);
                    }
                } else {
                    setBankCardVeiw();
                    bankCardBgIcon.setVisibility(View.VISIBLE);
                    bankCardView.setVisibility(View.VISIBLE);
                    addCardTv.setVisibility(View.GONE);
                    moreCardTv.setVisibility(View.VISIBLE);
                    moreCardTv.setText("更多银行卡(" + bankCardList.size() + "张)");
                }
            }
        });
    }

    /**
     * 设置银行卡
     */
    public void setBankCardVeiw() {
        // Always reads index 0; both callers reach this only when the list holds at least one
        // card.
        BankCard bankcard = bankCardList.get(0);
        bankCardNameTv.setText(bankcard.bank_name);
        bankCardTypeTv.setText("储蓄卡");
        bankCardNumberTv.setText(bankcard.card_num);

        // Two option sets are needed: plain FIT_XY for the logo, and a rounded, cropped style with
        // a placeholder and failure drawable for the card background, where 5 dp is converted to
        // pixels.
        ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();
        ImageOptions imageOption = new ImageOptions.Builder()
                .setRadius(SizeUtils.dip2px(5))
                .setCrop(true)
                .setLoadingDrawableId(R.drawable.bg_corner_bank)
                .setFailureDrawableId(R.drawable.bg_corner_bank)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();
        x.image().bind(bankCardIcon, bankcard.bank_logo, imageOptions);
        x.image().bind(bankCardBgIcon, bankcard.back_image, imageOption);
    }

    /**
     * 获取充值余额
     */
    private void requestAccountMoney() {
        PriceApi.integralMoney(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                bankCard = (BankCard) obj;
                // If either field is empty, the earlier total and hint stay on screen unchanged.
                if (TextUtils.isEmpty(bankCard.virtual_money) || TextUtils.isEmpty(bankCard.point_money)) {
                    return;
                }
                // Total = virtual_money + point_money parsed as doubles; for example "10.50" and
                // "2.25" give 12.75 before Constant.df formats it. Text that is not a number makes
                // Double.valueOf throw NumberFormatException.
                String money = Constant.df.format((Double.valueOf(bankCard.virtual_money) + Double.valueOf(bankCard.point_money)));
                // 显示总余额
                balanceMoneyTv.setText(money);

                // Plain string comparison: only the exact text "0.00" hides the hint, so "0" or
                // "0.0" would still show it with that amount.
                if (!bankCard.virtual_money.equals("0.00")) {
                    balanceHintTv.setVisibility(View.VISIBLE);
                    balanceHintTv.setText(String.format(getString(R.string.wallet_hint), bankCard.virtual_money));
                } else {
                    balanceHintTv.setVisibility(View.GONE);
                }
            }
        });
    }

    @OnClick({2131626313, 2131626322, 2131626315, 2131626314, 2131625697, 2131625700, 2131624164, 2131624169,
            2131624167, 2131624168})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_wallet_recharge_item://充值
                Intent intent = new Intent(this, RechargeAct.class);
                // Request code 1; a RESULT_OK from this screen refreshes the balance in
                // onActivityResult.
                startActivityForResult(intent, 1);
                break;

            case R.id.view_wallet_u_money_item://兑换
                // The network check comes before the identity check, so an offline user sees only
                // the toast.
                if (!MobileUtil.hasNetwork()) {
                    UIUtils.toastShort("网络错误,请稍后重试");
                    return;
                }
                // Unverified users get the same alert as setAuth. Verified users without a payment
                // password get setPwd. All others open WalletExchangeUMoneyAct.
                if (App.getsInstance().getUser_2().auth_status == 1) {

                    if (App.getsInstance().getUser_2().has_pay_password == 0) {
                        setPwd();
                    } else {
                        Intent i = new Intent(this, WalletExchangeUMoneyAct.class);
                        startActivityForResult(i, 1);
                    }
                } else {
                    UIUtils.alert(this, "请您先实名认证", "为了保障您的账户资金安全，\n请您先实名认证", "暂不认证", "去认证", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.dismissAlertDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(WalletWithdrawAct.this, AuthAct.class));
                            UIUtils.dismissAlertDialog();
                        }
                    });
                }
                break;

            case R.id.view_wallet_withdraw_item://提现

                if (!MobileUtil.hasNetwork()) {
                    UIUtils.toastShort("网络错误,请稍后重试");
                    return;
                }

                if (App.getsInstance().getUser_2().auth_status == 1) {

                    if (App.getsInstance().getUser_2().has_pay_password == 0) {
                        // Same prompt and targets as setPwd.
                        UIUtils.alert(this, "提示", "为了您的账号安全，您需要先设置交易密码", "暂不设置", "去设置", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtils.dismissAlertDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(WalletWithdrawAct.this, PayPwdAct.class));
                                UIUtils.dismissAlertDialog();
                            }
                        });
                    } else {
                        // Request code 2; onActivityResult ignores the code, so only the result
                        // code decides whether the balance reloads.
                        startActivityForResult(new Intent(this, WithdrawActV2.class), 2);
                    }
                } else {
                    setAuth();
                }
                break;

            case R.id.view_wallet_withdraw_add_balance_layout://添加银行卡  或者  查看更多
                // Unlike exchange and withdraw, this branch does no network check before the
                // identity and password checks.
                if (App.getsInstance().getUser_2().auth_status == 1) {
                    if (App.getsInstance().getUser_2().has_pay_password == 0) {
                        setPwd();
                    } else {
                        // Under 2 cards opens AddBankCardsAct without a result, so onResume
                        // reloads the list afterwards. With 2 or more cards, the card list opens
                        // with request code 1.
                        if (bankCardList.size() >= 0 && bankCardList.size() < 2) {
                            //添加银行卡
                            startActivity(new Intent(this, AddBankCardsAct.class));
                        } else {
                            startActivityForResult(new Intent(this, BankCardsActList.class), 1);
                        }
                    }
                } else {
                    setAuth();
                }
                break;

            // All three ids close the panel; only submit_tv validates and sends the request first.
            case R.id.cancle_tv://取消解绑
            case R.id.submit_tv://提交解绑
            case R.id.act_bank_cards_close_icon:
                if (v.getId() == R.id.submit_tv) {
                    // A length of 0 or of 1 to 5 shows a toast and returns with the panel still
                    // open; 6 or more goes on to requestUnBind.
                    if (pas.length() == 0) {
                        UIUtils.toastShort("请输入交易密码");
                        return;
                    } else if (pas.length() < 6) {
                        UIUtils.toastShort("密码长度不够");
                        return;
                    }
                    requestUnBind();
                    // requestUnBind has already passed pas to the request, so clearing the input
                    // afterwards does not change what is sent.
                    passwordEditText.clear();
                }
                // The panel is hidden only after 250 ms, so it stays visible while the exit
                // animation plays.
                floatView.startAnimation(bottomOutAnim);
                floatView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatView.setVisibility(View.GONE);
                    }
                }, 250);
                UIUtils.hideKeypad(this, passwordEditText);
                break;
            case R.id.view_wallet_bank_card_bind_tv://银行卡操作
                // 弹出功能列表
                dialogBuilder.addOptionArray(OPTION_UNBIND, unbindOptions).done().show();
                break;
        }
    }

    /**
     * 设置交易密码提示窗口
     */
    private void setPwd() {
        UIUtils.alert(this, "提示", "为了您的账号安全，您需要先设置交易密码", "暂不设置", "去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletWithdrawAct.this, PayPwdAct.class));
                UIUtils.dismissAlertDialog();
            }
        });
    }

    /**
     * 设置实名认证提示窗口
     */
    private void setAuth() {
        UIUtils.alert(this, "请您先实名认证", "为了保障您的账户资金安全，\n请您先实名认证", "暂不认证", "去认证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletWithdrawAct.this, AuthAct.class));
                UIUtils.dismissAlertDialog();
            }
        });
    }

    /**
     * 请求解绑
     */
    private void requestUnBind() {
        // Sends the id of the card at index 0, the same card setBankCardVeiw displays, together
        // with the typed password.
        PriceApi.unBindCard(bankCardList.get(0).id, pas, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // After success, reloading the list makes the card view and the add/more entries
                // match the new count. Writing -1 clears the lock that itemOption checks.
                requestBankList();
                PreferencesUtil.putLong("save_time_ten_minute", -1);
            }

            @Override
            public void onFail(int ret, String msg) {
                // Code -3 stores the current time as the start of the lock; itemOption refuses to
                // reopen the panel for the next 10 minutes.
                if (ret == -3) {//提示3次密码错误
                    PreferencesUtil.putLong("save_time_ten_minute", System.currentTimeMillis());
                    UIUtils.alert(WalletWithdrawAct.this, null, "您已连续3次输入错误。\n休息一下，10分钟之后再来吧!", "我知道了", null, null, null);
                } else if (ret == -1) {
                    // Code -1 offers two choices: "忘记密码" opens PayPwdAct, and "重新输入" slides the
                    // panel back in and opens the keyboard after 1000 ms.
                    UIUtils.alert(WalletWithdrawAct.this, null, "交易密码错误，请重试", "忘记密码", "重新输入", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(WalletWithdrawAct.this, PayPwdAct.class));
                            UIUtils.dismissAlertDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.dismissAlertDialog();
                            floatView.setVisibility(View.VISIBLE);
                            floatView.startAnimation(bottomInAnim);
                            floatView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openKeypad();
                                }
                            }, 1000);
                        }
                    });
                } else {
                    // Any other failure code shows the server's message as a toast.
                    UIUtils.toastShort(msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts; only the balance is reloaded here, while the card list reloads
        // in onResume.
        if (resultCode == RESULT_OK) {
            // 账户余额
            requestAccountMoney();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screens started without a result, such as AddBankCardsAct, still lead to a fresh card
        // list when this screen resumes.
        requestBankList();
    }

    @Override
    public void onTextChanged(View view, String text) {
        pas = text;
        // The keyboard is hidden once six characters are entered; pas is still updated at every
        // length.
        if (text.length() == 6) {
            UIUtils.hideKeypad(WalletWithdrawAct.this, passwordEditText);
        }
    }

    @Override
    public void itemOption(int optionGroup, String title, int position) {
        switch (optionGroup) {
            case OPTION_UNBIND:

                // The value is either the time stored by the -3 failure handler or -1 after a
                // successful unbind. For example, with a stored time T, unbinding is refused until
                // T + 600000 ms.
                long time = PreferencesUtil.getLong("save_time_ten_minute");

                // 连续输错后锁定10分钟
                if (time != -1 && (System.currentTimeMillis() < (time + 10 * 60 * 1000))) {
                    UIUtils.alert(WalletWithdrawAct.this, null, "您已连续3次输入错误。\n休息一下，10分钟之后再来吧!", "我知道了", null, null, null);
                    return;
                }

                // Shows and animates the panel in. The keyboard is requested at once through
                // UIUtils and again by openKeypad after 500 ms, once the panel has slid in.
                floatView.setVisibility(View.VISIBLE);
                floatView.startAnimation(bottomInAnim);
                floatView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openKeypad();
                    }
                }, 500);

                UIUtils.openKeypad(this, passwordEditText);
                break;
        }
    }

    /**
     * The input is made focusable and focused before showSoftInput is called, because the keyboard
     * attaches to the focused view.
     */
    public void openKeypad() {
        passwordEditText.setFocusable(true);
        passwordEditText.setFocusableInTouchMode(true);
        passwordEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) passwordEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(passwordEditText, 0);
    }
}
