/*
 * Writes a snapshot to the local database in one batch upsert, after setting each object's
 * syncStatus field. A non-zero mark sets Ec.SyncStatus.Edited on objects that have no positive
 * status yet, while a zero mark sets Ec.SyncStatus.Normal on all of them. Async mode reports the
 * upsert outcome through the callback; sync mode logs any error and returns the list it was given.
 */
package me.renrofen.libdata.dao.sync.realtime;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.renrofen.libdata.remote.BaseRemote;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.db.CounterSet;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.db.result.OperationResult;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.LogUtils;

public class LocalSaveSyncStrategy extends BaseRemote implements SyncStrategy {
    private String tag = "";
    private int syncMode = -1;
    private SyncCallback callback = null;
    /**
     * Only compared with zero; its own value is never written into the objects.
     */
    private int markUnsynced;

    public LocalSaveSyncStrategy(Context context, int mark) {
        super(context);

        markUnsynced = mark;
    }

    @Override
    public List<Object> sync(SyncCallback cb, boolean isAsync, String tag, List<Object> snapshot) {
        this.tag = tag;
        callback = cb;
        syncMode = 2;

        // 安全检查。不允许空数据
        if (ListUtils.isNullOrEmpty(snapshot)) {
            throw new UnsupportedOperationException("SyncRealtimeSaveToLocal data is empty");
        }

        // 通知调用者开始操作
        if (callback != null) {
            callback.onStart(this.tag);
        }

        // markUnsynced不为0时，把syncStatus置为2，保留调用者已设置的大于0的状态；否则全部置为0
        if (markUnsynced != 0) {
            for (Object snap : snapshot) {
                // Example: an object whose syncStatus reads 3 keeps 3, while one reading 0 or
                // less, or returning null, gets Ec.SyncStatus.Edited.
                Integer syncStatus = Eu.getFieldIntValue(snap, "syncStatus");
                if (syncStatus != null) {
                    if (syncStatus <= 0) {
                        Eu.setFieldValue(snap, "syncStatus", Ec.SyncStatus.Edited);
                    }
                } else { // 没有此字段
                    Eu.setFieldValue(snap, "syncStatus", Ec.SyncStatus.Edited);
                }
            }
        } else {
            for (Object snap : snapshot) {
                // Overwrites whatever status each object carried, including ones that came back
                // from the server.
                Eu.setFieldValue(snap, "syncStatus", Ec.SyncStatus.Normal);
            }
        }
        if (isAsync) {
            DaoFactory.newUpserter(context)
                    .upsertBatch(new ResultCallback<CounterSet>() {
                        @Override
                        public void onResult(CounterSet data, ResultModel error) {
                            if (error == null) {
                                // onSuccess receives the same list, now holding the updated
                                // syncStatus values, not objects read back from the database.
                                if (callback != null) callback.onSuccess(LocalSaveSyncStrategy.this.tag, syncMode, snapshot);
                            } else {
                                if (callback != null) callback.onFailure(LocalSaveSyncStrategy.this.tag, syncMode, error);
                            }
                        }
                    }, true, snapshot);
        } else {
            // Synchronous upsert with no callback; a null result field is taken to mean success.
            OperationResult error = DaoFactory.newUpserter(context)
                    .upsertBatch(null, false, snapshot).result;
            if (error != null) {
                LogUtils.error("SyncRealtimeSaveToLocal error 1", error.getMessage());
            }
            // The input list is returned whether or not the write succeeded; a failure shows only
            // in the log.
            return snapshot;
        }
        return null;
    }

    @Override
    public List<Object> syncAll(SyncCallback callback, boolean isAsync, String tag, Object... snapshot) {
        return sync(callback, isAsync, tag, snapshot != null ? Arrays.asList(snapshot) : new ArrayList<>());
    }
}
