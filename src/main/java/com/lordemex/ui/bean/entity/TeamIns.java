/*
 * Holds a list of team order rows. TeamInsOrder is a non-static inner class, so each row
 * references an enclosing TeamIns.
 */
package com.lordemex.ui.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class TeamIns extends BaseInfo {
    public List<TeamInsOrder> list = new ArrayList<>();

    public class TeamInsOrder extends BaseInfo {
        public String title;
        public String order_id;
        public String money;
        public String spread_money;
        public String create_time;
        public String success_at;
    }
}
