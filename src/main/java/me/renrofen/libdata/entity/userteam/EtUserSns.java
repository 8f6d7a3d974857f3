/*
 * Holds one binding record for a user: a register method code, an external openId with its
 * accessToken and expiresIn strings, and the profile nick, avatar and intro, plus creation and
 * update times. Every field starts as null and is set and read through unchecked getters and
 * setters. It is marked @TableName("userSns") with id as its @UniqueKey, and keeps the default
 * toString.
 */
package me.renrofen.libdata.entity.userteam;

import java.io.Serializable;

import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.annotation.UniqueKey;

@TableName(name = "userSns")
public class EtUserSns implements Serializable {
    @UniqueKey
    private String id = null;
    private String userId = null;
    /**
     * registerMethod is a raw Integer code with no range check, and null means unset.
     */
    private Integer registerMethod = null;
    private String openId = null;
    private String accessToken = null;
    /**
     * expiresIn is a String stored exactly as given. Nothing here parses it or compares it with a
     * time.
     */
    private String expiresIn = null;
    private String nick = null;
    private String avatar = null;
    private String intro = null;
    private Long createdAt = null;
    private Long updatedAt = null;

    public String getAccessToken() {
        return accessToken;
    }

    public String getAvatar() {
        return avatar;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getNick() {
        return nick;
    }

    public String getOpenId() {
        return openId;
    }

    public Integer getRegisterMethod() {
        return registerMethod;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public String getUserId() {
        return userId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setRegisterMethod(Integer registerMethod) {
        this.registerMethod = registerMethod;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
