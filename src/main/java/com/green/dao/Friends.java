/*
 * Plain serializable record of a friend, with a database id and user, description, icon, naming
 * and deletion-flag fields; DaoSession registers this class with FriendsDao. Fields are reached
 * only through their getter and setter pairs, or set together by the full constructor.
 */
package com.green.dao;

import java.io.Serializable;

public class Friends implements Serializable {

    /**
     * Boxed Long, so the id is null until a constructor or setId assigns it.
     */
    private Long id;
    private String userId;
    private String mId;
    private String userName;
    private String userDesc;
    private String userIconPath;
    private String userPinyin;
    private String userNameShort;
    private String userNameFirst;
    /**
     * Boxed Boolean, so an unassigned flag reads as null, not false.
     */
    private Boolean isDel;

    /**
     * Leaves every field null.
     */
    public Friends() {
    }

    /**
     * Sets only the id and leaves the other nine fields null.
     */
    public Friends(Long id) {
        this.id = id;
    }

    /**
     * Assigns all ten fields in declaration order; since seven consecutive parameters are Strings,
     * passing them out of order still compiles but stores them in the wrong fields.
     */
    public Friends(Long id, String userId, String mId, String userName,
                   String userDesc, String userIconPath, String userPinyin,
                   String userNameShort, String userNameFirst, Boolean isDel) {
        this.id = id;
        this.userId = userId;
        this.mId = mId;
        this.userName = userName;
        this.userDesc = userDesc;
        this.userIconPath = userIconPath;
        this.userPinyin = userPinyin;
        this.userNameShort = userNameShort;
        this.userNameFirst = userNameFirst;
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

    public String getMId() {
        return mId;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    public String getUserIconPath() {
        return userIconPath;
    }

    public void setUserIconPath(String userIconPath) {
        this.userIconPath = userIconPath;
    }

    public String getUserPinyin() {
        return userPinyin;
    }

    public void setUserPinyin(String userPinyin) {
        this.userPinyin = userPinyin;
    }

    public String getUserNameShort() {
        return userNameShort;
    }

    public void setUserNameShort(String userNameShort) {
        this.userNameShort = userNameShort;
    }

    public String getUserNameFirst() {
        return userNameFirst;
    }

    public void setUserNameFirst(String userNameFirst) {
        this.userNameFirst = userNameFirst;
    }

    public Boolean getIsDel() {
        return isDel;
    }

    public void setIsDel(Boolean isDel) {
        this.isDel = isDel;
    }
}
