/*
 * One comment record: ids for the comment, service and author, status and deleted ints, the text,
 * a long addtime, and the author's display name, avatar and location.
 */
package com.lordemex.ui.bean.entity;

public class Comment extends BaseInfo {
    /**
     * id
     */
    public String id;

    /**
     * 服务id
     */
    public String mid;

    /**
     * 代理人id
     */
    public String uid;

    /**
     * 状态
     */
    public int status;

    /**
     * 描述
     */
    public String content;

    /**
     * 删除标识
     */
    public int deleted;

    /**
     * 添加时间
     */
    public long addtime;

    /**
     * 昵称
     */
    public String nick_name;

    /**
     * 头像
     */
    public String avatar;

    /**
     * 地址
     */
    public String address;

    /**
     * 城市
     */
    public String city;
}
