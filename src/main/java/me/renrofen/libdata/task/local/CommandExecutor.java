/*
 * Wraps a Context so that local saves and deletes run through DaoFactory. Each call asks
 * DaoFactory for an upserter or a deleter built with that context. It passes on the callback, the
 * isAsync flag and the arguments unchanged, and returns the CounterSet it gets back.
 */
package me.renrofen.libdata.task.local;

import android.content.Context;

import java.util.List;

import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.db.CounterSet;
import me.renrofen.libdata.db.callback.ResultCallback;

/**
 * Local save and delete commands, run through DaoFactory's upserter and deleter.
 */
public class CommandExecutor {

    /**
     * Both factories build an executor with the same context, so either one can save or delete.
     */
    private final Context context;

    private CommandExecutor(Context context) {
        this.context = context;
    }

    public static CommandExecutor forSave(Context context) {
        return new CommandExecutor(context);
    }

    public static CommandExecutor forDelete(Context context) {
        return new CommandExecutor(context);
    }

    public CounterSet save(ResultCallback<CounterSet> callback, boolean isAsync, Object entity) {
        return DaoFactory.newUpserter(context).upsert(callback, isAsync, entity);
    }

    public CounterSet saveAll(ResultCallback<CounterSet> callback, boolean isAsync, List<Object> entities) {
        return DaoFactory.newUpserter(context).upsertBatch(callback, isAsync, entities);
    }

    public CounterSet delete(ResultCallback<CounterSet> callback, boolean isAsync, String tableName,
                             String whereClause, String[] whereArgs) {
        return DaoFactory.newDeleter(context).deleteWhere(callback, isAsync, tableName, whereClause, whereArgs);
    }
}
