/*
 * Converts entities to ContentValues and inserts them into the table named for each entity,
 * counting written rows in successCount. Single inserts run outside a transaction, while batch
 * inserts share one transaction; the varargs form forwards to the batch. Async mode repeats the
 * synchronous call on an AsyncTask and delivers the CounterSet to the callback. Sync mode holds
 * DatabaseHelper.LOCK and closes the database before returning.
 */
package me.renrofen.libdata.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.Arrays;
import java.util.List;

import me.renrofen.libdata.convert.DataConvert;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.db.CounterSet;
import me.renrofen.libdata.db.DatabaseHelper;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.db.result.OperationResult;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.LogUtils;

public class InserterImpl extends BaseDao implements Inserter {

    protected InserterImpl(Context context) {
        super(context);
    }

    @Override
    public CounterSet insertAll(ResultCallback<CounterSet> callback, boolean isAsync, Object... entities) {
        return insertBatch(callback, isAsync, Arrays.asList(entities));
    }

    @Override
    public CounterSet insert(ResultCallback<CounterSet> callback, boolean isAsync, final Object entity) {
        // With isAsync true the method returns null, and the caller must read the outcome from the
        // callback.
        if (isAsync) {
            new AsyncTask<Object, Integer, CounterSet>() {
                @Override
                protected CounterSet doInBackground(Object... params) {
                    return insert(null, false, params[0]);
                }

                @Override
                protected void onPostExecute(final CounterSet result) {
                    super.onPostExecute(result);
                    if (callback != null) {
                        callback.onResult(result, result.result);
                    }
                }
            }.execute(entity);
            return null;
        }
        final CounterSet counters = new CounterSet();
        // A null entity yields empty counters and no database access.
        if (entity == null) {
            return counters;
        }
        final DatabaseHelper databaseHelper = new DatabaseHelper(appContext);
        synchronized (DatabaseHelper.LOCK) {
            SQLiteDatabase db = null;
            try {
                db = databaseHelper.getWritableDatabase();
                final ContentValues values = DataConvert.entityToContentValues(entity, true);
                // SQLiteDatabase.insert reports failures such as constraint violations by
                // returning -1 instead of throwing. Such a row is left out of successCount, and
                // result is not set.
                final long rowId = db.insert(Eu.getEntityName(entity), null, values);
                if (rowId != -1) {
                    counters.successCount += 1;
                }
            } catch (Exception e) {
                // Exceptions from opening the database, converting the entity or resolving its
                // table name land here and are returned in result, not thrown.
                counters.result = OperationResult.fromException(e);
                LogUtils.error("insert error", e.toString());
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return counters;
    }

    @Override
    public CounterSet insertBatch(ResultCallback<CounterSet> callback, boolean isAsync, final List<Object> entities) {
        if (isAsync) {
            new AsyncTask<List<Object>, Integer, CounterSet>() {
                @Override
                protected CounterSet doInBackground(List<Object>... lists) {
                    return insertBatch(null, false, lists[0]);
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
        if (ListUtils.isNullOrEmpty(entities)) {
            return counters;
        }
        final DatabaseHelper databaseHelper = new DatabaseHelper(appContext);
        synchronized (DatabaseHelper.LOCK) {
            // Unlike insert, the batch opens the database outside the try, so a failure here
            // reaches the caller as an exception.
            final SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < entities.size(); i++) {
                    // A failing entity is logged with its index and the loop moves on. For
                    // example, with five entities where two inserts return -1, successCount ends
                    // at 3 and those three rows are committed.
                    try {
                        final Object entity = entities.get(i);
                        final ContentValues values = DataConvert.entityToContentValues(entity, true);
                        final long rowId = db.insert(Eu.getEntityName(entity), null, values);
                        if (rowId != -1) {
                            counters.successCount += 1;
                        }
                    } catch (Exception e) {
                        LogUtils.error("insertBatch single error", "index " + i, "error", e.toString());
                    }
                }
                // The transaction is marked successful regardless of per-item failures, so partial
                // batches commit.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.error("insertBatch error", e.toString());
                // An error escaping the loop leaves the transaction unmarked, so endTransaction
                // rolls back every insert while successCount still reports them.
                counters.result = OperationResult.fromException(e);
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return counters;
    }
}
