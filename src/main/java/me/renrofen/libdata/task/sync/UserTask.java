/*
 * Contract for pushing user records to the server, given as varargs or a list, reporting the saved
 * user.
 */
package me.renrofen.libdata.task.sync;

import java.util.List;

import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.remote.LoadCallback;

public interface UserTask {
    void saveUser(LoadCallback<EtUser> listener, String tag, Object... data);
    void saveUserList(LoadCallback<EtUser> listener, String tag, List<Object> data);
}
