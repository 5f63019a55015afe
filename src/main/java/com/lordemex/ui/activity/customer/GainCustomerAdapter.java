/*
 * Binds Customer records into list rows in one of two layouts, chosen once by the isGiveCustomer
 * constructor flag. In give mode a row shows pick-up time, signed status and a title; otherwise it
 * shows coloured customer-level and follow-status badges plus the time the customer was obtained.
 * Every row also shows an avatar, the name and an age/sex line. Each row's phone icon carries its
 * Customer as a tag, and one shared listener hands that customer to the PhoneWindows callback set
 * through setPhoneWindow. setData only swaps the list, so the owner must call notifyDataSetChanged
 * itself.
 */
package com.lordemex.ui.activity.customer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.bean.entity.Customer;
import com.lordemex.ui.view.UserIconView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 类名称: 描述:得到的新客户
 */
public class GainCustomerAdapter extends BaseAdapter {
    public Context context;
    private boolean isGiveCustomer = false;
    /**
     * Starts empty so getCount works before setData. setData keeps the given reference, so passing
     * null would make getCount fail.
     */
    private List<Customer> dataList = new ArrayList<Customer>();
    /**
     * Formats millisecond times; create_at is multiplied by 1000 before formatting, which treats
     * it as seconds.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    public PhoneWindows phoneWindow;
    /**
     * One listener serves every row: the Customer comes from the clicked view's tag set in
     * getView, and phoneWindow must be set before any tap.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Customer cus = (Customer) v.getTag();
            phoneWindow.setWindow(cus);
        }
    };


    public GainCustomerAdapter(Context context, boolean isGiveCustomer) {
        this.context = context;
        this.isGiveCustomer = isGiveCustomer;
    }

    public void setData(List<Customer> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Customer getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StringBuffer sb = new StringBuffer();
        GuestHolder holder;
        if (convertView == null) {
            holder = new GuestHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_give_customer_ins_view, null);
            holder.time = (TextView) convertView.findViewById(R.id.item_give_customer_time_tv);
            holder.status = (TextView) convertView.findViewById(R.id.item_give_customer_ins_statue_tv);
            holder.userIcon = (UserIconView) convertView.findViewById(R.id.item_give_customer_ins_icon_iv);
            holder.insName = (TextView) convertView.findViewById(R.id.item_give_customer_ins_name_iv);
            holder.age = (TextView) convertView.findViewById(R.id.item_give_customer_ins_age_iv);
            holder.insTitle = (TextView) convertView.findViewById(R.id.item_give_customer_ins_title_tv);
            holder.customer01 = (TextView) convertView.findViewById(R.id.item_customer_tv_01);
            holder.customer02 = (TextView) convertView.findViewById(R.id.item_customer_tv_02);
            holder.insTime = (TextView) convertView.findViewById(R.id.item_give_ins_time_tv);
            holder.phoneIv = (ImageView) convertView.findViewById(R.id.item_give_customer_icon);
            holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.title_layout);
            convertView.setTag(holder);
        } else {
            holder = (GuestHolder) convertView.getTag();
        }
        Customer customer = getItem(position);

        // Visibility is set explicitly in both branches because recycled rows may carry settings
        // from an earlier bind. The flag is fixed per adapter, so rows never switch modes.
        if (isGiveCustomer) {
            holder.customer01.setVisibility(View.GONE);
            holder.customer02.setVisibility(View.GONE);
            holder.insTime.setVisibility(View.GONE);
            holder.insTitle.setVisibility(View.VISIBLE);
            // Zero shows a placeholder; otherwise, e.g., a create_at of 60 becomes 60000 ms before
            // formatting.
            if (customer.create_at==0){
                holder.time.setText("领取时间：暂无");
            }else {
                holder.time.setText("领取时间："+format.format(customer.create_at*1000L));
            }
            // Only statuses 2 and 3 show a label here; any other value hides it, which also clears
            // a recycled row.
            if (customer.follow_status == 2) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText("未签单");
                holder.status.setTextColor(Color.parseColor("#FF0B00"));
            } else if (customer.follow_status == 3) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText("已签单");
                holder.status.setTextColor(Color.parseColor("#13C37F"));
            }else{
                holder.status.setVisibility(View.GONE);
            }
            holder.insTitle.setText(customer.title);
        } else {
            // titleLayout is hidden in this mode and never set visible in the other mode.
            holder.titleLayout.setVisibility(View.GONE);
            holder.customer01.setVisibility(View.VISIBLE);
            holder.customer02.setVisibility(View.VISIBLE);
            // mutate gives this view its own drawable state, so changing the stroke colour does
            // not spread to other rows that share the same background resource.
            GradientDrawable myGrad01 = (GradientDrawable) holder.customer01.getBackground().mutate();
            // cus_type values 0 to 4 pick the badge text and a matching stroke and text colour.
            // Other values hide the badge, and the VISIBLE call above undoes that on the next
            // bind.
            switch (customer.cus_type) {
                case 0:
                    myGrad01.setStroke(2, Color.parseColor("#608F9F"));
                    holder.customer01.setText("普通客户");
                    holder.customer01.setTextColor(Color.parseColor("#608F9F"));
                    break;
                case 1:
                    myGrad01.setStroke(2, Color.parseColor("#A3A5CD"));
                    holder.customer01.setText("大众客户");
                    holder.customer01.setTextColor(Color.parseColor("#A3A5CD"));
                    break;
                case 2:
                    myGrad01.setStroke(2, Color.parseColor("#F39C12"));
                    holder.customer01.setText("黄金客户");
                    holder.customer01.setTextColor(Color.parseColor("#F39C12"));
                    break;
                case 3:
                    myGrad01.setStroke(2, Color.parseColor("#F64747"));
                    holder.customer01.setText("白金客户");
                    holder.customer01.setTextColor(Color.parseColor("#F64747"));
                    break;
                case 4:
                    myGrad01.setStroke(2, Color.parseColor("#9A12B3"));
                    holder.customer01.setText("钻石客户");
                    holder.customer01.setTextColor(Color.parseColor("#9A12B3"));
                    break;
                default:
                    holder.customer01.setVisibility(View.GONE);
                    break;

            }
            GradientDrawable myGrad02 = (GradientDrawable) holder.customer02.getBackground().mutate();
            // Status 2 has no case in this mode, so such rows show no follow badge.
            switch (customer.follow_status) {
                case 0:
                    myGrad02.setStroke(2, Color.parseColor("#D91E18"));
                    holder.customer02.setText("等待跟进");
                    holder.customer02.setTextColor(Color.parseColor("#D91E18"));
                    break;
                case 1:
                    myGrad02.setStroke(2, Color.parseColor("#1BBC9B"));
                    holder.customer02.setText("已跟进");
                    holder.customer02.setTextColor(Color.parseColor("#1BBC9B"));
                    break;
                case 3:
                    myGrad02.setStroke(2, Color.parseColor("#4183D7"));
                    holder.customer02.setText("已签单");
                    holder.customer02.setTextColor(Color.parseColor("#4183D7"));
                    break;
                default:
                    holder.customer02.setVisibility(View.GONE);
                    break;
            }
            if (customer.create_at==0){
                holder.insTime.setText("获得时间：暂无");
            }else {
                holder.insTime.setText("获得时间：" + format.format(customer.create_at * 1000L));
            }
        }
        holder.userIcon.showIcon(65, customer.img, customer.name);
        holder.insName.setText(customer.name);
        // Builds the age/sex line: age "30" with sex 1 gives "30岁 | 男", any non-zero sex other
        // than 1 reads 女, and sex 0 with no age leaves the line empty.
        if (!TextUtils.isEmpty(customer.age)) {
            if (customer.sex != 0) {
                sb.append(customer.age).append("岁 | ").append(customer.sex == 1 ? "男" : "女");
            } else {
                sb.append(customer.age).append("岁");
            }
        } else {
            if (customer.sex != 0) {
                sb.append(customer.sex == 1 ? "男" : "女");
            } else sb.append("");
        }
        holder.age.setText(sb.toString());
        sb.setLength(0);

        // Tagging the icon with this row's Customer tells the shared clickListener which record
        // was tapped, even after the row is recycled for another position.
        holder.phoneIv.setTag(customer);
        holder.phoneIv.setOnClickListener(clickListener);
        return convertView;

    }

    /**
     * Caches each row's child views so findViewById runs only when a row is first inflated.
     */
    public class GuestHolder {
        TextView time;
        TextView status;
        UserIconView userIcon;
        TextView insName;
        TextView age;
        TextView insTitle;
        TextView customer01;
        TextView customer02;
        TextView insTime;
        ImageView phoneIv;
        RelativeLayout titleLayout;
    }

    /**
     * Callback supplied by the hosting screen to act on the customer whose phone icon was tapped.
     */
    public interface PhoneWindows {
        void setWindow(Customer customer);
    }

    public void setPhoneWindow(PhoneWindows phoneWindow) {
        this.phoneWindow = phoneWindow;

    }

}
