/*
 * Builds the sync strategies. The two local-first variants differ only in alert mode, and the
 * cloud-then-local chain takes no options. The plain local and cloud strategies are protected, so
 * only code in this package and subclasses can create them directly.
 */
package me.renrofen.libdata.dao.sync.realtime;

import android.content.Context;

public class SyncStrategyFactory {
    // 保存到本地db，forceTo决定写入的syncStatus
    protected static SyncStrategy createLocalSaveStrategy(Context context, int forceTo) {
        // forceTo becomes the mark, which LocalSaveSyncStrategy only compares with zero.
        return new LocalSaveSyncStrategy(context, forceTo);
    }

    // 保存到远程服务器。同步调用时返回服务器数据，无网络时返回null
    protected static SyncStrategy createCloudSaveStrategy(Context context) {
        return new CloudSaveSyncStrategy(context);
    }

    // 先保存到云端，再把云端返回的数据保存到本地db
    public static SyncStrategy createCloudThenLocalStrategy(Context context) {
        return new CloudThenLocalSyncStrategy(context);
    }

    // 先保存到本地db，再发送到云端，离线时不提示
    public static SyncStrategy createLocalFirstSilentStrategy(Context context) {
        return new LocalFirstSyncStrategy(context, LocalFirstSyncStrategy.ALERT_NONE);
    }

    // 先保存到本地db，再发送到云端，离线时提示
    public static SyncStrategy createLocalFirstAlertingStrategy(Context context) {
        return new LocalFirstSyncStrategy(context, LocalFirstSyncStrategy.ALERT_TOAST);
    }
}
