/*
 * A banner entry whose action field nests another MoneyIconBanner of the same shape. Unlike most
 * types here, it doesn't extend BaseInfo.
 */
package com.lordemex.ui.bean.entity;

public class MoneyIconBanner {

    /**
     * id
     */
    public String id;

    /**
     * 标题
     */
    public String title;

    public MoneyIconBanner action;

    /**
     * key
     */
    public String key;

    /**
     * 图片
     */
    public String pic;

    /**
     * 链接地址
     */
    public String url;

    /**
     * 类型
     */
    public String type;
}
