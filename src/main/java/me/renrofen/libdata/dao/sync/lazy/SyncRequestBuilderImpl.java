/*
 * Collects team ids and entity names into sets, so repeated adds keep one copy, plus a request id,
 * and hands them to ServiceSyncLazy. Every add method ignores a null argument and returns the same
 * builder for chaining. send checks the network first; when offline it broadcasts the failure on
 * the service's own action and keys instead of starting the service.
 */
package me.renrofen.libdata.dao.sync.lazy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.renrofen.libdata.R;
import me.renrofen.libdata.remote.BaseRemote;
import me.renrofen.libutil.NetworkUtil;

public class SyncRequestBuilderImpl extends BaseRemote
        implements SyncRequestBuilder{

    /**
     * HashSets drop duplicates but keep no order, so the service receives the values in an
     * unspecified order.
     */
    private final Set<String> teamIds = new HashSet<String>();
    private final Set<String> enityNames = new HashSet<String>();
    /**
     * Carried into every broadcast for this request; empty by default.
     */
    private String requestId="";

    public SyncRequestBuilderImpl(Context context) {
        super(context);
    }

    @Override
    public SyncRequestBuilder addTeamIds(String... teamIds) {
        if (teamIds != null) {
            for (String tmp:teamIds
                 ) {
                this.teamIds.add(tmp);
            }
        }
        return this;
    }
    @Override
    public SyncRequestBuilder addEntityNames(List<String> entityNames) {
        if (entityNames != null) {
            enityNames.addAll(entityNames);
        }
        return this;
    }

    @Override
    public SyncRequestBuilder addEntityNames(String... entityNames) {
        if (entityNames != null) {
            for (String tmp:entityNames
                 ) {
                enityNames.add(tmp);
            }
        }
        return this;
    }

    @Override
    public SyncRequestBuilder addTeamIds(List<String> teamIds) {
        if (teamIds != null) {
            this.teamIds.addAll(teamIds);
        }
        return this;
    }

    @Override
    public SyncRequestBuilder setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    @Override
    public SyncRequestBuilder addTeamIds(Set<String> teamIds) {
        if (teamIds != null) {
            this.teamIds.addAll(teamIds);
        }
        return this;
    }
    @Override
    public SyncRequestBuilder addEntityNames(Set<String> dataChangedEntities) {
        if (dataChangedEntities != null) {
            enityNames.addAll(dataChangedEntities);
        }
        return this;
    }

    @Override
    public void send() {
        // When offline, the request ends here with step 0 and code -101, on the same action and
        // extra keys that ServiceSyncLazy uses, so one receiver can handle both; no changed
        // entities are included.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("com.example.libdata.sync_Lazy");
            Bundle bundle = new Bundle();
            bundle.putInt("sync_Lazy_step", 0);

            bundle.putString("sync_Lazy_error_message",
                    context.getString(R.string.ib_no_network_try_again));
            bundle.putInt("sync_Lazy_error_code",
                    -101);
            bundle.putString("sync_Lazy_request_id",requestId);

            intent.putExtras(bundle);
            localBroadcastManager.sendBroadcast(intent);
            return;
        }

        // Empty lists are passed on as they are; the service then syncs all entities and fetches
        // teams first.
        ArrayList<String> cTeamIds = new ArrayList<String>();
        ArrayList<String> cEntityNames = new ArrayList<String>();
        if (this.enityNames != null) {
            cEntityNames.addAll(enityNames);
        }
        if (this.teamIds != null) {
            cTeamIds.addAll(this.teamIds);
        }
        ServiceSyncLazy.start(context,cTeamIds,cEntityNames,requestId);
    }
}
