package com.lordemex.ui.bean.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Order record. order_id and the amounts are Strings, while the time fields are ints.
 */
public class Order extends BaseInfo implements Serializable {

    /**
     * A String here, while InsOrder uses an int order_id.
     */
    public String order_id;

    /**
     * 总价
     */
    public String total_amount;

    /**
     * 交易单号
     */
    public String order_sn;

    /**
     * 1 商品兑换 2等级升级 3保险产品 5充值5000/3000
     */
    public int order_type;

    /**
     * 订单状态，0未支付，1 已支付，2已发货，3等待确认 ，4交易成功  5已取消
     */
    public int order_status;

    /**
     * 支付金额
     */
    public String pay_amount;

    /**
     * 支付时间
     */
    public int pay_at;

    /**
     * 过期时间
     */
    public int expiry_time;

    /**
     * 成交时间
     */
    public int success_at;

    /**
     * 发货时间
     */
    public int send_at;

    /**
     * 支付状态，0未支付，1已支付
     */
    public int pay_status;

    /**
     * 商品单价
     */
    public String goods_price;

    /**
     * 商品数量
     */
    public int goods_num;

    /**
     * 记录时间
     */
    public int create_at;

    /**
     * 下单人信息
     */
    public Account buyer;

    /**
     * 卖方信息
     */
    public Account seller;

    /**
     * 商品信息
     */
    public Goods market;

    /**
     * 退款说明/备注描述
     */
    public String remark;

    /**
     * 退款截至/退款开关  1开启退款,0关闭退款
     */
    public int can_dc;

    /**
     * No initializer, so it stays null until set. Elements are boxed Integers.
     */
    public List<Integer> allow_pay_type;

    /**
     * Stays null until set.
     */
    public WxPay wxpayarg;
}
