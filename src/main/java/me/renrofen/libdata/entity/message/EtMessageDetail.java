/*
 * Mutable bean for one "messageDetail" record: boxed fields that start null, a String id marked
 * @PrimaryKey, and getters and setters that copy values in and out without checks.
 */
package me.renrofen.libdata.entity.message;

import java.io.Serializable;

import me.renrofen.libdata.annotation.PrimaryKey;
import me.renrofen.libdata.annotation.TableName;

@TableName(name = "messageDetail")
public class EtMessageDetail implements Serializable{
    @PrimaryKey
    private String id=null;
    /**
     * Typed String like EtMessage's id field; nothing here checks that the value matches an
     * existing message.
     */
    private String messageId=null;
    private String detail=null;
    /**
     * Same name and Integer type as EtMessageOption.optionCode; the two are never compared in this
     * class.
     */
    private Integer optionCode=null;
    private Integer action=null;
    private Integer recordStatus=null;
    /**
     * Like updatedAt, createdAt is never set by the class itself, so a fresh instance holds null
     * here.
     */
    private Long createdAt=null;
    private Long updatedAt=null;

    public Integer getAction() {
        return action;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getDetail() {
        return detail;
    }

    public String getId() {
        return id;
    }

    public String getMessageId() {
        return messageId;
    }

    public Integer getOptionCode() {
        return optionCode;
    }

    public Integer getRecordStatus() {
        return recordStatus;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Stores the argument as given, so passing null clears the action and any integer is accepted.
     */
    public void setAction(Integer action) {
        this.action = action;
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

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setOptionCode(Integer optionCode) {
        this.optionCode = optionCode;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

}
