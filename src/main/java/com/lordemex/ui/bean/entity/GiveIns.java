/*
 * A serializable product summary with numeric id, price, sales and view counts as longs, and
 * titles, image and amounts as strings.
 */
package com.lordemex.ui.bean.entity;

import java.io.Serializable;

public class GiveIns extends BaseInfo implements Serializable {
    public String sub_title;
    public String share_url;
    /**
     * age is a String here, not a number.
     */
    public String age;
    public String product_url;

    /**
     * 商品id
     */
    public long market_id;

    /**
     * 基本价
     */
    public long basic_price;

    /**
     * 列表图片
     */
    public String list_img;

    /**
     * 已销售
     */
    public long sell_num;

    /**
     * 查看数
     */
    public long num;

    /**
     * 商品标题
     */
    public String title;

    /**
     * 投保金额
     */
    public String insured_money;

    /**
     * 投保年限
     */
    public String insured_year;
}
