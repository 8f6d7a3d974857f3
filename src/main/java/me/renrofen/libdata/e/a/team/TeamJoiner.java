/*
 * Sends join values and reports a map of returned entities via LoadCallback.
 */
package me.renrofen.libdata.e.a.team;

import java.util.Map;

import me.renrofen.libdata.remote.LoadCallback;

public interface TeamJoiner {
    void join(LoadCallback<Map<String, Object>> callback, String tag, Object... values);
}
