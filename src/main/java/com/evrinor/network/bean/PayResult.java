package com.evrinor.network.bean;

/**
 * 微信统一下单结果：the prepaid order the WeChat app is asked to pay.
 */
public class PayResult {
	public String result_code;
	public String result_message;
	public String str_module;
	public String appid;
	public String partnerid;
	public String prepayid;
	public String noncestr;
	public String timestamp;
	public String sign;
}
