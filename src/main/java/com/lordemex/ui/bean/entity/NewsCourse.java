/*
 * Describes a course or article: ids, view counts and times as strings, tag lists, lecturer and
 * operator details, and a local isCollected flag. module_id and operator_id sit beside the raw
 * tags list.
 */
package com.lordemex.ui.bean.entity;

import java.util.ArrayList;
import java.util.List;

public class NewsCourse extends BaseInfo {
    public String id;
    public String update_at;
    public String real_views;
    public String base_views;
    public String source_url;
    public String share_url;
    public String comments;//评论量
    public String title;
    /**
     * Both lists hold plain strings and start empty, so a fresh object can be iterated without a
     * null check.
     */
    public List<String> tags = new ArrayList<>();
    public List<String> tagDatas = new ArrayList<>();

    /**
     * Declares no members; the tags list holds Strings, not Tags.
     */
    public class Tags {

    }

    public class TagDatas {

    }

    public String look_permission;

    //从tags里面拆分出来
    public String module_id;
    public String operator_id;
    public String lecturer_intro;
    public String lecturer;
    public String lecturer_title;
    public String intro_show;

    public String avatar;
    public String cover;
    public String introduce;
    public String operator;
    public String create_at;

    ///////////////////////////////业务处理新增字段////////////////////////////////////
    public boolean isCollected;

}
