/*
 * Holds one member's profile as plain public fields with no methods, so callers read and write
 * values directly; every value is a String except the int id, and the type serves as the payload
 * of LoginResult and ChatMessageBean.
 */
package com.evrinor.network.bean;

public class Account {

    public String member_id;
    public String member_name;
    public String result_code;
    public String member_email;
    public String uid;
    public String member_tel2;
    public String app;
    public String member_qq;
    public String member_image;
    public String city;
    public String headImgUrl;
    /**
     * The only numeric field, so it reads 0 rather than null until assigned.
     */
    public int id;
    public String province;
    public String hx_pass;
    public String member_wechat;
    public String password;
    public String member_address;
    public String member_position;
    public String county;
    public String ordersn;
    public String member_summary;
    public String isSupplier;
    public String qq;
    public String member_company;
    public String member_sex;
    public String member_money;
    
    public String lat;    // 纬度
    public String lng;   // 经度
    public String service_type; // 服务类型
	public String licence_num;
	public String id_card_num;
	public String true_name;
}
