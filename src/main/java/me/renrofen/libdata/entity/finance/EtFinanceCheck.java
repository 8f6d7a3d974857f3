/*
 * Defines a mutable, serializable bean under the table name "financeCheck" that carries a
 * financeUuid string, separate creatorId and checkerId strings and an Integer status, scoped by
 * team and project strings. Every field starts null and is accessed only through pass-through
 * getters and setters. Nothing here limits how many instances share one financeUuid or orders
 * changes to status.
 */
package me.renrofen.libdata.entity.finance;

import java.io.Serializable;

import me.renrofen.libdata.annotation.SyncStatusColumn;
import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.annotation.IdColumn;
import me.renrofen.libdata.annotation.PrimaryKey;
import me.renrofen.libdata.annotation.TypeMarker;

@TableName(name = "financeCheck")
@TypeMarker
public class EtFinanceCheck implements Serializable {

    @IdColumn
    private String id = null;

    @PrimaryKey
    private String uuid = null;

    private String teamId = null;

    private String projectUuid = null;

    private String financeUuid = null;

    private String creatorId = null;

    /**
     * The checkerId field sits beside creatorId as an independent String, and nothing requires the
     * two to differ or to be set together.
     */
    private String checkerId = null;

    /**
     * The status field is an Integer with no allowed set enforced, and unboxing a null getStatus()
     * into an int throws NullPointerException.
     */
    private Integer status = null;

    @SyncStatusColumn
    private Integer syncStatus = null;

    private Integer recordStatus = null;

    private Long createdAt = null;

    private Long updatedAt = null;

    public String getCheckerId() {
        return this.checkerId;
    }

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

    public String getProjectUuid() {
        return this.projectUuid;
    }

    public Integer getRecordStatus() {
        return this.recordStatus;
    }

    public Integer getStatus() {
        return this.status;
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

    public void setCheckerId(String checkerId) {
        this.checkerId = checkerId;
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

    public void setProjectUuid(String projectUuid) {
        this.projectUuid = projectUuid;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    /**
     * This overwrites status directly, so any transition is accepted, including a reset to null.
     */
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
