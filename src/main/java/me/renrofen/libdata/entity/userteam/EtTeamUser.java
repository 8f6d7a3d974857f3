/*
 * Holds one membership row that links a userId to a teamId, with a role code, a status code, a
 * note and a sequence value. The fields start as null and are set and read through unchecked
 * getters and setters. The class is marked @TableName("teamUser") with only id as its @UniqueKey,
 * so the userId and teamId pair is not itself marked as a key. toString delegates to
 * DataConvert.entityToString.
 */
package me.renrofen.libdata.entity.userteam;

import java.io.Serializable;

import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.annotation.UniqueKey;
import me.renrofen.libdata.convert.DataConvert;

@TableName(name = "teamUser")
public class EtTeamUser implements Serializable {

    private Long createdAt;
    @UniqueKey
    private String id;
    private String note;
    /**
     * role and status are raw Integer codes, and any value, including null, is stored unchanged.
     */
    private Integer role;
    /**
     * sequence is stored as given, with no check.
     */
    private Long sequence;
    private Integer status;
    private String teamId;
    private Long updatedAt;
    private String userId;

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public Integer getRole() {
        return role;
    }

    public Long getSequence() {
        return sequence;
    }

    public Integer getStatus() {
        return status;
    }

    public String getTeamId() {
        return teamId;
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

    public void setNote(String note) {
        this.note = note;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return DataConvert.entityToString(this, false);
    }
}
