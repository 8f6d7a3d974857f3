/*
 * Holds one icon-tag record as a mutable bean. Each field is a boxed type or String that starts as
 * null, and each is read and written through a plain getter and setter with no checks, so null
 * also means "not set". The class is marked @TableName naming "iconTag" and @TypeMarker, and its
 * fields carry @IdField, @UniqueKey and @LocalOnly markers for whatever reads those annotations.
 * Being Serializable, an instance can go through Java serialization, and toString hands the whole
 * object to DataConvert.entityToString.
 */
package me.renrofen.libdata.entity.tag;

import java.io.Serializable;

import me.renrofen.libdata.annotation.IdField;
import me.renrofen.libdata.annotation.LocalOnly;
import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.annotation.TypeMarker;
import me.renrofen.libdata.annotation.UniqueKey;
import me.renrofen.libdata.convert.DataConvert;

@TableName(name = "iconTag")
@TypeMarker
public class EtIconTag implements Serializable {

    @IdField
    private String id = null;
    @UniqueKey
    private String uuid = null;
    private String teamId = null;
    private String creatorId = null;
    private String content = null;
    private String iconUrl = null;
    private Integer category = null;
    @LocalOnly
    private Integer syncStatus = null;
    private Integer recordStatus = null;
    private Long createdAt = null;
    private Long updatedAt = null;

    public Integer getCategory() {
        return category;
    }

    public String getContent() {
        return content;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public Integer getRecordStatus() {
        return recordStatus;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public String getTeamId() {
        return teamId;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Formatting is delegated entirely to DataConvert.entityToString, with false as the second
     * argument. The text produced therefore depends on DataConvert, not on this class.
     */
    @Override
    public String toString() {
        return DataConvert.entityToString(this, false);
    }
}
