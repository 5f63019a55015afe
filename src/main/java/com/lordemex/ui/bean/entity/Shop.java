/*
 * A shop record with string ids, long times, int counters and status flags, and a title; it
 * doesn't extend BaseInfo.
 */
package com.lordemex.ui.bean.entity;

public class Shop {
    public String id;
    public String uid;
    public long addtime;
    public int rank;
    public int customers;
    public long verifytime;
    public int turnover;
    public long colsetime;
    public int verify;
    public int isdel;
    public String title;
}
