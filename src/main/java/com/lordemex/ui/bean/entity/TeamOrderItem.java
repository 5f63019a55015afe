/*
 * An order row that can nest further rows of the same type in list, with amounts, names, ids and
 * time as strings.
 */
package com.lordemex.ui.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class TeamOrderItem extends BaseInfo {
    public List<TeamOrderItem> list = new ArrayList<>();

    public String title;
    public String money;
    public String total_money;
    public String name;
    public String order_id;
    public String mid;
    public String create_time;
    public String img;
}
