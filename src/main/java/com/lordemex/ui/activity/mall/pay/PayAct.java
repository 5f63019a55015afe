/*
 * Runs a bottom-sheet payment flow for one order: it fetches the order detail by id, enables only
 * the pay methods the server allows, then fetches the account balance and preselects a method. The
 * pay button either slides to a six-digit password page for balance payment, or asks the server
 * for WX or ZFB pay arguments and hands them to PayManager. Three stacked pages (method, password,
 * success) are switched only through showLayout, which records the visible page in currType and
 * drives the back button's behaviour. External results arrive through onPaySuccess and onPayFail,
 * and a receiver registered in initView and unregistered in onDestroy listens for the WX pay
 * actions. The success page plays a circle animation and then finishes with RESULT_OK and the
 * order id.
 */
package com.lordemex.ui.activity.mall.pay;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.mall.order.OrderListAdapter;
import com.lordemex.ui.activity.mine.wallet.PasswordEditText;
import com.lordemex.ui.activity.mine.wallet.PayPwdAct;
import com.lordemex.ui.activity.mine.wallet.RechargeAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.AccountMoney;
import com.lordemex.ui.bean.entity.Order;
import com.lordemex.ui.br.WXPayBroadcastReceiver;
import com.lordemex.ui.http.api.OrderApi;
import com.lordemex.ui.http.api.PriceApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.LoadingCircleView;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

public class PayAct extends BaseActivity implements IPaymentInterface {
    /**
     * Assigned only in initOrderData, so only after the order detail request succeeds; the WX
     * branch of the pay button reads it to check for the client.
     */
    private UMShareAPI mShareAPI;//友盟
    /**
     * 广播接收器 接收 微信支付的广播
     */
    private WXPayBroadcastReceiver br;

    /**
     * 当前显示的页面类型
     */
    private byte currType;
    /**
     * 切换布局类型 类型页面
     */
    private final byte LAYOUT_TYPE = 1;
    /**
     * 切换布局类型 密码页面
     */
    private final byte LAYOUT_PWD = 2;
    /**
     * 切换布局类型 成功页面
     */
    private final byte LAYOUT_S = 3;
    /**
     * 支付方式 余额
     */
    private final byte PAY_B = 4;
    /**
     * 支付方式 微信
     */
    private final byte PAY_WX = 2;
    /**
     * 支付方式 支付宝
     */
    private final byte PAY_ZFB = 3;
    /**
     * title 返回
     */
    private ImageView backView;
    /**
     * title 标题
     */
    private TextView titleView;
    /**
     * 当前选中的支付方式
     */
    private byte currPayClass = 0;
    /**
     * 需要付款单位 布局
     */
    private TextView payMoneyView;
    /**
     * 支付方式 余额布局
     */
    private RelativeLayout payClassLayoutBalance;
    /**
     * 支付方式 微信布局
     */
    private RelativeLayout payClassLayoutWX;
    /**
     * 支付方式 支付宝布局
     */
    private RelativeLayout payClassLayoutZFB;
    /**
     * 余额
     */
    private TextView balanceMoneyView;
    /**
     * 支付方式 余额复选
     */
    private CheckBox payClassCheckBoxBalance;
    /**
     * 支付方式 微信复选
     */
    private CheckBox payClassCheckBoxWX;
    /**
     * 支付方式 支付宝复选
     */
    private CheckBox payClassCheckBoxZFB;
    /**
     * 立即支付
     */
    private Button payBtn;
    /**
     * Filled by requestMoneyDetail; while it is null the balance branch of the pay button treats
     * the balance as insufficient.
     */
    private AccountMoney accountMoney;
    /**
     * 类型页面布局
     */
    private LinearLayout typeLayout;
    /**
     * 密码页面布局
     */
    private LinearLayout pwdLayout;
    /**
     * 密码输入框
     */
    private PasswordEditText pwdEt;
    /**
     * 成功页面布局
     */
    private LinearLayout sLayout;
    /**
     * 加载框
     */
    private LoadingCircleView circleView;
    /**
     * Starts as the Order from the intent (only its order_id is read) and is replaced by the
     * server's detail in requestOrderDetail; pay_amount and order_id are read from it throughout.
     */
    private Order order;
    /**
     * Used both as the input key, holding an Order, and as the result key, where showLayout puts
     * only the order id String.
     */
    public static final String EXTRA_ORDER = "EXTRA_ORDER";
    /**
     * Alternative input carrying just the id; read only when EXTRA_ORDER is absent.
     */
    public static final String EXTRA_ORDER_ID = "EXTRA_ORDER_ID";
    public static final int REQUEST_CODE_PWD = 1;
    /**
     * Request code for PayPwdAct when no trade password is set; a RESULT_OK for it moves straight
     * to the password page in onActivityResult.
     */
    public static final int REQUEST_CODE_SET_PAY_PWD = 2;
    /**
     * Set by onPayFail; -2 differs from both RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
     * can tell a failure apart from a cancel.
     */
    public static final int RESULT_ERR = -2;
    private static final String TAG = "[PayAct]";
    /**
     * Fetched in initOrderData or lazily in showKeyBox; hideKeyBox does nothing while it is still
     * null.
     */
    private InputMethodManager imm;//输入框管理者

