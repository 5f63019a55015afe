/*
 * Describes income-log entries, where one type serves both as a period summary (year, month, day,
 * totals) and as a single entry. The list and total_list fields hold further AccountLog objects
 * and start empty.
 */
package com.lordemex.ui.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class AccountLog extends BaseInfo {

    /**
     * 年份
     */
    public String year;

    /**
     * 月份
     */
    public String month;

    /**
     * 日
     */
    public String day;

    /**
     * 总收益金额
     */
    public String money;

    /**
     * 明细列表
     */
    public List<AccountLog> list = new ArrayList<>();

    /**
     * 总明细列表
     */
    public List<AccountLog> total_list = new ArrayList<>();

    /**
     * create_at and time are longs, while every amount is a String.
     */
    public long create_at;

    /**
     * 条目类型
     */
    public String type;

    /**
     * 条目标题
     */
    public String title;

    /**
     * These totals are strings, so any arithmetic on them needs parsing first.
     */
    public String total_money;
    public String tax;
    public String pre_money;
    public String total_tax;

    public String order_sn;
    public String pay_type;
    public String last_money;
    public long time;
    public String remark;
}
