/*
 * Holds one team record: name, intro, avatar, member cap, privacy and status codes, and a service
 * expiry value. These are mutable fields set and read through unchecked getters and setters. The
 * fields have no initialisers, so each starts as null. The class is marked @TableName("team") with
 * id as its @UniqueKey and has no @IdField or @TypeMarker, and toString delegates to
 * DataConvert.entityToString.
 */
package me.renrofen.libdata.entity.userteam;

import java.io.Serializable;

import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.annotation.UniqueKey;
import me.renrofen.libdata.convert.DataConvert;

@TableName(name = "team")
public class EtTeam implements Serializable {

    private String avatar;
    private Long createdAt;
    private String creatorId;
    @UniqueKey
    private String id;
    private String intro;
    /**
     * maxMembers is only stored. Nothing here compares it with any member count, and null means no
     * value has been set.
     */
    private Integer maxMembers;
    private String name;
    private Integer privacy;
    /**
     * serviceExpireTime is a String, while createdAt and updatedAt are Longs, so it is kept
     * exactly as given with no parsing.
     */
    private String serviceExpireTime;
    private Integer status;
    private Long updatedAt;

    public String getAvatar() {
        return avatar;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public Integer getMaxMembers() {
        return maxMembers;
    }

    public String getName() {
        return name;
    }

    public Integer getPrivacy() {
        return privacy;
    }

    public String getServiceExpireTime() {
        return serviceExpireTime;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setMaxMembers(Integer maxMembers) {
        this.maxMembers = maxMembers;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrivacy(Integer privacy) {
        this.privacy = privacy;
    }

    public void setServiceExpireTime(String serviceExpireTime) {
        this.serviceExpireTime = serviceExpireTime;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Output comes from DataConvert.entityToString with false as the second argument, the same
     * call used by EtTeamBroadcast and EtTeamUser.
     */
    @Override
    public String toString() {
        return DataConvert.entityToString(this, false);
    }
}
