/*
 * A serializable line of income history: an int id and status, a long create_at, and every money
 * figure as a string.
 */
package com.lordemex.ui.bean.entity;

import java.io.Serializable;

public class IncomeDetail extends BaseInfo implements Serializable {

    public int id;

    /**
     * 状态
     */
    public int status;

    public String content;

    public String title;

    /**
     * 收益类型，1 佣金、2 奖励、3 企业津贴、4 团队管理津贴、5 育成津贴、6 计划达成奖、7 储备金津贴
     */
    public String type;

    public long create_at;

    /**
     * 标志
     */
    public String flag;

    /**
     * 备注
     */
    public String remark;

    /**
     * 税点
     */
    public String tax;
    /**
     * service_charge, tax and taxation are three separate fields; none is computed from another
     * here.
     */
    public String service_charge;

    /**
     * 到账金额
     */
    public String arrival_account;

    /**
     * 实际金额
     */
    public String reality_money;


    public String taxation;

    /**
     * 余额
     */
    public String last_money;

    public String order_sn;

    /**
     * 金额
     */
    public String money;

    /**
     * 收益的提现类型,1.信用卡转储蓄卡
     */
    public String pay_type;

    /**
     * A free-form string whose meaning isn't fixed by this class.
     */
    public String value;
}
