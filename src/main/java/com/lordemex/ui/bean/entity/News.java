/*
 * A news list entry holding titles, tag labels with matching colour strings, a thumbnail, an int
 * id, and counts kept as strings.
 */
package com.lordemex.ui.bean.entity;

public class News extends BaseInfo {
    public String subtitle;
    public String title;
    public String nr_tag;
    /**
     * Each tag has its own colour string: nr_tag with nr_tag_color, and tj_tag with tj_tag_color.
     */
    public String nr_tag_color;
    public String tj_tag;
    public String tj_tag_color;
    public String thumb;
    /**
     * 引用来源
     */
    public String source;
    public int id;
    /**
     * 收藏数
     */
    public String collects;
    /**
     * 完成条数
     */
    public String completeNums;
    /**
     * 未完成条数
     */
    public String uncompleteNums;
    public String create_time;
    public String url;
    public String real_checks;
    public String checks;
    public String comments;
}
