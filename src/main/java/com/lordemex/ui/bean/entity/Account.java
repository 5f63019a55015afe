/*
 * Holds a user's profile as public fields, including nested Account objects for idcard and agent
 * and a list of inner Product records. The two lists start as empty ArrayLists rather than null.
 * updateBaseInfo copies a fixed set of display fields from another Account onto this one and
 * leaves every other field as it was. getMoney turns the integer money field into a decimal amount
 * by dividing by 100.
 */
package com.lordemex.ui.bean.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Account extends BaseInfo implements Serializable {
    public String pwd;
    public String alias;
    public String uid;

    public String key;

    /**
     * These are bytes rather than booleans, so compare them against numeric values such as 0 or 1.
     */
    public byte has_password;
    public byte has_pay_password;

    public String avatar;
    public String self_sign;

    public int auth_status;

    /**
     * 用户名称
     */
    public String nick_name;
    public String desc;

    public String id_card;
    public String zhiye_no;

    public String mail;
    public int sex;

    /**
     * Both fields reuse the Account type as a sub-record, so only some of its fields will be
     * filled in each one.
     */
    public Account idcard;
    public Account agent;

    /**
     * 注册时间
     */
    public String join_at;

    public String share_url;

    /**
     * Starts as an empty list, so callers can iterate it on a fresh object without a null check.
     */
    public List<String> mien = new ArrayList<>();

    public int team_leader;
    public String team_url;

    public int friend_status;
    public int friend_count;

    public String mid;
    public String mobile;

    public int customers;

    /**
     * 所在地区
     */
    public String address;
    public String province;
    public String city;
    public String county;


    /**
     * 经营范围
     */
    public String mienStr;

    /**
     * 市场部项目，认证信息
     */
    public String company_region;
    public String company_province;
    public String company_city;
    public String company_address;
    public String company;
    public String member_position;
    public String member_name;

    public List<Product> rec_product = new ArrayList<>();
    public String rec_products;

    public byte from;

    /**
     * Stored as an integer in hundredths; read it through getMoney for the decimal value.
     */
    public int money;

    public int zhiye_auth_status;

    public int count;

    public int status; // 用户状态

    public int is_friend;

    public String invite_url;

    public int member_type;

    public String qrcode;

    public String policies_success_num;
    public String serve_clients;

    public String user_type;   //用户类型

    public String total_amount;

    public String miens;

    public String posterCode;

    public String text;

    /**
     * Copies exactly nine fields (name, sign, avatar, company, position, province, city, sex,
     * county) by reference; uid, mobile, money and the rest are untouched. A null argument throws
     * NullPointerException on the first read.
     */
    public void updateBaseInfo(Account account) {
        nick_name = account.nick_name;
        self_sign = account.self_sign;
        avatar = account.avatar;
        company = account.company;
        member_position = account.member_position;
        province = account.province;
        city = account.city;
        sex = account.sex;
        county = account.county;
    }

    /**
     * Divides by 100.0 so the result is a double, not a truncated int: money 1234 gives 12.34 and
     * money 5 gives 0.05.
     */
    public double getMoney() {
        return money / 100.0;
    }

    /**
     * As a non-static inner class, each Product holds a reference to an enclosing Account and can
     * only be created through one.
     */
    public class Product implements Serializable {
        public String id;
        public String market_id;
        public String list_img;
    }

}
