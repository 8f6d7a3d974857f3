/*
 * Writes entity objects back to their tables with SQLiteDatabase.update and reports the number of
 * changed rows in a CounterSet. With async true, each method starts an AsyncTask that reruns it
 * synchronously in the background, passes the CounterSet and its result field to the callback, and
 * returns null to the caller. The synchronous path opens a writable database from a new
 * DatabaseHelper under DatabaseHelper.LOCK and closes it before returning. Rows are matched either
 * by the entity's primary key or by a caller-supplied where clause. Caught failures go into
 * counter.result, though updateBatch only logs failures of single items.
 */
package me.renrofen.libdata.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import java.util.Arrays;
import java.util.List;

import me.renrofen.libdata.convert.DataConvert;
import me.renrofen.libdata.db.CounterSet;
import me.renrofen.libdata.db.DatabaseHelper;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.db.result.OperationResult;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.LogUtils;

/***
 * <h3>描述</h3>
 * 针对更新操作的基本数据库访问类
 * <p>
 *
 */
public class SqliteUpdateDao extends BaseDao implements Updater {
    public SqliteUpdateDao(Context context) {
        super(context);
    }

    /**
     * A null entity returns an empty CounterSet without touching the database. Otherwise
     * updatedCount grows by one whenever any row changed, even if the key matched several rows.
     */
    @Override
    public CounterSet update(final ResultCallback<CounterSet> callback, boolean async, final
    Object entity) {
        SQLiteDatabase db = null;
        if (async) {
            //异步执行
            new AsyncTask<Object, Integer, CounterSet>() {
                @Override
                protected CounterSet doInBackground(Object... objects) {
                    return update(null, false, objects[0]);
                }

                @Override
                protected void onPostExecute(CounterSet counter) {
                    super.onPostExecute(counter);
                    if (null != callback) {
                        // counter.result is read without checking counter for null. The
                        // synchronous call this task makes returns a new CounterSet on every path,
                        // so counter is never null here.
                        callback.onResult(counter, counter.result);
                    }
                }
            }.execute(entity);
            return null;
        }
        CounterSet counter = new CounterSet();
        if (null == entity) {
            return counter;
        }
        SQLiteOpenHelper helper = new DatabaseHelper(appContext);
        synchronized (DatabaseHelper.LOCK) {
            try {
                db = helper.getWritableDatabase();
                Object[] selectKey = Eu.getPrimarySelectionAndArgs(entity);
                ContentValues values = DataConvert.entityToContentValues(entity, true);
                if (db.update(Eu.getEntityName(entity), values, (String) selectKey[0],
                        (String[]) selectKey[1]) > 0) {
                    counter.updatedCount++;
                }
            } catch (Exception e) {
                counter.result = OperationResult.fromException(e);
                LogUtils.error("update error", e.toString());
            } finally {
                if (null != db) {
                    db.close();
                }
            }
        }
        return counter;
    }

    /**
     * Wraps the varargs in a list and delegates, so async handling, transaction and counting are
     * exactly those of updateBatch.
     */
    @Override
    public CounterSet updateAll(final ResultCallback<CounterSet> callback, boolean async, final
    Object... entities) {
        return updateBatch(callback, async, Arrays.asList(entities));
    }

    /**
     * All items are updated inside one transaction, and updatedCount adds the real number of
     * changed rows per item. For example, items changing 1, 0 and 2 rows give 3.
     */
    @Override
    public CounterSet updateBatch(final ResultCallback<CounterSet> callback, boolean async, final
    List<Object> entityList) {
        if (async) {
            new AsyncTask<List<Object>, Integer, CounterSet>() {
                @Override
                protected CounterSet doInBackground(List<Object>... lists) {
                    return updateBatch(null, false, lists[0]);
                }

                @Override
                protected void onPostExecute(CounterSet counter) {
                    super.onPostExecute(counter);
                    if (null != callback) {
                        callback.onResult(counter, counter.result);
                    }
                }
            }.execute(entityList);
            return null;
        }
        CounterSet counter = new CounterSet();
        if (ListUtils.isNullOrEmpty(entityList)) {
            return counter;
        }
        SQLiteOpenHelper helper = new DatabaseHelper(appContext);
        synchronized (DatabaseHelper.LOCK) {
            // The database is opened outside the try, so a failure to open it propagates to the
            // caller rather than being stored in counter.result.
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < entityList.size(); i++) {
                    // The inner try keeps one failing item from stopping the loop. The item is
                    // logged with its index, and the other items still commit.
                    try {
                        Object item = entityList.get(i);
                        ContentValues values = DataConvert.entityToContentValues(item, true);
                        Object[] selectKey = Eu.getPrimarySelectionAndArgs(item);
                        int changed = db.update(Eu.getEntityName(item), values, (String)
                                selectKey[0], (String[]) selectKey[1]);
                        if (changed > 0) {
                            counter.updatedCount += changed;
                        }
                    } catch (Exception e) {
                        LogUtils.error("updateBatch single error", "item " + i, e.toString());
                    }
                }
                // Marking success after the loop makes endTransaction commit. If an exception
                // escapes the loop, endTransaction rolls back every item in the batch.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.error("updateBatch error", e.toString());
                counter.result = OperationResult.fromException(e);
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return counter;
    }

    /**
     * Applies the entity's values to every row of its table that matches whereClause and
     * whereArgs, and adds the changed row count. The entity's primary key plays no part in
     * choosing rows.
     */
    @Override
    public CounterSet updateWhere(final Object entity, final String whereClause, final String[]
            whereArgs, boolean async, final ResultCallback<CounterSet> callback) {
        if (async) {
            //异步执行
            new AsyncTask<Object, Integer, CounterSet>() {
                @Override
                protected CounterSet doInBackground(Object... objects) {
                    return updateWhere(objects[0], whereClause, whereArgs, false, null);
                }

                @Override
                protected void onPostExecute(CounterSet counter) {
                    super.onPostExecute(counter);
                    if (null != callback) {
                        callback.onResult(counter, counter.result);
                    }
                }
            }.execute(entity);
            return null;
        }
        CounterSet counter = new CounterSet();
        if (null == entity) {
            return counter;
        }
        // Conversion runs before the lock and outside any try, so a conversion failure is thrown
        // to the caller instead of being recorded in counter.result.
        ContentValues values = DataConvert.entityToContentValues(entity, true);
        SQLiteOpenHelper helper = new DatabaseHelper(appContext);
        synchronized (DatabaseHelper.LOCK) {
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                int changed = db.update(Eu.getEntityName(entity), values, whereClause,
                        whereArgs);
                if (changed > 0) {
                    counter.updatedCount += changed;
                }
            } catch (Exception e) {
                LogUtils.error("updateByQuery error", "item " , e.toString());
                counter.result = OperationResult.fromException(e);
            } finally {
                db.close();
            }
        }
        return counter;
    }
}
