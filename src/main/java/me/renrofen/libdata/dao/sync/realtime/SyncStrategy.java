/*
 * sync takes a list and syncAll takes varargs; async calls return null and report their outcome
 * through the callback.
 */
package me.renrofen.libdata.dao.sync.realtime;

import java.util.List;

public interface SyncStrategy {
    List<Object> sync(SyncCallback callback, boolean isAsync, String tag, List<Object> snapshot);
    List<Object> syncAll(SyncCallback callback, boolean isAsync, String tag, Object... snapshot);
}
