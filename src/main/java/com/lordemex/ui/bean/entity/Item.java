package com.lordemex.ui.bean.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A general-purpose list entry that can nest more Items in list and carries a selection flag.
 */
public class Item extends BaseInfo {
    public String id;
    public String name;
    public int today_remaining;
    public String content;
    public List<Item> list = new ArrayList<>();
    public String value;
    public String url;
    public String flag;
    /**
     * tell_phone and telPhone are two independent fields.
     */
    public String tell_phone;
    public String telPhone;
    /**
     * Starts false; it is held on the object, not in the data it was read from.
     */
    public boolean isSelect = false;  //是否选中
}
