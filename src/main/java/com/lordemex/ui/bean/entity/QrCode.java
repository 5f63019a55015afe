/*
 * Wraps the single url of a QR code image.
 */
package com.lordemex.ui.bean.entity;

public class QrCode extends BaseInfo {

    /**
     * 二维码图片url
     */
    public String url;
}
