/*
 * Holds one tomato-rank row that pairs a userId with a tomatoNum count, plus a record status and
 * creation and update times. The fields start as null and sit behind plain getters and setters.
 * Unlike the other tomato entities, it is marked only with @TableName("tomatoRank"), with no
 * @TypeMarker and no field annotations, and it keeps the default toString.
 */
package me.renrofen.libdata.entity.tomato;

import java.io.Serializable;

import me.renrofen.libdata.annotation.TableName;

@TableName(name = "tomatoRank")
public class EtTomatoRank implements Serializable {
    private String id = null;
    private String userId = null;
    /**
     * tomatoNum may be null, so callers must check it before unboxing it to an int.
     */
    private Integer tomatoNum = null;
    private Integer recordStatus = null;
    private Long createdAt = null;
    private Long updatedAt = null;

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public Integer getRecordStatus() {
        return recordStatus;
    }

    public Integer getTomatoNum() {
        return tomatoNum;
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

    public void setId(String id) {
        this.id = id;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public void setTomatoNum(Integer tomatoNum) {
        this.tomatoNum = tomatoNum;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
