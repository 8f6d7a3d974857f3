/*
 * Mutable bean for one "messageOption" record, pairing an Integer optionCode with an options
 * String, keyed by a String id marked @PrimaryKey; all fields start null.
 */
package me.renrofen.libdata.entity.message;

import java.io.Serializable;

import me.renrofen.libdata.annotation.PrimaryKey;
import me.renrofen.libdata.annotation.TableName;

@TableName(name = "messageOption")
public class EtMessageOption implements Serializable{
    @PrimaryKey
    private String id=null;
    private Integer optionCode=null;
    /**
     * A single String; any structure inside it is not parsed or checked by this class.
     */
    private String options=null;
    private Long createdAt=null;
    private Long updatedAt=null;

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public Integer getOptionCode() {
        return optionCode;
    }

    public String getOptions() {
        return options;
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

    public void setOptionCode(Integer optionCode) {
        this.optionCode = optionCode;
    }

    /**
     * Plain assignment: a null or empty argument is stored as is.
     */
    public void setOptions(String options) {
        this.options = options;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
