/*
 * Describes one order in a list: names, amounts and status as strings, act_code and order_id as
 * ints, links, and an optional visit button.
 */
package com.lordemex.ui.bean.entity;

public class InsOrder extends BaseInfo {
    public String tax;
    public String applicantName;
    public String insureName;
    public String create_at;
    public String commission;
    public String info;
    public String status;
    public String pay_amount;

    /**
     * 订单状态，0未支付，1已支付
     */
    public int act_code;
    /**
     * An int here, while CarOrder.order_id is a String.
     */
    public int order_id;

    public String logo;
    public String title;
    public String avatar;
    public String act_url;

    public String url;

    //保险是否保障自己，1：保障自己，2：给别人买的
    public int iself;

    //0未做回访 1已回访
    public int sub_relation;
    //回访按钮
    public Hengqin visit_button;
    public String act_text;


    /**
     * Non-static inner class for the visit button; isShow is a String, so test it as text.
     */
    public class Hengqin {
        public String isShow;
        public String text;
        public String url;
    }


}
