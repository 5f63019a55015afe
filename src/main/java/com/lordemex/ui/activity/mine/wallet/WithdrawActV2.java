/*
 * Runs a withdrawal screen where the user types an amount, picks WeChat or one of the bound bank
 * cards, and sees the fee, tax and amount that will arrive. Those figures come from
 * PriceApi.bankCardPoundage, called again whenever the text or the selected row changes. The
 * fields inputMoney, curPayType, currBankCard, serviceMoney and money carry state between the text
 * watcher, row selection and the submit handler. On submit the amount is checked against the
 * balance and limits. The WeChat route then runs an SMS-code dialog, an explanation dialog,
 * authorization and a profile fetch before WithdrawConfirmAct; the card route asks for a six-digit
 * password and posts the request itself.
 */
package com.lordemex.ui.activity.mine.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.app.Constant;
import com.lordemex.ui.bean.entity.AccountMoney;
import com.lordemex.ui.bean.entity.BankCard;
import com.lordemex.ui.bean.viewholder.WithdrawItemHolder;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.PriceApi;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.CountTimer;
import com.lordemex.ui.utils.PreferencesUtil;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.ValidateUtil;
import com.lordemex.ui.utils.XLog;
import com.lordemex.util.AsyncCallback;
import com.lordemex.util.MobileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * @function 提现页面
 */

