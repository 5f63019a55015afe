/*
 * Holds one friend-request row as plain fields for NewFriendDao to store and rebuild. Every field
 * is a boxed type, so each can be null, and NewFriendDao writes a null field as SQL NULL.
 * Implementing Serializable lets the object be put into an Intent extra or a Bundle.
 */
package com.green.dao;

import java.io.Serializable;

/**
 * Friend request received by the current user (userId) from authorId.
 * status: request state; isRead: 0 unread, 1 read; updateTime in ms.
 */
public class NewFriend implements Serializable {

    /**
     * Null until the row is inserted, after which NewFriendDao.updateKeyAfterInsert sets it to the
     * row id.
     */
    private Long id;
    private String userId;
    private String authorId;
    private String authorName;
    private String authorDesc;
    private String authorAvatar;
    /**
     * Stored as an INTEGER column. Nothing here checks which values it holds.
     */
    private Integer status;
    private Integer isRead;
    private Long updateTime;

    public NewFriend() {
    }

    public NewFriend(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the order in which NewFriendDao.readEntity passes columns, from id
     * through updateTime. Reordering the parameters would silently swap values of the same type,
     * such as the five Strings.
     */
    public NewFriend(Long id, String userId, String authorId, String authorName, String authorDesc, String authorAvatar, Integer status, Integer isRead, Long updateTime) {
        this.id = id;
        this.userId = userId;
        this.authorId = authorId;
        this.authorName = authorName;
        this.authorDesc = authorDesc;
        this.authorAvatar = authorAvatar;
        this.status = status;
        this.isRead = isRead;
        this.updateTime = updateTime;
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

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorDesc() {
        return authorDesc;
    }

    public void setAuthorDesc(String authorDesc) {
        this.authorDesc = authorDesc;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public void setAuthorAvatar(String authorAvatar) {
        this.authorAvatar = authorAvatar;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getIsRead() {
        return isRead;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
