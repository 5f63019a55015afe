/*
 * Binds insurance orders to rows of item_new_insurance_order_view for a ListView. getView reuses
 * rows through ViewHolder and sets each part's visibility in both directions, since a recycled row
 * still carries the previous order's state. Clickable parts store either the order or its url as
 * their view tag. The shared listeners read that tag back to open H5Act or a share dialog, so the
 * tag type each listener expects must match what getView sets.
 */
package com.lordemex.ui.activity.mine.insorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.InsOrder;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.thirdparty.share.ShareUtils;
import com.lordemex.ui.utils.ImageUtils;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.XLog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * @title 保险订单适配器
 */
public class IOrderAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and start H5Act; hengqinListener casts it to Activity, so the adapter
     * needs an Activity context when visit buttons appear.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<InsOrder> insOrders = new ArrayList<>();
    /**
     * Created once by addBtn, with a 5dp left margin, and shared by each button it adds.
     */
    private LinearLayout.LayoutParams layoutParams;
    private int state;

    /**
     * Keeps the caller's list itself rather than a copy; the caller calls notifyDataSetChanged
     * afterwards for the change to show.
     */
    public void setInsOrders(List<InsOrder> orders,int state){
        this.insOrders = orders;
        this.state = state;
    }


    public IOrderAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return insOrders.size();
    }

    @Override
    public InsOrder getItem(int position) {
        return insOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row caches its child views in a ViewHolder stored as the row tag; a recycled row
        // reads them back instead of searching again.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_new_insurance_order_view,null);
            viewHolder = new ViewHolder();
            viewHolder.statueTv = (TextView) convertView.findViewById(R.id.item_order_statue_tv);
            viewHolder.backMoneyTv = (TextView) convertView.findViewById(R.id.item_order_back_money_tv);
            viewHolder.userApplicantTv = (TextView) convertView.findViewById(R.id.item_order_statue_applicant_tv);
            viewHolder.userInsuredTv = (TextView) convertView.findViewById(R.id.item_order_statue_insured_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.item_order_statue_time_tv);
            viewHolder.payMoneyTv = (TextView) convertView.findViewById(R.id.item_order_pay_money_tv);
            viewHolder.iconTv = (ImageView) convertView.findViewById(R.id.item_order_icon);
            viewHolder.inGoodsName = (TextView) convertView.findViewById(R.id.item_order_ins_name_iv);
            viewHolder.btnGoPay = (TextView)convertView.findViewById(R.id.btn_go_pay);
            viewHolder.againLayuot02 = (RelativeLayout)convertView.findViewById(R.id.item_order_user_layout02);
            viewHolder.orderUrlTv = (TextView)convertView.findViewById(R.id.item_order_again_url_tv);
            viewHolder.llBackMoneyLayout = (LinearLayout)convertView.findViewById(R.id.item_order_back_money_layout);
            viewHolder.rlOrderDetailLayout = (RelativeLayout) convertView.findViewById(R.id.item_order_user_layout);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        InsOrder insOrder = getItem(position);
        viewHolder.userInsuredTv.setText(insOrder.insureName);
        viewHolder.userApplicantTv.setText(insOrder.applicantName);
        // Statuses starting with 已出单 keep the first color and show the commission row; any other
        // status takes the second color and hides that row.
        int color = Color.parseColor("#4083F5");
        if(insOrder.status.startsWith("已出单")){
            viewHolder.llBackMoneyLayout.setVisibility(View.VISIBLE);
            viewHolder.backMoneyTv.setText(insOrder.commission);
        }else{
            color = Color.parseColor("#454545");
            viewHolder.llBackMoneyLayout.setVisibility(View.GONE);
        }
        viewHolder.statueTv.setTextColor(color);
        viewHolder.statueTv.setText(insOrder.status);

        // The action button appears only when both iself and act_code are non-zero, e.g. iself 1
        // with act_code 0 hides it; when shown it gets act_text and carries the order for
        // againPayListener.
        if(insOrder.iself ==0){
            viewHolder.btnGoPay.setVisibility(View.GONE);
        }else{
            if(insOrder.act_code == 0){
                viewHolder.btnGoPay.setVisibility(View.GONE);
            }else{
                viewHolder.btnGoPay.setVisibility(View.VISIBLE);
                viewHolder.btnGoPay.setText(insOrder.act_text);
                viewHolder.btnGoPay.setTag(insOrder);
                viewHolder.btnGoPay.setOnClickListener(againPayListener);
            }
        }

        if(BaseActivity.isNotNull(insOrder.create_at)){
            viewHolder.timeTv.setText(insOrder.create_at);
            viewHolder.timeTv.setVisibility(View.VISIBLE);
        }else{
            viewHolder.timeTv.setVisibility(View.GONE);
        }
        viewHolder.payMoneyTv.setText(insOrder.pay_amount);
        // A null logo clears the image so a recycled row does not keep another order's picture.
        if(insOrder.logo != null){
            x.image().bind(viewHolder.iconTv,insOrder.logo,ImageUtils.getImageOptions(-1));
        }else{
            viewHolder.iconTv.setImageDrawable(null);
        }
        // Title falls back to empty text for the same reason.
        if(insOrder.title != null){
            viewHolder.inGoodsName.setText(insOrder.title);
        }else{
            viewHolder.inGoodsName.setText("");
        }
        // The visit layout shows only when visit_button exists; its label falls back to empty text
        // and the order goes in the tag for hengqinListener.
        if(insOrder.visit_button != null){
            viewHolder.againLayuot02.setVisibility(View.VISIBLE);
            viewHolder.orderUrlTv.setText(insOrder.visit_button.text != null?insOrder.visit_button.text:"");
            viewHolder.orderUrlTv.setTag(insOrder);
            viewHolder.orderUrlTv.setOnClickListener(hengqinListener);
        }else{
            viewHolder.againLayuot02.setVisibility(View.GONE);
        }
        // This tag is the url string, unlike the other tags, which hold the order.
        viewHolder.rlOrderDetailLayout.setTag(insOrder.url);
        viewHolder.rlOrderDetailLayout.setOnClickListener(orderClickListener);
        return convertView;
    }
    View.OnClickListener orderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens H5Act only when the tag is set and its string form is non-empty.
            if(v.getTag() != null){
                String url = String.valueOf(v.getTag());
                if(!TextUtils.isEmpty(url)){
                    context.startActivity(new Intent(context,H5Act.class)
                            .putExtra("url", url));
                }
            }
        }
    };
    View.OnClickListener againPayListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads back the order set by getView and opens its act_url in H5Act.
            InsOrder order = (InsOrder)view.getTag();
            context.startActivity(new Intent(context,H5Act.class).putExtra("url",order.act_url));
        }
    };
    View.OnClickListener hengqinListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Builds the share from the order title plus a fixed suffix, a fixed prompt and the
            // visit url (empty when visit_button is gone), and offers SHARE_WX and SHARE_WX_F on
            // the hosting activity's UI thread.
            final InsOrder order = (InsOrder)view.getTag();
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ShareUtils.Builder()
                            .setTitle(order.title + "在线回访问卷")
                            .setShareText("为保障您的权益，请您详细阅读并确认以下问题")
                            .setUrl(order.visit_button != null ? order.visit_button.url : "")
                            .build()
                            .share((Activity) context, new int[]{ShareUtils.SHARE_WX, ShareUtils.SHARE_WX_F});
                }
            });

        }
    };



    /**
     * Appends a styled hollow text button to the given layout. The order goes in its tag and the
     * listener is attached only when each is non-null; a null order is logged instead.
     */
    private void addBtn(LinearLayout linearLayout, final InsOrder insOrder,String msg, View.OnClickListener listener){
        if(layoutParams == null){
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(SizeUtils.dip2px(5), 0, 0, 0);
        }
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        button.setMinWidth(SizeUtils.dip2px(80));
        button.setLayoutParams(layoutParams);
        button.setPadding(SizeUtils.dip2px(5),SizeUtils.dip2px(5),SizeUtils.dip2px(5),SizeUtils.dip2px(5));
        button.setTextColor(context.getResources().getColor(R.color.text_color_blue));
        button.setBackgroundResource(R.drawable.btn_hollow_blue);
        button.setText(msg);
        if(insOrder != null){
            button.setTag(insOrder);
        }else{
            XLog.e("insOrder is null");
        }
        if(listener != null){
            button.setOnClickListener(listener);
        }
        linearLayout.addView(button);
    }


    class ViewHolder{
        TextView statueTv;//订单状态
        TextView backMoneyTv;//返商费用
        TextView userInsuredTv;//被保人
        TextView userApplicantTv;//投保人
        ImageView iconTv;//商品图片
        TextView inGoodsName;//商品名称
        TextView timeTv;//下单时间
        TextView payMoneyTv;//支付金额
        /**
         * Action button set up for againPayListener; hidden unless iself and act_code allow it.
         */
        TextView btnGoPay;
        /**
         * Row holding orderUrlTv, shown only for orders with a visit_button.
         */
        View againLayuot02;
        TextView orderUrlTv;
        LinearLayout llBackMoneyLayout;
        RelativeLayout rlOrderDetailLayout;
    }
}
