/*
 * Declares the broadcast operations, delete one by id and save one entity, each answering through
 * a LoadCallback with the given tag.
 */
package me.renrofen.libdata.broadcast;

import me.renrofen.libdata.entity.project.EtProjectBroadcast;
import me.renrofen.libdata.remote.LoadCallback;

public interface BroadcastApi {
    void deleteBroadcast(LoadCallback<Boolean> callback, String tag, String broadcastId);

    void saveBroadcast(LoadCallback<EtProjectBroadcast> callback, String tag, EtProjectBroadcast data);

}
