package me.renrofen.libdata.database;

import java.util.List;

import me.renrofen.libdata.db.CounterSet;
import me.renrofen.libdata.db.callback.ResultCallback;

/**
 * Interface for updating data in the database.
 */
public interface Updater {

    /**
     * Updates a single entity in the database.
     *
     * @param callback The callback to notify once the operation completes.
     * @param isAsync Whether the operation should be performed in a background thread.
     * @param entity The entity to update.
     * @return A CounterSet containing the result of the operation if executed synchronously.
     */
    CounterSet update(ResultCallback<CounterSet> callback, boolean isAsync, Object entity);

    /**
     * Updates multiple entities in the database.
     *
     * @param callback The callback to notify once the operation completes.
     * @param isAsync Whether the operation should be performed in a background thread.
     * @param entities A varargs array of entities to update.
     * @return A CounterSet containing the result of the operation if executed synchronously.
     */
    CounterSet updateAll(ResultCallback<CounterSet> callback, boolean isAsync, Object... entities);

    /**
     * Updates a list of entities.
     *
     * @param callback The callback to notify once the operation completes.
     * @param isAsync Whether the operation should be performed in a background thread.
     * @param entities The list of entities to update.
     * @return A CounterSet containing the result of the operation if executed synchronously.
     */
    CounterSet updateBatch(ResultCallback<CounterSet> callback, boolean isAsync, List<Object> entities);

    /**
     * Updates an entity based on a custom WHERE clause.
     *
     * @param entity The entity object containing the new values to be set.
     * @param whereClause The WHERE clause to identify which rows to update.
     * @param whereArgs The arguments to bind to the placeholders in the WHERE clause.
     * @param isAsync Whether the operation should be performed in a background thread.
     * @param callback The callback to notify once the operation completes.
     * @return A CounterSet containing the result of the operation if executed synchronously.
     */
    CounterSet updateWhere(Object entity, String whereClause, String[] whereArgs, boolean isAsync, ResultCallback<CounterSet> callback);
}
