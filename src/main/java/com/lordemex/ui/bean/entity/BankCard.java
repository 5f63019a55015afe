/*
 * Holds a bank card and its withdrawal terms. Every amount, including ratio, tax, free_money and
 * point_money, is a string.
 */
package com.lordemex.ui.bean.entity;

public class BankCard extends BaseInfo {
    public String id;
    public String bankId;

    public String phone;

    /**
     * 服务费
     */
    public String ratio;

    /**
     * 提现手续费
     */
    public String tax;

    public String bank_no;
    public String bank_name;
    public String bank_logo;
    public String logo;

    /**
     * 卡类型:  0借记卡, 1 信用卡
     */
    public String card_type;
    /**
     * bank_no, card_num and cardNo are separate fields; none is derived from another.
     */
    public String card_num;
    public String cardNo;

    /**
     * 每张卡免费提现额度。0.00
     */
    public String free_money;

    /**
     * 单笔限额.
     */
    public String point_money;
    public String virtual_money;

    public String userName;
    public String idNo;
    public String service_money;
    public String card_quota;
    public String back_image;
    public int scale;

}
