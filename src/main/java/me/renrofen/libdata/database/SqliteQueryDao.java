/*
 * Runs read-only SQL against the app database and turns result rows into maps or entity objects
 * through DataConvert. Each method has two paths. With async true it starts an AsyncTask whose
 * background step calls the same method again with async false, then hands the value to the
 * callback with a null second argument. With async false it opens a readable database from a new
 * DatabaseHelper while holding DatabaseHelper.LOCK, reads the cursor, and closes cursor and
 * database in a finally block. Exceptions are logged, not thrown, so callers get an empty or
 * partly filled list, or null.
 */
package me.renrofen.libdata.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.renrofen.libdata.convert.DataConvert;
import me.renrofen.libdata.db.DatabaseHelper;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libutil.LogUtils;

/**
 * <h3>描述</h3>
 * 数据查询的基本处理Dao, 不对外广泛开放
 * <p>
 *
 */

public class SqliteQueryDao extends BaseDao implements Querier {
    protected SqliteQueryDao(Context context) {
        super(context);
    }

    /**
     * Each row becomes one map from DataConvert.cursorToMap. A query with no rows gives an empty
     * list. If conversion fails partway, the rows added before the failure are still returned
     * after the error is logged.
     */
    @Override
    public List<Map<String, String>> queryMaps(final String sql, final String[] args,
                                               boolean async,
                                               final ResultCallback<List<Map<String, String>>> callback) {
        Cursor cursor = null;
        // The async branch returns null at once. The real list arrives only through the callback,
        // and it is dropped when callback is null.
        if (async) {
            //异步执行
            new AsyncTask<String, Integer, List<Map<String, String>>>() {
                @Override
                protected List<Map<String, String>> doInBackground(String... strings) {
                    // The recursive call with async false runs the synchronous path on the
                    // background thread. The sql arrives through execute's varargs, and args
                    // arrives through the captured final parameter.
                    return queryMaps(strings[0], args, false, null);
                }

                @Override
                protected void onPostExecute(List<Map<String, String>> maps) {
                    super.onPostExecute(maps);
                    if (callback != null) {
                        callback.onResult(maps, null);
                    }
                }
            }.execute(sql);
            return null;
        }
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        SQLiteOpenHelper helper = new DatabaseHelper(appContext);
        // Holding the shared LOCK keeps each open-query-close sequence whole: no other caller
        // holding the same lock, in this class or in SqliteUpdateDao, can close the database while
        // this one is reading.
        synchronized (DatabaseHelper.LOCK) {
            SQLiteDatabase db = null;
            try {
                db = helper.getReadableDatabase();
                cursor = db.rawQuery(sql, args);
                // The do-while converts the current row before moving on, so it must only be
                // entered after moveToFirst has placed the cursor on a real row.
                if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        list.add(DataConvert.cursorToMap(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                LogUtils.error("rawSelectCustomized error", e.toString());
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                if (null != db) {
                    db.close();
                }
            }
        }
        return list;
    }

    /**
     * Only the first row is converted to clazz and any further rows are ignored. No row, or an
     * error, yields null.
     */
    @Override
    public <T> T querySingle(final Class<T> clazz, final String sql, final String[] args, boolean
            async, final ResultCallback<T> callback) {
        T entity = null;
        Cursor cursor = null;
        // Unlike queryMaps, the async branch falls through to the final return of entity, which is
        // still null at that point.
        if (async) {
            //异步执行
            new AsyncTask<String, Integer, T>() {
                @Override
                protected T doInBackground(String... strings) {
                    return querySingle(clazz, strings[0], args, false, null);
                }

                @Override
                protected void onPostExecute(T result) {
                    super.onPostExecute(result);
                    if (null != callback) {
                        callback.onResult(result, null);
                    }
                }
            }.execute(sql);
        } else {
            SQLiteOpenHelper helper = new DatabaseHelper(appContext);
            synchronized (DatabaseHelper.LOCK) {
                SQLiteDatabase db = null;
                try {
                    db = helper.getReadableDatabase();
                    cursor = db.rawQuery(sql, args);
                    if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        entity = DataConvert.cursorToEntity(cursor, clazz);
                    }
                } catch (Exception e) {
                    LogUtils.error("findByRawQuery error", e.toString());
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                    if (null != db) {
                        db.close();
                    }
                }
            }
        }
        return entity;
    }

    /**
     * Works like queryMaps, except that each row is turned into an instance of clazz by
     * DataConvert.cursorToEntity. A failure mid-read logs and returns the instances built so far.
     */
    @Override
    public <T> List<T> queryList(final Class<T> clazz, final String sql, final String[] args,
                                 boolean async, final ResultCallback<List<T>> callback) {
        Cursor cursor = null;
        if (async) {
            //异步执行
            new AsyncTask<String, Integer, List<T>>() {
                @Override
                protected List<T> doInBackground(String... strings) {
                    return queryList(clazz, strings[0], args, false, null);
                }

                @Override
                protected void onPostExecute(List<T> ts) {
                    super.onPostExecute(ts);
                    if (null != callback) {
                        callback.onResult(ts, null);
                    }
                }
            }.execute(sql);
            return null;
        }
        List<T> list = new ArrayList<T>();
        SQLiteOpenHelper helper = new DatabaseHelper(appContext);
        synchronized (DatabaseHelper.LOCK) {
            SQLiteDatabase db = null;
            try {
                db = helper.getReadableDatabase();
                cursor = db.rawQuery(sql, args);
                if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        list.add(DataConvert.cursorToEntity(cursor, clazz));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                LogUtils.error("rawSelect error", e.toString());
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                if (null != db) {
                    db.close();
                }
            }
        }
        return list;
    }

    /**
     * Finds the stored row for the entity's primary key. Eu.getPrimarySelectionAndArgs supplies
     * the where clause at index 0 and its arguments at index 1, and Eu.getEntityName supplies the
     * table. The first matching row is converted back to the entity's runtime class.
     */
    @Override
    public <T> T findByPrimaryKey(final T entity, boolean async, final ResultCallback<T> callback) {
        T result = null;
        if (async) {
            // The entity itself is the AsyncTask parameter, so the background step looks up the
            // same object the caller passed.
            new AsyncTask<T, Integer, T>() {
                @Override
                protected T doInBackground(T... ts) {
                    return findByPrimaryKey(ts[0], false, null);
                }

                @Override
                protected void onPostExecute(T t) {
                    super.onPostExecute(t);
                    if (null != callback) {
                        callback.onResult(t, null);
                    }
                }
            }.execute(entity);
        } else {
            // entity is dereferenced here, outside the try block, so a null entity on the
            // synchronous path throws NullPointerException instead of being logged.
            Class<?> clazz = entity.getClass();
            Cursor cursor = null;
            Object tmp = null;
            SQLiteOpenHelper helper = new DatabaseHelper(appContext);
            synchronized (DatabaseHelper.LOCK) {
                SQLiteDatabase db = null;
                try {
                    Object[] selectionAndArgs = Eu.getPrimarySelectionAndArgs(entity);
                    db = helper.getReadableDatabase();
                    // Passing null for the columns selects every column, so cursorToEntity sees
                    // the full row.
                    cursor = db.query(Eu.getEntityName(entity), null, (String)
                            selectionAndArgs[0], (String[]) selectionAndArgs[1], null, null, null);
                    if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        tmp = DataConvert.cursorToEntity(cursor, clazz);
                    }
                } catch (Exception e) {
                    LogUtils.error("findByPrimaryKey error", e.toString());
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                    if (null != db) {
                        db.close();
                    }
                }
                // tmp was built from entity.getClass(), so the unchecked cast returns an object of
                // the caller's entity type, or null when no row matched.
                result = (T) tmp;
            }
        }
        return result;
    }
}
