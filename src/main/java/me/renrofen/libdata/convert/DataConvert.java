/*
 * Copies data between Android database rows and plain objects by reflection, matching each object
 * field to the column or key with exactly the same name. The cursor readers accept only an open,
 * non-empty cursor that sits on a row, and otherwise return null without moving it. Each field is
 * read or written through one type switch: String, int or Integer, float or Float, long or Long,
 * with every other type handled as text. A failure on one field is logged and that field is
 * skipped, so callers can get a partly filled result instead of an error.
 */
package me.renrofen.libdata.convert;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.renrofen.libdata.entity.Eu;
import me.renrofen.libutil.LogUtils;

/**
 * 数据转换类
 * entity2ContentValues   ContentValues
 * cursor2Entity  数据实体
 */
public class DataConvert {

    /**
     * Exact, case-sensitive linear match of a field name against the cursor's column names; a null
     * or empty array gives false, so no field is filled.
     */
    private static boolean containsColumn(String[] columnNames, String col) {
        if (columnNames == null) {
            return false;
        }
        if (columnNames.length==0) {
            return false;
        }
        for (String item : columnNames) {
            if (item.equals(col)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 返回cursor当前指向的数据转换成的实体
     * columnMask用来掩码，如果不为null，仅有这些列取值
     */
    public static <T> T cursorToEntity(Cursor cursor, Class<T> clazz, String... columnMask) {
        // Builds a new instance of clazz and fills those fields from the Eu.getEntityFields list
        // that have a same-named column; fields without such a column keep the values the
        // constructor gave them. If construction fails, the outer catch logs it and null is
        // returned, so null means either an unusable cursor or a class that could not be built.
        T entity = null;
        if (cursor == null) return null;
        if (cursor.getCount() == 0) return null;
        if (cursor.isAfterLast()) return null;
        if (cursor.isBeforeFirst()) return null;
        if (cursor.isClosed()) return null;

        try {
            // newInstance needs an accessible no-argument constructor; otherwise it throws here
            // and entity stays null.
            entity = clazz.newInstance();
            //得到类对象的所有成员变量
            List<Field> fields = Eu.getEntityFields(entity, columnMask);
            //表中所有字段
            String[] columnNames = cursor.getColumnNames();

            for (Field field : fields) {
                String columnname = field.getName();

                if (containsColumn(columnNames, columnname)) {
                    //在cursor有相应的列时进入
                    try {
                        // Lets private fields be written; without it field.set throws
                        // IllegalAccessException and the field is only logged.
                        field.setAccessible(true);

                        Class<?> type = field.getType();
                        if (type == String.class) {
                            field.set(entity, cursor.getString(cursor.getColumnIndex(columnname)));
                            continue;
                        }
                        // Primitive and boxed forms share one branch because Field.set unboxes the
                        // value when the field is primitive.
                        if ((type == int.class) || (type == Integer.class)) {
                            field.set(entity, cursor.getInt(cursor.getColumnIndex(columnname)));
                            continue;
                        }
                        if ((type == float.class) || (type == Float.class)) {
                            field.set(entity, cursor.getFloat(cursor.getColumnIndex(columnname)));
                            continue;
                        }
                        if ((type == long.class) || (type == Long.class)) {
                            field.set(entity, cursor.getLong(cursor.getColumnIndex(columnname)));
                            continue;
                        }
                        // Any other field type is handed the column text; if the field cannot hold
                        // a String, set throws IllegalArgumentException, and the inner catch logs
                        // it before the loop moves to the next field.
                        field.set(entity, cursor.getString(cursor.getColumnIndex(columnname)));
                    } catch (Exception exp) {
                        LogUtils.error("DataConvert,cursorToEntity error 1:", exp.toString());
                    }

                }
            }
        } catch (Exception exp) {
            LogUtils.error("DataConvert,cursorToEntity error 2:", exp.toString());
        }
        return entity;
    }

    /**
     * 已知实体名称，得到本地数据库record转换成的实体
     * cursor:
     * columnMask用来掩码，如果不为null，仅有这些列取值
     */
    public static Object cursorToEntityByName(Cursor cursor, String entityName, String... columnMask) {
        // Same filling rules as cursorToEntity, but the object comes from Eu.getEntityFromName
        // instead of a Class. Because entity is assigned before the try, an error in the outer
        // block still returns that object with whatever fields were already set, not null.
        if (cursor == null) return null;
        if (cursor.getCount() == 0) return null;
        if (cursor.isAfterLast()) return null;
        if (cursor.isBeforeFirst()) return null;
        if (cursor.isClosed()) return null;

        Object entity = Eu.getEntityFromName(entityName);
        try {
            //得到类对象的所有成员变量
            List<Field> fields = Eu.getEntityFields(entity, columnMask);
            //表中所有字段
            String[] columnNames = cursor.getColumnNames();

            for (Field field : fields) {
                String columnname = field.getName();
                if (containsColumn(columnNames, columnname)) {
                    //在cursor有相应的列时进入
                    try {
                        field.setAccessible(true);

                        Class type_ = field.getType();
                        if (type_ == String.class) {
                            field.set(entity, cursor.getString(cursor.getColumnIndex(columnname)));
                            continue;
                        }
                        if ((type_ == int.class) || (type_ == Integer.class)) {
                            field.set(entity, cursor.getInt(cursor.getColumnIndex(columnname)));
                            continue;
                        }
                        if ((type_ == float.class) || (type_ == Float.class)) {
                            field.set(entity, cursor.getFloat(cursor.getColumnIndex(columnname)));
                            continue;
                        }
                        if ((type_ == long.class) || (type_ == Long.class)) {
                            field.set(entity, cursor.getLong(cursor.getColumnIndex(columnname)));
                            continue;
                        }
                        field.set(entity, cursor.getString(cursor.getColumnIndex(columnname)));

                    } catch (Exception exp) {
                        LogUtils.error("DataConvert,cursorToEntity error 1:", exp.toString());
                    }

                }
            }
        } catch (Exception exp) {
            LogUtils.error("DataConvert,cursorToEntity error 2:", exp.toString());
        }
        return entity;
    }

    /**
     * 返回cursor当前指向的数据转换成Map
     */
    public static Map<String, String> cursorToMap(Cursor cursor) {
        // Same cursor checks as the entity readers; an unusable cursor gives null rather than an
        // empty map.
        if (cursor == null) return null;
        if (cursor.getCount() == 0) return null;
        if (cursor.isAfterLast()) return null;
        if (cursor.isBeforeFirst()) return null;
        if (cursor.isClosed()) return null;

        // A HashMap, so the cursor's column order is not kept, and duplicate column names collapse
        // into one key.
        Map<String, String> result = new HashMap<>();
        try {
            //表中所有字段
            String[] names = cursor.getColumnNames();

            for (String name : names) {
                int index = cursor.getColumnIndex(name);
                // A real number (such as a total) is read whole: as text it keeps only six digits.
                String value = cursor.getType(index) == Cursor.FIELD_TYPE_FLOAT
                        ? BigDecimal.valueOf(cursor.getDouble(index)).toPlainString() : cursor.getString(index);
                // Float columns arrive here as plain decimal text, e.g. 1.5E7 becomes "15000000";
                // a NULL column reads as null from getString and is stored as a null value.
                result.put(name, value);
            }
            return result;
        } catch (Exception exp) {
            // Any failure discards the partial map and returns null, so callers never see a
            // half-read row.
            return null;
        }
    }

    /**
     * 实体转换成ContentValues
     *
     * @param entity     转换的实体
     * @param ignoreNull 为true时忽略值为null的字段
     * @param columnMask 仅转换这些列
     * @param <T>        任何实体
     * @return 转换结果，entity为null时为空
     */
    public static <T> ContentValues entityToContentValues(T entity, boolean ignoreNull, String... columnMask) {
        // Builds ContentValues keyed by field name from the Eu.getEntityFields list, skipping each
        // field for which Eu.isLocalSaveIgnore returns true.
        ContentValues c = new ContentValues();
        if (entity == null) return c;

        List<Field> fields = Eu.getEntityFields(entity, columnMask);

        for (Field field : fields) {
            if (Eu.isLocalSaveIgnore(field)) continue;
            String columnname = field.getName();
            try {
                field.setAccessible(true);
                Object value = field.get(entity);

                // With ignoreNull false, a null value is still put under its key, so an insert or
                // update writes NULL to that column; primitive fields come back boxed and are
                // never null here.
                if (ignoreNull && value == null) continue;

                Class<?> type = field.getType();
                if (type == String.class) {
                    c.put(columnname, (String) value);
                    continue;
                }
                if ((type == int.class) || (type == Integer.class)) {
                    c.put(columnname, (Integer) value);
                    continue;
                }
                if ((type == float.class) || (type == Float.class)) {
                    c.put(columnname, (Float) value);
                    continue;
                }
                if ((type == long.class) || (type == Long.class)) {
                    c.put(columnname, (Long) value);
                    continue;
                }
                // Other field types are cast to String; a non-String value such as a Double throws
                // ClassCastException, which is logged, and that column is left out of the result.
                c.put(columnname, (String) value);
            } catch (Exception exp) {
                LogUtils.error("DataConvert,entity2ContentValues error:", exp.toString());
            }
        }
        return c;
    }

    /**
     * 把实体转化成map，忽略null值
     *
     * @param entity 转换实体
     */
    public static Map<String, Object> entityToMap(Object entity) {
        return entityToMapFiltered(entity, true);
    }

    /**
     * 把过滤列的实体转化成map
     *
     * @param entity     实体
     * @param ignoreNull 是否忽略null值
     * @param columnMask 实体列
     */
    public static Map<String, Object> entityToMapFiltered(Object entity, boolean ignoreNull, String... columnMask) {
        // Values are the field objects themselves, not converted to text; a null entity gives an
        // empty map.
        Map<String, Object> data = new HashMap<>();
        if (entity == null) return data;

        //得到类对象的所有成员变量
        List<Field> fields = Eu.getEntityFields(entity, columnMask);

        // An IllegalAccessException ends the loop, and the map gathered up to that field is
        // returned.
        try {
            for (int i = fields.size() - 1; i >= 0; i--) {
                Field field = fields.get(i);
                field.setAccessible(true);
                Object o = field.get(entity);
                if (ignoreNull) {
                    //只放入非空值
                    if (o != null) data.put(field.getName(), o);
                } else {
                    //包括空值
                    data.put(field.getName(), o);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 把实体转化成字符串，每个字段一行
     *
     * @param entity     实体
     * @param ignoreNull 忽略空
     * @param columnMask 实体列
     * @param <T>        实体
     */
    public static <T> String entityToString(T entity, boolean ignoreNull, String... columnMask) {
        // Appends one "name:value" line per field, with the value taken from its toString. Fields
        // are visited from the last list entry to the first, so a list [id, name] gives
        // "name:…\nid:…\n". With ignoreNull true, null fields are left out; otherwise they print
        // as "null".
        String res = "";

        List<Field> fields = Eu.getEntityFields(entity, columnMask);

        try {
            for (int i = fields.size() - 1; i >= 0; i--) {
                Field field = fields.get(i);
                field.setAccessible(true);
                Object o = field.get(entity);
                if (ignoreNull) {
                    if (o != null) {
                        res += field.getName() + ":";
                        res += o;
                        res += "\n";
                    }

                } else {
                    res += field.getName() + ":";
                    if (o != null) {
                        res += o;
                    } else {
                        res += "null";
                    }
                    res += "\n";
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure stops at that field and returns the lines built so far.
            LogUtils.debug(e.toString());
        }
        return res;
    }

}
