/*
 * Holds one tomato-thing record: content text with a status code and a sequence value, tied to a
 * team, a project and a creator. Every field is read and written through an unchecked getter and
 * setter and starts as null. It is the only class here with two fields marked @IdField: the Long
 * localId, which is also @LocalOnly, and the String id, alongside uuid marked @UniqueKey. The type
 * is marked @TableName("tomatoThing") and @TypeMarker.
 */
package me.renrofen.libdata.entity.tomato;

import java.io.Serializable;

import me.renrofen.libdata.annotation.IdField;
import me.renrofen.libdata.annotation.LocalOnly;
import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.annotation.TypeMarker;
import me.renrofen.libdata.annotation.UniqueKey;

@TableName(name = "tomatoThing")
@TypeMarker
public class EtTomatoThing implements Serializable {
    /**
     * localId has no explicit initialiser, but as an object field it still starts as null, the
     * same as the fields written with = null.
     */
    @LocalOnly
    @IdField
    private Long localId;
    @IdField
    private String id = null;
    @UniqueKey
    private String uuid = null;
    private String teamId = null;
    private String projectUuid = null;
    private String creatorId = null;
    private String content = null;
    private Integer status = null;
    /**
     * sequence is stored exactly as given; setSequence accepts any Long, including null, with no
     * check.
     */
    private Long sequence = null;
    @LocalOnly
    private Integer syncStatus = null;
    private Integer recordStatus = null;
    private Long createdAt = null;
    private Long updatedAt = null;

    public String getContent() {
        return content;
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

    public Long getLocalId() {
        return localId;
    }

    public String getProjectUuid() {
        return projectUuid;
    }

    public Integer getRecordStatus() {
        return recordStatus;
    }

    public Long getSequence() {
        return sequence;
    }

    public Integer getStatus() {
        return status;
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

    public void setContent(String content) {
        this.content = content;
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

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public void setProjectUuid(String projectUuid) {
        this.projectUuid = projectUuid;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public void setStatus(Integer status) {
        this.status = status;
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
