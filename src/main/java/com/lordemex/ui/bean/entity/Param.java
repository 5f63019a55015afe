/*
 * A plain id and name pair; it doesn't extend BaseInfo.
 */
package com.lordemex.ui.bean.entity;

public class Param {
    public String id;
    public String name;
}
