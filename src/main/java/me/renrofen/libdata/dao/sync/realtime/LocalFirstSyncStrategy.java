/*
 * Saves the snapshot locally first with Ec.SyncStatus.Edited, then hands the saved objects to
 * ServiceSyncRealTimeToCloud for upload if the network is available. The caller's onSuccess fires
 * as soon as the local write succeeds; the caller never hears how the upload went. alertMode,
 * fixed at construction, decides whether going offline shows a toast here, and it is passed on to
 * the service unchanged.
 */
package me.renrofen.libdata.dao.sync.realtime;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.renrofen.libdata.R;
import me.renrofen.libdata.remote.BaseRemote;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.NetworkUtil;

/**
 * 同一个实例只能服务于一个调用。
 * <p>
 * 先把数据保存到本地db，有网络时再通过ServiceSyncRealTimeToCloud把保存的数据发送到云端。
 */
public class LocalFirstSyncStrategy extends BaseRemote implements SyncStrategy {
    /**
     * Same values as the constants in ServiceSyncRealTimeToCloud, since alertMode is forwarded to
     * it as is.
     */
    public static final int ALERT_NONE = 0;
    public static final int ALERT_TOAST = 1;

    private String tag = "";
    private int syncMode = -1;
    private SyncCallback callback = null;
    private int alertMode = ALERT_NONE;

    private SyncCallback localSaveCallback = new SyncCallback() {
        @Override
        public void onStart(String tag) {
        }

        @Override
        public void onFailure(String tag, int mode, ResultModel errorTip) {
            if (callback != null) {
                callback.onFailure(LocalFirstSyncStrategy.this.tag, syncMode, errorTip);
            }
        }

        @Override
        public void onProgress(String tag, int mode) {
        }

        @Override
        public void onSuccess(String tag, int mode, List<Object> snapshot) {
            // 通知调用者本地保存的结果，然后发送到云端
            if (callback != null) {
                callback.onSuccess(LocalFirstSyncStrategy.this.tag, syncMode, snapshot);
            }

            // Runs after the caller's onSuccess returns, on whichever thread delivered the upsert
            // result.
            dispatchToCloud(snapshot);
        }
    };

    public LocalFirstSyncStrategy(Context context, int alert) {
        super(context);

        alertMode = alert;
    }

    private void dispatchToCloud(List<Object> snapshot) {
        // When offline, the records stay stored locally under Ec.SyncStatus.Edited, and nothing in
        // this class sends them again later.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (alertMode == ALERT_TOAST) {
                // Called from the upsert callback, which async mode delivers on the main thread.
                Toast.makeText(context, R.string.ib_has_offline_data, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // start casts the list to Serializable; both ArrayList and the list that Arrays.asList
        // returns meet that.
        if (!ListUtils.isNullOrEmpty(snapshot)) {
            // 使用startService，调用者的activity销毁后上传仍会继续
            ServiceSyncRealTimeToCloud.start(context, snapshot, alertMode);
        }
    }

    @Override
    public List<Object> sync(SyncCallback cb, boolean isAsync, String tag, List<Object> snapshot) {
        this.tag = tag;
        callback = cb;
        // Mode 2 from the start, because the first stage here is the local write.
        syncMode = 2;

        // 安全检查,不允许空数据
        if (ListUtils.isNullOrEmpty(snapshot)) {
            throw new UnsupportedOperationException("SyncRealtimeSaveToLocalRequiredCloudOptional data is empty");
        }

        // 通知调用者开始操作
        if (callback != null) {
            callback.onStart(this.tag);
        }

        if (isAsync) {
            // 本地保存完成后，由localSaveCallback通知调用者并发送到云端
            SyncStrategy strategy = SyncStrategyFactory.createLocalSaveStrategy(context, Ec.SyncStatus.Edited);
            strategy.sync(localSaveCallback, true, "", snapshot);
        } else {
            // Like async, marks records unsynced (2); the upload marks them synced.
            SyncStrategy strategy = SyncStrategyFactory.createLocalSaveStrategy(context, Ec.SyncStatus.Edited);
            List<Object> result = strategy.sync(null, false, "", snapshot);

            // 尝试发送到云端，不管有没有结果
            dispatchToCloud(result);

            // Returns the saved objects whether or not an upload was started; the upload itself
            // runs later in the service.
            return result;
        }

        return null;
    }

    @Override
    public List<Object> syncAll(SyncCallback callback, boolean isAsync, String tag, Object... snapshot) {
        return sync(callback, isAsync, tag, snapshot != null ? Arrays.asList(snapshot) : new ArrayList<>());
    }
}
