/*
 * Counts of orders per stage (waiting to pay, ship or confirm; succeeded; cancelled; failed) as
 * ints that are 0 when not set.
 */
package com.lordemex.ui.bean.entity;

public class OrderStat extends BaseInfo {

    /**
     * 等待付款
     */
    public int waitpay;

    /**
     * 等待发货
     */
    public int waitsend;

    /**
     * 等待确认
     */
    public int waitconfirm;

    /**
     * 已完成
     */
    public int success;

    /**
     * 取消
     */
    public int cancel;

    /**
     * 失败
     */
    public int failed;
}
