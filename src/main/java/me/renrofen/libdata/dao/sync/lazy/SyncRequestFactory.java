/*
 * Returns a new builder bound to the given context.
 */
package me.renrofen.libdata.dao.sync.lazy;

import android.content.Context;

public class SyncRequestFactory {
    public static SyncRequestBuilder newBuilder(Context context) {
        return new SyncRequestBuilderImpl(context);
    }
}
