/*
 * Drives the app's start path end to end against a StubServer started anew for each test. It
 * covers the first start with and without a splash ad, sign-in, Home with teams, projects and
 * sync, and the update check. Tests shape the server's state directly through api() and putFile(),
 * then start activities through AppLaunch.start and AppLaunch.follow, so services and further
 * activities run as they would on a device. AccountPrefs is read back to check what sign-in
 * stored, and Robolectric's shadows record what the app started or showed.
 */
package me.renrofen.finance;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.renrofen.finance.helper.UpdateChecker;
import me.renrofen.finance.ui.other.AcHelp;
import me.renrofen.finance.ui.other.AcMore;
import me.renrofen.finance.ui.project.AcProjectDetail;
import me.renrofen.finance.ui.project.AcProjects;
import me.renrofen.finance.ui.user.AcLogin;
import me.renrofen.finance.ui.zxing.CaptureActivity;
import me.renrofen.finance.wxapi.WXEntryActivity;
import me.renrofen.libdata.dao.sync.lazy.ServiceSyncLazy;
import me.renrofen.libdata.entity.userteam.EtUserDetailInfo;
import me.renrofen.libdata.entity.userteam.EtUserSns;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libdata.task.sync.TaskFactory;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the start path, each through the app as its host starts it (AppLaunch): the first
 * start, sign-in, Home for a signed-in user and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * A StubServer started for each test; the app reaches it through the finance.server property.
     */
    private StubServer server;
    private Application app;

    @Before
    public void startServer() {
        server = StubServer.start();
        // Set before any activity is created, so the app's requests go to this test's server.
        System.setProperty("finance.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // The Weibo case points HTTPS at a proxy through these properties; clearing them keeps
        // later tests in the same JVM connecting to hosts directly.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.stop();
    }

    @Test
    public void firstStartFollowsTheAdSettingThenHomeSendsToLogin() throws Exception {
        // the server's setting has no ad: Splash, Home, then Login for the signed-out user
        assertTrue(launch() instanceof AcLogin);

        // an ad of 3 s: counted down on the splash, then Home
        putFile("finance_ad_setting.txt", "{\"have_ad\":1,\"ad_url\":\"" + server.baseUrl()
                + "recommend_notes.png\",\"target\":\"com.example.notes\",\"ad_show_time\":3000}");
        // Starts only the splash, without follow(), so the main looper's clock can be advanced by
        // hand.
        Activity splash = AppLaunch.start(launcher());
        final TextView countDown = splash.findViewById(R.id.tv_count_down);
        waitFor(() -> countDown.getVisibility() == View.VISIBLE);
        // After idle(1000) the shown count must be one lower, for example 3 becomes 2, and no
        // activity may have been started yet.
        int shown = Integer.parseInt(countDown.getText().toString());
        idle(1000);
        assertEquals(shown - 1, Integer.parseInt(countDown.getText().toString()));
        assertNull(shadowOf(app).getNextStartedActivity());
        // After 4000 ms in all, past the 3000 ms ad_show_time, the splash must have started Home.
        idle(3000);
        assertEquals(Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInWithQqReachesHomeWeChatEndsInMessages() throws Exception {
        // a first sign-in with the device's QQ account: the server makes the account's own team
        Activity login = launch();
        login.findViewById(R.id.ibt_qq).performClick();
        // follow() runs the services and activities that sign-in starts until the app is quiet,
        // and it must end on Home.
        Activity home = AppLaunch.follow(login);
        assertTrue(home instanceof Home);
        assertEquals(1, AccountPrefs.getLoginStatus(app));
        String token = AccountPrefs.getToken(app);
        String userId = AccountPrefs.getUserId(app);
        // Sending data null yields a reply whose data.team array is read; its first team must have
        // status 0 and the signed-in user as creator.
        JsonObject own = api("team", token, "null").getAsJsonObject("data").getAsJsonArray("team").get(0).getAsJsonObject();
        assertEquals(0, own.get("status").getAsInt());
        assertEquals(userId, own.get("creatorId").getAsString());
        // Home opens on it, named after the user
        assertEquals(own.get("id").getAsString(), AccountPrefs.getCurrentTeam(app));
        assertEquals(android.os.Build.MODEL, text(home, R.id.tv_name));
        // Exactly one device row is stored for this user after the first sign-in.
        JsonObject devices = api("data/query", token, "{\"userDevice\":{\"where\":{\"userId\":\"" + userId + "\"}}}");
        assertEquals(1, devices.getAsJsonObject("data").getAsJsonObject("userDevice").get("count").getAsInt());

        // WeChat is not installed here; its callback hands a canceled sign-in back to Login
        login = AppLaunch.start(new Intent(app, AcLogin.class));
        login.findViewById(R.id.ibt_weixin).performClick();
        // The WeChat button only shows the not-installed toast; the test then starts the entry
        // activity itself and feeds it a canceled response.
        assertEquals(app.getString(R.string.weixin_not_install), ShadowToast.getTextOfLatestToast());
        WXEntryActivity entry = (WXEntryActivity) AppLaunch.start(new Intent(app, WXEntryActivity.class));
        SendAuth.Resp canceled = new SendAuth.Resp();
        canceled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(canceled);
        AppLaunch.follow(entry);
        assertEquals(app.getString(R.string.oath_canceled), ShadowToast.getTextOfLatestToast());

        // Weibo authorizes; its user info host is reached through a proxy on loopback that has no such host
        System.setProperty("https.proxyHost", "127.0.0.1");
        // The proxy port is parsed from the stub server's base URL; stopServer clears both
        // properties again.
        System.setProperty("https.proxyPort", String.valueOf(java.net.URI.create(server.baseUrl()).getPort()));
        login = AppLaunch.start(new Intent(app, AcLogin.class));
        login.findViewById(R.id.ibt_weibo).performClick();
        // The toast is the user-info error string followed by a colon and more text, so only that
        // prefix is checked.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(app.getString(R.string.oath_getuserinfo_error) + ":"));
    }

    @Test
    public void homeShowsTheTeamAndOpensItsParts() throws Exception {
        String userId = signIn();
        String token = AccountPrefs.getToken(app);
        String alpha = createTeam(token, userId, "Alpha", "Meeting at noon");
        createTeam(token, userId, "Beta", null);
        // Money is in hundredths. The two type-1 records give 100000 + 50000 = 150000, shown as
        // 150.00, and the one type-2 record gives 30000, shown as 30.00. The financeCheck names
        // this user as checker with status 1, which is what the message badge check below expects.
        api("data/save", token, "{\"project\":{\"uuid\":\"p1\",\"teamId\":\"" + alpha + "\",\"creatorId\":\"" + userId
                + "\",\"name\":\"Trip\",\"privacy\":0,\"status\":0,\"syncStatus\":0,\"recordStatus\":0},\"finance\":["
                + finance("f1", alpha, userId, 100000, 1) + "," + finance("f2", alpha, userId, 50000, 1) + ","
                + finance("f3", alpha, userId, 30000, 2) + "],\"financeCheck\":{\"uuid\":\"c1\",\"teamId\":\"" + alpha
                + "\",\"projectUuid\":\"p1\",\"financeUuid\":\"f3\",\"creatorId\":\"bob\",\"checkerId\":\""
                + userId + "\",\"status\":1,\"syncStatus\":0,\"recordStatus\":0}}");
        signIn(); // from another device: its answer carries the teams made since
        // Home opens on Alpha rather than Beta, so the name and broadcast checked next are
        // Alpha's.
        AccountPrefs.setCurrentTeam(app, alpha);

        final Home home = (Home) launch();
        assertEquals("Alpha", text(home, R.id.tv_name));
        assertEquals("Meeting at noon", text(home, R.id.tv_broadcast));
        // All TextView texts under the list, in view order, must include the project name and the
        // formatted totals.
        List<String> rows = texts(home.findViewById(R.id.list));
        assertTrue(rows.toString(), rows.contains("Trip")
                && rows.contains(home.getString(R.string.txt_project_finance_income_expense, "150.00", "30.00")));
        // The badge is the first ImageView inside the message button; its drawable must come from
        // the alert icon resource.
        ImageView badge = find(home.findViewById(R.id.mesg_button), ImageView.class).get(0);
        assertEquals(R.mipmap.ic_message_alert_m, shadowOf(badge.getDrawable()).getCreatedFromResId());
        // a project's row opens the project
        ((ViewGroup) home.findViewById(R.id.list)).getChildAt(0).performClick();
        assertStarted(AcProjectDetail.class);

        // the drawer: switch team, the menu, sync and pull to refresh, help and more
        tap(home.findViewById(R.id.nav_team_list), "Beta");
        waitFor(() -> "Beta".equals(text(home, R.id.tv_name)));
        tap(home.findViewById(R.id.lc_nav_menu), home.getString(R.string.lb_nav_project));
        assertStarted(AcProjects.class);
        home.findViewById(R.id.bt_sync).performClick();
        assertEquals(ServiceSyncLazy.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh);
        // The refresh listener is private, so it is read by reflection through the field name
        // mListener and called as a pull gesture would call it; this breaks if the support library
        // renames the field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(ServiceSyncLazy.class.getName(), sync.getComponent().getClassName());
        AppLaunch.run(sync);
        waitFor(() -> !swipe.isRefreshing());
        home.findViewById(R.id.itb_3).performClick();
        assertStarted(AcHelp.class);
        home.findViewById(R.id.itb_4).performClick();
        assertStarted(AcMore.class);

        // scan: a denied camera says so; a granted one opens the scanner
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        home.findViewById(R.id.itb_2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(home.getString(R.string.permission_camera_rationale_scan_deny), ShadowToast.getTextOfLatestToast());
        // Once the camera permission is granted, the same button starts the scanner without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.itb_2).performClick();
        assertStarted(CaptureActivity.class);
    }

    @Test
    public void homeRowsKeepTheirColoursAndReloadedTotalsChangeTheListOnTheMainThread() throws Exception {
        String userId = signIn();
        String token = AccountPrefs.getToken(app);
        String alpha = createTeam(token, userId, "Alpha", null);
        String project = "{\"uuid\":\"%s\",\"teamId\":\"" + alpha + "\",\"creatorId\":\"" + userId
                + "\",\"name\":\"%s\",\"color\":\"%s\",\"privacy\":0,\"status\":0,\"syncStatus\":0,\"recordStatus\":0}";
        // The two projects get green and red colour strings; f1 gives the list a recorded total
        // before the sync below.
        api("data/save", token, "{\"project\":[" + String.format(project, "p1", "Trip", "#4CAF50") + ","
                + String.format(project, "p2", "Red", "#F44336") + "],\"finance\":[" + finance("f1", alpha, userId, 100000, 1) + "]}");
        signIn();
        AccountPrefs.setCurrentTeam(app, alpha);

        final Home home = (Home) launch();
        final RecyclerView list = home.findViewById(R.id.list);
        assertEquals(2, list.getChildCount());
        // Each row's colour tag must carry its project's colour, matched by the row's name rather
        // than by its position.
        for (int i = 0; i < 2; i++) {
            String name = text(list.getChildAt(i), R.id.tv_name);
            GradientDrawable tag = (GradientDrawable) list.getChildAt(i).findViewById(R.id.rlc_project_color_tag).getBackground();
            assertEquals(name, Color.parseColor(name.equals("Red") ? "#F44336" : "#4CAF50"), tag.getColor().getDefaultColor());
        }

        // a sync brings a record; while the totals load in the background, rows bound on the main
        // thread still show what the list was last told
        final List<String> changedInBackground = new ArrayList<>();
        // Every AsyncTask job runs on a new thread and is joined at once, so the submitting thread
        // waits for it. When that thread is the main thread, the rows bound before and after the
        // job are compared. Any difference means the adapter's data changed off the main thread.
        ShadowPausedAsyncTask.overrideExecutor(job -> {
            boolean main = Looper.myLooper() == Looper.getMainLooper();
            String shown = main ? boundRows(list) : "";
            Thread worker = new Thread(job);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (main && !shown.equals(boundRows(list))) {
                changedInBackground.add(shown + " -> " + boundRows(list));
            }
        });
        try {
            // The new income record f2 of 20000, added to f1's 100000, gives 120000, which is
            // expected as 120.00 income and 0.00 expense once the list reloads.
            api("data/save", token, "{\"finance\":[" + finance("f2", alpha, userId, 20000, 1) + "]}");
            home.findViewById(R.id.bt_sync).performClick();
            AppLaunch.run(shadowOf(app).getNextStartedService());
            String reloaded = home.getString(R.string.txt_project_finance_income_expense, "120.00", "0.00");
            waitFor(() -> {
                // Each check first runs 50 ms of main-looper time, so results posted back from the
                // background get delivered.
                idle(50);
                return texts(list).contains(reloaded);
            });
        } finally {
            // Restores the default executor even if the wait times out, so other tests are
            // unaffected.
            ShadowPausedAsyncTask.reset();
        }
        assertTrue(changedInBackground.toString(), changedInBackground.isEmpty());
    }

    @Test
    public void aNewerVersionOffersTheMarketAnOlderSaysNothing() throws Exception {
        signIn();
        // version_code 6 is expected to count as newer, so the dialog shows update_info as its
        // message.
        putFile("v.txt", "{\"version_code\":6,\"version_name\":\"2.1\",\"force_update\":0,\"update_info\":\"Faster sync\"}");
        Activity home = launch();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Faster sync", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the market page for this package; idle(0) lets the click's
        // work run before the started intent is read.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        // Earlier dialogs and toasts are cleared, so the null checks below see only what the
        // second check produces.
        ShadowDialog.reset();
        ShadowToast.reset();
        putFile("v.txt", "{\"version_code\":4,\"version_name\":\"1.9\",\"force_update\":0,\"update_info\":\"Old\"}");
        // The check is started directly on the Home activity, then follow() runs it until quiet; a
        // version_code of 4 must produce neither a dialog nor a toast.
        new UpdateChecker(home).checkUpdate(false);
        AppLaunch.follow(home);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
    }

    // ------------------------------------------------------------------------------------------

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private Activity launch() throws Exception {
        // Starts the launcher activity and follows everything it starts, returning the screen the
        // app ends on.
        return AppLaunch.follow(AppLaunch.start(launcher()));
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis, running the tasks that fall due; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 seconds of
        // waiting, so background threads can finish; the final check fails with "timed out".
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    private void assertStarted(Class<? extends Activity> type) {
        // Consumes the next started activity, so checks must follow the order in which the app
        // started activities.
        assertEquals(type.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of every row as the list's adapter binds them now. */
    private static String boundRows(RecyclerView list) {
        // Binds each position to a new holder of view type 0 instead of reading the attached rows,
        // so the result shows the adapter's data at this moment even when no layout has run.
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.append(texts(holder.itemView)).append(';');
        }
        return rows.toString();
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(root, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** Clicks the clickable view around the text shown under root. */
    private static void tap(View root, String label) {
        for (TextView view : find(root, TextView.class)) {
            if (label.equals(view.getText().toString())) {
                View target = view;
                // Walks up from the text view to the first clickable view, such as the row that
                // holds the label.
                while (!target.isClickable()) {
                    target = (View) target.getParent();
                }
                target.performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** The open id the QQ stand-in signs in with on this device. */
    private String deviceQqOpenId() throws Exception {
        final String[] openId = new String[1];
        Tencent.createInstance("app", app).login(null, "all", new IUiListener() {
            public void onComplete(Object response) {
                openId[0] = ((JSONObject) response).optString("openid");
            }

            public void onError(UiError error) {
            }

            public void onCancel() {
            }
        });
        waitFor(() -> openId[0] != null);
        return openId[0];
    }

    /** Signs the app in through its login task, as the sign-in screen does; gives the user id. */
    private String signIn() throws Exception {
        EtUserSns sns = new EtUserSns();
        sns.setRegisterMethod(3);
        sns.setOpenId("ann-weixin");
        sns.setNick("Ann");
        final ResultModel[] error = new ResultModel[1];
        final boolean[] done = new boolean[1];
        TaskFactory.createLoginTask(app).login(new LoadCallback<Boolean>() {
            public void onStart(String tag) {
            }

            public void onComplete(String tag, Boolean data, ResultModel result) {
                error[0] = result;
                done[0] = true;
            }
        }, sns, new EtUserDetailInfo());
        waitFor(() -> done[0]);
        // A null error in onComplete means the login succeeded; the user id then comes from what
        // the login task stored.
        assertNull(error[0]);
        return AccountPrefs.getUserId(app);
    }

    private JsonObject serverLogin(int method, String openId) throws Exception {
        return api("user/login", "", "{\"userSns\":{\"registerMethod\":" + method + ",\"openId\":\"" + openId + "\",\"nick\":\"Ann\"}}");
    }

    private String createTeam(String token, String userId, String name, String broadcast) throws Exception {
        // The broadcast part is added only when broadcast is non-null; the new team's id is read
        // from data.team.id of the reply.
        JsonObject reply = api("team/base", token, "{\"team\":{\"name\":\"" + name + "\",\"creatorId\":\"" + userId
                + "\",\"status\":0,\"privacy\":0},\"teamUser\":{\"role\":0,\"status\":0}"
                + (broadcast == null ? "" : ",\"teamBroadcast\":{\"content\":\"" + broadcast + "\",\"creatorId\":\"" + userId + "\"}") + "}");
        return reply.getAsJsonObject("data").getAsJsonObject("team").get("id").getAsString();
    }

    private static String finance(String uuid, String teamId, String userId, int money, int type) {
        // Every record belongs to project p1 and has the same occurTime; only uuid, team, creator,
        // money and recordType vary per call.
        return "{\"uuid\":\"" + uuid + "\",\"teamId\":\"" + teamId + "\",\"projectUuid\":\"p1\",\"creatorId\":\"" + userId
                + "\",\"money\":" + money + ",\"recordType\":" + type + ",\"occurTime\":1700000000000,\"status\":0,"
                + "\"syncStatus\":0,\"recordStatus\":0}";
    }

    private JsonObject api(String path, String token, String data) throws Exception {
        // Every call posts JSON to v1.0/path with the token and the data spliced in as raw text,
        // so data must already be valid JSON, such as null or an object.
        Request request = new Request.Builder().url(server.baseUrl() + "v1.0/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"token\":\"" + token + "\",\"data\":" + data + "}"))
                .build();
        return new JsonParser().parse(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    /** Puts a file on the server's storage, where it takes the place of the support file of that name. */
    private void putFile(String key, String text) throws Exception {
        // Fetches an upload token first, then posts a multipart form of token, key and file to the
        // server's base URL; the response is only closed.
        String token = api("qiniu/token", "", "{}").get("token").getAsString();
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token).addFormDataPart("key", key)
                .addFormDataPart("file", key, RequestBody.create(MediaType.parse("text/plain"), text)).build();
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl()).post(form).build()).execute().close();
    }
}
