/*
 * Tests the save strategies made by SyncStrategyFactory, the ServiceSyncRealTimeToCloud upload
 * service and InstantSyncService against the stub server and the local database. Asynchronous
 * saves report through a Recorder and are awaited; blocking saves pass a null callback and return
 * or store their rows directly. Robolectric does not run started services, so the tests fetch the
 * start intent and call handleIntent themselves. The offline and stopped-server cases check the
 * error status, the toast shown and the syncStatus left on the row.
 */
package me.renrofen.libdata.dao.sync.realtime;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import me.renrofen.libdata.R;
import me.renrofen.libdata.RemoteTestBase;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.sync.InstantSyncService;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Realtime saves: the strategies of SyncStrategyFactory, the upload service behind local-first
 * saves, and the instant sync service.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeSyncTest extends RemoteTestBase {

    /**
     * Records one save: onProgress sets a flag, and onSuccess or onFailure keeps the mode and any
     * error, then releases the latch that await waits on.
     */
    static class Recorder implements SyncCallback {
        final CountDownLatch done = new CountDownLatch(1);
        boolean progress;
        int mode;
        ResultModel error;

        public void onStart(String tag) {
        }

        public void onProgress(String tag, int mode) {
            progress = true;
        }

        public void onSuccess(String tag, int mode, List<Object> snapshot) {
            this.mode = mode;
            done.countDown();
        }

        public void onFailure(String tag, int mode, ResultModel errorTip) {
            this.mode = mode;
            error = errorTip;
            done.countDown();
        }
    }

    /**
     * Returns the local project row with this uuid, or null when none was stored.
     */
    private static EtProject local(String uuid) {
        EtProject key = new EtProject();
        key.setUuid(uuid);
        return DaoFactory.newQuerier(context()).findByPrimaryKey(key, false, null);
    }

    /**
     * Returns the next service start the app asked for, or null when none was started.
     */
    private static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void cloudThenLocalKeepsTheServersRow() throws Exception {
        Recorder cb = new Recorder();
        SyncStrategyFactory.createCloudThenLocalStrategy(context()).syncAll(cb, true, "t", project("p1", "t1", "Trip"));
        await(cb.done);
        assertNull(cb.error);
        assertTrue(cb.progress);
        // A successful cloud-then-local save reports mode 2; the failed one further down reports
        // mode 1.
        assertEquals(2, cb.mode);
        EtProject saved = local("p1");
        assertEquals("Trip", saved.getName());
        assertTrue(saved.getCreatedAt() > 0);
        // The row came from the server, so it is stored with createdAt set and syncStatus 0.
        assertEquals(Integer.valueOf(0), saved.getSyncStatus());

        // the blocking form answers with the rows it saved
        List<Object> rows = SyncStrategyFactory.createCloudThenLocalStrategy(context()).syncAll(null, false, "t", project("p1", "t1", "Trip 2"));
        assertEquals("Trip 2", ((EtProject) rows.get(0)).getName());
        assertEquals("Trip 2", local("p1").getName());
    }

    @Test
    public void localFirstSavesHereAndTheServiceUploads() throws Exception {
        // a pending status the caller set is kept (a row without one becomes 2, see below)
        EtProject created = project("p2", "t1", "Home");
        // Status 1 is kept, while a row given with no status is stored with 2, as the next test
        // shows.
        created.setSyncStatus(1);
        Recorder cb = new Recorder();
        SyncStrategyFactory.createLocalFirstSilentStrategy(context()).syncAll(cb, true, "t", created);
        await(cb.done);
        assertNull(cb.error);
        assertEquals(Integer.valueOf(1), local("p2").getSyncStatus());

        // The local-first save itself starts the upload service; running that service marks the
        // row synced and gives it the server's createdAt.
        Intent intent = nextService();
        assertEquals(ServiceSyncRealTimeToCloud.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(ServiceSyncRealTimeToCloud.class, intent).create().handleIntent();
        assertEquals(Integer.valueOf(0), local("p2").getSyncStatus());
        assertTrue(local("p2").getCreatedAt() > 0);
    }

    @Test
    public void localFirstBlockingSaveStaysUnsyncedUntilUploaded() {
        // offline the row waits, unsynced, for a later sync
        setOnline(false);
        SyncStrategyFactory.createLocalFirstSilentStrategy(context()).syncAll(null, false, "t", project("p6", "t1", "D"));
        // Offline, the row is stored with status 2 and no upload service is started.
        assertEquals(Integer.valueOf(2), local("p6").getSyncStatus());
        assertNull(nextService());

        // online it is synced once the service has uploaded it
        setOnline(true);
        SyncStrategyFactory.createLocalFirstSilentStrategy(context()).syncAll(null, false, "t", project("p7", "t1", "E"));
        // The status is still 2 right after the save; only the service run sets it to 0.
        assertEquals(Integer.valueOf(2), local("p7").getSyncStatus());
        Robolectric.buildIntentService(ServiceSyncRealTimeToCloud.class, nextService()).create().handleIntent();
        assertEquals(Integer.valueOf(0), local("p7").getSyncStatus());
    }

    @Test
    public void offlineAndUnreachableServer() throws Exception {
        setOnline(false);
        Recorder cloud = new Recorder();
        SyncStrategyFactory.createCloudThenLocalStrategy(context()).syncAll(cloud, true, "t", project("p3", "t1", "A"));
        // Checked without awaiting: offline, the failure has already reached the callback when
        // syncAll returns, and nothing is stored locally.
        assertEquals(-101, cloud.error.getStatus());
        assertNull(local("p3"));

        // local first keeps the row unsynced, tells the user, and starts no upload
        Recorder first = new Recorder();
        SyncStrategyFactory.createLocalFirstAlertingStrategy(context()).syncAll(first, true, "t", project("p3", "t1", "A"));
        await(first.done);
        assertEquals(Integer.valueOf(2), local("p3").getSyncStatus());
        // The alerting strategy shows this toast for a row left offline.
        assertEquals(context().getString(R.string.ib_has_offline_data), ShadowToast.getTextOfLatestToast());
        assertNull(nextService());
        try {
            // A save with no entities throws before anything is sent.
            SyncStrategyFactory.createCloudThenLocalStrategy(context()).syncAll(null, true, "t");
            fail("an empty save is refused");
        } catch (UnsupportedOperationException expected) {
        }

        setOnline(true);
        // Online but with no server listening, the save fails with -102 in mode 1 and stores
        // nothing.
        server.stop();
        try {
            Recorder failed = new Recorder();
            SyncStrategyFactory.createCloudThenLocalStrategy(context()).syncAll(failed, true, "t", project("p4", "t1", "B"));
            await(failed.done);
            assertEquals(-102, failed.error.getStatus());
            assertEquals(1, failed.mode);
            assertNull(local("p4"));

            List<Object> pending = new ArrayList<>();
            pending.add(local("p3"));
            // Running the upload service with ALERT_TOAST while the server is down leaves the row
            // at 2 and shows the background offline toast; the idle lets the toast be posted.
            ServiceSyncRealTimeToCloud.start(context(), pending, ServiceSyncRealTimeToCloud.ALERT_TOAST);
            Robolectric.buildIntentService(ServiceSyncRealTimeToCloud.class, nextService()).create().handleIntent();
            shadowOf(getMainLooper()).idle();
            assertEquals(context().getString(R.string.ib_tip_bg_has_offline_data), ShadowToast.getTextOfLatestToast());
            assertEquals(Integer.valueOf(2), local("p3").getSyncStatus());
        } finally {
            // A new stub is started so that stopServer after the class still finds a running
            // server.
            server = StubServer.start();
        }
    }

    @Test
    public void instantSyncClearsTheSyncStatusOfWhatItGets() {
        EtProject project = project("p5", "t1", "C");
        project.setSyncStatus(2);
        ArrayList<Object> entities = new ArrayList<>();
        entities.add(project);
        // The entities go in as a serializable ArrayList extra.
        Intent intent = new Intent(context(), InstantSyncService.class).putExtra("entities", entities);
        Robolectric.buildIntentService(InstantSyncService.class, intent).create().handleIntent();
        // The test checks the same object it put in the intent, whose syncStatus the service has
        // cleared.
        assertNull(project.getSyncStatus());
    }
}
