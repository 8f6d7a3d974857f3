/*
 * Checks the lazy sync service end to end: a request is sent through SyncRequestFactory, the
 * started ServiceSyncLazy is run by hand, and its outcome is read from the local broadcasts it
 * sends. Rows are put on the server with cloud save or into the local database with the upserter,
 * and the effect of a sync is checked with SQL against the local tables. Each run adds its
 * broadcasts to results in order, so results.get(i) is the i-th report since the list was last
 * cleared.
 */
package me.renrofen.libdata.dao.sync.lazy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.renrofen.libdata.RemoteTestBase;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.e.a.cloudsave.CloudSaveCallback;
import me.renrofen.libdata.e.a.cloudsave.CloudSaveFactory;
import me.renrofen.libdata.entity.extra.EtSyncRecord;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lazy sync: team info, upload of pending rows, download of the changes since the last sync in
 * pages, and the sync record kept per team and table.
 */
@RunWith(RobolectricTestRunner.class)
public class LazySyncTest extends RemoteTestBase {
    /**
     * Filled by the receiver registered in listen; its indexes count the broadcasts of the current
     * test.
     */
    private final List<Intent> results = new ArrayList<>();

    @Before
    public void listen() {
        // Registered before each test so that no report from the test's syncs is missed.
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("com.example.libdata.sync_Lazy"));
    }

    /** Runs the sync service on the next intent the app started, as Android would. */
    private void runStartedSync() {
        // Robolectric does not run started services, so the test takes the start intent and calls
        // the service's handleIntent itself; the main looper is idled afterwards so the result
        // broadcasts reach the receiver.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceSyncLazy.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(ServiceSyncLazy.class, intent).create().handleIntent();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Runs a query expected to give a single value and returns the first column of its first row
     * as text; it fails if there are no rows.
     */
    private static String one(String sql, String... args) {
        Map<String, String> row = DaoFactory.newQuerier(context()).queryMaps(sql, args, false, null).get(0);
        return row.values().iterator().next();
    }

    /**
     * Puts rows on the server through cloud save, waits for the answer and fails the test on any
     * error, so later syncs have something to download.
     */
    private static void saveOnServer(List<Object> rows) throws InterruptedException {
        final Result<Map<String, List>> saved = new Result<>();
        CloudSaveFactory.create(context()).submitList(new CloudSaveCallback() {
            public void onStart(String requestTag) {
            }

            public void onResult(String resultTag, Map<String, List> data, ResultModel result) {
                saved.onComplete(resultTag, data, result);
            }
        }, "save", rows);
        saved.get();
        assertNull(saved.error);
    }

    private List<String> changed(int index) {
        return results.get(index).getStringArrayListExtra("sync_Lazy_changed_entities");
    }

    @Test
    public void signInSyncsTeamsUploadsAndDownloadsInPages() throws Exception {
        // -300 is what the tests expect from a sync that ran through, here and below.
        assertNull(signIn("lazy"));
        // the sign-in's sync covers the teams its answer listed: the account's own team
        runStartedSync();
        assertEquals(-300, results.get(0).getIntExtra("sync_Lazy_error_code", 0));
        // Cleared so that index 0 is the report of the next sync.
        results.clear();
        String teamId = createTeam("Lazy team");
        List<Object> remote = new ArrayList<>();
        // The 311 server rows plus the one pending local row give the 312 projects counted below.
        for (int i = 0; i < 311; i++) {
            remote.add(project("r" + i, teamId, "remote " + i));
        }
        saveOnServer(remote);
        EtProject pending = project("mine", teamId, "mine");
        // Status 2 marks the row as waiting for upload; after the sync it must be 0 and carry the
        // server's createdAt.
        pending.setSyncStatus(2);
        DaoFactory.newUpserter(context()).upsert(null, false, pending);
        EtTeam gone = new EtTeam();
        gone.setId("gone");
        gone.setName("left");
        gone.setCreatorId("x");
        gone.setStatus(0);
        gone.setPrivacy(0);
        // This team is only in the local database; the sync drops it because the server does not
        // list it.
        DaoFactory.newUpserter(context()).upsert(null, false, gone);

        // a sync with no team given: the teams come from the server
        SyncRequestFactory.newBuilder(context()).send();
        runStartedSync();
        assertEquals(-300, results.get(0).getIntExtra("sync_Lazy_error_code", 0));
        assertTrue(changed(0).contains("project"));
        assertEquals("0", one("select count(*) from team where id=?", "gone"));
        assertEquals("1", one("select count(*) from team where id=?", teamId));
        assertEquals("0", one("select syncStatus from project where uuid=?", "mine"));
        assertTrue(Long.parseLong(one("select createdAt from project where uuid=?", "mine")) > 0);
        assertEquals("312", one("select count(*) from project where teamId=?", teamId));
        EtSyncRecord key = new EtSyncRecord();
        key.setTeamId(teamId);
        key.setEntityName("project");
        EtSyncRecord record = DaoFactory.newQuerier(context()).findByPrimaryKey(key, false, null);
        // The sync record stores as its last sync time the newest updatedAt among the downloaded
        // projects.
        assertEquals(one("select max(updatedAt) from project"), String.valueOf(record.getLastSyncTime()));

        // later changes on the server come down; an unchanged sync reports nothing changed
        EtProject edited = project("r5", teamId, "edited");
        List<Object> edit = new ArrayList<>();
        edit.add(edited);
        saveOnServer(edit);
        // The request id given here comes back in the service's report.
        SyncRequestFactory.newBuilder(context()).addTeamIds(teamId).addEntityNames("project").setRequestId("r2").send();
        runStartedSync();
        assertEquals("r2", results.get(1).getStringExtra("sync_Lazy_request_id"));
        assertEquals("edited", one("select name from project where uuid=?", "r5"));
        assertTrue(changed(1).contains("project"));
        SyncRequestFactory.newBuilder(context()).addTeamIds(teamId).addEntityNames("project").send();
        runStartedSync();
        // Nothing changed on the server since the previous sync, so the changed list is empty.
        assertTrue(changed(2).isEmpty());
    }

    @Test
    public void pendingRowsOfAFullUploadPageAreSentOnce() {
        List<Object> pending = new ArrayList<>();
        // The test's name treats these 150 pending rows as a full upload page.
        for (int i = 0; i < 150; i++) {
            EtProject row = project("up" + i, "t1", "pending " + i);
            row.setSyncStatus(2);
            pending.add(row);
        }
        DaoFactory.newUpserter(context()).upsertBatch(null, false, pending);
        SyncRequestFactory.newBuilder(context()).addTeamIds("t1").addEntityNames("project").send();
        runStartedSync();
        assertEquals(-300, results.get(0).getIntExtra("sync_Lazy_error_code", 0));
        assertEquals("0", one("select count(*) from project where syncStatus!=0"));
        // the server saved each row once: its updatedAt is still its createdAt
        assertEquals("150", one("select count(*) from project where createdAt=updatedAt"));
    }

    @Test
    public void offlineOrWithoutTeamsTheSyncReportsWhy() throws Exception {
        setOnline(false);
        // Offline, no service is started; the failure is broadcast at once with the request id,
        // and the idle delivers it.
        SyncRequestFactory.newBuilder(context()).setRequestId("r0").send();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(-101, results.get(0).getIntExtra("sync_Lazy_error_code", 0));
        assertEquals("r0", results.get(0).getStringExtra("sync_Lazy_request_id"));

        setOnline(true);
        // The server does not accept this token; the single run reports the server's 401 first and
        // then -301.
        AccountPrefs.setToken(context(), "not signed in");
        SyncRequestFactory.newBuilder(context()).send();
        runStartedSync();
        assertEquals(401, results.get(1).getIntExtra("sync_Lazy_error_code", 0));
        assertEquals(-301, results.get(2).getIntExtra("sync_Lazy_error_code", 0));
    }
}
