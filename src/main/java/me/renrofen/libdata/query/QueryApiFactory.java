/*
 * Returns a new QueryApiImpl as the QueryApi on every call.
 */
package me.renrofen.libdata.query;

import android.content.Context;

public class QueryApiFactory {

    public static QueryApi create(Context context) {
        return new QueryApiImpl(context);
    }
}
