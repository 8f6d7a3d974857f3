/*
 * Deletes rows either by each entity's primary key or by a WHERE clause the caller supplies, and
 * reports the counts in a CounterSet. The varargs entry point wraps its array and reuses the batch
 * path. When isAsync is set, the where and batch methods pass their arguments to an AsyncTask that
 * calls the same method synchronously, then hand the result to the callback. Otherwise the work
 * runs on the calling thread while holding DatabaseHelper.LOCK, and the method opens a writable
 * database and closes it before returning.
 */
package me.renrofen.libdata.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.Arrays;
import java.util.List;

import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.db.CounterSet;
import me.renrofen.libdata.db.DatabaseHelper;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.db.result.OperationResult;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.LogUtils;

public class DeleterImpl extends BaseDao implements Deleter {

    protected DeleterImpl(Context context) {
        super(context);
    }

    @Override
    public CounterSet deleteAll(ResultCallback<CounterSet> callback, boolean isAsync, Object... entities) {
        return deleteBatch(callback, isAsync, Arrays.asList(entities));
    }


    @Override
    public CounterSet deleteWhere(ResultCallback<CounterSet> callback, boolean isAsync, String tableName, String whereClause, final String[] whereArgs) {

        // Asynchronous calls return null at once, so the counts arrive only through the callback,
        // whose second argument is the CounterSet's result field.
        if (isAsync) {
            new AsyncTask<String, Integer, CounterSet>() {
                @Override
                protected CounterSet doInBackground(String... params) {
                    String tableName = params[0];
                    String whereClause = params[1];
                    // Calling back in with isAsync false and a null callback runs the synchronous
                    // branch on the background thread, so the callback fires only once, from
                    // onPostExecute.
                    return deleteWhere(null, false, tableName, whereClause, whereArgs);
                }

                @Override
                protected void onPostExecute(final CounterSet result) {
                    super.onPostExecute(result);
                    if (callback != null) {
                        callback.onResult(result, result.result);
                    }
                }
            }.execute(tableName, whereClause);
            return null;
        }
        final CounterSet counters = new CounterSet();
        final DatabaseHelper databaseHelper = new DatabaseHelper(appContext);
        synchronized (DatabaseHelper.LOCK) {
            SQLiteDatabase db = null;
            try {
                db = databaseHelper.getWritableDatabase();
                // A null whereClause removes every row of the table, and the returned count then
                // covers all of them.
                int affectedRows = db.delete(tableName, whereClause, whereArgs);
                if (affectedRows > 0) {
                    // Deleted row counts are reported in deletedCount, not successCount.
                    counters.deletedCount += affectedRows;
                }
            } catch (Exception e) {
                // On failure deletedCount stays 0 and the exception is recorded in result rather
                // than thrown.
                counters.result = OperationResult.fromException(e);
                LogUtils.error("delete error", e.toString());
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return counters;
    }

    @Override
    public CounterSet deleteBatch(ResultCallback<CounterSet> callback, boolean isAsync, final List<Object> entities) {
        if (isAsync) {
            new AsyncTask<List<Object>, Integer, CounterSet>() {
                @Override
                protected CounterSet doInBackground(List<Object>... lists) {
                    return deleteBatch(null, false, lists[0]);
                }

                @Override
                protected void onPostExecute(final CounterSet result) {
                    super.onPostExecute(result);
                    if (callback != null) {
                        callback.onResult(result, result.result);
                    }
                }
            }.execute(entities);
            return null;
        }
        final CounterSet counters = new CounterSet();
        // A null or empty list returns empty counters without opening the database.
        if (ListUtils.isNullOrEmpty(entities)) {
            return counters;
        }
        final DatabaseHelper databaseHelper = new DatabaseHelper(appContext);
        synchronized (DatabaseHelper.LOCK) {
            // The database is opened before the try, so a failure to get it propagates to the
            // caller instead of being recorded in counters.result.
            final SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < entities.size(); i++) {
                    // Each entity has its own try, so one that cannot be mapped or deleted is
                    // logged and skipped. For example, with three entities where the second
                    // throws, deletedCount sums the rows from the first and third.
                    try {
                        final Object entity = entities.get(i);
                        final Object[] selectionAndArgs = Eu.getPrimarySelectionAndArgs(entity);
                        final int affectedRows = db.delete(Eu.getEntityName(entity), (String) selectionAndArgs[0], (String[]) selectionAndArgs[1]);
                        if (affectedRows > 0) {
                            counters.deletedCount += affectedRows;
                        }
                    } catch (Exception e) {
                        LogUtils.error("deleteByPrimaryKey single error", "item " + i, e.toString());
                    }
                }
                // This is reached even when single items failed, so the deletes that did succeed
                // are committed together.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.error("deleteByPrimaryKey error", e.toString());
                // Only errors outside the per-item catch reach here. The transaction then ends
                // without being marked successful, so every delete in the batch is rolled back,
                // although deletedCount still holds the counted rows.
                counters.result = OperationResult.fromException(e);
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return counters;
    }
}
