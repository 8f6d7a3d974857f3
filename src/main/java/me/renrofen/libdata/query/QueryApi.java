/*
 * Declares generic queries: one entity type decoded into a typed list with a total count, or
 * several types at once keyed by name; each has a deprecated twin taking the callback first.
 */
package me.renrofen.libdata.query;

import java.util.List;
import java.util.Map;

public interface QueryApi {

    @Deprecated
    <T> void queryListDeprecated(QueryCallback<List<T>> callback, String tag, Class<T> entityClass, Map<String, Object> params);

    <T> void queryList(Class<T> entityClass, Map<String, Object> params, String dataTag, QueryCallback<List<T>> callback);

    void queryMulti(Map<String, Object> params, String dataTag, QueryCallback<Map<String, List<Object>>> callback);

    @Deprecated
    void queryMultiDeprecated(QueryCallback<Map<String, List<Object>>> callback, String tag, Map<String, Object> params);
}
