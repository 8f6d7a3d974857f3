/*
 * A Serializable holder of two nullable Strings, printed through DataConvert.entityToString like
 * the other entity classes; only key carries a key annotation, so value is never part of the key
 * selection.
 */
package me.renrofen.libdata.entity.extra;

import java.io.Serializable;

import me.renrofen.libdata.annotation.PrimaryKey;
import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.convert.DataConvert;

/**
 * Key/value row of the meta table; key is the primary key.
 */
@TableName(name = "meta")
public class EtMeta implements Serializable {
    @PrimaryKey
    private String key = null;
    private String value = null;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return DataConvert.entityToString(this, false);
    }
}
