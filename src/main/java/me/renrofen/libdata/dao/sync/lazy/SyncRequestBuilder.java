/*
 * Declares a fluent builder that collects team ids, entity names and a request id for a lazy sync.
 */
package me.renrofen.libdata.dao.sync.lazy;

import java.util.List;
import java.util.Set;

public interface SyncRequestBuilder {
    SyncRequestBuilder addTeamIds(String ... teamIds);
    SyncRequestBuilder addEntityNames(List<String> entityNames);

    SyncRequestBuilder addEntityNames(String ... entityNames);
    SyncRequestBuilder addTeamIds(List<String> teamIds);

    SyncRequestBuilder setRequestId(String requestId);

    SyncRequestBuilder addTeamIds(Set<String> teamIds);
    /**
     * Ends the chain and starts the sync.
     */
    void send();

    SyncRequestBuilder addEntityNames(Set<String> dataChangedEntities);
}
