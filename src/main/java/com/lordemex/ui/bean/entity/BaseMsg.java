/*
 * Groups five message channels, each a Msg, into one response object.
 */
package com.lordemex.ui.bean.entity;

public class BaseMsg extends BaseInfo {
    public Msg msg;
    public Msg order;
    public Msg sys;
    public Msg deal;
    public Msg collect;
}
