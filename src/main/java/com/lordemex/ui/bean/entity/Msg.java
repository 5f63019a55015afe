package com.lordemex.ui.bean.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Msg extends BaseInfo implements Serializable {
    public String msg_id; // 消息唯一标识
    public String name;
    public String avatar;
    public String text;
    public String create_at; // 创建时间
    public String url; // 跳转链接
    /**
     * A new Msg defaults to 0, which the list beside it reads as unread.
     */
    public int is_read; // 0未读 1已读
    public int msg_type; // 消息类型 1普通 2健康险 3车险 4悬赏回答 5摘录 6纸条消息 7评论
    /**
     * datum and paper start empty, not null.
     */
    public List<String> datum = new ArrayList<>();
    public List<String> paper = new ArrayList<>();
    public String rel_id;
    public String title;
    public String author;
    public String count;
}
