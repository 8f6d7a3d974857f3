/*
 * Holds one device record for a user: device id, name, country and language, operating system name
 * and version, the exploreName and exploreVersion pair, and creation and update times. Each field
 * starts as null and is exposed through an unchecked getter and setter. The class carries only
 * @TableName("userDevice"), with no key markers on any field, and keeps the default toString.
 */
package me.renrofen.libdata.entity.userteam;

import java.io.Serializable;

import me.renrofen.libdata.annotation.TableName;

@TableName(name = "userDevice")
public class EtUserDevice implements Serializable {

    /**
     * id and deviceId are separate Strings: setId never changes deviceId, and setDeviceId never
     * changes id.
     */
    private String id = null;
    private String userId = null;
    private String deviceId = null;
    private String deviceName = null;
    private String deviceCountry = null;
    private String deviceLanguage = null;
    private String osName = null;
    /**
     * Version values are Strings stored as given, so nothing here compares them numerically.
     */
    private String osVersion = null;
    /**
     * exploreName and exploreVersion are set only through their own setters; nothing in this class
     * fills them from the os or device fields.
     */
    private String exploreName = null;
    private String exploreVersion = null;
    private Long createdAt = null;
    private Long updatedAt = null;

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getDeviceCountry() {
        return deviceCountry;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getExploreName() {
        return exploreName;
    }

    public String getExploreVersion() {
        return exploreVersion;
    }

    public String getId() {
        return id;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeviceCountry(String deviceCountry) {
        this.deviceCountry = deviceCountry;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setExploreName(String exploreName) {
        this.exploreName = exploreName;
    }

    public void setExploreVersion(String exploreVersion) {
        this.exploreVersion = exploreVersion;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
