/*
 * Lets a page react to sync broadcasts sent through LocalBroadcastManager while it is resumed. A
 * broadcast may carry a request id and a list of changed entities. A request id equal to this
 * page's class name triggers onSyncFinished. Any changed entity registered through watchEntities
 * triggers onEntitiesChanged. When both apply, they run in that order.
 */
package me.renrofen.finance.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.StringUtil;

/**
 * BaseSyncActivity extends the AcBase class and allows the register of the broadcast receiver
 */


public class BaseSyncActivity extends AcBase {
    /**
     * Set to this activity in onCreate for use by subclasses; null before that.
     */
    protected Context context;
    /**
     * The class name, so every instance of the same class matches the same request id.
     */
    protected String pageTag = "";
    /**
     * Duplicates collapse, and entries are never removed here.
     */
    protected final Set<String> watchedEntities = new HashSet<>();

    /**
     * Can be called at any time, since each broadcast checks the set as it stands when it arrives.
     */
    protected void watchEntities(String... entities) {
        for (String e : entities) {
            watchedEntities.add(e);
        }
    }

    protected LocalBroadcastManager broadcastManager = null;
    protected IntentFilter intentFilter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        broadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.libdata.sync_Lazy");

        pageTag = this.getClass().getName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(syncReceiver);
    }

    protected void onPrepare() {

    }

    protected void onRefresh() {
    }

    protected void onSyncFinished() {
    }

    protected void onEntitiesChanged() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and unregistered on each pause, so broadcasts reach the page
        // only while it is visible.
        broadcastManager.registerReceiver(syncReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        broadcastManager.unregisterReceiver(syncReceiver);
    }


    protected BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!StringUtil.isEmpty(action) && action.equals("com.example.libdata.sync_Lazy")) {
                Bundle b = intent.getExtras();
                if (b != null) {
                    int step = b.getInt("sync_Lazy_step", -1);
                    String rid = b.getString("sync_Lazy_request_id", "");
                    int errorCode = b.getInt("sync_Lazy_error_code", -300);
                    String msg = b.getString("sync_Lazy_error_message", "");
                    ArrayList<String> ents = b.getStringArrayList("sync_Lazy_changed_entities");

                    // An empty request id skips the completion check. Otherwise it must equal
                    // pageTag exactly, such as a sync requested with this class's full name.
                    if (!StringUtil.isEmpty(rid)) {
                        if (pageTag.equals(rid)) {
                            onSyncFinished();
                        }
                    }

                    boolean myEntityChanged = false;
                    // A null or empty list changes nothing; the first watched match is enough and
                    // ends the loop.
                    if (!ListUtils.isNullOrEmpty(ents)) {
                        for (String e : ents) {
                            if (watchedEntities.contains(e)) {
                                myEntityChanged = true;
                                break;
                            }
                        }
                    }

                    if (myEntityChanged) {
                        onEntitiesChanged();
                    }
                }
            }
        }
    };
}
