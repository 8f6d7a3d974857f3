/*
 * Hands out the CloudSaver implementation, a new CloudSaveImpl per create call.
 */
package me.renrofen.libdata.e.a.cloudsave;

import android.content.Context;

public class CloudSaveFactory {
    public static CloudSaver create(Context context) {
        return new CloudSaveImpl(context);
    }
}
