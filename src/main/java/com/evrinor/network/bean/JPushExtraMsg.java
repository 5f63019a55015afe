/*
 * Three optional strings: an order number, a type and a url.
 */
package com.evrinor.network.bean;

public class JPushExtraMsg {

    public String ordersn;//状态拓展参数（可选）
    public String type; //类型（可选）
    public String url;// url（可选）
}
