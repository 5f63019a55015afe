/*
 * Holds one customer row for CustomerDao, which reads and writes each private field to a column in
 * the same order as the long constructor. Integer and Boolean fields are wrapper types so that a
 * NULL column can stay null instead of turning into 0 or false. Because the class is Serializable
 * and isCb is not transient, the check state is also carried along when a Customer is serialized.
 */
package com.green.dao;

import java.io.Serializable;

/**
 * Customer record kept per logged-in user (userId). Field names follow the server JSON.
 * isCb is not persisted (list check state).
 */
public class Customer implements Serializable {

    /**
     * Check state in lists; not a column.
     */
    public boolean isCb = false;

    /**
     * Null until the first insert, when CustomerDao sets it to the SQLite rowid.
     */
    private Long id;
    private String userId;
    private String name;
    private String nameFirst;
    private String nameShort;
    private String mobile;
    private String img;
    /**
     * group, sex and is_policy are Integer so a missing value stays null. CustomerDao stores them
     * in INTEGER columns with bindLong.
     */
    private Integer group;
    private Integer sex;
    /**
     * age is kept as a String, not a number, and is stored in a TEXT column.
     */
    private String age;
    private String birthday;
    private String card_type;
    private String id_card;
    private String email;
    private String province;
    private String address;
    private String remarks;
    private String source;
    private Integer is_policy;
    private String cus_type;
    private String follow_status;
    /**
     * Stored as 1/0 in IS_DEL and read back with any nonzero value counting as true.
     */
    private Boolean isDel;

    public Customer() {
    }

    /**
     * Sets only the key and leaves every other field null.
     */
    public Customer(Long id) {
        this.id = id;
    }

    /**
     * The parameter order is the column order that CustomerDao.readEntity passes in. Most
     * parameters are Strings, so swapping two would still compile and would silently put values in
     * the wrong fields.
     */
    public Customer(Long id, String userId, String name, String nameFirst, String nameShort, String mobile, String img, Integer group, Integer sex, String age, String birthday, String card_type, String id_card, String email, String province, String address, String remarks, String source, Integer is_policy, String cus_type, String follow_status, Boolean isDel) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.nameFirst = nameFirst;
        this.nameShort = nameShort;
        this.mobile = mobile;
        this.img = img;
        this.group = group;
        this.sex = sex;
        this.age = age;
        this.birthday = birthday;
        this.card_type = card_type;
        this.id_card = id_card;
        this.email = email;
        this.province = province;
        this.address = address;
        this.remarks = remarks;
        this.source = source;
        this.is_policy = is_policy;
        this.cus_type = cus_type;
        this.follow_status = follow_status;
        this.isDel = isDel;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameFirst() {
        return nameFirst;
    }

    public void setNameFirst(String nameFirst) {
        this.nameFirst = nameFirst;
    }

    public String getNameShort() {
        return nameShort;
    }

    public void setNameShort(String nameShort) {
        this.nameShort = nameShort;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Integer getGroup() {
        return group;
    }

    public void setGroup(Integer group) {
        this.group = group;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Integer getIs_policy() {
        return is_policy;
    }

    public void setIs_policy(Integer is_policy) {
        this.is_policy = is_policy;
    }

    public String getCus_type() {
        return cus_type;
    }

    public void setCus_type(String cus_type) {
        this.cus_type = cus_type;
    }

    public String getFollow_status() {
        return follow_status;
    }

    public void setFollow_status(String follow_status) {
        this.follow_status = follow_status;
    }

    /**
     * Returns null when the column was NULL; unboxing it directly in an if throws
     * NullPointerException.
     */
    public Boolean getIsDel() {
        return isDel;
    }

    public void setIsDel(Boolean isDel) {
        this.isDel = isDel;
    }
}
