/*
 * Two strings: an event type and a goods id.
 */
package com.evrinor.network.bean;

/**
 *  二维码的数据
 */

public class QrcodeProduct {
    public String eventType;
    public String goodsId;
}
