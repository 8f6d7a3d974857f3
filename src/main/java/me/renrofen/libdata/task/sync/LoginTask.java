/*
 * Contract for signing in, reporting success as a Boolean to a listener.
 */
package me.renrofen.libdata.task.sync;

import me.renrofen.libdata.remote.LoadCallback;

public interface LoginTask {
    void autoLogin(LoadCallback<Boolean> listener, Object... data);
    void login(LoadCallback<Boolean> listener, Object... data);
}
