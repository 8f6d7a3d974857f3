package me.renrofen.libdata.database;

import java.util.List;

import me.renrofen.libdata.db.CounterSet;
import me.renrofen.libdata.db.callback.ResultCallback;

/**
 * Interface for "upsert" (insert or update) operations on the database.
 * If a row with the same primary key already exists, it's updated; otherwise, a new row is inserted.
 */
public interface Upserter {

    /**
     * Inserts a new entity or updates it if it already exists.
     *
     * @param callback The callback to notify once the operation completes.
     * @param isAsync Whether the operation should be performed in a background thread.
     * @param entity The entity to insert or update.
     * @return A CounterSet containing the result of the operation if executed synchronously.
     */
    CounterSet upsert(ResultCallback<CounterSet> callback, boolean isAsync, Object entity);

    /**
     * Inserts or updates a list of entities in a single transaction.
     *
     * @param callback The callback to notify once the operation completes.
     * @param isAsync Whether the operation should be performed in a background thread.
     * @param entities The list of entities to insert or update.
     * @return A CounterSet containing the result of the operation if executed synchronously.
     */
    CounterSet upsertBatch(ResultCallback<CounterSet> callback, boolean isAsync, List<Object> entities);

    /**
     * Inserts or updates multiple entities.
     *
     * @param callback The callback to notify once the operation completes.
     * @param isAsync Whether the operation should be performed in a background thread.
     * @param entities A varargs array of entities to insert or update.
     * @return A CounterSet containing the result of the operation if executed synchronously.
     */
    CounterSet upsertAll(ResultCallback<CounterSet> callback, boolean isAsync, Object... entities);
}
