/*
 * Tests the team screens against a fresh stub server for each test. setUp signs in a real account
 * through TeamTestSupport.signIn and keeps its token so the test can also query the server
 * directly. serverRows asks the data/query endpoint for rows of one entity matching a JSON
 * where-clause, and local() reads the local database, so each test can compare the two sides.
 * seedTeam and apply create rows through the server API and copy the replies into the local
 * database, as a sync would. tearDown restores the callback executor and stops the server.
 */
package me.renrofen.finance.ui.team;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import me.renrofen.finance.MainActivity;
import me.renrofen.finance.R;
import me.renrofen.finance.data.TeamHelper;
import me.renrofen.finance.ui.zxing.CaptureActivity;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import stubserver.StubServer;

import static me.renrofen.finance.ui.team.TeamTestSupport.api;
import static me.renrofen.finance.ui.team.TeamTestSupport.find;
import static me.renrofen.finance.ui.team.TeamTestSupport.login;
import static me.renrofen.finance.ui.team.TeamTestSupport.signIn;
import static me.renrofen.finance.ui.team.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeamScreensTest {

    /**
     * Instance fields set up again in setUp, so no server state carries over between tests.
     */
    private StubServer server;
    private android.content.Context app;
    private String userId;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("finance.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        TeamTestSupport.callbacksOnMainThread();
        userId = signIn(app, server, "Ann");
        // The token stored by signIn authorises the direct API calls made by serverRows, seedTeam
        // and the other helpers.
        token = me.renrofen.libdata.prefs.AccountPrefs.getToken(app);
    }

    @After
    public void tearDown() {
        TeamTestSupport.restoreCallbacks();
        server.stop();
    }

    private JsonArray serverRows(String entity, String where) throws Exception {
        // Sends a body such as {"team":{"where":{"id":"x"}}} and reads the rows from data, then
        // the entity's name, then data.
        JsonObject reply = api(server, "POST", "data/query", token, "{\"" + entity + "\":{\"where\":" + where + "}}");
        return reply.getAsJsonObject("data").getAsJsonObject(entity).getAsJsonArray("data");
    }

    /**
     * The varargs become the SQL bind arguments in order.
     */
    private <T> List<T> local(Class<T> type, String sql, String... args) {
        return DaoFactory.newQuerier(app).queryList(type, sql, args, false, null);
    }

    /** A team of Ann's made on the server and kept locally, as the sync leaves it. */
    private EtTeam seedTeam(String name) throws Exception {
        // Creates a team with privacy 1, the user's membership with role 0 and status 0, and a
        // first broadcast "Hello", all in one call.
        JsonObject data = api(server, "POST", "team/base", token, "{\"team\":{\"name\":\"" + name
                + "\",\"creatorId\":\"" + userId + "\",\"status\":0,\"privacy\":1},\"teamUser\":{\"userId\":\"" + userId
                + "\",\"role\":0,\"status\":0,\"sequence\":1},\"teamBroadcast\":{\"content\":\"Hello\",\"recordStatus\":0}}")
                .getAsJsonObject("data");
        EtTeam team = new Gson().fromJson(data.get("team"), EtTeam.class);
        // Only the team and the membership are stored locally; the broadcast stays on the server,
        // where the broadcast screen later loads it.
        DaoFactory.newUpserter(app).upsert(null, false, team);
        DaoFactory.newUpserter(app).upsert(null, false, new Gson().fromJson(data.get("teamUser"), EtTeamUser.class));
        return team;
    }

    private EtTeamUser ownMembership() {
        // Takes the first stored membership of the signed-in user.
        return local(EtTeamUser.class, "select * from teamUser where userId=?", userId).get(0);
    }

    private static RecyclerView list(android.app.Activity a) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.list);
        // Measuring with spec 0 (unspecified) and a fixed layout makes the RecyclerView create the
        // children that getChildAt needs.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    private static void typeInSheet(android.app.Activity a, String text) {
        // Fills the first EditText of the info area; unlike ProjTestBase's version, it does not
        // idle the looper afterwards.
        EditText input = find(a.findViewById(R.id.info), EditText.class).get(0);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void createTeamSavesItThroughTheServerAndListsIt() throws Exception {
        final AcCreateTeam a = Robolectric.buildActivity(AcCreateTeam.class).setup().get();
        a.findViewById(R.id.bt_create).performClick();
        // An empty name is refused with a toast, and no team row is stored.
        assertEquals(a.getString(R.string.tip_team_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(local(EtTeam.class, "select * from team").isEmpty());

        ((EditText) a.findViewById(R.id.et_team_name)).setText(" Bees ");
        a.findViewById(R.id.bt_create).performClick();
        // The screen finishing signals that the server answered.
        waitFor(a::isFinishing);

        EtTeam team = local(EtTeam.class, "select * from team").get(0);
        // The padded name is expected back trimmed.
        assertEquals("Bees", team.getName());
        assertEquals(userId, team.getCreatorId());
        EtTeamUser member = ownMembership();
        assertEquals(team.getId(), member.getTeamId());
        assertEquals(0, (int) member.getRole());
        assertEquals(0, (int) member.getStatus());
        JsonArray broadcasts = serverRows("teamBroadcast", "{\"teamId\":\"" + team.getId() + "\"}");
        // The new team gets a broadcast reading "Welcome to " followed by its name on the server.
        assertEquals("Welcome to Bees", broadcasts.get(0).getAsJsonObject().get("content").getAsString());

        final AcTeamJoined joined = Robolectric.buildActivity(AcTeamJoined.class).setup().get();
        // The joined list loads asynchronously, so list() is called again on each poll to re-lay
        // out the RecyclerView.
        waitFor(() -> list(joined).getAdapter().getItemCount() == 1);
        RecyclerView rv = list(joined);
        assertEquals("Bees", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_team_name)).getText().toString());
        rv.getChildAt(0).performClick();
        Intent next = shadowOf(joined).getNextStartedActivity();
        assertEquals(AcTeamConfig.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void teamSettingsShowTheInviteCodeAndLetTheCreatorEditAndQuit() throws Exception {
        EtTeam team = seedTeam("Bees");
        Intent intent = new Intent(app, AcTeamConfig.class);
        intent.putExtra(AcTeamConfig.TEAM_KEY, team).putExtra(AcTeamConfig.TEAM_USER_KEY, ownMembership());
        final AcTeamConfig a = Robolectric.buildActivity(AcTeamConfig.class, intent).setup().get();

        // Reads the pixels of the shown QR code and decodes them with ZXing; the decoded text must
        // give back the team id through TeamHelper.extractTeamId.
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(team.getId(), TeamHelper.extractTeamId(text));

        // Tapping the name setting opens an input sheet, and typeInSheet submits "Wasps" through
        // the keyboard's done action.
        a.findViewById(R.id.setting_team_name).performClick();
        typeInSheet(a, "Wasps");
        final String teamId = team.getId();
        // The rename must reach the local row, and the next line checks that it also reached the
        // server.
        waitFor(() -> "Wasps".equals(local(EtTeam.class, "select * from team where id=?", teamId).get(0).getName()));
        assertEquals("Wasps", serverRows("team", "{\"id\":\"" + teamId + "\"}").get(0).getAsJsonObject().get("name").getAsString());

        a.findViewById(R.id.bt_quit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the quit dialog closes the screen once the server has replied.
        waitFor(a::isFinishing);
        // Quitting sets the membership status to 1, both on the server and locally.
        assertEquals(1, serverRows("teamUser", "{\"teamId\":\"" + teamId + "\"}").get(0).getAsJsonObject().get("status").getAsInt());
        assertEquals(1, (int) ownMembership().getStatus());
    }

    @Test
    public void onlyTheCreatorOrAnAdminMayEditAndOnlyAMemberMayQuit() throws Exception {
        EtTeam team = seedTeam("Bees");
        // Each case is {role, status, expected input fields, quit shown}. Roles 0 and 1 may edit,
        // role 2 may not, and status 3 both blocks editing and hides quit.
        int[][] cases = {{0, 0, 1, 1}, {1, 0, 1, 1}, {2, 0, 0, 1}, {0, 3, 0, 0}};
        for (int[] c : cases) {
            EtTeamUser teamUser = ownMembership();
            teamUser.setRole(c[0]);
            teamUser.setStatus(c[1]);
            Intent intent = new Intent(app, AcTeamConfig.class);
            intent.putExtra(AcTeamConfig.TEAM_KEY, team).putExtra(AcTeamConfig.TEAM_USER_KEY, teamUser);
            AcTeamConfig a = Robolectric.buildActivity(AcTeamConfig.class, intent).setup().get();
            a.findViewById(R.id.setting_team_intro).performClick();
            // The intro sheet contains an EditText only when editing is allowed, so counting them
            // gives 1 or 0.
            assertEquals(c[2], find(a.findViewById(R.id.info), EditText.class).size());
            assertEquals(c[3] == 1, a.findViewById(R.id.bt_quit).isShown());
        }
        // Without any membership extra, the quit button is hidden.
        Intent intent = new Intent(app, AcTeamConfig.class).putExtra(AcTeamConfig.TEAM_KEY, team);
        AcTeamConfig a = Robolectric.buildActivity(AcTeamConfig.class, intent).setup().get();
        assertFalse(a.findViewById(R.id.bt_quit).isShown());
    }

    @Test
    public void teamBroadcastsAreListedPostedAndDeleted() throws Exception {
        EtTeam team = seedTeam("Bees");
        Intent intent = new Intent(app, AcTeamBroadcast.class).putExtra(AcTeamBroadcast.TEAM_KEY, team);
        final AcTeamBroadcast a = Robolectric.buildActivity(AcTeamBroadcast.class, intent).setup().get();
        // The one item is the "Hello" broadcast created by seedTeam.
        waitFor(() -> list(a).getAdapter().getItemCount() == 1);

        // onFootItemClick(0) is called directly instead of tapping a view.
        a.onFootItemClick(0);
        typeInSheet(a, "Meeting at noon");
        waitFor(() -> list(a).getAdapter().getItemCount() == 2);
        RecyclerView rv = list(a);
        // The new broadcast is listed first, and the server now holds two.
        assertEquals("Meeting at noon", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        assertEquals(2, serverRows("teamBroadcast", "{\"teamId\":\"" + team.getId() + "\"}").size());

        // Position 1 is the older "Hello" broadcast.
        rv.getChildAt(1).findViewById(R.id.ibt_delete).performClick();
        waitFor(() -> list(a).getAdapter().getItemCount() == 1);
        // kept on the server, marked deleted, and no longer listed
        a.onResume();
        waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh)).isRefreshing());
        assertEquals(1, list(a).getAdapter().getItemCount());
        assertEquals("Meeting at noon", ((TextView) list(a).getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
    }

    /** Cid applies to join Ann's team from his own account. */
    private EtTeamUser apply(EtTeam team, String nick) throws Exception {
        // Logs in as a second account and posts its membership with role 2 and status 3, then
        // copies the returned membership and user into the local database.
        JsonObject account = login(server, nick);
        String id = account.getAsJsonObject("user").get("id").getAsString();
        JsonObject data = api(server, "POST", "team/user", account.get("token").getAsString(), "{\"teamUser\":{\"teamId\":\""
                + team.getId() + "\",\"userId\":\"" + id + "\",\"role\":2,\"status\":3,\"sequence\":2}}").getAsJsonObject("data");
        EtTeamUser applicant = new Gson().fromJson(data.get("teamUser"), EtTeamUser.class);
        EtUser user = new Gson().fromJson(account.get("user"), EtUser.class);
        DaoFactory.newUpserter(app).upsert(null, false, applicant);
        DaoFactory.newUpserter(app).upsert(null, false, user);
        return applicant;
    }

    @Test
    public void membersAndApplicantsAreListedAndAnApplicationIsApproved() throws Exception {
        EtTeam team = seedTeam("Bees");
        apply(team, "Cid");
        Intent intent = new Intent(app, AcTeamUser.class).putExtra(AcTeamUser.TEAM_KEY, team);
        final AcTeamUser a = Robolectric.buildActivity(AcTeamUser.class, intent).setup().get();
        // Four items are expected: two section headers, the applicant and the signed-in user's own
        // membership.
        waitFor(() -> list(a).getAdapter().getItemCount() == 4);
        RecyclerView rv = list(a);
        // The applications section comes first, then the applicant, then the joined-members
        // header.
        assertEquals(a.getString(R.string.list_section_team_user_apply), ((TextView) rv.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) rv.getChildAt(1).findViewById(R.id.tv_nick)).getText().toString().startsWith("Cid"));
        assertEquals(a.getString(R.string.list_section_team_user_joined), ((TextView) rv.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());

        rv.getChildAt(1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // The info screen is built from the exact intent the list started.
        final AcTeamUserInfo info = Robolectric.buildActivity(AcTeamUserInfo.class, next).setup().get();
        assertEquals("Cid applies to join Bees", ((TextView) info.findViewById(R.id.tv_status)).getText().toString());
        info.findViewById(R.id.bt_approve).performClick();
        waitFor(info::isFinishing);
        // Filtering on role 2 picks out the applicant, since the creator has role 0.
        JsonObject row = serverRows("teamUser", "{\"teamId\":\"" + team.getId() + "\",\"role\":2}").get(0).getAsJsonObject();
        assertEquals(0, row.get("status").getAsInt());
    }

    @Test
    public void aReviewRefusesOrIgnoresAndAnOutcomeIsShownReadOnly() throws Exception {
        EtTeam team = seedTeam("Bees");
        int[] buttons = {R.id.bt_refuse, R.id.bt_ignore};
        // Index-aligned with buttons: refuse is expected to store status 4 and ignore status 5,
        // each using a fresh applicant.
        int[] statuses = {4, 5};
        for (int i = 0; i < buttons.length; i++) {
            EtTeamUser applicant = apply(team, "Cid" + i);
            Intent intent = new Intent(app, AcTeamUserInfo.class).putExtra(AcTeamUserInfo.TEAM_KEY, team)
                    .putExtra(AcTeamUserInfo.TEAM_USER_KEY, applicant);
            final AcTeamUserInfo info = Robolectric.buildActivity(AcTeamUserInfo.class, intent).setup().get();
            info.findViewById(buttons[i]).performClick();
            waitFor(info::isFinishing);
            final String id = applicant.getId();
            assertEquals(statuses[i], (int) local(EtTeamUser.class, "select * from teamUser where id=?", id).get(0).getStatus());
        }
        // a member who is not applying can't be reviewed
        Intent intent = new Intent(app, AcTeamUserInfo.class).putExtra(AcTeamUserInfo.TEAM_KEY, team)
                .putExtra(AcTeamUserInfo.TEAM_USER_KEY, ownMembership());
        AcTeamUserInfo member = Robolectric.buildActivity(AcTeamUserInfo.class, intent).setup().get();
        // The signed-in user's own active membership shows no approve button and the title "Team
        // member".
        assertFalse(member.findViewById(R.id.bt_approve).isShown());
        assertEquals("Team member", ((TextView) member.findViewById(R.id.win_title)).getText().toString());

        // The status screen is fed hand-made rows. Another user with status 1 reads as "<nick>
        // quit <team>", and the signed-in user with status 0 reads as "You joined <team>".
        EtUser cid = new EtUser();
        cid.setNick("Cid");
        EtTeamUser quit = new EtTeamUser();
        quit.setUserId("other");
        quit.setStatus(1);
        intent = new Intent(app, AcTeamUserStatus.class).putExtra(AcTeamUserStatus.TEAM_KEY, team)
                .putExtra(AcTeamUserStatus.USER_KEY, cid).putExtra(AcTeamUserStatus.TEAM_USER_KEY, quit);
        AcTeamUserStatus status = Robolectric.buildActivity(AcTeamUserStatus.class, intent).setup().get();
        assertEquals("Cid quit Bees", ((TextView) status.findViewById(R.id.tv_status)).getText().toString());
        assertFalse(status.findViewById(R.id.bt_approve).isShown());
        quit.setUserId(userId);
        quit.setStatus(0);
        status = Robolectric.buildActivity(AcTeamUserStatus.class, intent.putExtra(AcTeamUserStatus.TEAM_USER_KEY, quit)).setup().get();
        assertEquals("You joined Bees", ((TextView) status.findViewById(R.id.tv_status)).getText().toString());
    }

    /** The NV21 preview frame the camera gives for this picture: luminance, then neutral chroma. */
    private static byte[] frameOf(Bitmap picture) {
        // An NV21 frame has w*h luminance bytes followed by w*h/2 chroma bytes, all set to 128
        // here. For 240 by 240 that is 57600 + 28800 = 86400 bytes.
        int w = picture.getWidth(), h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] frame = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < pixels.length; i++) {
            // Luminance is the plain mean of red, green and blue: a white pixel gives 255, which
            // the byte cast stores as -1 and the scanner reads back as unsigned.
            frame[i] = (byte) ((((pixels[i] >> 16) & 0xff) + ((pixels[i] >> 8) & 0xff) + (pixels[i] & 0xff)) / 3);
        }
        return frame;
    }

    @Test
    public void scanningATeamCodeAppliesToJoinAndOtherCodesAreRefused() throws Exception {
        // Another account creates a team, which then has exactly one membership, its creator's.
        JsonObject other = login(server, "Bob");
        JsonObject data = api(server, "POST", "team/base", other.get("token").getAsString(),
                "{\"team\":{\"name\":\"Owls\",\"status\":0},\"teamUser\":{\"role\":0,\"status\":0}}").getAsJsonObject("data");
        String teamId = data.getAsJsonObject("team").get("id").getAsString();

        final CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The activity's private camera field is read by reflection and set to a 240 by 240
        // preview to match the frames fed in.
        Camera camera = ReflectionHelpers.getField(a, "camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);

        // a code that is not a team's: refused, nothing sent
        com.google.zxing.common.BitMatrix m = new com.google.zxing.MultiFormatWriter().encode(
                "https://example.org/" + teamId, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
        shadowOf(camera).invokePreviewCallback(frameOf(new com.journeyapps.barcodescanner.BarcodeEncoder().createBitmap(m)));
        assertEquals(a.getString(R.string.tip_capture_invalid), ShadowToast.getTextOfLatestToast());
        // The refused code leaves the team's membership count at 1.
        assertEquals(1, serverRows("teamUser", "{\"teamId\":\"" + teamId + "\"}").size());
        // a frame with no code in it changes nothing
        shadowOf(camera).invokePreviewCallback(new byte[240 * 240 * 3 / 2]);
        assertFalse(a.isFinishing());
        // the code of a team the server doesn't hold: its refusal is shown and scanning goes on
        shadowOf(camera).invokePreviewCallback(frameOf(TeamHelper.createQrCode("770077", 240)));
        waitFor(() -> "no such team 770077".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(0, serverRows("teamUser", "{\"teamId\":\"770077\"}").size());

        // A valid team code sends an application and closes the screen; role 2 and status 3 are
        // checked on the server and locally.
        shadowOf(camera).invokePreviewCallback(frameOf(TeamHelper.createQrCode(teamId, 240)));
        waitFor(a::isFinishing);
        JsonObject applied = serverRows("teamUser", "{\"teamId\":\"" + teamId + "\",\"userId\":\"" + userId + "\"}").get(0).getAsJsonObject();
        assertEquals(3, applied.get("status").getAsInt());
        assertEquals(2, applied.get("role").getAsInt());
        assertEquals(3, (int) ownMembership().getStatus());
    }

    @Test
    public void developerMenuButtonsWithABranchOpenTheirScreens() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index-aligned with screens; three of the targets are named by class-name strings rather
        // than class references.
        int[] buttons = {R.id.bt_create_team, R.id.bt_joined_teams, R.id.bt_team_broadcast, R.id.bt_login, R.id.bt_home, R.id.bt_finance_tag};
        String[] screens = {AcCreateTeam.class.getName(), AcTeamJoined.class.getName(), AcTeamBroadcast.class.getName(),
                "me.renrofen.finance.ui.user.AcLogin", "me.renrofen.finance.Home", "me.renrofen.finance.ui.tag.AcFinanceTag"};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // The scan button starts no activity.
        a.findViewById(R.id.bt_scan).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void developerMenuBroadcastButtonOpensTheCurrentTeam() throws Exception {
        EtTeam team = seedTeam("Bees");
        // Setting the current team makes the broadcast button pass that team as TEAM_KEY.
        me.renrofen.libdata.prefs.AccountPrefs.setCurrentTeam(app, team.getId());
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.bt_team_broadcast).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(team.getId(), ((EtTeam) next.getSerializableExtra(AcTeamBroadcast.TEAM_KEY)).getId());
    }
}
