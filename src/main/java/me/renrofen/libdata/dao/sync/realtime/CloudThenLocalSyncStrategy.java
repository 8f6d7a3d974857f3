/*
 * Chains a cloud save and a local save. The snapshot is uploaded through a CloudSaveSyncStrategy,
 * and the objects the server returns are written locally through a LocalSaveSyncStrategy made with
 * Ec.SyncStatus.Normal. In async mode, cloudSaveCallback starts the local save on success and
 * localSaveCallback relays progress and the final outcome; in sync mode the two saves run one
 * after the other on the calling thread.
 */
package me.renrofen.libdata.dao.sync.realtime;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.renrofen.libdata.remote.BaseRemote;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.error.ApiResults;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.NetworkUtil;

/**
 * 同一个实例只能服务于一个调用。
 * <p>
 * 先把数据保存到云端，成功后把云端返回的数据保存到本地db，再通知调用者最终结果。
 */
public class CloudThenLocalSyncStrategy extends BaseRemote implements SyncStrategy {
    private String tag = "";
    private int syncMode = -1;
    private SyncCallback callback = null;

    /**
     * Listens to the cloud stage only; its onStart is empty so the caller sees onStart just once,
     * from sync itself.
     */
    private SyncCallback cloudSaveCallback = new SyncCallback() {
        @Override
        public void onStart(String tag) {
        }

        @Override
        public void onFailure(String tag, int mode, ResultModel errorTip) {
            if (callback != null) {
                // Reported with mode 1, because localSaveCallback has not yet moved syncMode on.
                callback.onFailure(CloudThenLocalSyncStrategy.this.tag, syncMode, errorTip);
            }
        }

        @Override
        public void onProgress(String tag, int mode) {
        }

        @Override
        public void onSuccess(String tag, int mode, List<Object> snapshot) {
            // 把云端返回的结果保存到本地db，由localSaveCallback通知调用者最终结果。
            SyncStrategy strategy = SyncStrategyFactory.createLocalSaveStrategy(context, Ec.SyncStatus.Normal);
            // Passes on the objects parsed from the server reply, not the caller's originals. If
            // that list is empty, the local save throws inside CloudSaveSyncStrategy's response
            // handler, and that handler's catch reports it as a failure.
            strategy.sync(localSaveCallback, true, "", snapshot);
        }
    };

    private SyncCallback localSaveCallback = new SyncCallback() {
        @Override
        public void onStart(String tag) {
            // Moves the shared mode to 2 so that progress, failure and success from here on report
            // the local stage.
            syncMode = 2;
            // 进入本地保存阶段，通知调用者
            if (callback != null) {
                callback.onProgress(CloudThenLocalSyncStrategy.this.tag, syncMode);
            }
        }

        @Override
        public void onFailure(String tag, int mode, ResultModel errorTip) {
            if (callback != null) {
                callback.onFailure(CloudThenLocalSyncStrategy.this.tag, syncMode, errorTip);
            }
        }

        @Override
        public void onProgress(String tag, int mode) {
        }

        @Override
        public void onSuccess(String tag, int mode, List<Object> snapshot) {
            if (callback != null) {
                callback.onSuccess(CloudThenLocalSyncStrategy.this.tag, syncMode, snapshot);
            }
        }
    };

    public CloudThenLocalSyncStrategy(Context context) {
        super(context);
    }

    @Override
    public List<Object> sync(SyncCallback cb, boolean isAsync, String tag, List<Object> snapshot) {
        this.tag = tag;
        callback = cb;
        syncMode = 1;

        // 安全检查,不允许空数据
        if (ListUtils.isNullOrEmpty(snapshot)) {
            throw new UnsupportedOperationException("SyncRealtimeSaveToCloudThenLocal data is empty");
        }

        // 通知调用者开始操作
        if (callback != null) {
            callback.onStart(this.tag);
        }

        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onFailure(this.tag, syncMode, ApiResults.noNetworkResult());
            }
            return null;
        }

        if (isAsync) {
            SyncStrategy strategy = SyncStrategyFactory.createCloudSaveStrategy(context);
            strategy.sync(cloudSaveCallback, true, "", snapshot);
        } else {
            SyncStrategy strategy = SyncStrategyFactory.createCloudSaveStrategy(context);
            // With no callback, the cloud save returns its parsed list. If that list is empty, the
            // local save below throws UnsupportedOperationException, and the exception reaches
            // this method's caller.
            List<Object> result = strategy.sync(null, false, "", snapshot);

            strategy = SyncStrategyFactory.createLocalSaveStrategy(context, Ec.SyncStatus.Normal);
            return strategy.sync(null, false, "", result);
        }

        // Only the async path reaches here; the outcome comes through the callback.
        return null;
    }

    @Override
    public List<Object> syncAll(SyncCallback callback, boolean isAsync, String tag, Object... snapshot) {
        return sync(callback, isAsync, tag,
                snapshot != null ? Arrays.asList(snapshot) : new ArrayList<>());
    }
}
