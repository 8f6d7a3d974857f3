/*
 * Exercises the account-related screens as Robolectric activities with native graphics, against
 * one stub server started for the whole class. Tests that need a user call signIn, which runs the
 * login task with the per-instance openId and polls until its callback fires. Later checks read
 * the stored user through AccountPrefs, or ask the server again by signing in once more. Every
 * wait goes through waitFor, which idles the main looper between polls because server answers are
 * posted back from other threads. Input sheets are filled through edit, which types into the first
 * EditText inside R.id.info.
 */
package me.renrofen.finance.ui.other;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;

import me.renrofen.finance.R;
import me.renrofen.finance.config.ServerUrls;
import me.renrofen.finance.ui.common.AcWeb;
import me.renrofen.finance.ui.team.AcTeamJoined;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.entity.userteam.EtUserSns;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libdata.task.sync.TaskFactory;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account, more, about, help, donate, recommend and web screens, each driven through its own
 * views against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountScreensTest {
    private static StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // Started once per class, and the finance.server property is set before any activity is
        // built, so each test's requests reach this stub.
        server = StubServer.start();
        System.setProperty("finance.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Each test signs in a fresh account, as the server keeps its users across tests. */
    private final String openId = UUID.randomUUID().toString();

    /**
     * Signs in through the login task under this instance's openId, with a fixed nick, intro and
     * an avatar address on the stub. The flag sits in a one-element array because the anonymous
     * callback can only capture final locals. Only completion is awaited, and the outcome is
     * judged by the assertions that follow.
     */
    private void signIn() throws Exception {
        EtUserSns sns = new EtUserSns();
        sns.setRegisterMethod(3);
        sns.setOpenId(openId);
        sns.setNick("Ann");
        sns.setIntro("Keeps the books");
        sns.setAvatar(server.baseUrl() + "recommend_notes.png");
        final boolean[] done = {false};
        TaskFactory.createLoginTask(app).login(new LoadCallback<Boolean>() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onComplete(String tag, Boolean ok, ResultModel error) {
                done[0] = true;
            }
        }, sns);
        waitFor(() -> done[0]);
    }

    /** Runs the main looper until the condition holds (server answers come on other threads). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 2000 polls 10 ms apart, roughly 20 seconds of sleep in all. The looper is idled
        // before each check so that callbacks already posted run first.
        for (int i = 0; i < 2000; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /**
     * The setting widget shows its value as the first child of its ib_lc_container, read here as a
     * TextView.
     */
    private static String valueText(View setting) {
        ViewGroup container = (ViewGroup) setting.findViewById(me.renrofen.libwidget.R.id.ib_lc_container);
        return ((TextView) container.getChildAt(0)).getText().toString();
    }

    /** Opens the setting's input sheet, types the text and presses done. */
    private static void edit(Activity activity, int settingId, String text) {
        activity.findViewById(settingId).performClick();
        EditText input = findEditText(activity.findViewById(R.id.info));
        input.setText(text);
        // The done editor action is what submits the sheet; no button is pressed.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Depth-first search that returns the first EditText it meets, the view itself included. It
     * returns null when the subtree holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void accountEditsNickAndIntroAndRefusesEmpty() throws Exception {
        signIn();
        final AcAccount account = Robolectric.buildActivity(AcAccount.class).setup().get();
        // These values are the fields signIn sent, stored locally by the login.
        assertEquals("Ann", valueText(account.findViewById(R.id.st_nick)));
        assertEquals("Keeps the books", valueText(account.findViewById(R.id.st_intro)));

        edit(account, R.id.st_nick, "Bob");
        waitFor(() -> "Bob".equals(valueText(account.findViewById(R.id.st_nick))));

        // Three spaces count as empty: the sheet shows the empty-input toast instead of saving.
        edit(account, R.id.st_intro, "   ");
        assertEquals(app.getString(me.renrofen.libwidget.R.string.ib_empty_input), ShadowToast.getTextOfLatestToast());
        edit(account, R.id.st_intro, "Counts the cash");
        waitFor(() -> "Counts the cash".equals(valueText(account.findViewById(R.id.st_intro))));

        // what the server kept comes back on the next sign-in
        AccountPrefs.saveUser(app, new EtUser(), 0);
        // The local user was just replaced by a blank one, so the nick and intro read next can
        // only have come from the server.
        signIn();
        assertEquals("Bob", AccountPrefs.getUser(app).getNick());
        assertEquals("Counts the cash", AccountPrefs.getUser(app).getIntro());
    }

    @Test
    public void accountChangesAvatar() throws Exception {
        signIn();
        // External storage is reported as mounted before the screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AcAccount account = Robolectric.buildActivity(AcAccount.class).setup().get();
        String userId = AccountPrefs.getUserId(app);

        // the pick waits for the storage permission and goes on once it is allowed
        account.findViewById(R.id.st_avatar).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(account).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(account).getNextStartedActivityForResult(); // the permission dialog
        // Nothing else has been started yet, because the gallery pick is held until the permission
        // result arrives.
        assertNull(shadowOf(account).getNextStartedActivityForResult());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by hand, with the request code the activity itself used, after
        // the shadow application has been given the permission.
        account.onRequestPermissionsResult(shadowOf(account).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The pick is a GET_CONTENT request for any image type.
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // the gallery hands back a noisy 900 x 600 photo
        Bitmap photo = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        // Seed 1 makes the pixels the same on every run. The random blue channel keeps the PNG
        // from compressing to almost nothing, so the size limit below has real work to check.
        Random random = new Random(1);
        for (int x = 0; x < 900; x++) {
            for (int y = 0; y < 600; y++) {
                photo.setPixel(x, y, Color.rgb(x / 4, y / 3, random.nextInt(256)));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Reads of the picked content URI now return the PNG bytes, and the result handed back
        // carries that URI as its data.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // The new avatar key must start with u_, the user id and an underscore, and it is set
        // locally first.
        waitFor(() -> AccountPrefs.getUser(app).getAvatar().startsWith("u_" + userId + "_"));
        final String key = AccountPrefs.getUser(app).getAvatar();
        // the user the server keeps has it once the save went through
        waitFor(() -> {
            signIn();
            return key.equals(AccountPrefs.getUser(app).getAvatar());
        });
        byte[] stored;
        // The stored image is fetched from the stub under its key. The loop reads until read
        // returns no more bytes.
        try (InputStream in = new URL(server.baseUrl() + key).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            stored = out.toByteArray();
        }
        // The file must fit in 50 * 1024 = 51,200 bytes, and the 900 x 600 input comes back as a
        // 400 x 400 image.
        assertTrue("compressed to " + stored.length, stored.length <= 50 * 1024);
        Bitmap avatar = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(400, avatar.getWidth());
        assertEquals(400, avatar.getHeight());

        // cancelling the gallery changes nothing
        account.findViewById(R.id.st_avatar).performClick();
        // The permission was granted earlier, so the click starts the pick at once. Cancelling
        // with no data leaves the key as it was.
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(key, AccountPrefs.getUser(app).getAvatar());
    }

    @Test
    public void moreShowsUserAndOpensEntries() throws Exception {
        signIn();
        AcMore more = Robolectric.buildActivity(AcMore.class).setup().get();
        assertEquals("Ann", ((TextView) more.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("Keeps the books", ((TextView) more.findViewById(R.id.tv_intro)).getText().toString());

        // The two arrays pair by index: clicking each entry must start the screen at the same
        // position.
        int[] ids = {R.id.st_account, R.id.st_team, R.id.st_help, R.id.st_about};
        Class<?>[] screens = {AcAccount.class, AcTeamJoined.class, AcHelp.class, AcAbout.class};
        for (int i = 0; i < ids.length; i++) {
            more.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        }

        more.findViewById(R.id.st_feedback).performClick();
        Intent mail = shadowOf(more).getNextStartedActivity();
        // Feedback starts a mailto intent addressed to the feedback_email string, with a fixed
        // subject.
        assertEquals("mailto:" + app.getString(R.string.feedback_email), mail.getDataString());
        assertEquals("Finance(2.0) feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // From here on Robolectric requires a started intent to resolve to an activity. None does,
        // so the second feedback click ends in the no-mail-client toast instead.
        shadowOf(app).checkActivities(true);
        more.findViewById(R.id.st_feedback).performClick();
        assertEquals(app.getString(R.string.feedback_email_error_no_emailclient), ShadowToast.getTextOfLatestToast());

        more.findViewById(R.id.st_update).performClick();
        // The update check answers asynchronously, so the wait is for the latest toast to become
        // the already-latest message.
        waitFor(() -> app.getString(R.string.current_version_is_latest).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutHelpAndDonateShowTheirContent() {
        // None of these screens needs a signed-in user or a server wait. The about screen's
        // privacy button starts a web page, and its intent is replayed into AcWebContainer.
        AcAbout about = Robolectric.buildActivity(AcAbout.class).setup().get();
        assertEquals("Finance - 2.0", ((TextView) about.findViewById(R.id.tv_soft_name)).getText().toString());
        about.findViewById(R.id.tvbt_privacy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        AcWebContainer page = Robolectric.buildActivity(AcWebContainer.class, privacy).setup().get();
        assertEquals(ServerUrls.PRIVACY_URL, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.privacy), ((TextView) page.findViewById(R.id.win_title)).getText().toString());

        AcHelp help = Robolectric.buildActivity(AcHelp.class).setup().get();
        assertEquals(app.getString(R.string.help_content), ((TextView) help.findViewById(R.id.tv_help)).getText().toString());
        AcDonate donate = Robolectric.buildActivity(AcDonate.class).setup().get();
        assertEquals(app.getString(R.string.donate_content), ((TextView) donate.findViewById(R.id.tv_donate)).getText().toString());
    }

    @Test
    public void recommendLoadsAppsAndOpensMarket() throws Exception {
        final AcRecommend recommend = Robolectric.buildActivity(AcRecommend.class).setup().get();
        final RecyclerView list = (RecyclerView) recommend.findViewById(R.id.list);
        // The stub answers with one recommended app, so the list settles at a single row.
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Notes", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("A plain notebook", ((TextView) row.findViewById(R.id.tv_dis)).getText().toString());

        row.performClick();
        assertEquals("market://details?id=com.example.notes", shadowOf(recommend).getNextStartedActivity().getDataString());
        // With resolution checks on and no market app present, the second click starts nothing and
        // shows the no-market tip.
        shadowOf(app).checkActivities(true);
        row.performClick();
        assertNull(shadowOf(recommend).getNextStartedActivity());
        assertEquals(app.getString(R.string.tip_no_app_market), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPagesLoadTheirAddress() {
        String url = server.baseUrl() + "finance_privacy.html";
        // The data URI of a VIEW intent is the page the web screen loads.
        AcWeb web = Robolectric.buildActivity(AcWeb.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // HTML passed to AcWebContainer.start reaches the page through loadDataWithBaseURL, where
        // the test finds it unchanged.
        AcWebContainer.start(web, "<p>Hello</p>", null, "Note");
        Intent note = shadowOf(web).getNextStartedActivity();
        AcWebContainer page = Robolectric.buildActivity(AcWebContainer.class, note).setup().get();
        assertEquals("<p>Hello</p>", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
    }
}
