/*
 * Defines a mutable, serializable bean under the table name "financeAttachment" holding a media
 * type code and a media URL together with a financeUuid string, whose type matches EtFinance's
 * uuid, plus team, project and creator strings. Each field starts null and has a plain getter and
 * setter that pass the reference through unchanged. Nothing here checks that financeUuid equals an
 * existing EtFinance uuid, so any such link rests on callers storing the same string.
 */
package me.renrofen.libdata.entity.finance;

import java.io.Serializable;

import me.renrofen.libdata.annotation.SyncStatusColumn;
import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.annotation.IdColumn;
import me.renrofen.libdata.annotation.PrimaryKey;
import me.renrofen.libdata.annotation.TypeMarker;

@TableName(name = "financeAttachment")
@TypeMarker
public class EtFinanceAttachment implements Serializable {

    @IdColumn
    private String id = null;

    @PrimaryKey
    private String uuid = null;

    private String teamId = null;

    private String projectUuid = null;

    /**
     * The financeUuid field is a plain String with no annotation, so several attachments can hold
     * the same value and none is required.
     */
    private String financeUuid = null;

    private String creatorId = null;

    /**
     * The mediaType field is an Integer code, and setMediaType accepts any value or null.
     */
    private Integer mediaType = null;

    /**
     * The mediaUrl field is stored as a raw String and is never parsed, so an empty or malformed
     * value is kept exactly as given.
     */
    private String mediaUrl = null;

    @SyncStatusColumn
    private Integer syncStatus = null;

    private Integer recordStatus = null;

    private Long createdAt = null;

    private Long updatedAt = null;

    public Long getCreatedAt() {
        return this.createdAt;
    }

    public String getCreatorId() {
        return this.creatorId;
    }

    public String getFinanceUuid() {
        return this.financeUuid;
    }

    public String getId() {
        return this.id;
    }

    public Integer getMediaType() {
        return this.mediaType;
    }

    public String getMediaUrl() {
        return this.mediaUrl;
    }

    public String getProjectUuid() {
        return this.projectUuid;
    }

    public Integer getRecordStatus() {
        return this.recordStatus;
    }

    public Integer getSyncStatus() {
        return this.syncStatus;
    }

    public String getTeamId() {
        return this.teamId;
    }

    public Long getUpdatedAt() {
        return this.updatedAt;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setFinanceUuid(String financeUuid) {
        this.financeUuid = financeUuid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setProjectUuid(String projectUuid) {
        this.projectUuid = projectUuid;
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
}
