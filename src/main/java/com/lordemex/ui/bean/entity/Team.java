/*
 * One type serves as a team summary, a member entry and an earnings breakdown. Most figures
 * (premiums, allowances, spreads and totals) are strings, while team_status, team_leader,
 * profit_status and jump_status are ints. list, day_list and premium_list hold further Team
 * objects and start empty. data (a list of Account) and spread_detail stay null until set.
 * spread_detail points at an inner Detail that repeats three amount names also found directly on
 * Team.
 */
package com.lordemex.ui.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class Team extends BaseInfo {
    /**
     * 团队名字
     */
    public String name;

    public String sale_name;

    /**
     * Member counts are strings, so parse them before summing direct and indirect members.
     */
    public String direct_num;

    public String indirect_num;

    public String mid;

    /**
     * 业代
     */
    public String title;

    public String totalIncome;

    public String id;

    /**
     * 红利时间
     */
    public String datetime;

    public String date;

    public String now_time;

    /**
     * Int flags, unlike the string figures around them.
     */
    public int team_status;
    public int team_leader;

    /**
     * 团队成员列表
     */
    public List<Team> list = new ArrayList<>();
    /**
     * Starts empty, like list and premium_list.
     */
    public List<Team> day_list = new ArrayList<>();

    public String member_num;
    public String new_member_count;

    /**
     * 总人数
     */
    public String total_number;

    public String active_member_count;

    public String active_number;

    /**
     * 活跃率
     */
    public String active_rate;

    public String img;

    public int profit_status;

    /**
     * Not initialised, unlike the Team lists, so check it for null.
     */
    public List<Account> data;

    public List<Team> premium_list = new ArrayList<>();
    public String premium;
    public String day_premium;
    public String day_spread;

    /**
     * 个人累计保费
     */
    public String self_count_number;

    /**
     * 团队
     */
    public String user_number;

    /**
     * 个人月度
     */
    public String self_month_number;

    public String self_number;

    /**
     * 团队保费
     */
    public String team_month_premium;
    public String team_month_num;

    /**
     * 育成津贴
     */
    public String self_count_bonus;

    /**
     * 规划达成
     */
    public String self_month_spread;

    /**
     * profit_spread, personal_spread and total_personal_spread are independent strings; none is
     * computed here.
     */
    public String profit_spread;

    /**
     * 合计个人
     */
    public String total_personal_spread;

    /**
     * 企业津贴
     */
    public String platform_allowance;

    /**
     * 管理津贴
     */
    public String manage_allowance;

    /**
     * 储备金
     */
    public String raise_allowance;

    /**
     * 合计团队
     */
    public String total_spread;
    /**
     * total_money, total_premium and total_amount are separate totals, each stored as sent.
     */
    public String total_money;
    public String total_premium;

    // 总收益 佣金 整合
    public String spread_money;
    public String total_amount;
    public String ratio;

    /**
     * 总分享收益
     */
    public String total_spread_money;

    /**
     * 个人分享收益
     */
    public String self_month_bonus;

    /**
     * 团队分享收益
     */
    public String money_count;

    public String money;

    /**
     * 领取时间
     */
    public String times;

    public String create_at;

    public String leader_name;
    public String invite_id;
    public String invite_name;

    public String applicant_name;

    public String order_sn;

    /**
     * The same names appear in Detail; these fields sit on Team itself and are read independently
     * of spread_detail.
     */
    public String plan_reward;
    public String personal_spread;

    /**
     * Running totals matching the per-period allowance fields above.
     */
    public String total_plan_reward;
    public String total_manage_allowance;
    public String total_raise_allowance;
    public String total_platform_allowance;

    public String guarantee_date;

    /**
     * 当月总业绩
     */
    public String self_month_premium;


    /**
     * share_url
     */
    public String share_url;

    /**
     * An int flag, kept separate from team_status and profit_status.
     */
    public int jump_status;

    /**
     * Null until set, so check it before reading Detail's amounts.
     */
    public Detail spread_detail;

    /**
     * Non-static inner class, so each Detail holds a reference to an enclosing Team.
     */
    public class Detail {
        /**
         * plan_reward : 3745.6
         * personal_spread : 61.51
         * platform_allowance : 3067.63
         */
        public String plan_reward;
        public String personal_spread;
        public String platform_allowance;

    }

    /**
     * A separate string from totalIncome.
     */
    public String monthTotalIncome;

}
