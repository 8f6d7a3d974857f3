/*
 * Holds one broadcast posted to a team: its content, creator, teamId, record status, and creation
 * and update times. The fields are null by default and sit behind unchecked getters and setters.
 * It is marked @TableName("teamBroadcast") with id as the @UniqueKey, and toString delegates to
 * DataConvert.entityToString.
 */
package me.renrofen.libdata.entity.userteam;

import java.io.Serializable;

import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.annotation.UniqueKey;
import me.renrofen.libdata.convert.DataConvert;

@TableName(name = "teamBroadcast")
public class EtTeamBroadcast implements Serializable {

    private String content;
    private Long createdAt;
    private String creatorId;
    @UniqueKey
    private String id;
    private Integer recordStatus;
    /**
     * teamId is a plain String; nothing here checks that it matches the id of any EtTeam.
     */
    private String teamId;
    private Long updatedAt;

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

    public Integer getRecordStatus() {
        return recordStatus;
    }

    public String getTeamId() {
        return teamId;
    }

    public Long getUpdatedAt() {
        return updatedAt;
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

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * The text comes entirely from DataConvert.entityToString, called with false as the second
     * argument.
     */
    @Override
    public String toString() {
        return DataConvert.entityToString(this, false);
    }
}
