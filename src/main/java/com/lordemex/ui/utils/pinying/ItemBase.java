/*
 * Plain data holder for one list row: its index, az key and text.
 */
package com.lordemex.ui.utils.pinying;

/**
 * 列表Item
 *
 */
public class ItemBase {
    public int position;
    public String az;//快速定位
    public String text;//备注名

}
