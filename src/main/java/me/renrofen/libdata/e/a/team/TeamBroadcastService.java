/*
 * Deletes a team broadcast by id or saves one, each reporting through a LoadCallback.
 */
package me.renrofen.libdata.e.a.team;

import me.renrofen.libdata.entity.userteam.EtTeamBroadcast;
import me.renrofen.libdata.remote.LoadCallback;

public interface TeamBroadcastService {
    void deleteBroadcast(LoadCallback<Boolean> callback, String tag, String broadcastId);

    void saveBroadcast(LoadCallback<EtTeamBroadcast> callback, String tag, EtTeamBroadcast broadcast);
}
