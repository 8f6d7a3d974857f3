/*
 * Defines a mutable, serializable bean under the table name "help" holding title and detail text,
 * Integer softCode and platform codes, Long useful and useless values and a Long sequence. Every
 * field starts null and is accessed through pass-through getters and setters. It differs from the
 * finance entities because id carries @PrimaryKey, there is no uuid field, and there is no
 * @IdColumn, @SyncStatusColumn, @TypeMarker or syncStatus field.
 */
package me.renrofen.libdata.entity.help;

import java.io.Serializable;

import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.annotation.PrimaryKey;

@TableName(name = "help")
public class EtHelp implements Serializable {

    @PrimaryKey
    private String id = null;

    private Integer softCode = null;

    private Integer platform = null;

    private String title = null;

    private String detail = null;

    /**
     * The useful and useless fields are separate Longs with no increment method, so a caller
     * adding to them must read, add and set, and must handle null before unboxing.
     */
    private Long useful = null;

    private Long useless = null;

    /**
     * The sequence field is a Long with no ordering logic here, so duplicate values and null are
     * stored as given.
     */
    private Long sequence = null;

    private Integer recordStatus = null;

    private Long createdAt = null;

    private Long updatedAt = null;

    public Long getCreatedAt() {
        return this.createdAt;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getId() {
        return this.id;
    }

    public Integer getPlatform() {
        return this.platform;
    }

    public Integer getRecordStatus() {
        return this.recordStatus;
    }

    public Long getSequence() {
        return this.sequence;
    }

    public Integer getSoftCode() {
        return this.softCode;
    }

    public String getTitle() {
        return this.title;
    }

    public Long getUpdatedAt() {
        return this.updatedAt;
    }

    public Long getUseful() {
        return this.useful;
    }

    public Long getUseless() {
        return this.useless;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public void setSoftCode(Integer softCode) {
        this.softCode = softCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUseful(Long useful) {
        this.useful = useful;
    }

    public void setUseless(Long useless) {
        this.useless = useless;
    }
}
