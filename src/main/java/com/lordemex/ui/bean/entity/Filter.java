/*
 * A named group of filter options; Filters sort by title.
 */
package com.lordemex.ui.bean.entity;

import java.util.List;

public class Filter extends BaseInfo implements Comparable {
    public String name;
    public List<FilterItem> items;
    public String title;
    public String exclusive;

    /**
     * Orders by String.compareTo on title, so "Age" sorts before "Price". A non-Filter argument
     * throws ClassCastException, and a null title throws NullPointerException.
     */
    @Override public int compareTo(Object o) {
        return this.title.compareTo(((Filter) o).title);
    }

    /**
     * A non-static inner class that pairs a display title with the value to send.
     */
    public class FilterItem {

        /**
         * 过滤类型
         */
        public String title;

        /**
         * 过滤参数
         */
        public String value;
    }
}
