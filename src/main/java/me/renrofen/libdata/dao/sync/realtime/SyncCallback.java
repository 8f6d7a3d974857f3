/*
 * Events of one sync call: onStart, then onProgress between stages, then onFailure or onSuccess
 * with the reporting stage's mode.
 */
package me.renrofen.libdata.dao.sync.realtime;

import java.util.List;

import me.renrofen.libdata.error.ResultModel;

public interface SyncCallback {
    void onStart(String tag);
    void onFailure(String tag, int mode, ResultModel errorTip);
    void onProgress(String tag, int mode);
    void onSuccess(String tag, int mode, List<Object> snapshot);
}
