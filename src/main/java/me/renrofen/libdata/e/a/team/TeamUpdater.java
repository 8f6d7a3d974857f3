/*
 * Updates a team from varargs entities, reporting the EtTeam through LoadCallback.
 */
package me.renrofen.libdata.e.a.team;

import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.remote.LoadCallback;

public interface TeamUpdater {
    void update(LoadCallback<EtTeam> callback, String requestTag, Object... entities);
}
