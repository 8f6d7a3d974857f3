/*
 * Holds one user's public profile and contact fields as nullable values; it is Serializable so the
 * team pages can pass it through intent extras, and AccountPrefs stores the signed-in user as its
 * Gson JSON.
 */
package me.renrofen.libdata.entity.userteam;

import java.io.Serializable;

import me.renrofen.libdata.annotation.PrimaryKey;
import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.convert.DataConvert;

/**
 * User profile, keyed by the server id; Gson fills it, so the field names are the columns.
 */
@TableName(name = "user")
public class EtUser implements Serializable {
    /**
     * AccountPrefs.getUser sets only this field on the empty user it returns before sign-in,
     * leaving every other field null.
     */
    @PrimaryKey
    private String id = null;
    private String nick = null;
    /**
     * May be null; the team pages pass "" to the avatar view instead.
     */
    private String avatar = null;
    private String intro = null;
    private String email = null;
    private String mobilePhoneNumber = null;
    /**
     * A boxed Long, so a missing timestamp stays null instead of reading as 0.
     */
    private Long createdAt = null;
    private Long updatedAt = null;

    public String getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIntro() {
        return intro;
    }

    public String getEmail() {
        return email;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        return DataConvert.entityToString(this, false);
    }
}
