/*
 * Runs the background upload for the local-first flow as an IntentService. start packs the entity
 * list and the alert mode into an intent, and onHandleIntent unpacks them on the worker thread and
 * uploads them synchronously. Objects the server returns are saved locally with
 * Ec.SyncStatus.Normal. When the network is gone or the upload yields nothing, a long toast is
 * posted to the main thread if the alert mode asks for one.
 */
package me.renrofen.libdata.dao.sync.realtime;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.Serializable;
import java.util.List;

import me.renrofen.libdata.R;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.LogUtils;
import me.renrofen.libutil.NetworkUtil;

public class ServiceSyncRealTimeToCloud extends IntentService {
    public static final int ALERT_NONE = 0;
    public static final int ALERT_TOAST = 1;

    private static final String ALERT_MODE_KEY = "alertmode";
    private static final String ENTITIES_KEY = "entities";

    /**
     * Set from each intent before uploadPendingEntities reads them; IntentService handles one
     * intent at a time on its single worker thread.
     */
    private int alertMode = ALERT_NONE;
    private List<Object> pendingEntities = null;

    public ServiceSyncRealTimeToCloud() {
        super("ServiceSyncRealTimeToCloud add");
    }

    private void showOfflineDataToast() {
        final String message = getString(R.string.ib_tip_bg_has_offline_data);
        // A Handler on the main looper is used because this code runs on the worker thread, which
        // has no looper for showing a Toast.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void uploadPendingEntities() {
        if (ListUtils.isNullOrEmpty(pendingEntities)) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (alertMode == ALERT_TOAST) {
                showOfflineDataToast();
            }
            return;
        }

        SyncStrategy strategy = SyncStrategyFactory.createCloudSaveStrategy(this);
        // Blocking here is acceptable because onHandleIntent runs off the main thread. A null or
        // empty result covers going offline after the check, a non-zero status and a failed
        // request alike.
        List<Object> result = strategy.sync(null, false, "", pendingEntities);
        if (ListUtils.isNullOrEmpty(result)) {
            if (alertMode == ALERT_TOAST) {
                showOfflineDataToast();
            }
        } else {
            strategy = SyncStrategyFactory.createLocalSaveStrategy(this, Ec.SyncStatus.Normal);
            // Stores the objects returned by the server with Ec.SyncStatus.Normal.
            strategy.sync(null, false, "", result);
        }
    }

    protected static void start(Context context, List<Object> data, int mode) {
        Intent intent = new Intent(context, ServiceSyncRealTimeToCloud.class);
        Bundle bundle = new Bundle();
        // The list and every element in it must be Serializable for the intent's extras to be
        // written.
        bundle.putSerializable(ENTITIES_KEY, (Serializable) data);
        bundle.putInt(ALERT_MODE_KEY, mode);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug("ServiceSyncRealTimeToCloud destroyed");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // 在工作线程执行
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey(ALERT_MODE_KEY)) {
                    alertMode = bundle.getInt(ALERT_MODE_KEY, ALERT_NONE);
                }
                // The upload runs only when the entity key is present; an intent carrying just an
                // alert mode only updates alertMode.
                if (bundle.containsKey(ENTITIES_KEY)) {
                    pendingEntities = (List<Object>) bundle.getSerializable(ENTITIES_KEY);
                    uploadPendingEntities();
                }
            }
        }
    }
}
