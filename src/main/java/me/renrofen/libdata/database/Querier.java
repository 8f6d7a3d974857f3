package me.renrofen.libdata.database;

import java.util.List;
import java.util.Map;

import me.renrofen.libdata.db.callback.ResultCallback;

/**
 * Interface for querying data from the database.
 */
public interface Querier {

    /**
     * Runs a query and returns the rows as a list of maps.
     *
     * @param sql The query string.
     * @param selectionArgs The arguments to bind to placeholders in the query.
     * @param isAsync Whether the operation should be performed in a background thread.
     * @param callback The callback to notify with the query result.
     * @return A list of maps representing the rows, if executed synchronously.
     */
    List<Map<String, String>> queryMaps(String sql, String[] selectionArgs, boolean isAsync, ResultCallback<List<Map<String, String>>> callback);

    /**
     * Queries for a single entity based on a WHERE clause.
     *
     * @param clazz The class of the entity to populate.
     * @param whereClause The WHERE clause of the query.
     * @param selectionArgs The arguments to bind to placeholders in the WHERE clause.
     * @param isAsync Whether the operation should be performed in a background thread.
     * @param callback The callback to notify with the queried entity.
     * @param <T> The type of the entity to be returned.
     * @return The queried entity.
     */
    <T> T querySingle(Class<T> clazz, String whereClause, String[] selectionArgs, boolean isAsync, ResultCallback<T> callback);

    /**
     * Queries for a list of entities based on a WHERE clause.
     *
     * @param clazz The class of the entities to populate.
     * @param whereClause The WHERE clause of the query.
     * @param selectionArgs The arguments to bind to placeholders in the WHERE clause.
     * @param isAsync Whether the operation should be performed in a background thread.
     * @param callback The callback to notify with the list of queried entities.
     * @param <T> The type of the entities to be returned.
     * @return The queried entities.
     */
    <T> List<T> queryList(Class<T> clazz, String whereClause, String[] selectionArgs, boolean isAsync, ResultCallback<List<T>> callback);

    /**
     * Finds an entity by its primary key.
     *
     * @param entity An object representing the entity to query, populated with primary key values.
     * @param isAsync Whether the operation should be performed in a background thread.
     * @param callback The callback to notify with the queried entity.
     * @param <T> The type of the entity.
     * @return The found entity.
     */
    <T> T findByPrimaryKey(T entity, boolean isAsync, ResultCallback<T> callback);

}
