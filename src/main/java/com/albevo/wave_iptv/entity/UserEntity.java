/*
 * Represents a user profile with a name, avatar, creation and last-active dates and a clonePending
 * flag; neither constructor sets userId, so it stays zero until setUserId is called.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class UserEntity {
    public long userId;
    public String name;
    public String avatar;
    public Date createdAt;
    public Date lastActiveAt;

    public boolean clonePending;

    /**
     * createdAt and lastActiveAt each get their own Date object, so mutating one later does not
     * change the other.
     */
    public UserEntity(String name, String avatar){

        this.name = name;
        this.avatar = avatar;
        createdAt = new Date();
        lastActiveAt = new Date();
    }

    public String getAvatar() {
        return avatar;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getLastActiveAt() {
        return lastActiveAt;
    }

    public String getName() {
        return name;
    }

    public long getUserId() {
        return userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setLastActiveAt(Date lastActiveAt) {
        this.lastActiveAt = lastActiveAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }


    /**
     * Leaves every field null, zero or false, including both dates.
     */
    public UserEntity(){

    }

}
