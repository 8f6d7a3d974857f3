/*
 * Reflection helpers for annotated entity objects: they read and write fields by name, copy and
 * compare entities, build SQL selection pieces, and clear fields marked to be skipped before local
 * or cloud saving. Fields are found either through getEntityFields, which gives every declared
 * field of the class chain below Object, or through findField, which finds the first class in that
 * chain declaring a name. Name lookups map a TableName name to a class by scanning the objects of
 * Ep.EntityList. Most methods catch reflection errors, log them through LogUtils and return null,
 * a default or the unchanged entity, while the name lookups and getPrimarySelectionAndArgs throw
 * runtime exceptions.
 */
package me.renrofen.libdata.entity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.renrofen.libdata.annotation.CloudIgnore;
import me.renrofen.libdata.annotation.IdColumn;
import me.renrofen.libdata.annotation.IdField;
import me.renrofen.libdata.annotation.LocalIgnore;
import me.renrofen.libdata.annotation.LocalOnly;
import me.renrofen.libdata.annotation.PrimaryKey;
import me.renrofen.libdata.annotation.ServerId;
import me.renrofen.libdata.annotation.SyncStatusColumn;
import me.renrofen.libdata.annotation.SyncStatusField;
import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.annotation.TypeMarker;
import me.renrofen.libdata.annotation.UniqueKey;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.LogUtils;

public class Eu {

    /**
     * Writes syncStatus through setFieldValue, so an entity without that field is logged and left
     * as it is; a null list throws NullPointerException from the loop.
     */
    public static void addSyncStatus(List<Object> entityList, Integer syncStatus) {
        for (Object object : entityList) {
            setFieldValue(object, "syncStatus", syncStatus);
        }
    }

