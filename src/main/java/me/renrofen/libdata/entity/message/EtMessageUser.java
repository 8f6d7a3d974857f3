/*
 * Mutable bean for one "messageUser" record that ties a messageId to a receiverId, team and soft
 * code, with separate status and recordStatus integers; every field is boxed, starts null and is
 * reached through unchecked getters and setters.
 */
package me.renrofen.libdata.entity.message;

import java.io.Serializable;

import me.renrofen.libdata.annotation.PrimaryKey;
import me.renrofen.libdata.annotation.TableName;

@TableName(name = "messageUser")
public class EtMessageUser implements Serializable{
    @PrimaryKey
    private String id=null;
    /**
     * No link to EtMessage is enforced in code; the value is only stored and returned.
     */
    private String messageId=null;
    private String receiverId=null;
    private String teamId=null;
    private Integer softCode=null;
    /**
     * status and recordStatus are independent fields; setting one never changes the other.
     */
    private Integer status=null;
    private Integer recordStatus=null;
    private Long createdAt=null;
    /**
     * updatedAt is not refreshed by any setter here; callers must set it themselves.
     */
    private Long updatedAt=null;

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public Integer getRecordStatus() {
        return recordStatus;
    }

    public Integer getSoftCode() {
        return softCode;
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

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public void setSoftCode(Integer softCode) {
        this.softCode = softCode;
    }

    /**
     * Accepts null, which makes status unset again and indistinguishable from a field never set.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
