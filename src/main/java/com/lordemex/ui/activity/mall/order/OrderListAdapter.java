/*
 * Shows one row per order in a list, filling each recycled row from an Order and adding action
 * buttons that depend on whether the signed-in user is the seller or the buyer and on the order's
 * status codes. getView picks the other party for the name, avatar and chat tap, then adds buttons
 * through addBtn. Each button carries its Order as the view tag, and the click listeners read it
 * back from there. The listeners either open OrderDetailAct for a result or confirm in a dialog,
 * call OrderApi, and then refresh the current fragment of the hosting OrderListAct. Because of
 * that cast, the context must be an OrderListAct.
 */
package com.lordemex.ui.activity.mall.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Order;
import com.lordemex.ui.http.api.OrderApi;
import com.lordemex.ui.thirdparty.im.IMControl;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.TimeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class OrderListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Replaced by reference in setList rather than copied, so the fragment and this adapter share
     * one list object.
     */
    private List<Order> list = new ArrayList<>();

    /**
     * Style codes accepted by addBtn; every button added in getView uses STYLE_BLUE.
     */
    private static final int STYLE_BLUE = 1;
    private static final int STYLE_GRAY = 2;
    private static final int STYLE_ORANGE = 3;
    /**
     * Guards the send and confirm requests so a second tap on the dialog's button does nothing
     * while one request is pending; each callback clears it on success and on failure.
     */
    private boolean isRequest = false;
    /**
     * Static gate for the pay button: the first tap sets it false, so later taps are ignored until
     * something sets it back to true, as the fragment does when the pay result comes back
     * RESULT_CANCELED.
     */
    public static boolean isPay = true;

    /**
     * Takes the caller's list itself; callers must call notifyDataSetChanged afterwards if the
     * adapter is already attached.
     */
    public void setList(List<Order> list) {
        this.list = list;
    }

    public OrderListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Order getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Order order = getItem(i);
        Holder holder;
        // Inflates and caches the child views only for a fresh row; recycled rows reuse the Holder
        // stored in the view's tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_order_list, null);
            holder = new Holder();
            holder.userAvatarIv = (ImageView) view.findViewById(R.id.item_order_list_user_avatar);
            holder.userNameTv = (TextView) view.findViewById(R.id.item_order_list_user_name);
            holder.goodsNameTv = (TextView) view.findViewById(R.id.item_order_list_goods_name_tv);
            holder.orderStatueTv = (TextView) view.findViewById(R.id.item_order_list_order_statue);
            holder.goodsDescTv = (TextView) view.findViewById(R.id.item_order_list_goods_desc_tv);
            holder.goodsImgrIv = (ImageView) view.findViewById(R.id.item_order_list_goods_img);
            holder.btnVLayout = (RelativeLayout) view.findViewById(R.id.item_order_list_btn_group_layout);
            holder.btnLayout = (LinearLayout) view.findViewById(R.id.item_order_list_btn_layout);
            holder.userLayout = (LinearLayout) view.findViewById(R.id.item_order_list_user_layout);
            holder.cTimeTv = (TextView) view.findViewById(R.id.item_order_c_time_tv);
            view.setTag(holder);

        } else {
            holder = (Holder) view.getTag();
        }
        // Clears text, the chat listener and old buttons first, because a recycled row still holds
        // the previous order's state, and branches below may leave some of these unset.
        holder.userNameTv.setText("");
        holder.orderStatueTv.setText("");
        holder.goodsNameTv.setText("");
        holder.userLayout.setOnClickListener(null);
        holder.btnLayout.removeAllViews();
        // Any exception while filling the row, such as a null nested field like market or buyer,
        // is printed and the row is returned filled only as far as it got.
        try {
            //判断 卖家
            if (order.seller == null || order.seller.uid == null) {
                XLog.e("order seller is null form order id :" + order.order_id);
            } else if (order.seller.uid.equals(App.getsInstance().getUser_2().mid)) {
                holder.userNameTv.setText(order.buyer.nick_name);
                x.image().bind(holder.userAvatarIv,
                        order.buyer.avatar,
                        ImageUtils.getImageOptions(6));
                holder.userLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (App.getsInstance().isLogin()) {
                            IMControl.getInstance().gotoChat(context, order.buyer.uid);
                        } else {
                            App.getsInstance().goLogin();
                        }
                    }
                });
            } else {
                holder.userNameTv.setText(order.seller.nick_name);
                x.image().bind(holder.userAvatarIv,
                        order.seller.avatar,
                        ImageUtils.getImageOptions(6));
                holder.userLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (App.getsInstance().isLogin()) {
                            IMControl.getInstance().gotoChat(context, order.seller.uid);
                        } else {
                            App.getsInstance().goLogin();
                        }
                    }
                });
            }

            holder.goodsNameTv.setText(order.market.title);
            StringBuilder desc = new StringBuilder();
            // Builds the summary line from the count and amount, e.g. goods_num 2 and pay_amount
            // 30 give "共2份订单 实付款:¥30".
            desc.append("共").append(order.goods_num).append("份订单 ");
            desc.append("实付款:¥").append(order.pay_amount);
            holder.goodsDescTv.setText(desc.toString());
            desc.setLength(0);

            holder.cTimeTv.setText(TimeUtils.getDateToString(order.create_at,"yyyy-MM-dd HH:mm:ss"));

            // Shows the first media URL; with no media, the drawable is cleared so a recycled row
            // does not keep another order's picture.
            if (getItem(i).market.medias.size() > 0) {
                x.image().bind(holder.goodsImgrIv,
                        getItem(i).market.medias.get(0).url);
            } else {
                holder.goodsImgrIv.setImageDrawable(null);
            }
            holder.btnLayout.removeAllViews();
            // Status labels and buttons differ by side: as isMySeller decides, order_status 1
            // gives a change-price button and status 2 with an ordinary pay_status gives a send
            // button. On the other side, status 1 gives a pay button, status 3 a confirm button,
            // and status 4 a cash-back button when can_dc is 1. For status 2, pay_status 4, 5 or 7
            // only changes the label. A status not listed leaves the label empty and adds no
            // buttons.
            if (isMySeller(order)) {
                switch (order.order_status) {
                    case -1:
                        holder.orderStatueTv.setText("已取消");
                        break;
                    case 1:
                        holder.orderStatueTv.setText("待买家付款");
                        addBtn(holder.btnLayout, order, "改价", STYLE_BLUE, changePriceListener);
                        break;
                    case 2://待发货
                        switch (order.pay_status) {
                            case 4:
                                holder.orderStatueTv.setText("对方申请退款");
                                break;
                            case 5:
                                holder.orderStatueTv.setText("退款处理中");
                                break;
                            case 7:
                                holder.orderStatueTv.setText("已退款");
                                break;
                            default:
                                holder.orderStatueTv.setText("待发货");
                                addBtn(holder.btnLayout, order, "发货", STYLE_BLUE, sendListener);
                                break;
                        }
                        break;
                    case 3://待买家确认
                        holder.orderStatueTv.setText("待买家确认");
                        break;
                    case 4:
                        holder.orderStatueTv.setText("已完成");
                        break;
                }

            } else {
                switch (order.order_status) {
                    case -1:
                        holder.orderStatueTv.setText("已取消");
                        break;
                    case 1:
                        holder.orderStatueTv.setText("待支付");
                        addBtn(holder.btnLayout, order, "去支付", STYLE_BLUE, payListener);
                        break;
                    case 2://待发货
                        switch (order.pay_status) {
                            case 4:
                                holder.orderStatueTv.setText("已申请退款");
                                break;
                            case 5:
                                holder.orderStatueTv.setText("退款处理中");
                                break;
                            case 7:
                                holder.orderStatueTv.setText("已退款");
                                break;
                            default:
                                holder.orderStatueTv.setText("待卖家发货");
                                break;
                        }
                        break;
                    case 3://待买家确认
                        holder.btnVLayout.setVisibility(View.VISIBLE);
                        holder.orderStatueTv.setText("待确认");
                        addBtn(holder.btnLayout, order, "确认并付款", STYLE_BLUE, confirmListener);
                        break;
                    case 4:
                        holder.orderStatueTv.setText("已完成");
                        if (order.can_dc == 1) {
                            addBtn(holder.btnLayout, order, "全额返现", STYLE_BLUE, dcListener);
                        }
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * View cache for one row, stored in the row's tag.
     */
    public static class Holder {
        public ImageView userAvatarIv;
        public TextView userNameTv;
        public LinearLayout btnLayout;
        public RelativeLayout btnVLayout;
        public ImageView goodsImgrIv;
        public TextView goodsNameTv;
        public TextView goodsDescTv;
        public TextView orderStatueTv;
        public LinearLayout userLayout;
        public TextView cTimeTv;
    }

    /**
     * For order_type 1, this compares the seller uid with the current user's mid; for any other
     * type, it compares the buyer uid instead. A null uid on the compared party throws, and
     * getView's catch handles it.
     */
    private boolean isMySeller(Order order) {
        if (order.order_type == 1) {
            return order.seller.uid.equals(App.getsInstance().getUser_2().mid);
        } else {
            return order.buyer.uid.equals(App.getsInstance().getUser_2().mid);
        }
    }

    /**
     * Opens OrderDetailAct for result with request code 3, passing the order and a flag to open
     * payment directly.
     */
    private View.OnClickListener payListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPay) {
                isPay = false;
                Order order = (Order) v.getTag();
                ((Activity) context).startActivityForResult(
                        new Intent(context, OrderDetailAct.class)
                                .putExtra("EXTRA_ORDER", order)
                                .putExtra("EXTRA_IS_OPEN_PAY", true),
                        3);
            }

        }
    };

    /**
     * Asks for confirmation, then cancels through OrderApi and refreshes the current fragment on
     * success.
     */
    private View.OnClickListener cancelOrderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Order order = (Order) v.getTag();
            UIUtils.alert(context, "提示", "确认取消订单",
                    "确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OrderApi.orderCancel(order.order_id, new AsyncCallback() {
                                @Override
                                public void onSuccess(Object entity) {
                                    ((OrderListAct) context).getCurrFragment().onRefresh();
                                    UIUtils.dismissAlertDialog();
                                }
                            });
                        }
                    });
        }
    };

    /**
     * The send request is made only after the dialog's confirm tap; success refreshes the list,
     * closes the dialog and shows a toast.
     */
    private View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Order order = (Order) v.getTag();
            UIUtils.alert(context, "发货提示", "您将要发货",
                    "确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!isRequest) {
                                isRequest = true;
                                OrderApi.orderSend(order.order_id, new AsyncCallback() {
                                    @Override
                                    public void onSuccess(Object entity) {
                                        ((OrderListAct) context).getCurrFragment().onRefresh();
                                        UIUtils.dismissAlertDialog();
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
     * Same flow as sending, but it calls orderConfirm and shares the isRequest guard with sending.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Order order = (Order) v.getTag();
            UIUtils.alert(context, "是否确认订单无误", "请核实信息真伪，确认并付款到对方",
                    "确认并付款", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!isRequest) {
                                isRequest = true;
                                OrderApi.orderConfirm(order.order_id, new AsyncCallback() {
                                    @Override
                                    public void onSuccess(Object entity) {
                                        ((OrderListAct) context).getCurrFragment().onRefresh();
                                        UIUtils.dismissAlertDialog();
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
     * Asks for confirmation, then requests the cash-back through OrderApi; it has no isRequest
     * guard.
     */
    private View.OnClickListener dcListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Order order = (Order) v.getTag();
            UIUtils.alert(context, "返现提示", "您将申请全额返现",
                    "确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OrderApi.orderDC(order.order_id, new AsyncCallback() {
                                @Override
                                public void onSuccess(Object entity) {
                                    ((OrderListAct) context).getCurrFragment().onRefresh();
                                    UIUtils.dismissAlertDialog();
                                    UIUtils.toastShort("申请成功");

                                }

                            });
                        }
                    });

        }
    };


    /**
     * One LayoutParams instance, created lazily on first use and shared by every button this
     * adapter creates, giving each a 5dp left margin.
     */
    private LinearLayout.LayoutParams layoutParams;

    /**
     * Creates a button with a minimum width of 80dp and 5dp padding, colours it by style, and
     * appends it to btnLayout. A style code outside the three constants keeps the platform button
     * look. A null order leaves the tag empty and is logged, so the listeners' getTag would return
     * null. A null listener leaves the button with no click handler.
     */
    public void addBtn(LinearLayout btnLayout, Order order, String label,
                       int style, View.OnClickListener listener) {

        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(SizeUtils.dip2px(5), 0, 0, 0);
        }
        Button button = new Button(context);
        button.setMinWidth(SizeUtils.dip2px(80));
        button.setLayoutParams(layoutParams);
        button.setPadding(SizeUtils.dip2px(5), SizeUtils.dip2px(5),
                SizeUtils.dip2px(5), SizeUtils.dip2px(5));
        if (style == STYLE_BLUE) {
            button.setTextColor(context.getResources().getColor(
                    R.color.text_color_blue));
            button.setBackgroundResource(R.drawable.btn_hollow_blue);
        } else if (style == STYLE_GRAY) {
            button.setTextColor(context.getResources().getColor(
                    R.color.text_color_6));
            button.setBackgroundResource(R.drawable.btn_hollow_grey);
        } else if (style == STYLE_ORANGE) {
            button.setTextColor(context.getResources().getColor(
                    R.color.text_color_orange));
            button.setBackgroundResource(R.drawable.btn_hollow_orange);
        }

        button.setText(label);
        if (order != null) {
            button.setTag(order);
        } else {
            XLog.e("order is null");
        }
        if (listener != null) {
            button.setOnClickListener(listener);
        }

        btnLayout.addView(button);
    }


    /**
     * Opens OrderDetailAct for result with request code 3, passing the order and a flag to open
     * the change-price view.
     */
    private View.OnClickListener changePriceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Order order = (Order) v.getTag();
            ((Activity) context).startActivityForResult(
                    new Intent(context, OrderDetailAct.class)
                            .putExtra("EXTRA_ORDER", order)
                            .putExtra("EXTRA_IS_OPEN_CHANGE", true),
                    3);
        }
    };
}
