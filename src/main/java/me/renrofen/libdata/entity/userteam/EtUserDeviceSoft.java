/*
 * Holds one record that ties a user and a device to a piece of software, identified by softCode,
 * softVersionCode and softTag. The fields start as null and pass through unchecked getters and
 * setters. The class carries only @TableName("userDeviceSoft"), with no field annotations, and
 * keeps the default toString.
 */
package me.renrofen.libdata.entity.userteam;

import java.io.Serializable;

import me.renrofen.libdata.annotation.TableName;

@TableName(name = "userDeviceSoft")
public class EtUserDeviceSoft implements Serializable {

    private String id = null;
    private String userId = null;
    private String deviceId = null;
    /**
     * softCode and softVersionCode are Integers, so unboxing an unset one to int without a null
     * check throws NullPointerException.
     */
    private Integer softCode = null;
    private Integer softVersionCode = null;
    private String softTag = null;
    private Long createdAt = null;
    private String updatedAt = null;

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getId() {
        return id;
    }

    public Integer getSoftCode() {
        return softCode;
    }

    public String getSoftTag() {
        return softTag;
    }

    public Integer getSoftVersionCode() {
        return softVersionCode;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSoftCode(Integer softCode) {
        this.softCode = softCode;
    }

    public void setSoftTag(String softTag) {
        this.softTag = softTag;
    }

    public void setSoftVersionCode(Integer softVersionCode) {
        this.softVersionCode = softVersionCode;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
