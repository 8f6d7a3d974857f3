/*
 * IntentService that processes each intent on its worker thread. It reads a serialized list of
 * entities stored under the "entities" extra and sets each entity's "syncStatus" field to null
 * through Eu.setFieldValue. It then passes the list to afterSync.
 */
package me.renrofen.libdata.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import me.renrofen.libdata.entity.Eu;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.LogUtils;

public class InstantSyncService extends IntentService {

    public static void start(Context appContext, List<String> objectIds) {
        // no-op
    }


    private static final String ENTITIES_KEY = "entities";


    /**
     * Works by reflection on the field name, so every entity in the list needs a "syncStatus"
     * field that accepts null.
     */
    private void clearSyncStatus(List<Object> entities) {
        for ( Object entity : entities ) {
            Eu.setFieldValue(entity, "syncStatus", null);
        }
    }


    public InstantSyncService() {
        super("ServiceSyncInstant");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(Intent intent) {
        if ( intent != null ) {
            Bundle extras = intent.getExtras();
            // Intents without extras, without the key, or with an empty list do nothing.
            if ( extras != null && extras.containsKey(ENTITIES_KEY) ) {
                // Unchecked cast: the extra must be a Serializable List, or the cast fails at
                // runtime.
                List<Object> entities = (List) extras.getSerializable(ENTITIES_KEY);
                if ( !ListUtils.isNullOrEmpty(entities) ) {
                    clearSyncStatus(entities);
                    afterSync(entities);
                }
            }
        }
    }

    private void afterSync(List<Object> entities) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // IntentService stops itself once its queue is empty, so this logs after the last queued
        // intent is handled.
        LogUtils.debug("destroyed");
    }
}
