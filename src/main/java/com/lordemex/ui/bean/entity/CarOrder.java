/*
 * Describes one order as shown in a list: status codes as ints, amounts as strings, several links,
 * and a list of button descriptors. Each button entry carries its own text, clickability flag,
 * alert text and pay_url and update_url links.
 */
package com.lordemex.ui.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class CarOrder extends BaseInfo {
    public String order_id;

    /**
     * 订单状态，0未支付，1已支付
     */
    public int order_status;
    public int car_status;
    public int pay_status;
    public String tax;

    public String applicantName;
    public String plate_no;
    public String biz_date;
    public String force_date;
    public String insureName;
    public String create_at;
    public String commission;
    public String pay_amount;
    public String reason;
    // 头像的url
    public String logo;

    // 保险公司
    public String company_name;

    // 标题
    public String title;

    public String url;

    public String avatar;

    //跳转链接
    public String act_url;


    //保险是否保障自己，1：保障自己，2：给别人买的
    public int iself;

     /**
      * These order-level links sit beside the per-button pay_url and update_url inside
      * OrderStatis.
      */
     public String pay_url; //支付链接
     public String update_url;//页面更新时间链接
     public String detail_url;//订单详情链接

    //按钮列表
    public List<OrderStatis> button = new ArrayList<>();


    /**
     * Non-static inner class, so each instance holds a reference to an enclosing CarOrder. action
     * is a String, so compare it as text.
     */
    public class OrderStatis {
        public String btn_text;//按钮标题
        public String action;//是否可点击 0 不可点击,  1 可点击
        public String order_id;
        public String alert_text;//按钮点击弹框文字
        public String pay_url;//点击去支付按钮的时候，直接打开的页面
        public String update_url;//1还是不可点击按钮的时候，点击会调用这个接口获取页面更新的时间，2点击去支付按钮的时候，会先调用这个支付
    }
}
