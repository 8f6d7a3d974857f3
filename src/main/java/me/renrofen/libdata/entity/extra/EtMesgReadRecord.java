/*
 * Serializable row bean stored under the table name "mesgReadRecord", with id as its only
 * PrimaryKey field. getPrimarySelectionAndArgs therefore builds "id=?" for it, and id must be set
 * first or that call throws.
 */
package me.renrofen.libdata.entity.extra;

import java.io.Serializable;

import me.renrofen.libdata.annotation.PrimaryKey;
import me.renrofen.libdata.annotation.TableName;

@TableName(name = "mesgReadRecord")
public class EtMesgReadRecord implements Serializable {
    @PrimaryKey
    private String id = null;
    private Integer tableId = null;
    private Long updatedAt = null;

    public String getId() {
        return id;
    }

    public Integer getTableId() {
        return tableId;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTableId(Integer tableId) {
        this.tableId = tableId;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
