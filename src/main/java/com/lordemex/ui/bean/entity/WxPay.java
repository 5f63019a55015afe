/*
 * Carries payment request parameters as strings: app and partner ids, nonce, prepay id, timestamp,
 * signature and its type.
 */
package com.lordemex.ui.bean.entity;

public class WxPay extends BaseInfo {

    public String appid;
    public String noncestr;
    public String partnerid;
    public String prepayid;
    public String sign;
    public String timestamp;
    public String signType;
}
