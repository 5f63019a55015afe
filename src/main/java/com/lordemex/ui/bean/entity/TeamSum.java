/*
 * Holds a team summary as public fields: amounts and counts as strings, active members in a list
 * and the leader apart, each a nested TeamUser record of profile, money and child-count data.
 */
package com.lordemex.ui.bean.entity;

import java.util.List;

public class TeamSum extends BaseInfo {

    public String total_amount;
    public String total_manage_amount;
    public String month_order_num;
    public String month_num;
    public String new_teamers_count;
    public String total_number;
    public List<TeamUser> activeList;
    public TeamUser leader;
    /**
     * Stored separately from activeList; nothing here ties it to the list's size.
     */
    public int activeCount;
    public String month_premium;
    public String month_total_amount;

    public class TeamUser extends BaseInfo {
        public String mid;
        public String mobile;
        public String money;
        public String name;
        public String img;
        public String avatar;
        public int cnt;
        public String time;
        public String date;
        public int childs;
        public int child_count;
        public String amount;
        public String commission;
        public long datetime;

    }
}
