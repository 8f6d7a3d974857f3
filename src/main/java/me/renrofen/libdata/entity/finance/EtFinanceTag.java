/*
 * Defines a mutable, serializable bean under the table name "financeTag" that pairs a financeUuid
 * string with an iconTagUuid string, scoped by team and project strings. Unlike the other finance
 * entities it has no creatorId field. Each field starts null and is read and written through
 * getters and setters that store or return the reference unchanged.
 */
package me.renrofen.libdata.entity.finance;

import java.io.Serializable;

import me.renrofen.libdata.annotation.SyncStatusColumn;
import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.annotation.IdColumn;
import me.renrofen.libdata.annotation.PrimaryKey;
import me.renrofen.libdata.annotation.TypeMarker;

@TableName(name = "financeTag")
@TypeMarker
public class EtFinanceTag implements Serializable {

    @IdColumn
    private String id = null;

    @PrimaryKey
    private String uuid = null;

    private String teamId = null;

    private String projectUuid = null;

    /**
     * The financeUuid and iconTagUuid fields are both plain Strings, and equals and hashCode are
     * inherited from Object, so two instances with the same pair compare unequal and duplicates
     * are not detected here.
     */
    private String financeUuid = null;

    private String iconTagUuid = null;

    @SyncStatusColumn
    private Integer syncStatus = null;

    private Integer recordStatus = null;

    private Long createdAt = null;

    private Long updatedAt = null;

    public Long getCreatedAt() {
        return this.createdAt;
    }

    public String getFinanceUuid() {
        return this.financeUuid;
    }

    public String getIconTagUuid() {
        return this.iconTagUuid;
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

    public void setFinanceUuid(String financeUuid) {
        this.financeUuid = financeUuid;
    }

    /**
     * This stores the string unchanged, so an empty value or null replaces any earlier tag
     * reference.
     */
    public void setIconTagUuid(String iconTagUuid) {
        this.iconTagUuid = iconTagUuid;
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