    @Override
    protected void initTitle() {
        super.initTitle();
        backView = (ImageView) findViewById(R.id.act_pay_back_view);
        titleView = (TextView) findViewById(R.id.act_pay_title_view);
        // The back view's effect depends on currType and is decided in onClick.
        backView.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_pay);
        // Full screen width with the height wrapping the content, so the activity sits as a sheet;
        // finish() pairs this with the bottom enter and exit animations.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        typeLayout = ((LinearLayout) findViewById(R.id.act_pay_page_01));
        pwdLayout = ((LinearLayout) findViewById(R.id.act_pay_page_02));
        sLayout = ((LinearLayout) findViewById(R.id.act_pay_page_03));
        payMoneyView = (TextView) findViewById(R.id.act_pay_price_view);
        payClassLayoutBalance = (RelativeLayout) findViewById(R.id.act_pay_check_balance_layout);
        payClassLayoutWX = (RelativeLayout) findViewById(R.id.act_pay_check_wx_layout);
        payClassLayoutZFB = (RelativeLayout) findViewById(R.id.act_pay_check_zfb_layout);
        balanceMoneyView = (TextView) findViewById(R.id.act_pay_my_price_view);
        payClassCheckBoxBalance = (CheckBox) findViewById(R.id.act_pay_balance_cb);
        payClassCheckBoxWX = (CheckBox) findViewById(R.id.act_pay_wx_cb);
        payClassCheckBoxZFB = (CheckBox) findViewById(R.id.act_pay_zfb_cb);
        payBtn = (Button) findViewById(R.id.act_pay_btn);
        payBtn.setOnClickListener(this);
        // The check boxes ignore taps, so a tap lands on the row, whose click runs checkPayType
        // and keeps at most one box checked.
        payClassCheckBoxBalance.setClickable(false);
        payClassCheckBoxWX.setClickable(false);
        payClassCheckBoxZFB.setClickable(false);
        payClassLayoutBalance.setOnClickListener(this);
        payClassLayoutWX.setOnClickListener(this);
        payClassLayoutZFB.setOnClickListener(this);
        // Every row starts disabled, so taps do nothing until requestOrderDetail enables the rows
        // listed in allow_pay_type.
        payClassLayoutBalance.setEnabled(false);
        payClassLayoutWX.setEnabled(false);
        payClassLayoutZFB.setEnabled(false);
        pwdEt = ((PasswordEditText) findViewById(R.id.act_pay_pwd_view));
        circleView = ((LoadingCircleView) findViewById(R.id.act_pay_s_view));
        registerPayBR();/*注册微信支付广播接收器*/
        findViewById(R.id.act_pay_forget_pwd_tv).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // currType starts at 0, which matches no page, so this first call is not skipped; forType
        // 0 means no slide animation.
        showLayout((byte) 0, LAYOUT_TYPE);
        // With neither extra present, nothing is loaded and order stays null, so the pay button
        // only logs.
        if (getIntent().hasExtra(EXTRA_ORDER)) {
            order = (Order) getIntent().getExtras().get(EXTRA_ORDER);
            // Even when a full Order is passed, the detail is fetched again and replaces it,
            // because allow_pay_type and the later steps come from that response.
            requestOrderDetail(order.order_id);
        } else if (getIntent().hasExtra(EXTRA_ORDER_ID)) {
            requestOrderDetail(getIntent().getStringExtra(EXTRA_ORDER_ID));
        }
    }

    /**
     * 订单数据 动态显示数据
     */
    private void initOrderData() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        StringBuilder money = new StringBuilder();
        money.append("需付款:");
        // Colours only the amount, e.g. pay_amount "12.50" gives "需付款:" followed by a red "12.50"
        // and then "元".
        money.append("<font color='#F34E3A'>").append(order.pay_amount).append("</font>");
        money.append("元");
        payMoneyView.setText(Html.fromHtml(money.toString()));
        // Commas are stripped before parsing, e.g. "1,200.00" becomes 1200.0; for a zero amount
        // the WX and ZFB rows are hidden and only balance remains.
        if (Double.valueOf(order.pay_amount.replace(",", "")) == 0) {
            payClassLayoutWX.setVisibility(View.GONE);
            payClassLayoutZFB.setVisibility(View.GONE);
        }
        // Called only from here, after order is set, because its callback compares the balance
        // with order.pay_amount.
        requestMoneyDetail();
        mShareAPI = UMShareAPI.get(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_pay_back_view:
                // From the method page, back cancels and finishes; from the password page, it
                // slides back and hides the keyboard; on the success page there is no case, so
                // back does nothing.
                switch (currType) {
                    case LAYOUT_TYPE:
                        setResult(RESULT_CANCELED);
                        finish();
                        break;
                    case LAYOUT_PWD:
                        showLayout(LAYOUT_PWD, LAYOUT_TYPE);
                        hideKeyBox();
                        break;
                }
                break;
            //余额支付
            case R.id.act_pay_check_balance_layout:
                checkPayType(v.getId());
                break;
            //微信支付
            case R.id.act_pay_check_wx_layout:
                checkPayType(v.getId());
                break;
            //支付宝支付
            case R.id.act_pay_check_zfb_layout:
                checkPayType(v.getId());
                break;
            //确认按钮
            case R.id.act_pay_btn:
                if (order == null) {
                    XLog.e("pay order is null");
                    break;
                }
                // A value of 0 means no row was preselected; after the toast, none of the branches
                // below match, so nothing else happens.
                if (currPayClass == 0) {
                    UIUtils.toastShort("该订单无法支付");
                }
                XLog.d(TAG, currPayClass);
                if (currPayClass == PAY_B) {
                    //余额大于需要支付的
                    if (accountMoney != null && accountMoney.balance != null && Double.valueOf(accountMoney.balance.replace(",", "")) >= Double.valueOf(order.pay_amount.replace(",", ""))) {
                        // A value of 0 means no trade password is set; the alert opens PayPwdAct
                        // for a result instead of showing the password page.
                        if (App.getsInstance().getUser_2().has_pay_password == 0) {
                            UIUtils.alert(this, "提示", "未设置交易密码", "去设置", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivityForResult(new Intent(PayAct.this, PayPwdAct.class), REQUEST_CODE_SET_PAY_PWD);
                                    UIUtils.dismissAlertDialog();
                                }
                            });

                        } else {
                            showLayout(LAYOUT_TYPE, LAYOUT_PWD);
                            // The keyboard is posted 400 ms later, after the 300 ms slide that
                            // brings in the password page.
                            x.task().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showKeyBox();
                                }
                            }, 400);
                        }
                        //监听交易密码输入框
                        setWTextWatcher(pwdEt, new WTextWatcherICallback() {
                            @Override
                            public void onTextChanged(View v, String str) {
                                //输入框文本长度为6
                                if (str.length() == 6) {
                                    // Fires when the sixth character is typed; on failure
                                    // requestPay clears pwdEt, so typing six new digits submits
                                    // again.
                                    requestPay();
                                }
                            }
                        });
                    } else {
                        UIUtils.toastShort("余额不足");
                    }
                } else if (currPayClass == PAY_WX) {
                    //判断微信客户端是否存在
                    if (mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                        // The button is disabled against repeat taps; requestThirdPay's install
                        // check, onPayFail or the success page enables it again.
                        payBtn.setEnabled(false);
                        requestThirdPay(PAY_WX);
                    }
                } else if (currPayClass == PAY_ZFB) {
                    payBtn.setEnabled(false);
                    requestThirdPay(PAY_ZFB);
                }
                break;
            case R.id.act_pay_forget_pwd_tv:
                // Started without a request code, so its result never reaches onActivityResult.
                startActivity(new Intent(this, PayPwdAct.class));
                break;
        }
    }

    /**
     * 切换页面 显示或隐藏
     *
     * @param forType 从x类型
     * @param toType  跳到x类型
     */
    private void showLayout(byte forType, byte toType) {
        // The early return stops a repeated request, e.g. a second success callback, from
        // attaching another circle listener or restarting the page.
        if (currType == toType) return;
        // forType only decides whether a slide animation runs; the pages are stacked and
        // bringToFront puts the target on top.
        switch (toType) {
            case LAYOUT_TYPE:
                backView.setImageResource(R.mipmap.ic_pop_title_close);
                titleView.setText("付款方式");
                typeLayout.bringToFront();
                if (forType == LAYOUT_PWD) {
                    pwdLayout.setVisibility(View.INVISIBLE);
                    typeLayout.setAnimation(getFromOutsideToRight());
                    pwdLayout.setAnimation(getFromInsideToRight());
                }
                break;
            case LAYOUT_PWD:
                backView.setImageResource(R.mipmap.ic_back_pay);
                titleView.setText("交易密码");
                pwdLayout.bringToFront();
                if (forType == LAYOUT_TYPE) {
                    pwdLayout.setVisibility(View.VISIBLE);
                    pwdLayout.setAnimation(getFromOutsideToLift());
                    typeLayout.setAnimation(getFromInsideToLift());
                }
                break;
            // The success page enables the button again, clears the back icon and, once the circle
            // animation ends, returns RESULT_OK with the order id.
            case LAYOUT_S:
                payBtn.setEnabled(true);
                backView.setImageBitmap(null);
                titleView.setText("支付成功");
                sLayout.setVisibility(View.VISIBLE);
                sLayout.bringToFront();
                // The guard keeps an animation that is already running from being restarted.
                if (!circleView.isStarted())
                    circleView.loadCircle();
                circleView.addCircleAnimatorEndListner(new LoadingCircleView.OnDoneCircleAnimListner() {
                    @Override
                    public void onCircleDone() {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_ORDER, order.order_id);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                break;
        }
        // Recorded after the switch, including for values that match no case.
        currType = toType;
    }

    /**
     * 设置选中状态 切换支付方式
     *
     * @param id 显示XX视图
     */
    private void checkPayType(int id) {
        // Every box is cleared first so only the chosen row ends checked; an unknown id leaves all
        // of them unchecked and currPayClass unchanged.
        payClassCheckBoxBalance.setChecked(false);
        payClassCheckBoxWX.setChecked(false);
        payClassCheckBoxZFB.setChecked(false);
        switch (id) {
            case R.id.act_pay_check_balance_layout:
                payClassCheckBoxBalance.setChecked(true);
                // PAY_B is 4, while the server's allow_pay_type uses 1 for balance; 2 and 3 match
                // for WX and ZFB. currPayClass is what queryPay receives.
                currPayClass = PAY_B;
                break;
            case R.id.act_pay_check_wx_layout:
                payClassCheckBoxWX.setChecked(true);
                currPayClass = PAY_WX;
                break;
            case R.id.act_pay_check_zfb_layout:
                payClassCheckBoxZFB.setChecked(true);
                currPayClass = PAY_ZFB;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a trade password has been set, the flow goes straight to the password page; any
        // request that returns RESULT_CANCELED closes this activity as well.
        if (requestCode == REQUEST_CODE_SET_PAY_PWD && resultCode == RESULT_OK) {
            showLayout(LAYOUT_TYPE, LAYOUT_PWD);
            showKeyBox();
            UIUtils.toastShort("设置成功,请输入交易密码");
        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    /**
     * 余额支付
     */
    private void requestPay() {
        // Sends the order id with the trimmed password; success moves from the password page to
        // the success page.
        OrderApi.banlancePayOrder(order.order_id, pwdEt.getText().toString().trim(), new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                showLayout(LAYOUT_PWD, LAYOUT_S);
                hideKeyBox();
            }

            @Override
            public void onFail(int errCode, String e) {
                super.onFail(errCode, e);
                // Clearing the field lets the user retype; the watcher then submits again at six
                // characters.
                pwdEt.setText("");
            }
        });
    }

    /**
     * 第三方支付
     */
    private void requestThirdPay(final int payType) {
        // Installation is checked a second time through RechargeAct's helpers; on a miss the
        // button that onClick disabled is enabled again.
        if (payType == PAY_WX && !RechargeAct.isWeixinAvilible(this)) {
            UIUtils.toastShort("请安装微信客户端");
            payBtn.setEnabled(true);
        } else if (payType == PAY_ZFB && !RechargeAct.checkAliPayInstalled(this)) {
            UIUtils.toastShort("请安装支付宝客户端");
            payBtn.setEnabled(true);
        } else {
            // The server replies with an Order holding the pay arguments; the local order inside
            // the callback shadows the field.
            OrderApi.orderPay(order.order_id, payType, new AsyncCallback() {
                @Override
                public void onSuccess(Object data) {
                    Order order = (Order) data;
                    if (payType == PAY_WX) {
                        // WX needs only wxpayarg, while ZFB takes pay_amount and order_sn from the
                        // reply; the outcome arrives later through onPaySuccess or onPayFail.
                        PayManager.getInstance().wxPay(order.wxpayarg);
                    } else if (payType == PAY_ZFB) {
                        PayManager.getInstance().zfbPay(PayAct.this, order.pay_amount, order.order_sn);
                    }
                }
            });
        }
    }

    /**
     * 获取可用余额
     */
    private void requestMoneyDetail() {
        PriceApi.moneyDetail(new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                accountMoney = (AccountMoney) data;
                // Shows the balance as returned, e.g. "余额支付(¥88.00)".
                balanceMoneyView.setText("余额支付(¥" + accountMoney.balance + ")");
                //判断余额是否大于需要支付的
                if (accountMoney != null && accountMoney.balance != null && Double.valueOf(accountMoney.balance.replace(",", "")) >= Double.valueOf(order.pay_amount.replace(",", ""))) {
                    // The row is enabled only if it is already enabled, so a sufficient balance
                    // never enables balance payment when allow_pay_type lacked code 1.
                    if (payClassLayoutBalance.isEnabled())
                        payClassLayoutBalance.setEnabled(true);
                } else {
                    //余额不足  置灰余额支付
                    payClassLayoutBalance.setEnabled(false);
                }
                //预设支付类型
                if (payClassLayoutBalance.isEnabled()) {
                    // Preselection order is balance, then WX, then ZFB; with every row disabled,
                    // currPayClass stays 0.
                    checkPayType(R.id.act_pay_check_balance_layout);
                } else if (payClassLayoutWX.isEnabled()) {
                    checkPayType(R.id.act_pay_check_wx_layout);
                } else if (payClassLayoutZFB.isEnabled()) {
                    checkPayType(R.id.act_pay_check_zfb_layout);
                }
            }
        });
    }

    /**
     * 订单详情
     */
    private void requestOrderDetail(String orderId) {
        OrderApi.orderDetail(orderId, new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                order = (Order) data;
                //判断可用支付方式
                if (order.allow_pay_type != null && order.allow_pay_type.size() > 0) {
                    for (Integer showType : order.allow_pay_type)
                        switch (showType) {
                            case 1://余额支付
                                payClassLayoutBalance.setEnabled(true);
                                break;
                            case 2://微信支付
                                payClassLayoutWX.setEnabled(true);
                                break;
                            case 3://支付宝支付
                                payClassLayoutZFB.setEnabled(true);
                                break;
                        }
                }
                // Runs only once the detail has succeeded, so order is the server's copy before
                // the amount and the balance are handled.
                initOrderData();
            }
        });
    }

    /**
     * 支付成功回调
     */
    @Override
    public void onPaySuccess() {
        XLog.d(TAG, "支付成功");
        // When a method was chosen, the payment is confirmed with the server, and the button is
        // enabled again whatever the reply.
        if (currPayClass > 0) {
            OrderApi.queryPay(order.order_id, currPayClass, new AsyncCallback() {
                @Override
                public void onSuccess(Object data) {
                    payBtn.setEnabled(true);
                }

                @Override
                public void onFail(int errCode, String e) {
                    super.onFail(errCode, e);
                    payBtn.setEnabled(true);
                }
            });
        }
        // The success page is shown at once without waiting for queryPay; forType does not matter
        // here because LAYOUT_S uses no slide.
        showLayout(LAYOUT_PWD, LAYOUT_S);
    }

    /**
     * 支付失败回调
     */
    @Override
    public void onPayFail(String errMag) {
        // The activity stays open so the user can retry; RESULT_ERR is what the caller receives
        // only if no later setResult replaces it.
        setResult(RESULT_ERR);
        payBtn.setEnabled(true);
        UIUtils.toastShort(errMag);
    }

    /**
     * 微信支付broadcast注册
     */
    private void registerPayBR() {
        IntentFilter intentFilter = new IntentFilter();
        // The action strings must match the ones the WX pay result is broadcast with; "cancle" is
        // spelled as in that contract.
        intentFilter.addAction("com.lordemex.ui.wxapi.success.action");
        intentFilter.addAction("com.lordemex.ui.wxapi.fail.action");
        intentFilter.addAction("com.lordemex.ui.wxapi.cancle.action");
        if (br == null)
            br = new WXPayBroadcastReceiver(this);
        // Not exported, so only the app's own broadcasts reach it (honoured from Android 13).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(br, intentFilter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(br, intentFilter);
    }

    /**
     * 微信支付broadcast解注册
     */
    private void unregisterPayBR() {
        // The null check covers a destroy without a registration.
        if (br != null)
            unregisterReceiver(br);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterPayBR();
        // The static flag is set on every destroy, whether the payment succeeded, failed or was
        // cancelled.
        OrderListAdapter.isPay = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every exit path, whether cancel, success or a cancelled child activity.
        overridePendingTransition(R.anim.dialog_bottom_enter, R.anim.dialog_bottom_exit);
    }

    /**
     * 页面换页动画 外部 到 左移动画
     *
     * @return translateAnimation
     */
    private Animation getFromOutsideToLift() {
        // Slides in from the right edge, e.g. on a 1080 px screen it starts at x = 1080 and ends
        // at 0 over 300 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                App.getsInstance().getScreenWidth(), 0, 0, 0);
        translateAnimation.setDuration(300);
        return translateAnimation;
    }

    /**
     * 页面换页动画 内部 到 左移动画
     *
     * @return translateAnimation
     */
    private Animation getFromInsideToLift() {
        // Slides the current page out to the left, from 0 to minus the screen width.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0, -App.getsInstance().getScreenWidth(), 0, 0);
        translateAnimation.setDuration(300);
        return translateAnimation;
    }

    /**
     * 页面换页动画 外部 到 右移动画
     *
     * @return translateAnimation
     */
    private Animation getFromOutsideToRight() {
        // Slides in from the left, from minus the screen width to 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                -App.getsInstance().getScreenWidth(), 0, 0, 0);
        translateAnimation.setDuration(300);
        return translateAnimation;
    }

    /**
     * 页面换页动画 内部 到 右移动画
     *
     * @return translateAnimation
     */
    private Animation getFromInsideToRight() {
        // Slides the current page out to the right, from 0 to the screen width.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0, App.getsInstance().getScreenWidth(), 0, 0);
        translateAnimation.setDuration(300);
        return translateAnimation;
    }

    /**
     * 显示输入框
     */
    private void showKeyBox() {
        if (imm == null) {
            // onActivityResult can get here before initOrderData has set imm, hence the lazy
            // fetch.
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        imm.showSoftInput(pwdEt, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏输入框
     */
    private void hideKeyBox() {
        // isActive makes sure pwdEt is the current input target before the keyboard is hidden.
        if (imm != null && imm.isActive(pwdEt))
            imm.hideSoftInputFromWindow(pwdEt.getWindowToken(), 0); //从窗口中隐藏软键盘
    }
}