    /**
     * Builds a shallow copy: the no-arg constructor makes the new object and each field from
     * getEntityFields receives the same reference, so nested objects and lists are shared. Fields
     * are copied from last to first, which puts superclass fields before the class's own. A
     * failure is swallowed: the result is null if construction failed, otherwise only the fields
     * copied so far are set.
     */
    public static <T> T cloneEntity(T oldObject) {
        T result = null;
        try {
            result = (T) (oldObject.getClass().newInstance());
            List<Field> fields = getEntityFields(oldObject);
            for (int i = fields.size() - 1; i >= 0; i--) {
                Field field = fields.get(i);
                field.setAccessible(true);
                Object value = field.get(oldObject);
                // Looked up through the class and its superclasses, so inherited fields are
                // copied too.
                field = findField(result.getClass(), field.getName());
                field.setAccessible(true);
                field.set(result, value);
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Matches by string equality on getFieldStringValue and returns the first match in list order.
     * A null fieldValue never matches, and a field that is not a String reads as null because its
     * cast fails, so it never matches either.
     */
    public static <T> T findEntity(List<T> entityList, String fieldName, String fieldValue) {
        if (entityList == null) {
            return null;
        }
        if (entityList.size() == 0) {
            return null;
        }
        for (T entity : entityList) {
            String value = getFieldStringValue(entity, fieldName);
            if (value != null && value.equals(fieldValue)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Compares collectionName with the TableName name of each object of Ep.EntityList. The loop
     * does not stop at a match, so with duplicate names the last one wins, and no match gives
     * UnsupportedOperationException rather than null.
     */
    public static Class getEntityClassFromName(String collectionName) {
        Object[] objects = Ep.EntityList;
        Class result = null;
        for (Object object : objects) {
            String name = Eu.getEntityName(object);
            if (name != null && name.equals(collectionName)) {
                try {
                    result = object.getClass();
                } catch (Exception e) {
                    LogUtils.error(e.toString());
                }
            }
        }
        if (result == null) {
            String errorMessage = "undefined entity name " + collectionName;
            throw new UnsupportedOperationException(errorMessage);
        }
        return result;
    }

    /**
     * 获取实体的所有字段
     *
     * @param entity        实体
     * @param ignoreColumns 要忽略的字段
     * @return 字段列表
     */
    public static List<Field> getEntityFields(Object entity, String... ignoreColumns) {
        // The ignore list is matched by whole name: a field is skipped only when its name is one
        // of the comma-separated entries of this string.
        String ignoredColumns = "serialVersionUID,$change";
        // A null array, passed as an explicit null, is allowed; calling with no arguments gives an
        // empty array, so only the two default names are ignored.
        if (ignoreColumns != null) {
            for (String ignoreColumn : ignoreColumns) {
                ignoredColumns += "," + ignoreColumn;
            }
        }
        List<Field> list = new ArrayList<>();
        Class clazz = entity.getClass();
        // Walks from the entity's class up through each superclass, stopping before Object, so the
        // list holds the class's own fields first and then each ancestor's. Static fields are
        // included, because getDeclaredFields returns them.
        do {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                String fieldName = field.getName();
                // Example: with ignoreColumns {"id"} the test string is
                // ",serialVersionUID,$change,id,"; field id gives ",id," and is skipped, while a
                // field named i gives ",i," and is kept.
                if (("," + ignoredColumns + ",").indexOf("," + fieldName + ",") < 0) {
                    list.add(field);
                }
            }
            clazz = clazz.getSuperclass();
        } while (clazz != null && !clazz.equals(Object.class));

        return list;
    }

    /**
     * Runs the same scan as getEntityClassFromName, but returns a new instance from the no-arg
     * constructor of the last match that could be built. If construction fails for every match,
     * each failure is logged and the call ends in UnsupportedOperationException.
     */
    public static Object getEntityFromName(String collectionName) {
        Object[] objects = Ep.EntityList;
        Object result = null;
        for (Object object : objects) {
            String name = Eu.getEntityName(object);
            if (name != null && name.equals(collectionName)) {
                try {
                    result = object.getClass().newInstance();
                } catch (Exception e) {
                    LogUtils.error(e.toString());
                }
            }
        }
        if (result == null) {
            String errorMessage = "undefined entity name " + collectionName;
            throw new UnsupportedOperationException(errorMessage);
        }
        return result;
    }

    /**
     * Needs a no-arg constructor, because the name is read from a fresh instance. Any failure,
     * including a class without TableName, is rethrown as UnsupportedOperationException without
     * its cause.
     */
    public static String getEntityName(Class target) {
        String result = null;
        Object object = null;
        try {
            object = target.newInstance();
            result = getEntityName(object);
        } catch (Exception ignore) {
            String errorMessage = "Cannot get entity name";
            throw new UnsupportedOperationException(errorMessage);
        }
        if (result == null) {
            String errorMessage = "Cannot get entity name 2";
            throw new UnsupportedOperationException(errorMessage);
        }
        return result;
    }

    /**
     * 获取实体名
     *
     * @param entity 实体
     * @return 实体名
     */
    public static String getEntityName(Object entity) {
        // The runtime class must carry TableName; otherwise annotation is null and the next line
        // throws NullPointerException.
        TableName annotation = entity.getClass().getAnnotation(
                TableName.class);
        return annotation.name();
    }

    public static Integer getFieldIntValue(Object entity, String fieldName) {
        Integer result = null;
        try {
            Class tClass = entity.getClass();
            // findField already walks the superclasses and throws NoSuchFieldException instead of
            // returning null, so the loop below never runs. A missing field is logged and gives null.
            Field field = findField(tClass, fieldName);
            while (field == null && !tClass.equals(Object.class)) {
                tClass = tClass.getSuperclass();
                field = tClass.getDeclaredField(fieldName);
            }

            if (field != null) {
                field.setAccessible(true);
                // A field of another type fails the Integer cast; the ClassCastException is caught
                // and logged, and null is returned.
                result = (Integer) field.get(entity);
            }
        } catch (Exception e) {
            String errorMessage = "getFieldValue error";
            LogUtils.error(errorMessage, e.toString());
        }
        return result;
    }

    /**
     * Unlike the other getters, the default here is 0L: a missing field or a failed Long cast
     * gives 0L, while a field that holds null gives null.
     */
    public static Long getFieldLongValue(Object entity, String fieldName) {
        Long result = 0L;
        try {
            Class tClass = entity.getClass();
            Field field = findField(tClass, fieldName);
            while (field == null && !tClass.equals(Object.class)) {
                tClass = tClass.getSuperclass();
                field = tClass.getDeclaredField(fieldName);
            }
            if (field != null) {
                field.setAccessible(true);
                result = (Long) field.get(entity);
            }
        } catch (Exception e) {
            String errorMessage = "getFieldValue error";
            LogUtils.error(errorMessage, e.toString());
        }
        return result;
    }

    public static String getFieldStringValue(Object entity, String fieldName) {
        String result = null;
        try {
            Class tClass = entity.getClass();
            Field field = findField(tClass, fieldName);
            while (field == null && !tClass.equals(Object.class)) {
                tClass = tClass.getSuperclass();
                field = tClass.getDeclaredField(fieldName);
            }
            if (field != null) {
                field.setAccessible(true);
                // Non-String fields fail this cast and read as null, which is what findEntity and
                // getSqlInQueryArg then see.
                result = (String) field.get(entity);
            }
        } catch (Exception e) {
            String errorMessage = "getFieldValue error";
            LogUtils.error(errorMessage, e.toString());
        }
        return result;
    }

    /**
     * Returns the raw value, boxed by Field.get for primitive fields, so it works for any field
     * type; getValueList is built on it.
     */
    public static Object getFieldValue(Object entity, String fieldName) {
        Object result = null;
        try {
            Class tClass = entity.getClass();
            Field field = findField(tClass, fieldName);
            while (field == null && !tClass.equals(Object.class)) {
                tClass = tClass.getSuperclass();
                field = tClass.getDeclaredField(fieldName);
            }
            if (field != null) {
                field.setAccessible(true);
                result = field.get(entity);
            }
        } catch (Exception e) {
            String errorMessage = "error";
            LogUtils.error(errorMessage, e.toString());
        }
        return result;
    }

    /**
     * Returns two elements: index 0 is a WHERE selection with one "name=?" term per PrimaryKey or
     * UniqueKey field, joined by " AND ", and index 1 is the matching String[] of the values'
     * toString.
     */
    public static Object[] getPrimarySelectionAndArgs(Object entity) {
        final Object[] result = new Object[2];
        final List<String> list = new ArrayList<>();
        try {
            Class<?> tClass = entity.getClass();
            // Only fields declared on the entity's own class are scanned, so a key field inherited
            // from a superclass is left out of the selection.
            Field[] fields = tClass.getDeclaredFields();
            String selection = null;
            for (Field field : fields) {
                if (isFieldPrimaryKey(field)) {
                    field.setAccessible(true);
                    Object value = field.get(entity);
                    // A null key value, or a class with no key field, aborts the call; every
                    // exception, these included, is wrapped again at the catch as a
                    // RuntimeException with the same message.
                    if (value == null) {
                        String errorMessage = "Primary key: " + field.getName() + " must not be null";
                        throw new RuntimeException(errorMessage);
                    }
                    String strValue = value.toString();
                    if (selection == null) {
                        // Example: key fields entityName "note" and teamId "t1" give "entityName=?
                        // AND teamId=?" and {"note", "t1"}, with terms in getDeclaredFields order.
                        selection = field.getName() + "=?";
                    } else {
                        selection += " AND " + field.getName() + "=?";
                    }
                    list.add(strValue);
                }
            }
            if (selection == null) {
                String errorMessage = "Primary key not found!";
                throw new RuntimeException(errorMessage);
            }
            result[0] = selection;
            result[1] = list.toArray(new String[list.size()]);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * 获取括号内的参数,例如('1','3','4','5')
     *
     * @param entityList 实体列表
     * @param fieldName  字段名(通常是主键)
     * @param <T1>       实体类型
     * @return 括号内的参数
     */
    public static <T1> String getSqlInQueryArg(List<T1> entityList, String fieldName) {
        if (entityList == null) {
            return "()";
        }
        if (entityList.size() == 0) {
            return "()";
        }
        String result = "(";
        // Each value is quoted and followed by a comma except the last; for example, values 1 and
        // a'b give ('1','a''b').
        for (int i = 0; i < entityList.size(); i++) {
            T1 entity = entityList.get(i);
            String fieldValue = Eu.getFieldStringValue(entity, fieldName);
            // 转义单引号,防止SQL注入
            if (fieldValue != null) {
                fieldValue = fieldValue.replace("'", "''");
            }

            result += "'" + fieldValue + "'";
            if (i < entityList.size() - 1) {
                result += ",";
            }
        }
        result += ")";
        return result;
    }

    /**
     * 获取会参与同步的实体名列表
     *
     * @return 会参与同步的实体名列表
     */
    public static List<String> getSyncInvolvedEntities() {
        final List<String> list = new ArrayList<>();
        Object[] objects = Ep.EntityList;
        for (Object object : objects) {
            TypeMarker typeMarker = object.getClass().getAnnotation(
                    TypeMarker.class);
            // Lists only objects whose class carries TypeMarker, by their TableName name and in
            // Ep.EntityList order.
            if (typeMarker != null) {
                list.add(Eu.getEntityName(object));
            }
        }
        return list;
    }

    /**
     * Entries stay aligned with entityList, because a missing field adds null rather than being
     * skipped. The T2 cast is unchecked and erased, so a wrong type only shows up when the caller
     * reads an element.
     */
    public static <T1, T2> List<T2> getValueList(List<T1> entityList, String fieldName) {
        List<T2> result = new ArrayList<>();
        if (ListUtils.isNullOrEmpty(entityList)) {
            return result;
        }
        for (T1 item : entityList) {
            Object obj = getFieldValue(item, fieldName);
            result.add((T2) obj);
        }
        return result;
    }

    /**
     * 同步时忽略的字段
     *
     * @param field 字段
     * @return 同步时是否忽略该字段
     */
    public static boolean isCloudSaveIgnore(Field field) {
        // removeCloudIgnoreField sets to null each field this accepts.
        return field.getAnnotation(CloudIgnore.class) != null || field.getAnnotation(SyncStatusColumn.class) != null
                || field.getAnnotation(SyncStatusField.class) != null || field.getAnnotation(LocalOnly.class) != null;
    }

    /**
     * Fields are taken from oldObject's class, and the same names are looked up on newObject's
     * class and its superclasses.
     */
    public static <T> boolean isEntityEqual(T oldObject, T newObject, String... ignoreColumns) {
        if (oldObject == null) {
            return false;
        }
        if (newObject == null) {
            return false;
        }
        try {
            List<Field> fields = getEntityFields(oldObject, ignoreColumns);
            // Values are compared with equals, so boxed primitives compare by value; two nulls
            // count as equal and a single null as different. The first difference returns false,
            // and true comes only after all fields pass.
            for (int i = fields.size() - 1; i >= 0; i--) {
                Field field = fields.get(i);
                field.setAccessible(true);
                Object value1 = field.get(oldObject);
                field = findField(newObject.getClass(), field.getName());
                field.setAccessible(true);
                Object value2 = field.get(newObject);
                if (value1 == null && value2 == null) {
                    continue;
                }

                else if (value1 == null && value2 != null) {
                    return false;
                }
                else if (value1 != null && value2 == null) {
                    return false;
                }
                else if (value1.equals(value2)) {
                    continue;
                }
                else {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            String errorMessage = "exception";
            LogUtils.error(errorMessage, e.toString());
            return true;
        }
    }

    public static boolean isFieldPrimaryKey(Field field) {
        // A UniqueKey field counts as a key too, so getPrimarySelectionAndArgs puts it in the
        // selection.
        return field.getAnnotation(PrimaryKey.class) != null || field.getAnnotation(UniqueKey.class) != null;
    }

    /**
     * 本地储存时忽略的字段
     *
     * @param field 字段
     * @return 本地储存时是否忽略该字段
     */
    public static boolean isLocalSaveIgnore(Field field) {
        // removeLocalIgnoreField sets to null each field this accepts.
        return field.getAnnotation(LocalIgnore.class) != null || field.getAnnotation(IdColumn.class) != null
                || field.getAnnotation(IdField.class) != null || field.getAnnotation(ServerId.class) != null;
    }

    /**
     * 按CloudIgnore注解，移除实体以下的字段
     *
     * @param entity 实体
     */
    public static void removeCloudIgnoreField(Object entity) {
        if (entity == null) {
            return;
        }
        List<Field> fields = getEntityFields(entity);
        try {
            // Fields come from the whole class chain. Setting null on a primitive field throws
            // IllegalArgumentException, and the single catch around the loop then ends it, so
            // later fields keep their values.
            for (Field field : fields) {
                if (Eu.isCloudSaveIgnore(field)) {
                    field.setAccessible(true);
                    field.set(entity, null);
                }
            }
        } catch (Exception e) {
            LogUtils.error("error", e.toString());
        }
    }

    /**
     * A null or empty list does nothing; each element goes through the single-entity version,
     * which skips null elements.
     */
    public static void removeCloudIgnoreField(List<Object> entityList) {
        if (ListUtils.isNullOrEmpty(entityList)) {
            return;
        }
        for (Object itemObj : entityList) {
            removeCloudIgnoreField(itemObj);
        }
    }

    /**
     * 按LocalIgnore注解，移除实体以下的字段
     *
     * @param entity 实体
     */
    public static void removeLocalIgnoreField(Object entity) {
        if (entity == null) {
            return;
        }
        List<Field> fields = getEntityFields(entity);
        try {
            // Uses the same class-chain walk and the same loop-ending catch as
            // removeCloudIgnoreField.
            for (Field field : fields) {
                if (Eu.isLocalSaveIgnore(field)) {
                    field.setAccessible(true);
                    field.set(entity, null);
                }
            }
        } catch (Exception e) {
            LogUtils.error("error", e.toString());
        }
    }

    /**
     * A null or empty list does nothing; null elements are skipped by the single-entity version.
     */
    public static void removeLocalIgnoreField(List<Object> entityList) {
        if (ListUtils.isNullOrEmpty(entityList)) {
            return;
        }
        for (Object itemObj : entityList) {
            removeLocalIgnoreField(itemObj);
        }
    }

    public static <T> T setFieldValue(T entity, String fieldName, Object fieldValue) {
        try {
            Class tClass = entity.getClass();
            Field field = findField(tClass, fieldName);
            // Like the getters, this loop never runs. Setting a missing field is logged and
            // skipped, and the entity comes back unchanged.
            while (field == null && !tClass.equals(Object.class)) {
                tClass = tClass.getSuperclass();
                field = tClass.getDeclaredField(fieldName);
            }
            if (field != null) {
                field.setAccessible(true);
                // A value of the wrong type throws IllegalArgumentException, which is caught and
                // logged; the entity is returned in every case, so calls can be chained.
                field.set(entity, fieldValue);
            }
        } catch (Exception e) {
            String errorMessage = "error";
            LogUtils.error(errorMessage, e.toString());
        }
        return entity;
    }

    // Looks the field up on the class and then on each superclass below Object; throws
    // NoSuchFieldException when none of them declares it.
    private static Field findField(Class tClass, String fieldName) throws NoSuchFieldException {
        for (Class c = tClass; c != null && !c.equals(Object.class); c = c.getSuperclass()) {
            try {
                // The first class in the chain that declares the name wins, so a subclass field
                // hides a superclass field with the same name.
                return c.getDeclaredField(fieldName);
            } catch (NoSuchFieldException ignore) {
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
