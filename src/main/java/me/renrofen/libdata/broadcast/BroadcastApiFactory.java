/*
 * Supplies a BroadcastApi by creating a new BroadcastApiImpl on every call.
 */
package me.renrofen.libdata.broadcast;

import android.content.Context;

public class BroadcastApiFactory {

    public static BroadcastApi create(Context context) {
        return new BroadcastApiImpl(context);
    }
}
