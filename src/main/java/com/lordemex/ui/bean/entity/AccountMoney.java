/*
 * Describes an account balance record with id, uid, verification flag and amount fields mostly
 * stored as strings. total_list nests more AccountMoney records of the same shape for breakdowns.
 */
package com.lordemex.ui.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class AccountMoney extends BaseInfo {

    /**
     * id
     */
    public int id;

    /**
     * uid
     */
    public String uid;

    /**
     * Amounts are strings; parse them before adding or comparing them.
     */
    public String total_money;
    public String total_tax;

    /**
     * 实名认证
     */
    public int idcard_auth;

    /**
     * 账户类型
     */
    public String title;

    /**
     * 账户余额
     */
    public String balance;

    /**
     * 账户类型
     */
    public String account_type;

    /**
     * 账户id
     */
    public String account_id;

    public String create_at;

    public String money;

    public String time;

    public String count_money;

    public String tax;

    public String income;

    /**
     * 结算金额
     */
    public String settlement;

    /**
     * 冻结金额
     */
    public String freeze;

    public String totalIncome;
    public String monthIncome;

    /**
     * Starts as an empty list, so reading it on a fresh object never returns null.
     */
    public List<AccountMoney> total_list = new ArrayList<>();
}
