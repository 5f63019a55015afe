/*
 * Carries identity-verification data and status; idcard, pic and card nest further Auth objects of
 * the same shape.
 */
package com.lordemex.ui.bean.entity;

public class Auth extends BaseInfo {

    public String realname;
    public String idcard_front_img;
    public String idcard_back_img;
    public Auth idcard;

    public String company;

    public Auth pic;
    public Auth card;

    public int is_exsit;
    public int status;
    public String reject_reason;

    public int zhiye_auth_status;
    public String zhiye_no;

    public String code;
    public String msg;

    public String text;

}
