/*
 * Shows one marketplace order to the current user, as buyer or seller, and offers only the actions
 * allowed at its current status. Data enters either as a full Order in the launching intent or as
 * an id fetched through OrderApi.orderDetail; either way showData fills the fixed fields and
 * initStatueData rebuilds the status texts, countdown and action buttons. Most action buttons
 * first confirm in an alert, then call an OrderApi method and, on success, refetch the order and
 * set result 1 so the caller knows the order changed. Payment and price change run in PayAct and
 * ChangePriceAct, whose results come back through onActivityResult and trigger the same refetch.
 * The fields order and orderId are shared by every draw step and listener.
 */
package com.lordemex.ui.activity.mall.order;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.mall.pay.PayAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Order;
import com.lordemex.ui.http.api.OrderApi;
import com.lordemex.ui.thirdparty.im.IMControl;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.TimeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.TimerView;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

/**
 * Implements OnRefreshListener2 so that pull-down reloads the order by id, while pull-up loads
 * nothing.
 */
public class OrderDetailAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    /**
     * Extra carrying a full Order object; when present it takes priority over EXTRA_ORDER_ID in
     * initData, and the screen draws without a network request.
     */
    public static final String EXTRA_ORDER = "EXTRA_ORDER";
    /**
     * Extra carrying only the order id as a String; used when no EXTRA_ORDER is given, and the
     * views stay unfilled until the detail request returns.
     */
    public static final String EXTRA_ORDER_ID = "EXTRA_ORDER_ID";
    /**
     * Only the presence of this extra and of EXTRA_IS_OPEN_CHANGE is checked, never their values,
     * and they take effect only together with EXTRA_ORDER.
     */
    public static final String EXTRA_IS_OPEN_PAY = "EXTRA_IS_OPEN_PAY";
    public static final String EXTRA_IS_OPEN_CHANGE = "EXTRA_IS_OPEN_CHANGE";

    private static final String TAG = "[OrderDetailAct]";

    /**
     * Style codes accepted by addBtn; each picks a text color and a hollow background, and any
     * other value leaves the platform's default button look.
     */
    private static final int STYLE_BLUE = 1; // 蓝色
    private static final int STYLE_GRAY = 2; // 灰色
    private static final int STYLE_ORANGE = 3; // 橙色
    private static final long TIME_PAY = 24 * 60 * 60; // 时间隔 1天(单位 秒)
    private static final long TIME_REFUND = 5 * 24 * 60 * 60; // 时间隔 5天(单位 秒)

    private ImageView userAvatarIv;
    private TextView userNameTv;
    private LinearLayout userImLayout;
    private TextView titleView;
    private TextView contentView;
    private TextView orderPriceView;
    private TextView orderStatueView;
    private TextView orderCTimeView;
    private TextView orderPayTypeView;
    private TextView orderPayTimeView;
    private LinearLayout btnLayout;

    private TextView imTextView;

    private PullToRefreshScrollView scrollView;

    private LinearLayout.LayoutParams layoutParams;

    /**
     * Id used by pull-down refresh; it stays null if the intent carried neither extra, and then
     * pulling down sends no request.
     */
    private String orderId;
    /**
     * Current order, replaced wholesale by each successful detail response and read by every
     * listener; it is null between a launch by id and the first response.
     */
    private Order order;
    private TimerView timerView;
    private LinearLayout timerLayout;
    private TextView timerTitleTv;
    private TimerView orderTimerView;
    private TextView orderStatueDescView;
    private TextView orderNumView;

    private LinearLayout remarkLayout;
    private TextView remarkTv;

    /**
     * Guard against opening PayAct twice from payListener; it is static, so one value is shared by
     * every instance of this activity, and only onActivityResult sets it back to true.
     */
    public static boolean isPay = true;

    /**
     * Request codes that onActivityResult uses to tell a PayAct result from a ChangePriceAct
     * result.
     */
    private final int REQUEST_CODE_PAY = 1;
    private final int REQUEST_CODE_CHANGE = 2;

    private RelativeLayout belowLayout;

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("订单详情");
    }

    @Override
    protected void initView() {
        super.initView();

        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.act_order_detail);

        userAvatarIv = (ImageView) findViewById(R.id.act_order_user_avatar_view);
        userNameTv = (TextView) findViewById(R.id.act_order_user_name_view);
        userImLayout = (LinearLayout) findViewById(R.id.act_order_user_im_layout);
        titleView = (TextView) findViewById(R.id.act_order_title_view);
        contentView = (TextView) findViewById(R.id.act_order_content_view);
        orderPriceView = (TextView) findViewById(R.id.act_order_price_view);
        orderStatueView = (TextView) findViewById(R.id.act_order_statue_view);
        orderStatueDescView = (TextView) findViewById(R.id.act_order_statue_desc_view);
        orderCTimeView = (TextView) findViewById(R.id.act_order_time_view);
        orderPayTimeView = (TextView) findViewById(R.id.act_order_pay_time_view);
        btnLayout = (LinearLayout) findViewById(R.id.act_order_btn_layout);
        orderPayTypeView = (TextView) findViewById(R.id.act_order_pay_type_view);
        imTextView = (TextView) findViewById(R.id.act_order_user_im_tv);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.act_order_detail_scroll);
        // The activity itself receives both refresh gestures; see onPullDownToRefresh and
        // onPullUpToRefresh.
        scrollView.setOnRefreshListener(this);
        scrollView.scrollTo(0, 0);

        timerLayout = (LinearLayout) findViewById(R.id.act_order_timer_layout);
        timerTitleTv = (TextView) findViewById(R.id.act_order_timer_title_tv);
        orderTimerView = (TimerView) findViewById(R.id.act_order_timer_tv);

        orderNumView = (TextView) findViewById(R.id.act_order_num_view);

        remarkLayout = (LinearLayout) findViewById(R.id.act_order_remark_layout);
        remarkTv = (TextView) findViewById(R.id.act_order_remark_tv);

        belowLayout = (RelativeLayout) findViewById(R.id.act_order_below_layout);
    }

    /**
     * Chooses the data source: a full order is drawn at once and may immediately open PayAct
     * and/or ChangePriceAct, while an id alone starts requestOrderDetail, which draws when the
     * response arrives.
     */
    @Override
    protected void initData() {
        super.initData();

        if (getIntent().hasExtra(EXTRA_ORDER)) {
            order = (Order) getIntent().getExtras().get(EXTRA_ORDER);
            // orderId is copied from the order so that a later pull-down can refetch, even though
            // the screen started from a passed object.
            orderId = order.order_id;
            showData();
            initStatueData();

            // Both extras can be present; then PayAct and ChangePriceAct are started one after the
            // other, and their results arrive separately in onActivityResult. This launch does not
            // set isPay to false, but the pay result still sets it to true.
            if (getIntent().hasExtra(EXTRA_IS_OPEN_PAY)) {
                Intent intent = new Intent(this, PayAct.class);
                intent.putExtra(EXTRA_ORDER, order);
                startActivityForResult(intent, REQUEST_CODE_PAY);
            }
            if (getIntent().hasExtra(EXTRA_IS_OPEN_CHANGE)) {
                startActivityForResult(
                        new Intent(this, ChangePriceAct.class)
                                .putExtra("order", order),
                        REQUEST_CODE_CHANGE);
            }
        } else if (getIntent().hasExtra(EXTRA_ORDER_ID)) {
            orderId = getIntent().getExtras().getString(EXTRA_ORDER_ID);
            requestOrderDetail(orderId);
        }
    }

    /**
     * Fills the counterpart, market and order fields from order. The whole body sits in a try
     * block, so a null nested object (seller, buyer, market) or a null current user stops filling
     * at that point, shows a toast and leaves the later views with their previous content.
     */
    private void showData() {
        try {
            // The counterpart shown is chosen only by comparing the seller uid with the current
            // user's mid, regardless of order_type. When they match, the buyer is shown and the
            // chat button opens a chat with the buyer; otherwise the seller is shown.
            if (order.seller.uid.equals(App.getsInstance().getUser_2().mid)) { // 自己是卖家
                // 则是给买家
                userNameTv.setText(order.buyer.nick_name);
                x.image().bind(userAvatarIv, order.buyer.avatar,
                        ImageUtils.getImageOptions(6));
                userImLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Chat needs a logged-in user; otherwise the app's login flow starts
                        // instead.
                        if (App.getsInstance().isLogin()) {
                            IMControl.getInstance().gotoChat(OrderDetailAct.this, order.buyer.uid);
                        } else {
                            App.getsInstance().goLogin();
                        }
                    }
                });
            } else { // 自己是买家
                // 则是显示卖家信息
                userNameTv.setText(order.seller.nick_name);
                x.image().bind(userAvatarIv, order.seller.avatar,
                        ImageUtils.getImageOptions(6));
                userImLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (App.getsInstance().isLogin()) {
                            IMControl.getInstance().gotoChat(OrderDetailAct.this, order.seller.uid);
                        } else {
                            App.getsInstance().goLogin();
                        }
                    }
                });
            }
            titleView.setText(order.market.title);
            // Market content is treated as HTML and rendered as styled text; the null check keeps
            // the old text if the conversion returns null.
            Spanned sp = Html.fromHtml(order.market.content);
            if (sp != null) {
                contentView.setText(sp);
            }

            // The amount is printed as is, with no formatting: pay_amount 12.5 gives 共12.5元.
            orderPriceView.setText("共" + order.pay_amount + "元");

            orderNumView.setText("订单编号:" + order.order_sn);

            orderCTimeView.setText("创建时间:" + TimeUtils.getDateToString(order.create_at,
                    "yyyy-MM-dd HH:mm:ss"));

            // Pay time is written only when pay_at is positive, so an unpaid order leaves this
            // view with whatever text it already had, including the text from before a refresh.
            if (order.pay_at > 0) {
                orderPayTimeView.setText("付款时间:" + TimeUtils.getDateToString(order.pay_at,
                        "yyyy-MM-dd HH:mm:ss"));
            }
            // The contact label uses isMySeller, which can disagree with the counterpart choice
            // above because isMySeller also looks at order_type.
            if (isMySeller()) { // 自己是卖家
                // 则是给买家
                imTextView.setText("联系买家");
            } else { // 联系卖家
                // 则是显示卖家信息
                imTextView.setText("联系卖家");
            }

            // The remark row is hidden entirely when the remark is empty, so no blank label is
            // shown.
            if (isNotNull(order.remark)) {
                remarkLayout.setVisibility(View.VISIBLE);
                remarkTv.setText(order.remark);
            } else {
                remarkLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            UIUtils.toastShort("数据异常");
            XLog.e("data err by OrderDetailAct showData");
            e.printStackTrace();
        }
    }

    /**
     * Decides which role's status texts and buttons initStatueData shows. For order_type 1 it is
     * true when the current user is the seller; for any other type it is true when the current
     * user is the buyer. For example, order_type 2 with the current user as buyer returns true, so
     * the seller-side branch is used.
     */
    private boolean isMySeller() {
        if (order.order_type == 1) { // 出售
            if (order.seller.uid.equals(App.getsInstance().getUser_2().mid)) { // 卖家
                return true;
            }
        } else { // 买
            if (order.buyer.uid.equals(App.getsInstance().getUser_2().mid)) { // 买家
                return true;
            }
        }
        return false;
    }

    /**
     * On success the whole order object is replaced and both draw steps run again. The
     * pull-to-refresh indicator is completed on success and on failure.
     */
    private void requestOrderDetail(String orderId) {
        // The id parameter is used rather than the field, so callers may pass either
        // order.order_id or orderId.
        OrderApi.orderDetail(orderId, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                scrollView.onRefreshComplete();
                // The callback result is cast directly to Order; showData and initStatueData then
                // redraw the whole screen from it.
                order = (Order) obj;
                showData();
                initStatueData();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                scrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Rebuilds the status label, status description, action area, countdown and buttons from
     * order_status and, for paid orders, from pay_status. An order_status with no matching case,
     * for example 0 or 5, sets no texts and adds no buttons, leaving only the cleared button row
     * and the hidden timer.
     */
    private void initStatueData() {
        // Buttons are cleared first so that a redraw after a refresh does not add a second set
        // next to the old one.
        btnLayout.removeAllViews();
        long time = 0;
        // Any running countdown is stopped and hidden; only the branches that call initTimerData
        // show it again.
        removeTimerData();
        // belowLayout and orderStatueDescView are not reset here, so every branch sets them.
        if (isMySeller()) { // 卖家
            switch (order.order_status) {
                case -1: // 已取消
                    orderStatueView.setText("已取消");
                    orderStatueDescView.setText("订单已取消");
                    belowLayout.setVisibility(View.GONE);
                    break;
                case 1: // 待支付
                    orderStatueView.setText("待买家付款");
                    orderStatueDescView.setText("待对方付款");
                    belowLayout.setVisibility(View.VISIBLE);
                    // expiry_time is compared in seconds against the current time divided by 1000.
                    // An expiry 1000 seconds ahead gives time 1000 and a 1000-second countdown; an
                    // expired order gives 0 or less, and initTimerData hides the timer.
                    time = order.expiry_time - (System.currentTimeMillis() / 1000);
                    initTimerData("支付倒计时:", time);
                    addBtn("改价", STYLE_BLUE, changePriceListener);
                    break;
                case 2: // 已支付
                    orderStatueDescView.setText("已支付");
                    // For a paid order the seller-side label depends on pay_status: 4 offers to
                    // agree to the refund, 5 and 7 show refund states with no button, and any
                    // other value offers shipping.
                    switch (order.pay_status) {
                        case 4: // 申请退款
                            belowLayout.setVisibility(View.VISIBLE);
                            orderStatueView.setText("对方申请退款");
                            addBtn("同意退款", STYLE_BLUE, agreeRefundListener);
                            break;
                        case 5: // 已退货，等待退款
                            belowLayout.setVisibility(View.GONE);
                            orderStatueView.setText("退款处理中");
                            break;
                        case 7:// 已完成
                            belowLayout.setVisibility(View.GONE);
                            orderStatueView.setText("已退款");
                            break;
                        default:
                            belowLayout.setVisibility(View.VISIBLE);
                            orderStatueView.setText("待发货");
                            addBtn("发货", STYLE_BLUE, sendListener);
                            break;
                    }
                    break;
                case 3: // 待确定
                    belowLayout.setVisibility(View.VISIBLE);
                    // The countdown starts here for both pay_status outcomes below.
                    time = order.expiry_time - (System.currentTimeMillis() / 1000);
                    initTimerData("自动付款倒计时:", time);
                    // At this status, pay_status 3 (unlike 4 in the paid branch) marks a refund
                    // request. Otherwise the action area shown above is hidden again, because the
                    // seller has nothing to do but wait.
                    if (order.pay_status == 3) { // 申请退款
                        orderStatueView.setText("对方申请退款");
                        addBtn("同意退款", STYLE_BLUE, agreeRefundListener);
                    } else {
                        orderStatueView.setText("待买家确认");
                        orderStatueDescView.setText("待对方确认");
                        belowLayout.setVisibility(View.GONE);
                    }
                    break;
                case 4: // 已完成(最后一个状态)
                    belowLayout.setVisibility(View.GONE);
                    orderStatueView.setText("已完成");
                    orderStatueDescView.setText("已完成");
                    break;
            }
        } else { // 买家
            switch (order.order_status) {
                case -1: // 已取消
                    orderStatueView.setText("已取消");
                    orderStatueDescView.setText("订单已取消");
                    belowLayout.setVisibility(View.GONE);
                    break;
                case 1: // 待支付
                    orderStatueView.setText("待支付");
                    orderStatueDescView.setText("等待付款");
                    belowLayout.setVisibility(View.VISIBLE);
                    time = order.expiry_time - (System.currentTimeMillis() / 1000);
                    initTimerData("支付倒计时:", time);
                    // Buttons appear in the order they are added, the gray cancel button left of
                    // the blue pay button, because addBtn appends to btnLayout.
                    addBtn("取消订单", STYLE_GRAY, cancelOrderListener);
                    addBtn("去支付", STYLE_BLUE, payListener);

                    break;
                case 2: // 已支付
                    orderStatueDescView.setText("已支付");
                    // The buyer side uses the same pay_status split: 4 lets the buyer withdraw the
                    // refund request, 5 and 7 are display only, and any other value allows a
                    // refund request.
                    switch (order.pay_status) {
                        case 4: // 申请退款
                            belowLayout.setVisibility(View.VISIBLE);
                            orderStatueView.setText("已申请退款");
                            addBtn("取消退款", STYLE_BLUE, cancelRefundListener);
                            break;
                        case 5: // 已退货，等待退款
                            belowLayout.setVisibility(View.GONE);
                            orderStatueView.setText("退款处理中");
                            break;
                        case 7:// 已完成
                            belowLayout.setVisibility(View.GONE);
                            orderStatueView.setText("已退款");
                            break;
                        default:
                            belowLayout.setVisibility(View.VISIBLE);
                            orderStatueView.setText("待卖家发货");
                            addBtn("申请退款", STYLE_BLUE, requestRefundListener);
                            break;
                    }
                    break;
                // The buyer gets no countdown at this status, only the confirm-and-pay button.
                case 3: // 待确定
                    orderStatueView.setText("待确认");
                    orderStatueDescView.setText("待确认");
                    belowLayout.setVisibility(View.VISIBLE);
                    addBtn("确认并付款", STYLE_BLUE, confirmListener);
                    break;
                case 4: // 已完成(最后一个状态)
                    orderStatueView.setText("已完成");
                    orderStatueDescView.setText("已完成");
                    // The full cashback button appears only when can_dc equals 1; any other value
                    // hides the action area.
                    if (order.can_dc == 1) {
                        belowLayout.setVisibility(View.VISIBLE);
                        addBtn("全额返现", STYLE_BLUE, dcListener);
                    } else {
                        belowLayout.setVisibility(View.GONE);
                    }

                    break;
            }
        }
    }

    /**
     * Opens PayAct with the current order; isPay is cleared first, so a second tap before the
     * result comes back does nothing.
     */
    private OnClickListener payListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isPay) {
                isPay = false;
                Intent intent = new Intent(OrderDetailAct.this, PayAct.class);
                intent.putExtra(EXTRA_ORDER, order);
                startActivityForResult(intent, REQUEST_CODE_PAY);
            }
        }
    };

    /**
     * Asks for confirmation, then cancels the order; on success it refetches, closes the alert and
     * sets result 1.
     */
    private OnClickListener cancelOrderListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            UIUtils.alert(OrderDetailAct.this, "提示", "确认取消订单", "确认",
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderApi.orderCancel(order.order_id, new AsyncCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    requestOrderDetail(order.order_id);
                                    UIUtils.dismissAlertDialog();
                                    setResult(1);
                                }
                            });
                        }
                    });
        }
    };

    /**
     * Asks for confirmation, then marks the order as shipped; isRequest blocks repeat taps while
     * the request is pending and is reset on both success and failure.
     */
    private OnClickListener sendListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            UIUtils.alert(OrderDetailAct.this, "发货提示", "您将要发货", "确认",
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isRequest) {
                                isRequest = true;
                                OrderApi.orderSend(order.order_id, new AsyncCallback() {
                                    @Override
                                    public void onSuccess(Object obj) {
                                        requestOrderDetail(order.order_id);
                                        UIUtils.dismissAlertDialog();
                                        setResult(1);
                                        UIUtils.toastShort("发货成功");
                                        isRequest = false;
                                    }

                                    @Override
                                    public void onFail(int ret, String msg) {
                                        super.onFail(ret, msg);
                                        isRequest = false;
                                    }
                                });
                            }
                        }
                    });
        }
    };

    /**
     * In-flight flag shared by sendListener and confirmListener, so while either request is
     * pending, taps on the other are ignored as well.
     */
    private boolean isRequest = false;

    /**
     * Confirms the order and releases payment to the other party, with the same refetch, result
     * and isRequest handling as sendListener.
     */
    private OnClickListener confirmListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            UIUtils.alert(OrderDetailAct.this, "是否确认订单无误", "请核实信息真伪，确认并付款到对方", "确认并付款",
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isRequest) {
                                isRequest = true;
                                OrderApi.orderConfirm(order.order_id, new AsyncCallback() {
                                    @Override
                                    public void onSuccess(Object obj) {
                                        UIUtils.dismissAlertDialog();
                                        requestOrderDetail(order.order_id);
                                        setResult(1);
                                        UIUtils.toastShort("确认成功");
                                        isRequest = false;
                                    }

                                    @Override
                                    public void onFail(int ret, String msg) {
                                        super.onFail(ret, msg);
                                        isRequest = false;
                                    }
                                });
                            }
                        }
                    });
        }
    };

    /**
     * Requests full cashback behind a confirmation and a loading dialog; on success it hides the
     * action area locally instead of refetching the order.
     */
    private OnClickListener dcListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            UIUtils.alert(OrderDetailAct.this, "返现提示", "您将要申请全额返现", "确认", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading dialog is closed when the request succeeds or fails.
                    UIUtils.showLoadingDialog(OrderDetailAct.this);
                    OrderApi.orderDC(order.order_id, new AsyncCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            UIUtils.dismissAlertDialog();
                            UIUtils.dismissLoadingDialog();
                            belowLayout.setVisibility(View.GONE);
                            view.setVisibility(View.VISIBLE);
                            setResult(1);
                            UIUtils.toastShort("申请成功");
                        }
                    });
                }
            });
        }
    };
    /**
     * Opens ChangePriceAct with a bottom-entry animation, passing the order under the literal key
     * order rather than EXTRA_ORDER; a RESULT_OK return triggers a refetch in onActivityResult.
     */
    private OnClickListener changePriceListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivityForResult(
                    new Intent(OrderDetailAct.this, ChangePriceAct.class).putExtra(
                            "order", order), REQUEST_CODE_CHANGE);
            overridePendingTransition(R.anim.dialog_bottom_enter, 0);
        }
    };

    /**
     * Buyer's refund request: asks for confirmation, calls the refund-apply API and refetches on
     * success, so the status returned by the server is drawn.
     */
    private OnClickListener requestRefundListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            UIUtils.alert(OrderDetailAct.this, "提示", "向卖家提交退款申请？", "确认", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderApi.orderRefundApply(order.order_id, new AsyncCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            requestOrderDetail(order.order_id);
                            UIUtils.dismissAlertDialog();
                            setResult(1);
                            UIUtils.toastShort("申请成功");
                        }
                    });
                }
            });
        }
    };
    /**
     * Withdraws the buyer's refund request, with the same confirm, refetch and result flow.
     */
    private OnClickListener cancelRefundListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            UIUtils.alert(OrderDetailAct.this, "提示", "提交取消退款申请？", "确认", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderApi.orderRefundCancel(order.order_id, new AsyncCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            requestOrderDetail(order.order_id);
                            UIUtils.dismissAlertDialog();
                            setResult(1);
                            UIUtils.toastShort("取消成功");
                        }
                    });
                }
            });
        }
    };
    /**
     * Seller's approval of the buyer's refund, with the same confirm, refetch and result flow.
     */
    private OnClickListener agreeRefundListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            UIUtils.alert(OrderDetailAct.this, "提示", "同意买家退款申请？", "确认", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderApi.orderRefundAudit(order.order_id, new AsyncCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            requestOrderDetail(order.order_id);
                            UIUtils.dismissAlertDialog();
                            setResult(1);
                            UIUtils.toastShort("提交成功");
                        }
                    });
                }
            });
        }
    };

    /**
     * Handles returns from PayAct and ChangePriceAct; a RESULT_OK from either refetches the order
     * and sets result 1 for this screen's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PAY:
                if (resultCode == RESULT_OK) {
                    // The status is set to paid locally before the refetch; the refetch then
                    // replaces the whole order object.
                    order.order_status = 2;
                    requestOrderDetail(order.order_id);
                    setResult(1);
                    isPay = true;
                } else if (resultCode == RESULT_CANCELED) {
                    isPay = true;
                }
                break;
            case REQUEST_CODE_CHANGE:
                if (resultCode == RESULT_OK) {
                    requestOrderDetail(order.order_id);
                    setResult(1);
                }
                break;
        }
    }

    /**
     * Appends one button to btnLayout, so buttons appear left to right in call order. The layout
     * params are created once and reused by every later button: wrap-content size and a 5dp left
     * margin. Each button also gets an 80dp minimum width and 5dp padding on all sides.
     */
    public void addBtn(String text, int style, OnClickListener onClickListener) {
        if (layoutParams == null) {
            layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(SizeUtils.dip2px(5), 0, 0, 0);
        }

        Button button = new Button(this);
        button.setMinWidth(SizeUtils.dip2px(80));
        button.setLayoutParams(layoutParams);
        button.setPadding(SizeUtils.dip2px(5), SizeUtils.dip2px(5), SizeUtils.dip2px(5),
                SizeUtils.dip2px(5));

        if (style == STYLE_BLUE) {
            button.setTextColor(getResources().getColor(R.color.text_color_blue));
            button.setBackgroundResource(R.drawable.btn_hollow_blue);
        } else if (style == STYLE_GRAY) {
            button.setTextColor(getResources().getColor(R.color.text_color_6));
            button.setBackgroundResource(R.drawable.btn_hollow_grey);
        } else if (style == STYLE_ORANGE) {
            button.setTextColor(getResources().getColor(R.color.text_color_orange));
            button.setBackgroundResource(R.drawable.btn_hollow_orange);
        }
        button.setText(text);
        // The button carries the current order as its tag; a null order is only logged, and the
        // button is still added.
        if (order != null) {
            button.setTag(order);
        } else {
            XLog.e("order is null");
        }
        // A null listener yields a button that does nothing when tapped.
        if (onClickListener != null) {
            button.setOnClickListener(onClickListener);
        }
        btnLayout.addView(button);
    }

    /**
     * Pull-down refetches by orderId; the refresh indicator is completed inside
     * requestOrderDetail's callback.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (orderId != null) {
            requestOrderDetail(orderId);
        }
    }

    /**
     * Pull-up fetches nothing; it only asks the scroll view to compute its scroll.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        scrollView.computeScroll();
    }

    /**
     * Shows the countdown with the given title when startTime, in seconds as computed by
     * initStatueData, is positive. A running timer is stopped before it restarts so that the new
     * start value takes effect; zero or a negative value hides the row.
     */
    private void initTimerData(String title, long startTime) {
        if (startTime > 0) {
            timerLayout.setVisibility(View.VISIBLE);
            timerTitleTv.setText(title);
            if (!orderTimerView.isStart()) {
                orderTimerView.startTiming(startTime);
            } else {
                orderTimerView.stopTiming();
                orderTimerView.startTiming(startTime);
            }
        } else {
            timerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the countdown row and stops the order timer if it exists.
     */
    private void removeTimerData() {
        timerLayout.setVisibility(View.GONE);
        if (orderTimerView != null) {
            orderTimerView.stopTiming();
        }
    }

    /**
     * Stops any timer that is still running when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timerView != null) {
            timerView.stopTiming();
        }
        if (orderTimerView != null) {
            orderTimerView.stopTiming();
        }
    }

}
