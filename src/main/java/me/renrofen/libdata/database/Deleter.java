package me.renrofen.libdata.database;

import java.util.List;

import me.renrofen.libdata.db.CounterSet;
import me.renrofen.libdata.db.callback.ResultCallback;

/**
 * Interface for deleting data from the database.
 */
public interface Deleter {

    /**
     * Deletes all given entities based only on their primary key fields.
     *
     * @param callback The callback to notify once the operation completes.
     * @param isAsync Whether the operation should be performed in a background thread.
     * @param entities The entities to delete.
     * @return A CounterSet containing the result of the operation if executed synchronously.
     */
    CounterSet deleteAll(ResultCallback<CounterSet> callback, boolean isAsync, Object... entities);

    /**
     * Deletes rows matching a specific WHERE clause from a table.
     *
     * @param callback The callback to notify once the operation completes.
     * @param isAsync Whether the operation should be performed in a background thread.
     * @param tableName The name of the table to delete from.
     * @param whereClause The WHERE clause (without the WHERE keyword).
     * @param whereArgs The arguments to bind to the placeholders in the WHERE clause.
     * @return A CounterSet containing the result of the operation if executed synchronously.
     */
    CounterSet deleteWhere(ResultCallback<CounterSet> callback, boolean isAsync, String tableName, String whereClause, String[] whereArgs);

    /**
     * Deletes a batch of entities based only on their primary key fields.
     *
     * @param callback The callback to notify once the operation completes.
     * @param isAsync Whether the operation should be performed in a background thread.
     * @param entities The list of entities to delete.
     * @return A CounterSet containing the result of the operation if executed synchronously.
     */
    CounterSet deleteBatch(ResultCallback<CounterSet> callback, boolean isAsync, List<Object> entities);
}
