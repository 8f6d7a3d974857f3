/*
 * Static factory that returns a new DAO on every call. The deleter and inserter constructors are
 * protected, so code outside this package gets those objects here. Querying and updating are
 * handled by SqliteQueryDao and SqliteUpdateDao.
 */
package me.renrofen.libdata.database;

import android.content.Context;

public class DaoFactory {

    public static Deleter newDeleter(Context context) {
        return new DeleterImpl(context);
    }

    public static Inserter newInserter(Context context) {
        return new InserterImpl(context);
    }

    public static Upserter newUpserter(Context context) {
        return new UpserterImpl(context);
    }

    public static Querier newQuerier(Context context) {
        return new SqliteQueryDao(context);
    }

    public static Updater newUpdater(Context context) {
        return new SqliteUpdateDao(context);
    }
}
