/*
 * A serializable message whose mod and ac values pair with the msgAction string to describe the
 * action the message triggers.
 */
package com.lordemex.ui.bean.entity;

import java.io.Serializable;

public class Message extends BaseInfo implements Serializable {

    /**
     * 消息id
     */
    public String id;

    /**
     * 用户id
     */
    public String uid;

    /**
     * 标题
     */
    public String title;

    /**
     * 内容
     */
    public String content;

    /**
     * 模块标记代入到msgAction的mod参数
     */
    public String mod;

    /**
     * 交互标识代入到msgAction的ac参数
     */
    public String ac;

    /**
     * 消息交互动作
     */
    public String msgAction;

}
