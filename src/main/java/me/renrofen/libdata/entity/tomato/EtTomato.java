/*
 * Holds one tomato record that links a team, project, thing and user, with a start time, an end
 * time and integer codes for type, status and quality. As in EtIconTag, each field is a boxed type
 * or String initialised to null and exposed through an unchecked getter and setter pair, so a new
 * instance has every value null until it is set. The class is marked @TableName("tomato") and
 * @TypeMarker, and its fields are marked @IdField, @UniqueKey and @LocalOnly. Unlike EtIconTag, it
 * does not override toString.
 */
package me.renrofen.libdata.entity.tomato;

import java.io.Serializable;

import me.renrofen.libdata.annotation.IdField;
import me.renrofen.libdata.annotation.LocalOnly;
import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.annotation.TypeMarker;
import me.renrofen.libdata.annotation.UniqueKey;

@TableName(name = "tomato")
@TypeMarker
public class EtTomato implements Serializable {

    @IdField
    private String id = null;
    @UniqueKey
    private String uuid = null;
    private String teamId = null;
    private String projectUuid = null;
    private String thingUuid = null;
    private String userId = null;
    /**
     * Nothing here keeps startTime before endTime. setStartTime and setEndTime accept any Long,
     * including null, in any order.
     */
    private Long startTime = null;
    private Long endTime = null;
    /**
     * tomatoType, status and tomatoQuality are bare Integer codes with no range check, so any
     * value, null included, is stored as given. Unboxing an unset one to int throws
     * NullPointerException.
     */
    private Integer tomatoType = null;
    private Integer status = null;
    private Integer tomatoQuality = null;
    @LocalOnly
    private Integer syncStatus = null;
    private Integer recordStatus = null;
    private Long createdAt = null;
    private Long updatedAt = null;

    public Long getCreatedAt() {
        return createdAt;
    }

    public Long getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getProjectUuid() {
        return projectUuid;
    }

    public Integer getRecordStatus() {
        return recordStatus;
    }

    public Long getStartTime() {
        return startTime;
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

    public String getThingUuid() {
        return thingUuid;
    }

    public Integer getTomatoQuality() {
        return tomatoQuality;
    }

    public Integer getTomatoType() {
        return tomatoType;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProjectUuid(String projectUuid) {
        this.projectUuid = projectUuid;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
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

    public void setThingUuid(String thingUuid) {
        this.thingUuid = thingUuid;
    }

    public void setTomatoQuality(Integer tomatoQuality) {
        this.tomatoQuality = tomatoQuality;
    }

    public void setTomatoType(Integer tomatoType) {
        this.tomatoType = tomatoType;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
