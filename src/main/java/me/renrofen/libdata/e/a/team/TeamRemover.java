/*
 * Removes using varargs parameters, reporting an EtTeamUser through a LoadCallback.
 */
package me.renrofen.libdata.e.a.team;

import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.remote.LoadCallback;

public interface TeamRemover {
    void remove(LoadCallback<EtTeamUser> callback, String tag, Object... params);
}
