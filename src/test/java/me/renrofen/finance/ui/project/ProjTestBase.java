/*
 * Holds one stub server per test class, started and stopped by the class hooks, and publishes its
 * base URL as the system property finance.server. Before every test, signIn routes callbacks to
 * the main thread, marks the device online, stores u1 as the signed-in user with current team t1,
 * and upserts the team, users u1 and u2, and their two team memberships. The remaining helpers
 * build entities, upsert and query through DaoFactory, and drive screens by walking view trees.
 * waitFor, clickFoot and the sheet helpers idle the main looper so that posted work is applied
 * before a test asserts.
 */
package me.renrofen.finance.ui.project;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import me.renrofen.finance.R;
import me.renrofen.finance.ui.team.TeamTestSupport;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.prefs.AccountPrefs;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the project, record and tag screen tests: the replacement server, user u1
 * signed in to team t1 with member u2, and small helpers to drive the screens.
 */
public abstract class ProjTestBase {
    /**
     * Static and shared by every test of a subclass; team is rebuilt before each test.
     */
    protected static StubServer server;
    protected static EtTeam team;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        // The property is set before any screen is built, so the app sees the stub server's
        // address.
        System.setProperty("finance.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() {
        // On a device Retrofit hands its callbacks to the main thread; off Dalvik to OkHttp's.
        TeamTestSupport.callbacksOnMainThread();
        // Every test starts online, and a test that needs no connection switches it off after
        // this.
        setOnline(true);
        AccountPrefs.saveUser(context(), user("u1", "Ann"), 1);
        AccountPrefs.setCurrentTeam(context(), "t1");
        team = new EtTeam();
        team.setId("t1");
        team.setName("Team");
        team.setCreatorId("u1");
        team.setStatus(0);
        team.setPrivacy(0);
        // save upserts, so running this before every test leaves one copy of each row rather than
        // duplicates.
        save(team, user("u1", "Ann"), user("u2", "Bob"), teamUser("u1"), teamUser("u2"));
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void save(Object... rows) {
        // Takes rows of any entity types mixed in one call.
        DaoFactory.newUpserter(context()).upsertAll(null, false, rows);
    }

    /**
     * key is an entity with its primary-key fields set; the stored row with that key is returned.
     */
    protected static <T> T local(T key) {
        return DaoFactory.newQuerier(context()).findByPrimaryKey(key, false, null);
    }

    protected static EtUser user(String id, String nick) {
        EtUser user = new EtUser();
        user.setId(id);
        user.setNick(nick);
        // The avatar name comes from the id: u2 gives a_u2.png.
        user.setAvatar("a_" + id + ".png");
        return user;
    }

    private static EtTeamUser teamUser(String userId) {
        EtTeamUser teamUser = new EtTeamUser();
        // The membership id joins team and user, as in t1-u2; u1 gets role 0 and every other user
        // role 2.
        teamUser.setId("t1-" + userId);
        teamUser.setTeamId("t1");
        teamUser.setUserId(userId);
        teamUser.setRole(userId.equals("u1") ? 0 : 2);
        teamUser.setStatus(0);
        return teamUser;
    }

    protected static EtProject project(String uuid, String name, int privacy) {
        EtProject project = new EtProject();
        project.setUuid(uuid);
        project.setTeamId("t1");
        project.setCreatorId("u1");
        project.setName(name);
        // The default colour that projectRowsShowTheirOwnColours expects for rows without a colour
        // of their own.
        project.setColor("#4CAF50");
        project.setPrivacy(privacy);
        project.setStatus(0);
        project.setSyncStatus(0);
        project.setRecordStatus(0);
        return project;
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper until the condition holds (callbacks of OkHttp and worker threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling plus a 10 ms sleep, roughly five seconds, give OkHttp and
        // worker threads time to post their results.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle and check let a condition met during the final sleep still pass; otherwise
        // the assertion fails with "condition not reached".
        shadowOf(getMainLooper()).idle();
        assertTrue("condition not reached", condition.call());
    }

    /** Clicks button INDEX of the foot bar, as a tap on it would. */
    protected static void clickFoot(Activity activity, int id, int index) {
        // The button is found by a tag equal to its index and an attached click listener.
        View button = find(activity.findViewById(id), index);
        assertTrue("no foot button " + index, button != null);
        button.performClick();
        // Idling runs whatever the click posted to the main looper before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    private static View find(View view, int index) {
        // The tag must be an Integer to match; a tag holding the string "1" would not.
        if (Integer.valueOf(index).equals(view.getTag()) && view.hasOnClickListeners()) {
            return view;
        }
        // Depth-first search in child order, returning the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), index);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays out the sheets of the info area and taps the row that shows TEXT. */
    protected static void pickInSheet(Activity activity, String text) throws Exception {
        View info = activity.findViewById(R.id.info);
        View view = null;
        // Up to 300 rounds of a fixed 1080 by 1920 layout, because the sheet's rows exist only
        // after the info area is measured and laid out.
        for (int i = 0; i < 300 && view == null; i++) {
            shadowOf(getMainLooper()).idle();
            info.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            info.layout(0, 0, 1080, 1920);
            view = findText(info, text);
            Thread.sleep(view == null ? 10 : 0);
        }
        assertTrue("no row " + text, view != null);
        // The matching text view may not be clickable itself, so the search climbs to the nearest
        // ancestor that has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static View findText(View view, String text) {
        // Only an exact match of the whole text counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types TEXT into the input sheet shown in the info area and confirms it with the keyboard. */
    protected static void typeInSheet(Activity activity, String text) {
        EditText input = findEdit(activity.findViewById(R.id.info));
        input.setText(text);
        // IME_ACTION_DONE stands for the keyboard's confirm key, which is what submits the sheet.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(getMainLooper()).idle();
    }

    private static EditText findEdit(View view) {
        // Returns the first EditText found depth-first.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
