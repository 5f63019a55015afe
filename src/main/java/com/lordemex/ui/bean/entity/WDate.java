/*
 * Holds one date split into string parts, including weekday and lunar counterparts; no parsing or
 * conversion happens here.
 */
package com.lordemex.ui.bean.entity;

public class WDate {

    public String year;
    public String month;
    public String day;
    public String week;

    //农历时间
    public String lunarYear;
    public String lunarMonth;
    public String lunarDay;

}
