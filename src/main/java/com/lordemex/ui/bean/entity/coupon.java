/*
 * Holds a coupon with an id, code, titles, a status string, three long timestamps and a nested
 * params object carrying a single string value.
 */
package com.lordemex.ui.bean.entity;

public class coupon extends BaseInfo {

    public int id;
    public String code;
    public String title;
    public String subtitle;
    public String status;
    public long valittime;
    public long start_at;
    public long create_at;
    public CouponParams params;

    class CouponParams {

        public String value;
    }
}
