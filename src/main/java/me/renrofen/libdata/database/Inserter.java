package me.renrofen.libdata.database;

import java.util.List;

import me.renrofen.libdata.db.CounterSet;
import me.renrofen.libdata.db.callback.ResultCallback;

/**
 * Interface for inserting data into the database.
 */
public interface Inserter {

    /**
     * Inserts multiple entities into the database.
     *
     * @param callback The callback to notify once the operation completes.
     * @param isAsync Whether the operation should be performed in a background thread.
     * @param entities A varargs array of entities to insert.
     * @return A CounterSet containing the result of the operation if executed synchronously.
     */
    CounterSet insertAll(ResultCallback<CounterSet> callback, boolean isAsync, Object... entities);

    /**
     * Inserts a single entity into the database.
     *
     * @param callback The callback to notify once the operation completes.
     * @param isAsync Whether the operation should be performed in a background thread.
     * @param entity The entity to insert.
     * @return A CounterSet containing the result of the operation if executed synchronously.
     */
    CounterSet insert(ResultCallback<CounterSet> callback, boolean isAsync, Object entity);

    /**
     * Inserts a list of entities into the database in a single transaction.
     *
     * @param callback The callback to notify once the operation completes.
     * @param isAsync Whether the operation should be performed in a background thread.
     * @param entities The list of entities to insert.
     * @return A CounterSet containing the result of the operation if executed synchronously.
     */
    CounterSet insertBatch(ResultCallback<CounterSet> callback, boolean isAsync, List<Object> entities);
}
