/*
 * Holds an id, a link url, an image address and an int hidden flag.
 */
package com.lordemex.ui.bean.entity;

public class WPop extends BaseInfo {

    public String url;
    public String id;
    public String image;
    public int hidden;

}