public class WithdrawActV2 extends BaseActivity {
    /**
     * Amount input; its text watcher drives every fee lookup, the over-balance hint and whether
     * submit is enabled.
     */
    @BindView(R.id.act_withdraw_money_et)
    EditText withdrawMoneyEt;
    @BindView(R.id.act_withdraw_reality_tv)
    TextView realityMoneyTv;
    @BindView(R.id.act_withdraw_taxes_tv)
    TextView withdrawTaxeTv;
    @BindView(R.id.act_withdraw_submit_btn)
    Button withdrawBtn;
    @BindView(R.id.act_withdraw_wx_layout)
    View itemWX;
    @BindView(R.id.act_withdraw_card_layout)
    View itemCard;
    @BindView(R.id.act_withdraw_card_view_layout)
    LinearLayout cardViewLayout;
    /**
     * Shown only while the typed amount exceeds the balance; the submit handler checks the same
     * limit again, so this view is only a hint.
     */
    @BindView(R.id.act_withdraw_money_beyond_layout)
    RelativeLayout beyondLayout;
    /**
     * Clear button, made visible by the watcher for non-empty text and hidden again when the field
     * is empty.
     */
    @BindView(R.id.act_withdraw_clear_et)
    ImageView clearEt;
    /**
     * Shows either the service fee text or 0.00; the watcher, selectItemType and showPrompt all
     * change its text size and color.
     */
    @BindView(R.id.act_withdraw_prompt_tv)
    TextView promptTextIv;
    @BindView(R.id.act_withdraw_prompt_layout)
    LinearLayout promptView;
    /**
     * Inner view of the password dialog, fetched again on each showPwdDialog; requestWithdraw's
     * failure branch changes its visibility, so it is set before any card request is sent.
     */
    private LinearLayout page02;
    private String TAG = "[WithdrawAct]";
    /**
     * Every selectable row: wxItemView is added in initData and card rows are appended by
     * adapterBankCard; selectItemType unchecks all of them, and showCardList expects the entry at
     * index 1 to be the first card row.
     */
    private List<WithdrawItemHolder> items = new ArrayList<>();
    /**
     * Replaced as a whole by the server list; when it is empty, tapping the card header offers to
     * bind a card instead of expanding.
     */
    private List<BankCard> bankCards = new ArrayList<>();
    //当前账户金额实体
    private AccountMoney money;
    //当前是微信提现还是卡提现(1微信，2银行卡)
    private int curPayType = 1;
    /**
     * Last amount text seen by the watcher; selectItemType sends it with each fee lookup, and
     * empty means nothing typed.
     */
    private String inputMoney = "";
    //收费标准
    private String serviceMoney;
    //检测用户输入的金额并做相应处理，有效控制数字格式
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Stored before any edits below, so the rest of this call and the fee callback see the
            // text as it was when the watcher fired.
            inputMoney = s.toString();
            if (s.length() > 0) {
                // With no network the field is cleared, which runs this watcher again with empty
                // text and resets every derived view to zero.
                if (!MobileUtil.hasNetwork()) {
                    UIUtils.toastShort("网络错误,请稍后重试");
                    withdrawMoneyEt.setText("");
                    return;
                }
                int posDot = inputMoney.indexOf(".");
                // A leading dot becomes "0.": typing "." gives posDot 0, the text is replaced and
                // the cursor put at the end; setText runs the watcher again with "0.", where
                // posDot is 1.
                if (posDot == 0) {
                    withdrawMoneyEt.setText("0.");
                    withdrawMoneyEt.setSelection(withdrawMoneyEt.getText().toString().length());
                } else {
                    if (posDot != -1) {
                        // Keeps at most two decimals: for "12.345" posDot is 2 and 6 - 2 - 1 = 3 >
                        // 2, so the character at index 5 is removed, giving "12.34". Editing s
                        // here runs the watcher again.
                        if ((inputMoney.length() - posDot - 1) > 2) {
                            s.delete(posDot + 3, posDot + 4);
                        }
                    }
                    // The balance text can hold thousands separators, so commas are stripped
                    // before parsing; a balance of "1,200.50" is compared as 1200.5.
                    if (!TextUtils.isEmpty(inputMoney) && money != null && money.balance != null) {
                        if (Double.valueOf(inputMoney) > Double.valueOf(money.balance.replace(",", ""))) { //超出可提现金额
                            beyondLayout.setVisibility(View.VISIBLE);
                        } else {
                            beyondLayout.setVisibility(View.GONE);
                        }
                    }
                    // A fee lookup goes out on every change, with an empty card id while WeChat is
                    // selected; the callback does not check whether the text changed after the
                    // request was sent.
                    PriceApi.bankCardPoundage(s.toString(),
                            currBankCard != null ? currBankCard.id : "",
                            new AsyncCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    BankCard bankCard = (BankCard) obj;
                                    if (bankCard != null) {
                                        // For WeChat the fee prompt is always 0.00; for a card the
                                        // server's service_money is shown.
                                        if (curPayType == 1) {
                                            showPrompt("0.00", 1);
                                        } else {
                                            showPrompt(bankCard.service_money, 2);
                                        }
                                        // A missing tax clears the tax view instead of showing
                                        // "null".
                                        withdrawTaxeTv.setText(bankCard.tax != null ? bankCard.tax : "");
                                        // String concatenation turns a null service_money into
                                        // "null", so serviceMoney is never null or empty after
                                        // this line.
                                        serviceMoney = "" + bankCard.service_money;
                                        // Overrides the styling showPrompt just applied: with a
                                        // card selected the fee text is small and grey, otherwise
                                        // a large 0.00 in dark grey.
                                        if (currBankCard != null) {
                                            promptTextIv.setText(serviceMoney);
                                            promptTextIv.setTextColor(Color.parseColor("#999999"));
                                            promptTextIv.setTextSize(16);
                                        } else {
                                            promptTextIv.setText("0.00");
                                            promptTextIv.setTextColor(Color.parseColor("#464646"));
                                            promptTextIv.setTextSize(25);
                                        }
                                        //输入不为空时计算实际到账金额
                                        if (!TextUtils.isEmpty(inputMoney) && !TextUtils.isEmpty(serviceMoney)) {
                                            // db is the amount minus tax, with a missing tax
                                            // counted as 0; input 100 and tax 2 give 98.
                                            Double db = Double.valueOf(inputMoney)
                                                    - Double.valueOf(bankCard.tax != null ? bankCard.tax : "0");
                                            String realityMoney = "";
                                            // A fee text starting with 当前还有 is a message, not a
                                            // number, so only tax is deducted; a result at or
                                            // below zero is shown as 0.00.
                                            if (serviceMoney.startsWith("当前还有")) {
                                                if (db <= 0) {
                                                    realityMoney = "0.00";
                                                } else {
                                                    realityMoney = Constant.df.format(db);
                                                }
                                            } else if (!serviceMoney.startsWith("0")) {
                                                // A fee text starting with "0" skips this block,
                                                // leaving realityMoney empty and the arrived amount
                                                // blank. Otherwise WeChat deducts only tax, while a
                                                // card deducts fee and tax: input 100, fee 2, tax 1
                                                // gives 97.
                                                if (curPayType == 1) {
                                                    if (db <= 0) {
                                                        realityMoney = "0.00";
                                                    } else {
                                                        realityMoney = Constant.df.format(db);
                                                    }
                                                } else {
                                                    if ((Double.valueOf(inputMoney)
                                                            - Double.valueOf(serviceMoney)
                                                            - Double.valueOf(bankCard.tax != null ? bankCard.tax : "0"))
                                                            <= 0) {
                                                        realityMoney = "0.00";
                                                    } else {
                                                        realityMoney = "" + Constant.df.format(Double.valueOf(inputMoney)
                                                                - Double.valueOf(serviceMoney)
                                                                - Double.valueOf(bankCard.tax != null ? bankCard.tax : "0"));
                                                    }
                                                }
                                            }

                                            // Written only when both input and fee text are
                                            // present; otherwise the earlier value stays on
                                            // screen.
                                            realityMoneyTv.setText(realityMoney);
                                        }
                                    }
                                }
                            });
                    // Enabled for any non-empty text; the checks on amount, balance and limits run
                    // only in the submit handler.
                    withdrawBtn.setEnabled(true);
                    clearEt.setVisibility(View.VISIBLE);
                }
            } else {
                // Empty text resets arrived amount, fee and tax to 0.00, restores the large dark
                // prompt style, disables submit and hides the clear button and the over-balance
                // hint.
                realityMoneyTv.setText("0.00");
                promptTextIv.setText("0.00");
                withdrawTaxeTv.setText("0.00");
                promptTextIv.setTextColor(getMyColor(R.color.text_color_46));
                promptTextIv.setTextSize(25);
                withdrawBtn.setEnabled(false);
                clearEt.setVisibility(View.GONE);
                beyondLayout.setVisibility(View.GONE);
            }
        }
    };
    //弹窗宽度
    private final int dialogWidth = (int) (App.getsInstance().getScreenWidth() * 0.8);
    //第三方登陆
    private UMShareAPI mShareAPI;
    /**
     * Only WeChat is used, both for authorization and for the profile lookup.
     */
    private SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
    //微信授权回调
    private UMAuthListener umAuthListener = new UMAuthListener() {
        // Listener passed by doWXOauth when the user is not yet authorized.
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Success goes straight to the profile fetch; the loading dialog stays up until
            // goConfirm or a failure branch closes it.
            getWXUserInfo();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Failure and cancel close the loading dialog that doWXOauth opened and show a toast.
            UIUtils.dismissLoadingDialog();
            UIUtils.toastShort("微信授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            UIUtils.dismissLoadingDialog();
            UIUtils.toastShort("取消授权");
        }
    };
    //提现弹窗
    private Dialog pwdDialog;
    //提现到微信发送提醒弹窗
    private Dialog sendCodeDialog;
    //微信提现流程弹窗
    private Dialog wxPromptDialog;
    /**
     * Holder for the WeChat row; its tags mark it as pay type 1 with no bank card.
     */
    private WithdrawItemHolder wxItemView;
    /**
     * Holder for the card header row, which only expands and collapses the list; it is not put in
     * items, so it never gets a check mark.
     */
    private WithdrawItemHolder cardItemView;
    /**
     * Password view inside pwdDialog, fetched again on every show; requestWithdraw clears it after
     * any failure so six new digits can be entered.
     */
    private PasswordEditText pwdEt;
    /**
     * Created on the first SMS dialog and reused on later shows; onDestroy stops it.
     */
    private CountTimer countTimer;
    //默认请求码
    public static final int REQUEST_CODE_DEF = 1;
    //重新授权回调码
    public static final int RESULT_CODE_RE_OAUTH = 2;
    //添加银行卡请求码
    public static final int REQUEST_CODE_ADD_CARD = 3;
    //10分钟记录
    public static final String SAVE_TIME_TEN_MINUTE = "save_time_ten_minute";
    //提现规则
    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("提现");
        registerTitleBack();
        // The right-hand title text opens the rules page in H5Act, passing the address in the
        // "url" extra.
        registerTitleRightText("提现规则", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WithdrawActV2.this, H5Act.class)
                        .putExtra("url", "https://h5.example/moneyrule"));
            }
        });
    }

    @Override

    protected void initView() {
        // The layout must be set and bound before the watcher is attached, because withdrawMoneyEt
        // stays null until ButterKnife.bind runs.
        super.initView();
        setContentView(R.layout.act_withdraw);
        ButterKnife.bind(this);
        withdrawMoneyEt.addTextChangedListener(textWatcher);
        // Submit starts disabled; the watcher enables it once any text is typed.
        withdrawBtn.setEnabled(false);
    }

    @Override
    protected void initData() {
        // Balance and card list load asynchronously. Until the balance arrives, money is null: the
        // watcher skips the balance check and submit shows a toast and stops.
        super.initData();
        mShareAPI = UMShareAPI.get(this);
        requestAccountMoney();
        requestBankList();

        //初始化微信

        wxItemView = new WithdrawItemHolder(itemWX);
        wxItemView.getIconIv().setImageResource(R.mipmap.ic_wecheat_withdraw);
        wxItemView.getTitleTv().setText("提现到微信");
        wxItemView.getSubtitleTv().setText("推荐已安装微信客户端用户使用");
        // The WeChat row starts as the selected item, which matches curPayType's starting value of
        // 1.
        wxItemView.getRightIconIv().setTag(true);
        // The title tag holds the pay type that selectItemType copies into curPayType (1 for
        // WeChat, 2 for cards). This row's subtitle has no tag, so selecting it sets currBankCard
        // to null.
        wxItemView.getTitleTv().setTag(1);
        items.add(wxItemView);
        // The view tag holds the holder so onClick can pass it to selectItemType.
        itemWX.setTag(wxItemView);
        // Click goes to onClick through the WeChat row's layout id.
        itemWX.setOnClickListener(this);

        //初始化银行卡

        cardItemView = new WithdrawItemHolder(itemCard);
        cardItemView.getIconIv().setImageResource(R.mipmap.ic_card_withdraw);
        cardItemView.getTitleTv().setText("提现到银行卡");
        cardItemView.getSubtitleTv().setText("推荐持有银联的银行卡客户使用");
        cardItemView.getRightIconIv().setImageResource(R.mipmap.ic_right_arrow);
        // The card header's tag is an expanded flag rather than a holder; onClick switches it
        // between false (collapsed) and true (expanded).
        itemCard.setTag(false);
        itemCard.setOnClickListener(this);

    }

    /**
     * ButterKnife binds these ids to this method, and initData also sets the two item rows' click
     * listeners to this activity.
     */
    @OnClick({R.id.act_withdraw_clear_et, R.id.act_withdraw_all_balance_tv,
            R.id.act_withdraw_wx_layout, R.id.act_withdraw_card_layout,
            R.id.act_withdraw_submit_btn})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_withdraw_clear_et:
                withdrawMoneyEt.setText("");
                break;
            // Fills in the whole balance without commas and moves the cursor to the end; the
            // watcher then runs the fee lookup and balance check.
            case R.id.act_withdraw_all_balance_tv:
                if (money != null) {
                    withdrawMoneyEt.setText(money.balance.replace(",", ""));
                    Editable text = withdrawMoneyEt.getText();
                    if (text != null) {
                        Spannable spanText = text;
                        Selection.setSelection(spanText, text.length());
                    }
                }
                break;
            case R.id.act_withdraw_wx_layout:
                // Picking WeChat resets the prompt, selects the row, and shows the typed amount
                // unchanged as the arrived amount until the fee reply replaces it.
                showPrompt("", 1);
                selectItemType((WithdrawItemHolder) v.getTag());
                currBankCard = null;
                if (!TextUtils.isEmpty(withdrawMoneyEt.getText().toString().trim()))
                    realityMoneyTv.setText(Constant.df.format(Double.valueOf(withdrawMoneyEt.getText().toString().trim())));
                break;
            case R.id.act_withdraw_card_layout:
                // Collapsed header: with no bound card an alert offers AddBankCardsAct, whose
                // RESULT_OK reloads the list in onActivityResult. With cards, the list expands and
                // its first card is selected.
                if (!(boolean) itemCard.getTag()) { //默认是false,关闭的状态
                    if (bankCards.size() == 0) {
                        UIUtils.alert(this, "请绑定银行卡", "请绑定跟实名信息一致的银行卡",
                                "暂不绑卡", "去绑卡", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UIUtils.dismissAlertDialog();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivityForResult(new Intent(WithdrawActV2.this, AddBankCardsAct.class),
                                                REQUEST_CODE_ADD_CARD);
                                        UIUtils.dismissAlertDialog();
                                    }
                                });
                        return;
                    }
                    cardItemView.getRightIconIv().setImageResource(R.mipmap.ic_down_arrow);
                    showCardList();
                    itemCard.setTag(true);
                } else {  //true,展开的状态,收起银行卡列表
                    // Expanded header: collapses the list and restores the right arrow; the
                    // selected row and pay type are left as they were.
                    hideCardList();
                    itemCard.setTag(false);
                    cardItemView.getRightIconIv().setImageResource(R.mipmap.ic_right_arrow);
                }
                break;
            // Checks run in this order: balance loaded, zero-like text, empty text, zero balance,
            // amount over balance, password lockout, then the limits of the chosen route.
            case R.id.act_withdraw_submit_btn:
                //提交
                if (money == null) {
                    UIUtils.toastShort("正在获取可提醒金额数据");
                    return;
                }
                String wMoney = withdrawMoneyEt.getText().toString().trim();
                // Rejects zero-like entries the watcher lets through: "0.", "0.0", "0.00" or any
                // text starting with "00".
                if (wMoney.equals("0.00") || wMoney.equals("0.") || wMoney.equals("0.0")
                        || wMoney.startsWith("00")) {
                    UIUtils.toastShort("输入金额不正确");
                    return;
                }
                if (!isNotNull(wMoney)) {
                    UIUtils.toastShort("请输入提现金额");
                    return;
                }
                // Commas are stripped from the balance as in the watcher, so "1,000" counts as
                // 1000.
                if (Double.valueOf(money.balance.replace(",", "")) == 0) {
                    UIUtils.toastShort("当前没有可提现金额");
                    return;
                }
                if (Double.valueOf(wMoney) > Double.valueOf(money.balance.replace(",", ""))) {
                    UIUtils.toastShort("输入金额超过可提现金额");
                    return;
                }

                // After three wrong passwords a lockout time is saved, and submission is refused
                // for 10 * 60 * 1000 = 600000 ms after it. -1 means no lockout; a time t allows
                // submitting again once the clock passes t + 600000.
                long time = PreferencesUtil.getLong(SAVE_TIME_TEN_MINUTE);
                if (time != -1 && 10 * 60 * 1000 + time > System.currentTimeMillis()) {
                    UIUtils.alert(this, null,
                            "您已连续3次输入错误。\n休息一下，10分钟之后再来吧!", "我知道了", null, null, null);
                    return;
                }
                if (curPayType == 1) {//微信
                    // WeChat needs at least 1. An authorized user goes straight to the profile
                    // fetch; otherwise the SMS code dialog starts the flow.
                    if (Double.valueOf(wMoney) < 1) {
                        UIUtils.toastShort("最低提现金额一元");
                        return;
                    }

                    //发送验证码或者直接跳到最后确认页面
                    if (mShareAPI.isAuthorize(this, platform)) { //授权
                        getWXUserInfo();
                    } else {
                        showSendMsgDialog();
                    }
                } else if (curPayType == 2) { //银行卡
                    // An amount below 50 or above 50000 is refused only while the balance is above
                    // 50. For example, with a balance of 40 an amount of 30 gets past this check.
                    if (Double.valueOf(wMoney) < 50
                            || Double.valueOf(wMoney) > 50000) {
                        if (Double.valueOf(money.balance.replace(",", "")) > 50) {
                            UIUtils.toastShort("单次提现金额需要大于等于50元，小于50000元");
                            return;
                        }
                    }

                    // With a balance under 50, the typed text must equal the balance text and be
                    // at least 1. A balance of "30" accepts only "30".
                    if (Double.valueOf(money.balance.replace(",", "")) < 50) {//余额小于50
                        if (!wMoney.equals(money.balance)) {
                            UIUtils.toastShort("余额少于50元的需一次性提出");
                            return;
                        }
                        if (Double.valueOf(wMoney) < 1) {
                            UIUtils.toastShort("最低提现金额一元");
                            return;
                        }
                    }

                    // Once every check passes, the password dialog opens; it submits as soon as
                    // six characters are entered.
                    showPwdDialog();
                }

                break;
        }
    }

    /**
     * Stores the balance and shows it as the amount field's hint. No onFail is overridden here, so
     * on failure money stays null.
     */
    private void requestAccountMoney() {
        PriceApi.moneyDetail(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                money = (AccountMoney) obj;
                showHint("当前可提现" + money.balance + "元");
            }
        });
    }

    private void requestBankList() {
        // A loading dialog covers the fetch and is closed on both success and failure.
        UIUtils.showLoadingDialog(this);
        PriceApi.bankCard(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
                // The server list replaces bankCards and adapterBankCard then rebuilds the card
                // rows.
                bankCards = (List<BankCard>) obj;
                adapterBankCard();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                UIUtils.dismissLoadingDialog();
            }
        });
    }

    private void showHint(String text) {
        // The hint is wrapped in a 14-unit absolute size span, with the true flag meaning dip, so
        // it renders at that fixed size.
        SpannableString ss = new SpannableString(text);
        //设置字体大小
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        withdrawMoneyEt.setHint(new SpannedString(ss));
    }

    /**
     * Type 1 (WeChat) always shows 0.00 and ignores text. Type 2 shows the text with styling by
     * case: empty input resets to a large dark 0.00, a 当前还有 message is small and light, anything
     * else is large and dark.
     */
    private void showPrompt(String text, int type) {
        if (type == 1) { //微信
            promptTextIv.setText("0.00");
        } else {
            promptTextIv.setText(text);
            if (TextUtils.isEmpty(inputMoney)) {
                promptTextIv.setText("0.00");
                promptTextIv.setTextColor(getMyColor(R.color.text_color_46));
                promptTextIv.setTextSize(25);
            } else if (text.startsWith("当前还有")) {
                promptTextIv.setTextColor(getMyColor(R.color.text_color_9));
                promptTextIv.setTextSize(16);
            } else {
                promptTextIv.setTextColor(getMyColor(R.color.text_color_46));
                promptTextIv.setTextSize(25);
            }
        }
    }

    /**
     * Expands the list and selects the entry at index 1 of items, the first card row, which starts
     * a fee lookup for that card; nothing is selected unless items holds more than one entry.
     */
    private void showCardList() {
        cardViewLayout.setVisibility(View.VISIBLE);
        if (items != null && items.size() > 1) {
            selectItemType(items.get(1));
        }
    }

    //当前选择的银行卡
    private BankCard currBankCard;

    /**
     * Clears the card container and inflates one row per card, using the same holder type as the
     * fixed rows.
     */
    private void adapterBankCard() {
        cardViewLayout.removeAllViews();
        for (BankCard bankCard : bankCards) {
            // Inflated against the container without attaching, so the row gets the container's
            // layout params; addView attaches it below.
            View view = LayoutInflater.from(this).inflate(R.layout.view_withdraw_item, cardViewLayout, false);
            WithdrawItemHolder itemView = new WithdrawItemHolder(view);
            ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true).
                    setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            // Bank logo is loaded from bankCard.bank_logo with crop and FIT_XY options.
            x.image().bind(itemView.getIconIv(), bankCard.bank_logo, imageOptions);
            itemView.getTitleTv().setText(bankCard.bank_name);
            itemView.getSubtitleTv().setText(bankCard.card_quota);
            itemView.getRightIconIv().setImageResource(R.mipmap.ic_checkbox_n);
            // Card rows start unchecked until selectItemType checks one.
            itemView.getRightIconIv().setTag(false);
            // Title tag 2 marks a card row, and the subtitle tag carries its BankCard;
            // selectItemType reads both to set curPayType and currBankCard.
            itemView.getTitleTv().setTag(2);
            itemView.getSubtitleTv().setTag(bankCard);
            // The holder is kept as the view tag so the click listener can hand it to
            // selectItemType.
            view.setTag(itemView);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItemType((WithdrawItemHolder) v.getTag());
                }
            });
            // Added to items so selectItemType can uncheck it when another row is chosen.
            items.add(itemView);
            cardViewLayout.addView(view);
        }
    }

    private void hideCardList() {
        cardViewLayout.setVisibility(View.GONE);
    }

    /**
     * Unchecks every row in items, checks the given one, then reads pay type and card from its
     * tags. A WeChat row has no subtitle tag, so currBankCard becomes null. A fee lookup for the
     * current input follows.
     */
    private void selectItemType(WithdrawItemHolder cardItemView) {
        for (WithdrawItemHolder item : items) {
            item.getRightIconIv().setImageResource(R.mipmap.ic_checkbox_n);
            item.getRightIconIv().setTag(false);
        }
        cardItemView.getRightIconIv().setImageResource(R.mipmap.ic_checkbox_s);
        cardItemView.getRightIconIv().setTag(true);
        curPayType = (int) cardItemView.getTitleTv().getTag();
        currBankCard = (BankCard) cardItemView.getSubtitleTv().getTag();

        // Sends inputMoney, which may be empty if nothing was typed yet, together with the chosen
        // card's id or an empty id.
        PriceApi.bankCardPoundage(inputMoney,
                currBankCard != null ? currBankCard.id : "",
                new AsyncCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        BankCard bankCard = (BankCard) obj;
                        if (bankCard != null) {
                            // Unlike the watcher's callback, the prompt here always gets card
                            // styling first; it is then restyled below depending on whether a card
                            // is selected.
                            showPrompt(bankCard.service_money, 2);
                            // Unlike the watcher, the tax text is set without a null fallback.
                            withdrawTaxeTv.setText(bankCard.tax);
                            serviceMoney = "" + bankCard.service_money;
                            if (currBankCard != null) {
                                promptTextIv.setText(serviceMoney);
                                promptTextIv.setTextColor(Color.parseColor("#999999"));
                                promptTextIv.setTextSize(16);
                            } else {
                                promptTextIv.setText("0.00");
                                promptTextIv.setTextColor(Color.parseColor("#464646"));
                                promptTextIv.setTextSize(25);
                            }
                            //输入不为空时计算实际到账金额
                            if (!TextUtils.isEmpty(inputMoney) && !TextUtils.isEmpty(serviceMoney)) {
                                // Same arrived-amount rule as the watcher: tax always comes off,
                                // and the fee also comes off for cards. Input 50, fee 2, tax 0
                                // gives 48.
                                Double db = Double.valueOf(inputMoney)
                                        - Double.valueOf(bankCard.tax != null ? bankCard.tax : "0");
                                String realityMoney = "";
                                if (serviceMoney.startsWith("当前还有")) {
                                    if (db <=0) {
                                        realityMoney = "0.00";
                                    } else {
                                        realityMoney = Constant.df.format(db);
                                    }

                                } else if (!serviceMoney.startsWith("0")) {
                                    if (curPayType == 1) {
                                        if (db <= 0) {
                                            realityMoney = "0.00";
                                        } else {
                                            realityMoney = Constant.df.format(db);
                                        }

                                    } else {
                                        // Here only a negative card result is replaced by 0.00; a
                                        // result of exactly zero goes through the Constant.df
                                        // formatter.
                                        if ((Double.valueOf(inputMoney)
                                                - Double.valueOf(serviceMoney)
                                                - Double.valueOf(bankCard.tax != null ? bankCard.tax : "0"))
                                                < 0) {
                                            realityMoney = "0.00";
                                        } else {
                                            realityMoney = "" + Constant.df.format(Double.valueOf(inputMoney)
                                                    - Double.valueOf(serviceMoney)
                                                    - Double.valueOf(bankCard.tax != null ? bankCard.tax : "0"));
                                        }
                                    }
                                }

                                realityMoneyTv.setText(realityMoney);
                            }
                        }
                    }
                });


    }

    //发送提现提醒
    private void showSendMsgDialog() {
        // Each dialog is built once and reused. Its listeners, except the code field watcher, are
        // bound again on every show.
        boolean firstShow = sendCodeDialog == null;
        // Window width and zero padding are applied only when the dialog is first built; later
        // shows reuse those settings.
        if (sendCodeDialog == null) {
            sendCodeDialog = new Dialog(this, R.style.DialogFullScreenZoomAnim);
            sendCodeDialog.setContentView(R.layout.dialog_withdraw_send_msg);
            sendCodeDialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = sendCodeDialog.getWindow();
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = dialogWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        // Views are looked up again on every call, and the click listeners below are set again
        // each time.
        TextView contextTv = (TextView) sendCodeDialog.findViewById(R.id.dialog_withdraw_send_content_tv);
        final TextView sendTv = (TextView) sendCodeDialog.findViewById(R.id.dialog_withdraw_send_code_tv);
        final EditText editText = (EditText) sendCodeDialog.findViewById(R.id.dialog_withdraw_send_code_et);
        final Button nextBtn = (Button) sendCodeDialog.findViewById(R.id.dialog_withdraw_btn);

        sendCodeDialog.findViewById(R.id.dialog_withdraw_send_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCodeDialog.dismiss();
                UIUtils.hideKeypad(WithdrawActV2.this);
            }
        });

        // The message shows the user's mobile after it passes through ValidateUtil.mobileJ; the
        // code itself is requested by sendTv's click handler.
        contextTv.setText("提现到微信需要短信确认授权，验证码已发送至手机：" + ValidateUtil.mobileJ(App.getsInstance().getUser_2().mobile)
                + "，请按提示操作。");
        //重新发送倒计时
        if (countTimer == null) countTimer = new CountTimer(this, 61 * 1000, 1000, sendTv, new CountTimer.CallBackMillis() {
            @Override
            public void setMillis(long millis) {
                // Each tick greys the label and shows millis / 1000 - 1 seconds, so a tick at
                // 60000 ms reads 59; the timer runs 61 s in 1 s steps.
                sendTv.setTextColor(Color.parseColor("#999999"));
                sendTv.setText("重新发送(" + ((millis / 1000) - 1) + ")");
            }
        });
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code is requested only while no countdown is running, so repeated taps during
                // the countdown do nothing.
                if (!countTimer.isStart()) {
                    countTimer.start();

                    // Requests a code for the user's mobile with scene "cash", matching the scene
                    // used by verifyCode.
                    UserApi.reqCode(App.getsInstance().getUser_2().mobile,
                            "cash", new AsyncCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    UIUtils.toastShort("验证码发送成功");
                                }
                            });
                }
            }
        });
        // Added only on the first build, because the field is reused; Next is enabled only while
        // the code field has text.
        if (firstShow) editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);
                }
            }
        });
        //检验验证码
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.hideKeypad(WithdrawActV2.this);
                // Checks the code with scene "cash". On success, a runnable posted with a 400 ms
                // delay closes this dialog, stops the countdown and opens the WeChat explanation
                // dialog.
                PriceApi.verifyCode(editText.getText().toString().trim(), "cash",
                        new AsyncCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                x.task().postDelayed(new Runnable() {
                                    public void run() {
                                        sendCodeDialog.dismiss();
                                        countTimer.onFinish();
                                        countTimer.cancel();
                                        showWXPromptDialog();
                                    }
                                }, 400);
                            }
                        });
            }
        });
        // Each show clears the old code, then fires sendTv's click, which sends a code at once
        // unless a countdown is still running.
        if (sendCodeDialog != null && !isFinishing()) {
            editText.setText("");
            sendCodeDialog.show();
            sendTv.performClick();
        }
    }

    //授权提现流程
    private void showWXPromptDialog() {
        // Built once, with the same window size and padding as the SMS dialog.
        if (wxPromptDialog == null) {
            wxPromptDialog = new Dialog(this, R.style.DialogFullScreenZoomAnim);
            wxPromptDialog.setContentView(R.layout.dialog_wx_prompt);
            wxPromptDialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = wxPromptDialog.getWindow();
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = dialogWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }

        wxPromptDialog.findViewById(R.id.dialog_wx_prompt_close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxPromptDialog.dismiss();
            }
        });
        // Confirming closes the dialog and starts WeChat authorization.
        wxPromptDialog.findViewById(R.id.dialog_wx_prompt_sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxPromptDialog.dismiss();
                //调转微信授权
                doWXOauth();
            }
        });


        // Shown only while the activity is not finishing.
        if (wxPromptDialog != null && !isFinishing()) {
            wxPromptDialog.show();
        }

    }

    //微信授权
    private void doWXOauth() {
        // Needs the WeChat client, checked by RechargeAct.isWeixinAvilible. The loading dialog
        // opened here is closed by goConfirm or by the error and cancel branches.
        if (!RechargeAct.isWeixinAvilible(this)) {
            UIUtils.toastShort("请安装微信客户端");
        } else {
            UIUtils.showLoadingDialog(this);
            // An authorized user skips OAuth and goes straight to the profile fetch.
            if (mShareAPI.isAuthorize(this, platform)) {
                getWXUserInfo(); //获取信息
            } else {
                mShareAPI.doOauthVerify(this, platform, umAuthListener);
            }
        }
    }

    //获取微信信息
    private void getWXUserInfo() {
        // Fetches the WeChat profile as a map; on completion the map is logged as JSON and handed
        // to goConfirm.
        mShareAPI.getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                XLog.d(TAG, App.getsInstance().getGson().toJson(map));
                goConfirm(map);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                // Error and cancel close the loading dialog and show a toast.
                UIUtils.dismissLoadingDialog();
                UIUtils.toastShort("获取微信信息失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                UIUtils.dismissLoadingDialog();
                UIUtils.toastShort("取消授权");
            }
        });
    }

    //提交申请
    private void requestWithdraw(String pwd) {
        // Sends the card withdrawal with the on-screen tax, the typed amount, type 2 and the
        // selected card id. curPayType 2 is only set from a card row, whose subtitle tag is its
        // BankCard.
        String tax = withdrawTaxeTv.getText().toString().trim();
        PriceApi.accountCashV4(tax != null ? tax : "",
                withdrawMoneyEt.getText().toString().trim(),
                2, null, null, currBankCard.id, pwd, new AsyncCallback() {
                    @Override
                    public void onSuccess(Object obj) {

                        // Success clears the lockout by storing -1, the value the submit handler
                        // treats as no lockout.
                        PreferencesUtil.putLong(SAVE_TIME_TEN_MINUTE, -1);

                        if (pwdDialog != null && pwdDialog.isShowing())
                            pwdDialog.dismiss();

                        UIUtils.hideKeypad(WithdrawActV2.this);
                        // RESULT_OK tells the caller a withdrawal was made before this screen
                        // hands over to WithdrawSAct and finishes.
                        setResult(RESULT_OK);
                        WithdrawSAct.Extras extras = new WithdrawSAct.Extras();
                        extras.money = withdrawMoneyEt.getText().toString().trim();
                        extras.type = 2;
                        // The receipt label is the bank name plus the last four card digits, so a
                        // card number ending in 1234 gives "(1234)".
                        extras.typeValue = currBankCard.bank_name + "尾号("
                                + currBankCard.card_num.substring(currBankCard.card_num.length() - 4, currBankCard.card_num.length())
                                + ")";
                        startActivity(new Intent(WithdrawActV2.this, WithdrawSAct.class)
                                .putExtra("EXTRA", extras));
                        finish();
                    }

                    @Override
                    public void onFail(int ret, String msg) {
                        super.onFail(ret, msg);
                        // ret -3 is the lockout case: the current time is saved, the dialog
                        // closes, the keypad hides and the rest-for-ten-minutes alert appears.
                        if (ret == -3) {
                            PreferencesUtil.putLong(SAVE_TIME_TEN_MINUTE, System.currentTimeMillis());
                            if (pwdDialog != null && pwdDialog.isShowing())
                                pwdDialog.dismiss();
                            page02.setVisibility(View.GONE);
                            UIUtils.hideKeypad(WithdrawActV2.this, pwdEt);
                            UIUtils.alert(WithdrawActV2.this, null,
                                    "您已连续3次输入错误。\n休息一下，10分钟之后再来吧!",
                                    "我知道了", null, null, null);
                        } else {
                            // Any other failure hides page02, reopens the keypad on pwdEt and
                            // shows the server message 200 ms later.
                            page02.setVisibility(View.INVISIBLE);
                            UIUtils.openKeypad(WithdrawActV2.this, pwdEt);
                            page02.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UIUtils.toastShort(msg);
                                }
                            }, 200);

                        }
                        // Both failure branches clear the password so a new six-digit entry can be
                        // made.
                        pwdEt.setText("");
                    }
                });
    }

    //显示提现密码弹窗
    private void showPwdDialog() {
        // Full-width dialog built once; ADJUST_PAN pans the window so the focused password view
        // stays visible above the keyboard.
        if (pwdDialog == null) {
            pwdDialog = new Dialog(this, R.style.DialogFullScreenAnim);
            pwdDialog.setContentView(R.layout.dialog_withdraw_pwd);
            pwdDialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = pwdDialog.getWindow();
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            lp.width = App.getsInstance().getScreenWidth();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }

        // pwdEt and page02 are fetched again on each show; requestWithdraw's callbacks use
        // whatever these fields hold when they run.
        pwdEt = (PasswordEditText) pwdDialog.findViewById(R.id.d_withdraw_pwd_view);
        page02 = (LinearLayout) pwdDialog.findViewById(R.id.act_pay_page_03);

        setWTextWatcher(pwdEt, new WTextWatcherICallback() {
            @Override
            public void onTextChanged(View view, String pwd) {
                // Submits as soon as six characters are entered: page02 becomes visible and the
                // keypad hides while the request runs.
                if (pwd.length() == 6) {
                    page02.setVisibility(View.VISIBLE);
                    UIUtils.hideKeypad(WithdrawActV2.this);
                    requestWithdraw(pwd);
                }
            }
        });

        pwdDialog.findViewById(R.id.d_withdraw_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.hideKeypad(WithdrawActV2.this);
                pwdDialog.dismiss();
            }
        });

        // Forgotten password opens PayPwdAct; the dialog stays open.
        pwdDialog.findViewById(R.id.d_withdraw_forget_pwd_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WithdrawActV2.this, PayPwdAct.class));
            }
        });

        if (pwdDialog != null && !isFinishing()) {
            pwdDialog.show();
            // The keypad is opened for pwdEt through a runnable posted with a 500 ms delay after
            // the dialog is shown.
            x.task().postDelayed(new Runnable() {
                public void run() {
                    UIUtils.openKeypad(WithdrawActV2.this, pwdEt);
                }
            }, 500);
        }
    }


    //提交提现信息
    private void goConfirm(Map<String, String> infoMap) {
        // Closes the loading dialog opened by doWXOauth before leaving this screen.
        UIUtils.dismissLoadingDialog();
        String tax = withdrawTaxeTv.getText().toString().trim();
        // Puts the typed amount into the profile map under "money", so WithdrawConfirmAct gets
        // profile data and amount in one extra.
        infoMap.put("money", withdrawMoneyEt.getText().toString().trim());
        Intent intent = new Intent(this, WithdrawConfirmAct.class)
                .putExtra("EXTRA_DATA", (Serializable) infoMap);
        if (tax == null) {
            tax = "";
        }
        // Started for a result under REQUEST_CODE_DEF, which onActivityResult handles.
        startActivityForResult(intent.putExtra("EXTRA_TAX", tax), REQUEST_CODE_DEF);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From the confirm screen, RESULT_OK finishes this screen with RESULT_OK, and
        // RESULT_CODE_RE_OAUTH starts the SMS-code flow again.
        if (requestCode == REQUEST_CODE_DEF) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_CODE_RE_OAUTH) {
                showSendMsgDialog();
            }
        } else if (requestCode == REQUEST_CODE_ADD_CARD && resultCode == RESULT_OK) { //向界面添加银行卡
            // A newly added card reloads the list, which rebuilds the card rows.
            requestBankList();
        } else if (requestCode == RESULT_CODE_RE_OAUTH && resultCode == RESULT_OK) { //设置密码
            UIUtils.toastShort("设置成功,请输入交易密码");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown if one was ever created, calling onFinish before cancel as the
        // code-verify success path does.
        if (countTimer != null) {
            countTimer.onFinish();
            countTimer.cancel();
        }
    }
}
