/*
 * Provides the shared setup for the remote tests: one stub server per test class, the application
 * context, and recorders whose get() blocks until a callback has run. Callbacks may come on OkHttp
 * threads or be posted to the main looper, so await keeps idling the Robolectric main looper while
 * it waits. signIn, createTeam and project build the requests and rows that the test classes use
 * most.
 */
package me.renrofen.libdata;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.renrofen.libdata.e.a.team.TeamServiceFactory;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.entity.userteam.EtUserDetailInfo;
import me.renrofen.libdata.entity.userteam.EtUserSns;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libdata.task.sync.TaskFactory;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server for a test class and waits for callbacks that arrive on OkHttp
 * threads or through the main looper (AsyncTask results).
 */
@Config(application = Application.class)
public abstract class RemoteTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        // The stub's base URL goes into the finance.server property before any test of the class
        // runs.
        System.setProperty("finance.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void await(CountDownLatch latch) throws InterruptedException {
        // Waits up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each round
        // so that results posted there get delivered; the final idle flushes anything posted just
        // as the latch reached zero.
        for (int i = 0; i < 1000 && !latch.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idle();
        assertEquals("callback not reached", 0, latch.getCount());
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the tests model being offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Records what a LoadCallback heard. */
    public static class Result<T> implements LoadCallback<T> {
        /**
         * Counts down once, so get() returns after the first callback; a later onComplete would
         * still overwrite data and error.
         */
        public final CountDownLatch done = new CountDownLatch(1);
        public T data;
        public ResultModel error;

        public void onStart(String tag) {
        }

        public void onComplete(String tag, T data, ResultModel error) {
            this.data = data;
            this.error = error;
            done.countDown();
        }

        /**
         * data may be null when the call failed, so callers check error after this returns.
         */
        public T get() throws InterruptedException {
            await(done);
            return data;
        }
    }

    /** Signs in through LoginTask as the WeChat account openId. */
    protected static ResultModel signIn(String openId) throws InterruptedException {
        EtUserSns sns = new EtUserSns();
        sns.setRegisterMethod(3);
        sns.setOpenId(openId);
        sns.setNick("nick " + openId);
        Result<Boolean> login = new Result<>();
        TaskFactory.createLoginTask(context()).login(login, sns, new EtUserDetailInfo());
        // Waits for the login callback; the returned error is null on success.
        login.get();
        return login.error;
    }

    /** Creates a team through TeamJoiner and gives its id. */
    protected static String createTeam(String name) throws InterruptedException {
        EtTeam team = new EtTeam();
        team.setName(name);
        team.setCreatorId(AccountPrefs.getUserId(context()));
        team.setStatus(0);
        team.setPrivacy(0);
        EtTeamUser teamUser = new EtTeamUser();
        teamUser.setRole(0);
        teamUser.setStatus(0);
        Result<Map<String, Object>> join = new Result<>();
        TeamServiceFactory.createJoiner(context()).join(join, "join", team, teamUser);
        // Reads the created team from the "team" entry of the join answer; this needs a signed-in
        // user, whose id becomes the creator.
        return ((EtTeam) join.get().get("team")).getId();
    }

    protected static EtProject project(String uuid, String teamId, String name) {
        EtProject project = new EtProject();
        project.setUuid(uuid);
        project.setTeamId(teamId);
        // The creator is always "u1", whatever user is signed in.
        project.setCreatorId("u1");
        project.setName(name);
        project.setPrivacy(0);
        project.setStatus(0);
        project.setRecordStatus(0);
        return project;
    }
}
