/*
 * Adds a team user from varargs entities, reporting the stored EtTeamUser.
 */
package me.renrofen.libdata.e.a.team;

import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.remote.LoadCallback;

public interface TeamUserAdder {
    void addUser(LoadCallback<EtTeamUser> callback, String tag, Object... entities);
}
