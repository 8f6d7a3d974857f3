/*
 * Holds one record of message data as a mutable bean whose boxed fields start as null and are read
 * and written only through plain getters and setters, with the table name "message" and the
 * @PrimaryKey mark carried as annotations.
 */
package me.renrofen.libdata.entity.message;

import java.io.Serializable;

import me.renrofen.libdata.annotation.PrimaryKey;
import me.renrofen.libdata.annotation.TableName;

/**
 * The name given here is the literal string "message", so renaming the class leaves that name
 * unchanged.
 */
@TableName(name = "message")
public class EtMessage implements Serializable{
    @PrimaryKey
    private String id=null;
    private String senderId=null;
    private String receiverId=null;
    private String teamId=null;
    /**
     * Integer rather than int, so a code that was never set reads back as null instead of 0.
     */
    private Integer softCode=null;
    private Integer messageType=null;
    private String title=null;
    private Integer recordStatus=null;
    /**
     * createdAt and updatedAt are boxed Long values that nothing here fills in; they stay null
     * until their setters are called.
     */
    private Long createdAt=null;
    private Long updatedAt=null;

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public Integer getMessageType() {
        return messageType;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public Integer getRecordStatus() {
        return recordStatus;
    }

    public String getSenderId() {
        return senderId;
    }

    public Integer getSoftCode() {
        return softCode;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTitle() {
        return title;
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

    public void setMessageType(Integer messageType) {
        this.messageType = messageType;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSoftCode(Integer softCode) {
        this.softCode = softCode;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
