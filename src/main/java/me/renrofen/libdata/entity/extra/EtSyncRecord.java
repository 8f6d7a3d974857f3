/*
 * Serializable row bean stored under the table name "syncRecord", keyed by two PrimaryKey fields,
 * entityName and teamId. The selection from getPrimarySelectionAndArgs therefore joins two "=?"
 * terms with AND, and both fields must be non-null first. The other fields have no key annotation
 * and are plain values, and toString hands the whole object to DataConvert.entityToString.
 */
package me.renrofen.libdata.entity.extra;

import java.io.Serializable;

import me.renrofen.libdata.annotation.PrimaryKey;
import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.convert.DataConvert;

@TableName(name = "syncRecord")
public class EtSyncRecord implements Serializable {
    @PrimaryKey
    private String entityName;
    private Integer lastSyncStatus;
    private Long lastSyncTime;
    @PrimaryKey
    private String teamId;

    public String getEntityName() {
        return entityName;
    }

    public Integer getLastSyncStatus() {
        return lastSyncStatus;
    }

    public Long getLastSyncTime() {
        return lastSyncTime;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setLastSyncStatus(Integer lastSyncStatus) {
        this.lastSyncStatus = lastSyncStatus;
    }

    public void setLastSyncTime(Long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    @Override
    public String toString() {
        return DataConvert.entityToString(this, false);
    }
}
