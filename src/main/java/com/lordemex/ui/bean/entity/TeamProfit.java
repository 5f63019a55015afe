/*
 * Holds a profit summary as strings plus a list of monthly rows. Each MonthProfit row carries its
 * own amounts and two lists of TeamSum.TeamUser.
 */
package com.lordemex.ui.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class TeamProfit extends BaseInfo {
    public List<MonthProfit> list = new ArrayList<>();

    public String allowance;
    public String commission;
    public String money;

    /**
     * Here allowance and reward are longs, while TeamProfit.allowance is a String. As a non-static
     * inner class, each row references an enclosing TeamProfit.
     */
    public class MonthProfit extends BaseInfo {
        public String month;
        public long allowance;
        public long reward;
        public String commission;
        public String total_money;
        public String date;
        public String title;
        public String count;
        public long datetime;
        /**
         * Both lists start empty, so they can be iterated on a fresh row.
         */
        public List<TeamSum.TeamUser> list = new ArrayList<>();
        public List<TeamSum.TeamUser> value = new ArrayList<>();
    }
}
