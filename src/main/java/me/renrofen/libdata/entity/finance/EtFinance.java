/*
 * Defines a mutable, serializable bean under the table name "finance" that holds string keys, a
 * Long money amount, Integer codes, a note and Long time values. Every field starts as null and is
 * reached only through its getter and setter, which store or return the reference with no check or
 * conversion, so null stands for "not set" throughout. Three fields carry marker annotations
 * (@IdColumn, @PrimaryKey, @SyncStatusColumn), and the class itself reads none of them.
 */
package me.renrofen.libdata.entity.finance;

import java.io.Serializable;

import me.renrofen.libdata.annotation.SyncStatusColumn;
import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.annotation.IdColumn;
import me.renrofen.libdata.annotation.PrimaryKey;
import me.renrofen.libdata.annotation.TypeMarker;

/**
 * Implementing Serializable with no transient fields puts every field below, including the null
 * ones, into the serialized form.
 */
@TableName(name = "finance")
@TypeMarker
public class EtFinance implements Serializable {

    @IdColumn
    private String id = null;

    @PrimaryKey
    private String uuid = null;

    private String teamId = null;

    private String projectUuid = null;

    private String creatorId = null;

    /**
     * The money field is a Long, so it holds whole numbers only, and unboxing a null getMoney()
     * into a long throws NullPointerException.
     */
    private Long money = null;

    /**
     * The recordType and status fields are Integer codes, and their setters accept any value or
     * null because no allowed set is enforced here.
     */
    private Integer recordType = null;

    private String note = null;

    /**
     * The occurTime, createdAt and updatedAt fields are Long values with no unit fixed here, and
     * nothing in this class fills them, so callers must set the timestamps themselves.
     */
    private Long occurTime = null;

    private Integer status = null;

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

    public String getId() {
        return this.id;
    }

    public Long getMoney() {
        return this.money;
    }

    public String getNote() {
        return this.note;
    }

    public Long getOccurTime() {
        return this.occurTime;
    }

    public String getProjectUuid() {
        return this.projectUuid;
    }

    public Integer getRecordStatus() {
        return this.recordStatus;
    }

    public Integer getRecordType() {
        return this.recordType;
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

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * This stores the value as given, with no sign or range check, so negative amounts and null
     * are both kept.
     */
    public void setMoney(Long money) {
        this.money = money;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOccurTime(Long occurTime) {
        this.occurTime = occurTime;
    }

    public void setProjectUuid(String projectUuid) {
        this.projectUuid = projectUuid;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public void setRecordType(Integer recordType) {
        this.recordType = recordType;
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
