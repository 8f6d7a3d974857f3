/*
 * Drives the library's remote APIs against the stub server of RemoteTestBase and checks both the
 * callbacks' answers and what ends up in AccountPrefs and the local database. Each call hands a
 * Result or Query recorder to a factory-made API, and the test blocks on the recorder's get()
 * before asserting, so the steps run strictly one after another. The first test chains sign-in,
 * device and user saves, team changes, broadcasts, queries, cloud save and Qiniu calls, and each
 * step uses ids returned by the step before it. The other tests cover how sign-in picks the
 * current team and how refusals, HTTP errors and being offline reach the callbacks.
 */
package me.renrofen.libdata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.renrofen.libdata.broadcast.BroadcastApiFactory;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.e.a.cloudsave.CloudSaveCallback;
import me.renrofen.libdata.e.a.cloudsave.CloudSaveFactory;
import me.renrofen.libdata.e.a.team.TeamServiceFactory;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.project.EtProjectBroadcast;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamBroadcast;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.entity.userteam.EtUserDevice;
import me.renrofen.libdata.entity.userteam.EtUserDeviceSoft;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libdata.qiniu.QiniuApi;
import me.renrofen.libdata.qiniu.QiniuApiFactory;
import me.renrofen.libdata.query.QueryApiFactory;
import me.renrofen.libdata.query.QueryCallback;
import me.renrofen.libdata.task.sync.TaskFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The calls to the server: sign-in, user and device tasks, team services, cloud save, queries,
 * project broadcasts and Qiniu.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServicesTest extends RemoteTestBase {

    /** Records a query answer. */
    static class Query<T> extends Result<T> implements QueryCallback<T> {
        /**
         * Total the server reported for the query, kept apart from the data; the single matching
         * project broadcast below gives 1.
         */
        int count;

        /**
         * count is stored before onComplete because onComplete releases the latch, and the waiting
         * test may read count as soon as that happens.
         */
        public void onResult(String dataTag, int count, T data, ResultModel err) {
            this.count = count;
            onComplete(dataTag, data, err);
        }
    }

    /**
     * Builds a one-entity query map of the form {entity: {where: {field: value}, start: 0, length:
     * 10}}, which asks for the first page of up to ten rows. Several entities are combined by
     * putAll on distinct entity keys, as the multi query below does; a repeated key would replace
     * the earlier query.
     */
    private static Map<String, Object> where(String entity, String field, String value) {
        Map<String, Object> where = new HashMap<>();
        where.put(field, value);
        Map<String, Object> query = new HashMap<>();
        query.put("where", where);
        query.put("start", 0);
        query.put("length", 10);
        Map<String, Object> queries = new HashMap<>();
        queries.put(entity, query);
        return queries;
    }

    /**
     * Reads back the local row whose primary key matches the key fields of the given entity, or
     * null when there is none, so tests can compare the server's answer with what was stored on
     * this device.
     */
    private static <T> T local(T key) {
        return DaoFactory.newQuerier(context()).findByPrimaryKey(key, false, null);
    }

    @Test
    public void signedInUserWorksWithTeamsBroadcastsAndFiles() throws Exception {
        // A null error means the sign-in went through; the prefs then hold status 1, a non-empty
        // token and the user with the nick that signIn gave.
        assertNull(signIn("u4"));
        assertEquals(1, AccountPrefs.getLoginStatus(context()));
        assertTrue(AccountPrefs.getToken(context()).length() > 0);
        String userId = AccountPrefs.getUserId(context());
        assertEquals("nick u4", AccountPrefs.getUser(context()).getNick());

        EtUserDevice device = new EtUserDevice();
        device.setUserId(userId);
        device.setDeviceId(AccountPrefs.getOrCreateDeviceId(context()));
        Result<EtUserDevice> saved = new Result<>();
        // The server assigns the id, so a non-null id shows the device row came back from it.
        TaskFactory.createDeviceTask(context()).saveDevice(saved, "device", device, new EtUserDeviceSoft());
        assertNotNull(saved.get().getId());

        EtUser user = new EtUser();
        user.setId(userId);
        user.setNick("Renamed");
        Result<EtUser> renamed = new Result<>();
        // The save must update the signed-in user in AccountPrefs as well as the local user row,
        // and the next two asserts check both.
        TaskFactory.createUserTask(context()).saveUser(renamed, "user", user);
        assertTrue(renamed.get().getCreatedAt() > 0);
        assertEquals("Renamed", AccountPrefs.getUser(context()).getNick());
        assertEquals("Renamed", local(user).getNick());

        // team services keep the server's answer on this device too
        String teamId = createTeam("Team 4");
        EtTeam team = new EtTeam();
        team.setId(teamId);
        team.setName("Team 4b");
        Result<EtTeam> updated = new Result<>();
        TeamServiceFactory.createUpdater(context()).update(updated, "update", team);
        assertEquals("Team 4b", updated.get().getName());
        assertEquals("Team 4b", local(team).getName());
        EtTeamUser member = new EtTeamUser();
        member.setTeamId(teamId);
        member.setUserId("someone");
        member.setRole(1);
        member.setStatus(0);
        Result<EtTeamUser> added = new Result<>();
        TeamServiceFactory.createUserAdder(context()).addUser(added, "add", member);
        // The server's id is copied into the member so that the removal targets the row just
        // added; status 1 is what the removal sends, and both the answer and the local row must
        // then show it.
        member.setId(added.get().getId());
        member.setStatus(1);
        Result<EtTeamUser> removed = new Result<>();
        TeamServiceFactory.createRemover(context()).remove(removed, "remove", member);
        assertEquals(Integer.valueOf(1), removed.get().getStatus());
        assertEquals(Integer.valueOf(1), local(member).getStatus());
        EtTeamBroadcast notice = new EtTeamBroadcast();
        notice.setTeamId(teamId);
        notice.setContent("hello team");
        Result<EtTeamBroadcast> sent = new Result<>();
        TeamServiceFactory.createBroadcastService(context()).saveBroadcast(sent, "send", notice);
        assertTrue(sent.get().getCreatedAt() > 0);

        // project broadcasts: save and query; then both broadcasts are deleted, and queries no
        // longer answer them
        EtProjectBroadcast broadcast = new EtProjectBroadcast();
        broadcast.setTeamId(teamId);
        broadcast.setProjectUuid("pj");
        broadcast.setContent("budget done");
        broadcast.setRecordStatus(0);
        Result<EtProjectBroadcast> posted = new Result<>();
        BroadcastApiFactory.create(context()).saveBroadcast(posted, "post", broadcast);
        String broadcastId = posted.get().getId();
        Query<List<EtProjectBroadcast>> list = new Query<>();
        // The query goes to the projectBroadcast entity filtered on projectUuid "pj", so it
        // matches only the broadcast posted just above.
        QueryApiFactory.create(context()).queryList(EtProjectBroadcast.class, where("projectBroadcast", "projectUuid", "pj"), "q", list);
        assertEquals("budget done", list.get().get(0).getContent());
        assertEquals(1, list.count);
        // Both queries select by the same team id, so the team notice and the project broadcast
        // are answered in one call, grouped under their entity keys.
        Map<String, Object> both = where("teamBroadcast", "teamId", teamId);
        both.putAll(where("projectBroadcast", "teamId", teamId));
        Query<Map<String, List<Object>>> multi = new Query<>();
        QueryApiFactory.create(context()).queryMulti(both, "m", multi);
        assertEquals("hello team", ((EtTeamBroadcast) multi.get().get("teamBroadcast").get(0)).getContent());
        // multi.data is read directly because get() on the line before already waited for the
        // answer.
        assertEquals(broadcastId, ((EtProjectBroadcast) multi.data.get("projectBroadcast").get(0)).getId());

        Result<Boolean> deleted = new Result<>();
        // sent.data holds the team broadcast saved earlier; its server id names the row to delete.
        TeamServiceFactory.createBroadcastService(context()).deleteBroadcast(deleted, "delete", sent.data.getId());
        assertEquals(Boolean.TRUE, deleted.get());
        Result<Boolean> gone = new Result<>();
        BroadcastApiFactory.create(context()).deleteBroadcast(gone, "delete", broadcastId);
        assertEquals(Boolean.TRUE, gone.get());
        Query<Map<String, List<Object>>> after = new Query<>();
        QueryApiFactory.create(context()).queryMulti(both, "m", after);
        // The sum is zero only if both entity lists come back empty, so a failure of either
        // deletion would show here.
        assertEquals(0, after.get().get("teamBroadcast").size() + after.data.get("projectBroadcast").size());

        // cloud save answers with the stored rows
        final Result<Map<String, List>> cloud = new Result<>();
        // CloudSaveCallback reports through onResult, so this adapter forwards to the Result
        // recorder to reuse its latch and get().
        CloudSaveFactory.create(context()).submit(new CloudSaveCallback() {
            public void onStart(String requestTag) {
            }

            public void onResult(String resultTag, Map<String, List> data, ResultModel result) {
                cloud.onComplete(resultTag, data, result);
            }
        }, "cloud", project("c1", teamId, "Cloud"));
        // The answer is keyed by table name; a positive updatedAt shows the project row came back
        // as the server stored it.
        assertTrue(((EtProject) cloud.get().get("project").get(0)).getUpdatedAt() > 0);

        // Qiniu: an upload token the SDK can parse, and a download URL for a key
        Result<String> token = new Result<>();
        QiniuApiFactory.create(context()).getUploadToken(token, "token", null);
        assertEquals(3, token.get().split(":").length);
        Result<String> url = new Result<>();
        QiniuApiFactory.create(context()).getFileUrl(url, "url", "photo-1");
        // For this stub the file URL is the server's base URL followed by the key.
        assertEquals(server.baseUrl() + "photo-1", url.get());
        // two requests on one instance each answer their own caller
        QiniuApi qiniu = QiniuApiFactory.create(context());
        Result<String> firstToken = new Result<>();
        Result<String> secondUrl = new Result<>();
        // Both requests are issued before either is awaited, so if the callbacks on the shared
        // instance got mixed up, one of the asserts below would fail.
        qiniu.getUploadToken(firstToken, "token", null);
        qiniu.getFileUrl(secondUrl, "url", "photo-2");
        assertEquals(3, firstToken.get().split(":").length);
        assertEquals(server.baseUrl() + "photo-2", secondUrl.get());
    }

    @Test
    public void signInKeepsOrChoosesTheCurrentTeam() throws Exception {
        // signIn's error is not checked here; the asserts that follow depend on the sign-in having
        // gone through.
        signIn("u5");
        // a first sign-in: the account's own team, made by the server, is the current one
        EtTeam own = new EtTeam();
        own.setId(AccountPrefs.getCurrentTeam(context()));
        // The server names the account's own team after the user's nick, here "nick u5".
        assertEquals("nick u5", local(own).getName());
        String first = createTeam("First");
        String second = createTeam("Second");
        EtTeam stale = new EtTeam();
        stale.setId("stale");
        stale.setName("stale");
        stale.setCreatorId("x");
        stale.setStatus(0);
        stale.setPrivacy(0);
        // This team exists only in the local database and never on the server, so the next sign-in
        // has to drop it.
        DaoFactory.newUpserter(context()).upsert(null, false, stale);

        // This id is not one the server lists; after signing in again, the test expects the team
        // created last, second, to become current.
        AccountPrefs.setCurrentTeam(context(), "left long ago");
        signIn("u5");
        assertEquals(second, AccountPrefs.getCurrentTeam(context()));
        // the teams the server no longer lists go, in the background
        for (int i = 0; i < 500 && local(stale) != null; i++) {
            Thread.sleep(10);
        }
        assertNull(local(stale));
        // A current team that the server still lists is kept through a sign-in.
        AccountPrefs.setCurrentTeam(context(), first);
        signIn("u5");
        assertEquals(first, AccountPrefs.getCurrentTeam(context()));
    }

    @Test
    public void failuresReachTheCallbacks() throws Exception {
        // the server's refusals come back with its status and message
        EtTeam team = new EtTeam();
        team.setId("no such team");
        Result<EtTeam> update = new Result<>();
        TeamServiceFactory.createUpdater(context()).update(update, "u", team);
        // get() is called only to wait; the data is not used, the error is.
        update.get();
        assertEquals(404, update.error.getStatus());
        assertNotNull(update.error.getMessage());
        Result<java.util.Map<String, Object>> join = new Result<>();
        // No sign-in has happened in this test, and the server refuses the join with 401.
        TeamServiceFactory.createJoiner(context()).join(join, "j", new EtTeam(), new EtTeamUser());
        join.get();
        assertEquals(401, join.error.getStatus());

        // an HTTP error answer, without a body, is reported as a server error
        EtUser user = new EtUser();
        user.setId(AccountPrefs.getUserId(context()));
        user.setNick("Renamed");
        // The stub answers every request with this status until it is set back to 0; the finally
        // block resets it because all tests of the class share the server.
        server.httpError = 500;
        try {
            // The failed sign-in reports -102 through its callback, and so does the user save that
            // follows.
            assertEquals(-102, signIn("u6").getStatus());
            Result<EtUser> renamed = new Result<>();
            TaskFactory.createUserTask(context()).saveUser(renamed, "user", user);
            renamed.get();
            assertEquals(-102, renamed.error.getStatus());
        } finally {
            server.httpError = 0;
        }

        // offline nothing is sent
        setOnline(false);
        Result<Boolean> login = new Result<>();
        TaskFactory.createLoginTask(context()).login(login, new Object[0]);
        assertEquals(-101, login.error.getStatus());
        Query<List<EtProjectBroadcast>> query = new Query<>();
        QueryApiFactory.create(context()).queryList(EtProjectBroadcast.class, where("projectBroadcast", "teamId", "t"), "q", query);
        assertEquals(-101, query.error.getStatus());
        Result<String> token = new Result<>();
        QiniuApiFactory.create(context()).getUploadToken(token, "t", null);
        assertEquals(-101, token.error.getStatus());
        assertEquals(0, AccountPrefs.getLoginStatus(context()));

        setOnline(true);
        try {
            // Calling saveDevice with no entities throws at once, so no callback is given.
            TaskFactory.createDeviceTask(context()).saveDevice(null, "d");
            fail("nothing to send is refused");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
