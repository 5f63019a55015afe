/*
 * A notification: a title, a click action of type AutoItem.Action, and an int isnotify flag.
 */
package com.lordemex.ui.bean.entity;

public class NMsg extends BaseInfo {
    public String title;
    public AutoItem.Action ac;
    public int isnotify; // 通知状态，0未通知 1已通知
}
