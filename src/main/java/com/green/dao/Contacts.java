/*
 * Plain serializable record of one contact, with a database id plus user, naming, mobile,
 * friend-status and flag fields; DaoSession registers this class with ContactsDao. Each stored
 * field is read and written only through its getter and setter pair, or set all at once by the
 * full constructor.
 */
package com.green.dao;

import java.io.Serializable;

public class Contacts implements Serializable {

	/**
	 * Public and starts as false on every instance; no constructor or accessor touches it, so it
	 * is set only by direct field access.
	 */
	public Boolean isCb = false;
    /**
     * Boxed Long, so it stays null until assigned, for example by the single-argument constructor.
     */
    private Long id;
	private  String userId;
	private  String key;
	private  String mId;
	private  String userName;
	private  String userNickName;
	private  String userIconPath;
	private  String userPinyin;
	private  String userNameShort;
	private  String userNameFirst;
	private  String userMobile;
	/**
	 * Boxed Integer, so null is possible and callers unboxing it must check first.
	 */
	private  Integer friendStatus;
    /**
     * Boxed Booleans like this one and isInput stay null, not false, unless a constructor or
     * setter assigns them.
     */
    private  Boolean isDel;
	private  Boolean isInput;
	/**
	 * Leaves every stored field null and isCb false.
	 */
	public Contacts() {
	}

	public Contacts(Long id) {
		this.id = id;
	}

	/**
	 * Assigns every stored field except isCb in declaration order, so callers must pass arguments
	 * in that same order; swapping two adjacent String arguments would still compile but store the
	 * values in the wrong fields.
	 */
	public Contacts(Long id, String userId, String key, String mId,
					String userName, String userNickName, String userIconPath,
					String userPinyin, String userNameShort,
					String userNameFirst, String userMobile, Integer friendStatus,
					Boolean isDel, Boolean isInput) {
		this.id = id;
		this.userId = userId;
		this.key = key;
		this.mId = mId;
		this.userName = userName;
		this.userNickName = userNickName;
		this.userIconPath = userIconPath;
		this.userPinyin = userPinyin;
		this.userNameShort = userNameShort;
		this.userNameFirst = userNameFirst;
		this.userMobile = userMobile;
		this.friendStatus = friendStatus;
		this.isDel = isDel;
		this.isInput = isInput;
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

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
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

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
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

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public Integer getFriendStatus() {
		return friendStatus;
	}

	public void setFriendStatus(Integer friendStatus) {
		this.friendStatus = friendStatus;
	}

	public Boolean getIsDel() {
		return isDel;
	}

	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}

	public Boolean getIsInput() {
		return isInput;
	}

	public void setIsInput(Boolean isInput) {
		this.isInput = isInput;
	}


}
