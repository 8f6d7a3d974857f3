/*
 * Drives the record entry screen under Robolectric with native graphics, so photos are really
 * encoded and decoded. Each test types an amount on the keypad and may pick a tag, note, reviewer
 * or photo. It then presses OK and reads the finance, tag and attachment rows back with raw SQL.
 * The camera path runs through takePhoto: it grants permissions, registers a fake media provider
 * that records the file path the app hands over, fills that file with a large JPEG and returns the
 * camera's result. Other tests cover saving offline and syncing later, falling back to the current
 * team, and a denied camera permission.
 */
package me.renrofen.finance.ui.finance;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.data.FinanceEntityFactory;
import me.renrofen.finance.data.TeamEntityFactory;
import me.renrofen.finance.ui.project.ProjTestBase;
import me.renrofen.libdata.dao.sync.lazy.ServiceSyncLazy;
import me.renrofen.libdata.dao.sync.lazy.SyncRequestFactory;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.entity.finance.EtFinance;
import me.renrofen.libdata.entity.finance.EtFinanceAttachment;
import me.renrofen.libdata.entity.finance.EtFinanceTag;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.tag.EtIconTag;
import me.renrofen.libdata.prefs.AccountPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AcFinanceRecordEdit2Test extends ProjTestBase {

    /**
     * The platform's media provider: it turns the file the app gives the camera into a content
     * URI (as it does for apps built for SDK 29 and lower) and keeps the file the camera fills.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because the platform creates the provider instance. takePhoto reads it after the
         * click to learn which file to fill.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // arg carries the path of the file the app wants the camera to write.
            scanned = arg;
            Bundle out = new Bundle();
            // A fixed content URI goes back under EXTRA_STREAM. The test never opens it and writes
            // straight to the recorded path instead.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    static EtIconTag tag(String uuid, String name, int category) {
        EtIconTag tag = new EtIconTag();
        tag.setUuid(uuid);
        tag.setTeamId("t1");
        tag.setCreatorId("u1");
        tag.setContent(name);
        tag.setIconUrl("local_tag_food");
        tag.setCategory(category);
        tag.setSyncStatus(0);
        tag.setRecordStatus(0);
        return tag;
    }

    /**
     * With auditing set to "0" for p1, a new record saves with status 0, as the add test checks.
     * The Food tag saved here is the one the tag sheet offers.
     */
    private AcFinanceRecordEdit2 startNew() throws Exception {
        save(project("p1", "Trip", 0), TeamEntityFactory.createProjectConfig(context(), "t1", "p1", "Fi_Audit", "0"),
                tag("g1", "Food", 2));
        return Robolectric.buildActivity(AcFinanceRecordEdit2.class, new Intent()
                .putExtra("mode", AcFinanceRecordEdit2.MODE_NEW).putExtra("team", team)
                .putExtra("project", project("p1", "Trip", 0))).setup().visible().get();
    }

    /**
     * Clicks the views in the order given, the way a user taps keypad keys.
     */
    private static void press(Activity screen, int... keys) {
        for (int key : keys) {
            screen.findViewById(key).performClick();
        }
    }

    /** The camera: permissions granted, the picture asked for, the platform's answer. */
    private static void takePhoto(AcFinanceRecordEdit2 screen) throws Exception {
        // Mounted storage and granted permissions let the attachment click go straight to the
        // capture intent. The denial test covers the case where a permission request comes first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registered under the media authority, so the screen's call to the media store reaches
        // MediaProvider and sets scanned.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        screen.findViewById(R.id.rbt_attachment).performClick();
        // Robolectric does not launch the camera. It only records the started intent, whose action
        // is checked to be image capture.
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        try (FileOutputStream file = new FileOutputStream(MediaProvider.scanned)) {
            // 3000 by 2000 pixels, large enough that the screen has to shrink it before the
            // upload.
            Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, file);
        }
        // The data is null, as from a camera that wrote to the given file, so the screen has to
        // read the picture from that file itself.
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);
    }

    private static List<EtFinance> records() {
        // The query has no order clause. The tests that read get(0) expect exactly one row, and
        // one of them also checks the size.
        return DaoFactory.newQuerier(context()).queryList(EtFinance.class, "select * from finance", null, false, null);
    }

    @Test
    public void addsRecordWithTagNoteAndPhoto() throws Exception {
        final AcFinanceRecordEdit2 screen = startNew();
        // Keys 1, 2, dot and 5 show "12.5", which is saved as 12500, the amount times 1000.
        press(screen, me.renrofen.libwidget.R.id.ib_tbt_num_1, me.renrofen.libwidget.R.id.ib_tbt_num_2,
                me.renrofen.libwidget.R.id.ib_tbt_num_dot, me.renrofen.libwidget.R.id.ib_tbt_num_5);
        assertEquals("12.5", ((TextView) screen.findViewById(R.id.tv_amount)).getText().toString());
        screen.findViewById(R.id.lbt_tag).performClick();
        pickInSheet(screen, "Food");
        assertEquals("Food", ((TextView) screen.findViewById(R.id.tv_tag)).getText().toString());
        screen.findViewById(R.id.lbt_note).performClick();
        typeInSheet(screen, "Lunch");

        takePhoto(screen);

        press(screen, me.renrofen.libwidget.R.id.ib_ibt_ok);
        waitFor(() -> screen.isFinishing());
        EtFinance record = records().get(0);
        assertEquals(12500L, (long) record.getMoney());
        assertEquals(2, (int) record.getRecordType());
        assertEquals("Lunch", record.getNote());
        assertEquals("p1", record.getProjectUuid());
        assertEquals(0, (int) record.getStatus());
        List<EtFinanceTag> tags = DaoFactory.newQuerier(context()).queryList(EtFinanceTag.class,
                "select * from financeTag where financeUuid=?", new String[]{record.getUuid()}, false, null);
        assertEquals("g1", tags.get(0).getIconTagUuid());
        // the photo went to storage: the record keeps its key, not the camera file
        List<EtFinanceAttachment> photos = DaoFactory.newQuerier(context()).queryList(EtFinanceAttachment.class,
                "select * from financeAttachment where financeUuid=?", new String[]{record.getUuid()}, false, null);
        String key = photos.get(0).getMediaUrl();
        // A storage key is a non-empty name with no slash, unlike the path of the camera file.
        assertFalse(key.isEmpty() || key.contains("/"));
        // compressed before the upload: the stored picture is the camera's, sampled down under 1280 px
        Bitmap stored = BitmapFactory.decodeStream(new URL(server.baseUrl() + key).openStream());
        // 750 by 500 is the 3000 by 2000 picture at a quarter of each side. Halving alone would
        // leave it 1500 wide, still above 1280.
        assertEquals(750, stored.getWidth());
        assertEquals(500, stored.getHeight());
    }

    @Test
    public void offlineTheRecordIsKeptLocallyAndEditedLater() throws Exception {
        // With the network off, the save cannot reach the server, so the row has to be written
        // locally.
        setOnline(false);
        final AcFinanceRecordEdit2 screen = startNew();
        // One key and then OK: 3 is saved as 3000.
        press(screen, me.renrofen.libwidget.R.id.ib_tbt_num_3, me.renrofen.libwidget.R.id.ib_ibt_ok);
        waitFor(() -> screen.isFinishing());
        EtFinance record = records().get(0);
        assertEquals(3000L, (long) record.getMoney());
        // not yet on the server: kept for the later upload
        assertTrue(record.getSyncStatus() != 0);

        // Edit mode gets only the uuid, so the screen reads the row itself. The wait below passes
        // once it has, showing 3000 as "3".
        final AcFinanceRecordEdit2 edit = Robolectric.buildActivity(AcFinanceRecordEdit2.class, new Intent()
                .putExtra("mode", AcFinanceRecordEdit2.MODE_EDIT).putExtra("finance_uuid", record.getUuid()))
                .setup().visible().get();
        waitFor(() -> "3".equals(((TextView) edit.findViewById(R.id.tv_amount)).getText().toString()));
        edit.findViewById(R.id.lbt_note).performClick();
        typeInSheet(edit, "Taxi");
        press(edit, me.renrofen.libwidget.R.id.ib_ibt_ok);
        waitFor(() -> edit.isFinishing());
        assertEquals("Taxi", records().get(0).getNote());
        // The edit updates the same row rather than adding a second one.
        assertEquals(1, records().size());

        // back online, the lazy sync (started as the record's page starts it) uploads it
        setOnline(true);
        // The request names team t1 and the finance entity. Sending it starts ServiceSyncLazy,
        // which is captured as a started service.
        SyncRequestFactory.newBuilder(context()).addTeamIds("t1").addEntityNames("finance").send();
        Intent sync = shadowOf(edit.getApplication()).getNextStartedService();
        assertEquals(ServiceSyncLazy.class.getName(), sync.getComponent().getClassName());
        // Robolectric only records started services, so the test builds the intent service and
        // handles the intent on this thread. Sync status 0 afterwards means the row was uploaded.
        Robolectric.buildIntentService(ServiceSyncLazy.class, sync).create().handleIntent();
        assertEquals(0, (int) records().get(0).getSyncStatus());
    }

    @Test
    public void keepsEveryThousandthOfALargeAmount() throws Exception {
        final AcFinanceRecordEdit2 screen = startNew();
        // Nine digits and two decimals: 987654.32 times 1000 is 987654320, which is checked
        // exactly against the stored long.
        press(screen, me.renrofen.libwidget.R.id.ib_tbt_num_9, me.renrofen.libwidget.R.id.ib_tbt_num_8,
                me.renrofen.libwidget.R.id.ib_tbt_num_7, me.renrofen.libwidget.R.id.ib_tbt_num_6,
                me.renrofen.libwidget.R.id.ib_tbt_num_5, me.renrofen.libwidget.R.id.ib_tbt_num_4,
                me.renrofen.libwidget.R.id.ib_tbt_num_dot, me.renrofen.libwidget.R.id.ib_tbt_num_3,
                me.renrofen.libwidget.R.id.ib_tbt_num_2);
        assertEquals("987654.32", ((TextView) screen.findViewById(R.id.tv_amount)).getText().toString());
        press(screen, me.renrofen.libwidget.R.id.ib_ibt_ok);
        waitFor(() -> screen.isFinishing());
        assertEquals(987654320L, (long) records().get(0).getMoney());
    }

    @Test
    public void withAPhotoButNoProjectTheSaveStopsAndTheScreenIsFreeAgain() throws Exception {
        // No project is passed and none is saved, so the save has no project to use.
        final AcFinanceRecordEdit2 screen = Robolectric.buildActivity(AcFinanceRecordEdit2.class, new Intent()
                .putExtra("mode", AcFinanceRecordEdit2.MODE_NEW).putExtra("team", team)).setup().visible().get();
        press(screen, me.renrofen.libwidget.R.id.ib_tbt_num_4);
        takePhoto(screen);
        press(screen, me.renrofen.libwidget.R.id.ib_ibt_ok);
        // the photo is uploaded first, then the save asks for a project
        waitFor(() -> screen.getString(R.string.tip_project_empty).equals(ShadowToast.getTextOfLatestToast()));
        // The info view is hidden again after the failed save, so the screen takes input again,
        // and no row was written.
        assertEquals(View.GONE, screen.findViewById(R.id.info).getVisibility());
        assertTrue(records().isEmpty());
    }

    @Test
    public void aNewRecordOnTheCurrentTeamWhoseRowIsNotStoredHere() throws Exception {
        // The current team is t2. Only its project is saved here, not a team row.
        AccountPrefs.setCurrentTeam(context(), "t2");
        EtProject fair = project("p2", "Fair", 0);
        fair.setTeamId("t2");
        save(fair);
        // Neither team nor project is passed, so the screen has to fall back to the current team
        // and find its project "Fair".
        final AcFinanceRecordEdit2 screen = Robolectric.buildActivity(AcFinanceRecordEdit2.class, new Intent()
                .putExtra("mode", AcFinanceRecordEdit2.MODE_NEW)).setup().visible().get();
        // the team's project is picked as for any team
        waitFor(() -> "Fair".equals(((TextView) screen.findViewById(R.id.tv_project_name)).getText().toString()));
        press(screen, me.renrofen.libwidget.R.id.ib_tbt_num_7, me.renrofen.libwidget.R.id.ib_ibt_ok);
        waitFor(() -> screen.isFinishing());
        // Both ids come from that fallback.
        assertEquals("t2", records().get(0).getTeamId());
        assertEquals("p2", records().get(0).getProjectUuid());
    }

    @Test
    public void theReviewerOfARecordWhoseTeamRowIsNotStoredHereCanBeChanged() throws Exception {
        // Team t9 has no stored team row, and the check saved with the record names u2 as its
        // reviewer.
        EtFinance finance = FinanceEntityFactory.createDraftFinance();
        finance.setUuid("f9");
        finance.setTeamId("t9");
        finance.setProjectUuid("p1");
        finance.setCreatorId("u1");
        finance.setMoney(3000L);
        finance.setStatus(1);
        finance.setSyncStatus(0);
        save(project("p1", "Trip", 0), finance, FinanceEntityFactory.createFinanceCheck(context(), "t9", "p1", "f9", "u2"));
        final AcFinanceRecordEdit2 edit = Robolectric.buildActivity(AcFinanceRecordEdit2.class, new Intent()
                .putExtra("mode", AcFinanceRecordEdit2.MODE_EDIT).putExtra("finance_uuid", "f9"))
                .setup().visible().get();
        // The wait passes once the screen has loaded the record's check and shows its reviewer by
        // name.
        waitFor(() -> "Bob".equals(((TextView) edit.findViewById(R.id.tv_user_name)).getText().toString()));
        edit.findViewById(R.id.lbt_reviewer).performClick();
        // The reviewer sheet still offers a user to pick, although no row for team t9 is stored.
        pickInSheet(edit, "Ann");
        assertEquals("Ann", ((TextView) edit.findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void withoutTheCameraPermissionNoPhotoIsTaken() throws Exception {
        AcFinanceRecordEdit2 screen = startNew();
        // Without granted permissions, the click asks for them, with the camera first.
        screen.findViewById(R.id.rbt_attachment).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Drains any started activity, so the check below sees only what follows the denial.
        shadowOf(screen).getNextStartedActivityForResult();
        int denied = PackageManager.PERMISSION_DENIED;
        // Three results, all denied. After them the screen starts no camera.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{denied, denied, denied});
        assertEquals(null, shadowOf(screen).getNextStartedActivityForResult());
        // denied for good: the app offers its settings page
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
