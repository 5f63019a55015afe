/*
 * Binds a list of car insurance orders to list rows. Each row shows the order time, a status label
 * and colour chosen from car_status, the plate, names and dates, and a row of action buttons built
 * from the order's button entries. Every button carries its OrderStatis as the view tag. The
 * shared payListener reads that tag and does one of three things: opens H5Act with the update or
 * pay URL, or confirms and then calls OrderApi.setCarStatus. On success it sends the
 * "com.lordemex.ui.order_status" broadcast.
 */
package com.lordemex.ui.activity.mine.carorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.bean.entity.CarOrder;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.http.api.OrderApi;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class CarOrderAdapter extends BaseAdapter {

    /**
     * These select the text colour and hollow background in addBtn; getView passes only STYLE_BLUE
     * and STYLE_GRAY.
     */
    private static final int STYLE_BLUE = 1, STYLE_GRAY = 2, STYLE_ORANGE = 3;

    /**
     * Created on the first addBtn call, then the same instance is shared by every button in every
     * row.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Starts empty, so getCount returns 0 until setList is called.
     */
    private List<CarOrder> list = new ArrayList<CarOrder>();
    private Context context;

    public CarOrderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list reference and does not notify the view itself; the list must not be
     * null, because getCount calls size on it.
     */
    public void setList(List<CarOrder> list) {
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CarOrder getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_insurance_car_order_view, null);
            holder.timeTv = (TextView) convertView.findViewById(R.id.item_order_statue_time_tv);
            holder.statueTv = (TextView) convertView.findViewById(R.id.item_order_statue_tv);
            holder.orderNameTv = (TextView) convertView.findViewById(R.id.item_order_ins_name_iv);
            holder.userApplicantTv = (TextView) convertView.findViewById(R.id.item_order_statue_applicant_tv);
            holder.carBrandTv = (TextView) convertView.findViewById(R.id.item_order_statue_car_brand_tv);
            holder.carForceTv = (TextView) convertView.findViewById(R.id.item_order_ins_force_tv);
            holder.carBusinTv = (TextView) convertView.findViewById(R.id.item_order_ins_busin_tv);
            holder.TaxTv = (TextView) convertView.findViewById(R.id.item_order_pay_money_tv);
            holder.promTv = (TextView) convertView.findViewById(R.id.item_order_ins_prom_tv);
            holder.btnLayout = (LinearLayout) convertView.findViewById(R.id.item_order_again_pay_layout);
            holder.btnView = (RelativeLayout) convertView.findViewById(R.id.item_order_user_layout_01);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarOrder carOrder = getItem(position);
        // A recycled row still holds the previous order's buttons, so they are cleared before new
        // ones are added; otherwise buttons would pile up on each rebind.
        holder.btnLayout.removeAllViews();

        holder.timeTv.setText("订单时间:" + carOrder.create_at);
        // Any car_status outside 1 to 10 leaves an empty label with the default blue; for example,
        // 5 gives red #F64A3B and 10 gives green #42C29B.
        String status = "";
        int color = Color.parseColor("#4083F5");
        if (carOrder.car_status == 1) {//报价中
            status = "报价中";
            color = Color.parseColor("#FF9953");
        } else if (carOrder.car_status == 2) {//已报价
            status = "已报价";
            color = Color.parseColor("#FF9953");

        } else if (carOrder.car_status == 3) {//报价失败
            status = "报价失败";
            color = Color.parseColor("#FF9953");
        } else if (carOrder.car_status == 4) {//申请付款
            status = "申请付款";
            color = Color.parseColor("#3598FE");

        } else if (carOrder.car_status == 5) {//核保失败
            status = "核保失败";
            color = Color.parseColor("#F64A3B");

        } else if (carOrder.car_status == 6) {//待付款
            status = "待付款";
            color = Color.parseColor("#3598FE");

        } else if (carOrder.car_status == 7) {//付款完成核对中
            status = "付款完成核对中";
            color = Color.parseColor("#3598FE");

        } else if (carOrder.car_status == 8) {//付款核对失败
            status = "付款核对失败";
            color = Color.parseColor("#F64A3B");

        } else if (carOrder.car_status == 9) {//付款过期
            status = "付款过期";
            color = Color.parseColor("#999999");

        } else if (carOrder.car_status == 10) {//已出单
            status = "已出单";
            color = Color.parseColor("#42C29B");

        }
        holder.statueTv.setTextColor(color);
        holder.statueTv.setText(status);

        holder.orderNameTv.setText(carOrder.plate_no);

        // Each field is set on both branches, so a recycled row never keeps the previous order's
        // text.
        if (!TextUtils.isEmpty(carOrder.insureName)) {
            holder.userApplicantTv.setText("被保人：" + carOrder.insureName);
        } else {
            holder.userApplicantTv.setText("被保人：");
        }

        if (!TextUtils.isEmpty(carOrder.company_name)) {
            holder.carBrandTv.setText("车险品牌：" + carOrder.company_name);
        } else {
            holder.carBrandTv.setText("车险品牌：");
        }

        // A missing date shows the same text as the status 1 label.
        if (!TextUtils.isEmpty(carOrder.force_date)) {
            holder.carForceTv.setText("交强险有效期：" + carOrder.force_date);

        } else {
            holder.carForceTv.setText("交强险有效期：报价中");
        }
        if (!TextUtils.isEmpty(carOrder.biz_date)) {
            holder.carBusinTv.setText("商业险有效期：" + carOrder.biz_date);

        } else {
            holder.carBusinTv.setText("商业险有效期：报价中");
        }

        // Hidden when empty so a recycled row does not show the last order's amount.
        if (!TextUtils.isEmpty(carOrder.pay_amount)) {
            holder.TaxTv.setVisibility(View.VISIBLE);
            holder.TaxTv.setText(carOrder.pay_amount);
        } else {
            holder.TaxTv.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(carOrder.commission)) {
            holder.promTv.setVisibility(View.VISIBLE);
            holder.promTv.setText(carOrder.commission);
        } else {
            holder.promTv.setVisibility(View.GONE);
        }

        // carOrder.button must be non-null; an empty list hides the whole button area.
        if (carOrder.button.size() > 0) {
            holder.btnView.setVisibility(View.VISIBLE);
            for (int i = 0; i < carOrder.button.size(); i++) {
                CarOrder.OrderStatis ordSta = carOrder.button.get(i);
                // The order id and URLs are copied onto each entry because the click listener only
                // sees the tagged OrderStatis, not the parent order.
                ordSta.order_id = carOrder.order_id;
                ordSta.update_url = carOrder.update_url;
                ordSta.pay_url = carOrder.pay_url;
                // action must be non-null; alert_afresh and alert_ok get the grey style and every
                // other action gets blue.
                if (ordSta.action.equals("alert_afresh") || ordSta.action.equals("alert_ok")) {
                    addBtn(holder.btnLayout, ordSta, ordSta.btn_text, STYLE_GRAY, payListener);
                } else {
                    addBtn(holder.btnLayout, ordSta, ordSta.btn_text, STYLE_BLUE, payListener);
                }

            }
        } else {
            holder.btnView.setVisibility(View.GONE);
        }

        return convertView;
    }


    /**
     * Appends one TextView styled as a hollow button, with a minimum width of 80dp and 5dp
     * padding, to the given layout.
     */
    public void addBtn(LinearLayout layout, CarOrder.OrderStatis order, String text, int style, View.OnClickListener listener) {
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(SizeUtils.dip2px(5), 0, 0, 0);
        }
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        button.setMinWidth(SizeUtils.dip2px(80));
        button.setLayoutParams(layoutParams);
        button.setPadding(SizeUtils.dip2px(5), SizeUtils.dip2px(5), SizeUtils.dip2px(5), SizeUtils.dip2px(5));
        // A style value matching no constant leaves the default TextView colour and no background.
        if (style == STYLE_BLUE) {
            button.setTextColor(context.getResources().getColor(R.color.text_color_blue));
            button.setBackgroundResource(R.drawable.btn_hollow_blue);
        } else if (style == STYLE_GRAY) {
            button.setTextColor(context.getResources().getColor(R.color.text_color_6));
            button.setBackgroundResource(R.drawable.btn_hollow_grey);
        } else if (style == STYLE_ORANGE) {
            button.setTextColor(context.getResources().getColor(R.color.text_color_orange));
            button.setBackgroundResource(R.drawable.btn_hollow_orange);
        }
        button.setText(text);
        // With a null order the button gets no tag; payListener reads the tag on click.
        if (order != null) {
            button.setTag(order);
        } else {
            XLog.e("order is null");
        }
        if (listener != null) {
            button.setOnClickListener(listener);
        }

        layout.addView(button);
    }

    /**
     * Shared by all buttons; behaviour depends only on the tagged entry's action string.
     */
    private View.OnClickListener payListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CarOrder.OrderStatis order = (CarOrder.OrderStatis) v.getTag();
            // An action starting with "alert" but not among the six listed does nothing, and any
            // action other than alert ones or url_pay is ignored.
            if (order.action.startsWith("alert")) {
                if (order.action.equals("alert_error_update") || order.action.equals("alert_afreshPay")
                        || order.action.equals("alert_error_afresh") || order.action.equals("alert_ok")
                        || order.action.equals("alert_afresh") || order.action.equals("alert_request")) {
                    // Sets the confirm button label: edit for alert_error_update, repay for the
                    // two afresh-pay actions, and OK for the other three.
                    String msg = "";
                    if (order.action.equals("alert_error_update")) {
                        msg = "修改";
                    } else if (order.action.equals("alert_afreshPay") || order.action.equals("alert_error_afresh")) {
                        msg = "重新支付";
                    } else if (order.action.equals("alert_ok") || order.action.equals("alert_afresh") || order.action.equals("alert_request")) {
                        msg = "确定";
                    }
                    UIUtils.alert(context, "提示",
                            order.alert_text, msg,
                            "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog is dismissed before acting, so it closes
                                    // whichever branch runs.
                                    UIUtils.dismissAlertDialog();

                                    if (order.action.equals("alert_error_update")) {
                                        context.startActivity(new Intent(context, H5Act.class).putExtra("url", order.update_url));
                                    } else if (order.action.equals("alert_afreshPay") || order.action.equals("alert_error_afresh") || order.action.equals("alert_ok")
                                            || order.action.equals("alert_afresh") || order.action.equals("alert_request")) {

                                        // Sends the action string itself to the server together
                                        // with the order id.
                                        OrderApi.setCarStatus(order.action, order.order_id, new AsyncCallback() {
                                            @Override
                                            public void onSuccess(Object obj) {
                                                // The broadcast is sent on every success; the toast
                                                // is shown only for alert_afresh, alert_ok and
                                                // alert_request.
                                                context.sendBroadcast(new Intent().setAction("com.lordemex.ui.order_status"));
                                                if (order.action.equals("alert_afresh") || order.action.equals("alert_ok") || order.action.equals("alert_request")) {
                                                    UIUtils.toastShort("操作成功");
                                                }
                                            }
                                        });
                                    }
                                }
                            }, null);
                }
            } else if (order.action.equals("url_pay")) {
                context.startActivity(new Intent(context, H5Act.class).putExtra("url", order.pay_url));
            }


        }
    };

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    class ViewHolder {
        TextView timeTv, statueTv, orderNameTv, userApplicantTv, carBrandTv, carForceTv, carBusinTv;
        TextView TaxTv, promTv;

        RelativeLayout btnView;
        LinearLayout btnLayout;
    }
}
