/*
 * Writes each entity as an update when a row with its primary key already exists, and as an insert
 * otherwise. It checks for that row through findByPrimaryKeyWithOpenDb on the same open
 * connection. Updates are tallied in updatedCount and inserts in successCount. The single form
 * works without a transaction, while the batch and varargs forms run all entities in one
 * transaction. Async calls re-enter the same method synchronously on an AsyncTask, hand the
 * CounterSet to the callback and return null immediately.
 */
package me.renrofen.libdata.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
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

public class UpserterImpl extends BaseDao implements Upserter {

    public UpserterImpl(Context context) {
        super(context);
    }

    @Override
    public CounterSet upsert(ResultCallback<CounterSet> callback, boolean isAsync, final Object entity) {
        if (isAsync) {
            new AsyncTask<Object, Integer, CounterSet>() {
                @Override
                protected CounterSet doInBackground(Object... params) {
                    return upsert(null, false, params[0]);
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
        if (entity == null) {
            return counters;
        }
        // Conversion and table-name lookup happen before the lock and outside the try, so errors
        // here are thrown to the caller rather than stored in result.
        final ContentValues values = DataConvert.entityToContentValues(entity, true);
        final String entityTableName = Eu.getEntityName(entity);
        final DatabaseHelper databaseHelper = new DatabaseHelper(appContext);
        synchronized (DatabaseHelper.LOCK) {
            final SQLiteDatabase db = databaseHelper.getWritableDatabase();
            try {
                // The existence check and the write both run while holding LOCK, so no other DAO
                // call that uses this lock can insert or delete the row in between.
                if (null != findByPrimaryKeyWithOpenDb(entity, db)) {
                    final Object[] selectionArgs = Eu.getPrimarySelectionAndArgs(entity);
                    final int affectedRows = db.update(entityTableName, values, (String) selectionArgs[0], (String[]) selectionArgs[1]);
                    if (affectedRows > 0) {
                        // Updated rows are counted in updatedCount and inserted rows in
                        // successCount, so callers must read both to get the total.
                        counters.updatedCount += affectedRows;
                    }
                } else {
                    final long rowId = db.insert(entityTableName, null, values);
                    if (rowId != -1) {
                        counters.successCount += 1;
                    }
                }
            } catch (Exception e) {
                LogUtils.error("insertOrUpdate error", e.toString());
                counters.result = OperationResult.fromException(e);
            } finally {
                // There is no transaction to end here, because each statement in a single upsert
                // commits on its own.
                db.close();
            }
        }
        return counters;
    }

    @Override
    public CounterSet upsertBatch(ResultCallback<CounterSet> callback, boolean isAsync, List<Object> entities) {
        if (isAsync) {
            new AsyncTask<List<Object>, Integer, CounterSet>() {
                @Override
                protected CounterSet doInBackground(List<Object>... lists) {
                    return upsertBatch(null, false, lists[0]);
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
        // A null or empty list returns empty counters without touching the database.
        if (ListUtils.isNullOrEmpty(entities)) {
            return counters;
        }
        final DatabaseHelper databaseHelper = new DatabaseHelper(appContext);
        synchronized (DatabaseHelper.LOCK) {
            // The database is opened outside the try, so a failure to open it propagates to the
            // caller instead of being recorded in result.
            final SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < entities.size(); i++) {
                    try {
                        final Object entity = entities.get(i);
                        final ContentValues values = DataConvert.entityToContentValues(entity, true);
                        final String entityTableName = Eu.getEntityName(entity);
                        // The lookup runs inside the batch transaction, so it sees rows inserted
                        // earlier in the same batch. For example, two entities with the same key
                        // give successCount 1 for the first and updatedCount 1 for the second.
                        if (null != findByPrimaryKeyWithOpenDb(entity, db)) {
                            final Object[] selectionArgs = Eu.getPrimarySelectionAndArgs(entity);
                            final int affectedRows = db.update(entityTableName, values, (String) selectionArgs[0], (String[]) selectionArgs[1]);
                            if (affectedRows > 0) {
                                counters.updatedCount += affectedRows;
                            }
                        } else {
                            final long rowId = db.insert(entityTableName, null, values);
                            if (rowId != -1) {
                                counters.successCount += 1;
                            }
                        }
                    } catch (Exception e) {
                        // A lookup error rethrown as RuntimeException is also caught here, so that
                        // entity is skipped and logged with its index while the rest continue.
                        LogUtils.error("insertOrUpdateBatch single error", "index", "" + i, "error", e.toString());
                    }
                }
                // The transaction is marked successful despite per-item failures, so the entities
                // that were written commit together.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.error("insertOrUpdateBatch error", e.toString());
                // An error outside the per-item catch leaves the transaction unmarked, so
                // everything in the batch rolls back while the counters keep their values.
                counters.result = OperationResult.fromException(e);
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return counters;
    }

    @Override
    public CounterSet upsertAll(ResultCallback<CounterSet> callback, boolean isAsync, Object... entities) {
        return upsertBatch(callback, isAsync, Arrays.asList(entities));
    }

    // Reads back the stored row with the entity's primary key; null when there is none. A failed
    // query is rethrown, so the caller reports it instead of trying an insert.
    private Object findByPrimaryKeyWithOpenDb(Object entity, SQLiteDatabase db) {
        final Object[] selectionArgs = Eu.getPrimarySelectionAndArgs(entity);
        Cursor cursor = null;
        try {
            // Passing null as the column list selects every column of the matching rows.
            cursor = db.query(Eu.getEntityName(entity), null, (String) selectionArgs[0], (String[]) selectionArgs[1], null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // Only the first matching row is converted, and both callers use the result
                    // only to test it against null.
                    return DataConvert.cursorToEntity(cursor, entity.getClass());
                }
            }
        } catch (Exception e) {
            LogUtils.error("findByPrimaryKeyWithOpenDb error", e.toString());
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

}
