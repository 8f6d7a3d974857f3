/*
 * Keeps the application context that subclasses pass to DatabaseHelper.
 */
package me.renrofen.libdata.database;

import android.content.Context;

public class BaseDao {


    protected Context appContext;

    public BaseDao(Context context) {
        this.appContext = context.getApplicationContext();
    }

}
