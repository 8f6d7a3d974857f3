/*
 * Robolectric tests of the local data layer. They cover saving, finding, updating, upserting and
 * deleting entities through DaoFactory and CommandExecutor, and how failed rows, bad queries and a
 * reshaped table are reported. They also check the Eu reflection helpers for keys, inherited
 * fields and copies, and the conversion between entities, ContentValues and cursors. The last test
 * checks the defaults and stored values of AccountPrefs. With setUp's executor, the asynchronous
 * calls do their work inline, but their callbacks only run once a test idles the main looper.
 * Within a test, each step reads the rows left by the steps before it.
 */
package me.renrofen.libdata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import me.renrofen.libdata.convert.DataConvert;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.db.CounterSet;
import me.renrofen.libdata.db.DatabaseHelper;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.entity.Ep;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.extra.EtSyncRecord;
import me.renrofen.libdata.entity.finance.EtFinance;
import me.renrofen.libdata.entity.tag.EtIconTag;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.entity.userteam.EtUserDetailInfo;
import me.renrofen.libdata.error.ApiResults;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libdata.task.local.CommandExecutor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStoreTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // AsyncTask work runs in place; its callback still goes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Clears the executor override so inline AsyncTask work does not carry over to other tests in
     * the same run.
     */
    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Builds a team with a fixed creator "u1", status 0 and privacy 1. A null name is passed on as
     * is, which the failure test relies on.
     */
    private static EtTeam team(String id, String name) {
        EtTeam team = new EtTeam();
        team.setId(id);
        team.setName(name);
        team.setCreatorId("u1");
        team.setStatus(0);
        team.setPrivacy(1);
        return team;
    }

    /**
     * Builds a tag of team "t1" keyed by uuid. Its id is "server-" plus the uuid, a value the
     * first test shows is not stored locally.
     */
    private static EtIconTag tag(String uuid, String content) {
        EtIconTag tag = new EtIconTag();
        tag.setId("server-" + uuid);
        tag.setUuid(uuid);
        tag.setTeamId("t1");
        tag.setCreatorId("u1");
        tag.setContent(content);
        tag.setIconUrl("icon/" + content);
        tag.setCategory(1);
        tag.setSyncStatus(0);
        tag.setRecordStatus(0);
        return tag;
    }

    @Test
    public void teamMemberAndTagSaveFindUpdateAndDeleteByKey() {
        EtTeamUser member = new EtTeamUser();
        member.setId("tu1");
        member.setTeamId("t1");
        member.setUserId("u1");
        member.setRole(1);
        member.setStatus(0);
        // Saved together as the login does, asynchronously with a callback.
        final List<Object> saved = new ArrayList<>();
        // The callback fills `saved` with the counters first and the error second, so index 0 is
        // read as a CounterSet and index 1 as the error.
        CommandExecutor.forSave(context).saveAll(new ResultCallback<CounterSet>() {
            @Override
            public void onResult(CounterSet counters, ResultModel error) {
                saved.add(counters);
                saved.add(error);
            }
        }, true, Arrays.<Object>asList(team("t1", "Home"), member, tag("g1", "food")));
        shadowOf(Looper.getMainLooper()).idle();
        // One team, one member and one tag, each counted once, give a success count of 3. A null
        // error means no entity failed.
        assertEquals(3, ((CounterSet) saved.get(0)).successCount);
        assertNull(saved.get(1));

        // Found by key: the team and member by id, the tag by uuid.
        final List<EtTeam> found = new ArrayList<>();
        EtTeam key = new EtTeam();
        key.setId("t1");
        // With `true` and a callback, the result only reaches `found` after the looper is idled
        // below.
        DaoFactory.newQuerier(context).findByPrimaryKey(key, true, new ResultCallback<EtTeam>() {
            @Override
            public void onResult(EtTeam team, ResultModel error) {
                found.add(team);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home", found.get(0).getName());
        EtTeamUser memberKey = new EtTeamUser();
        memberKey.setId("tu1");
        // With `false` and no callback, the lookup returns the row directly instead of through a
        // callback.
        assertEquals("u1", DaoFactory.newQuerier(context).findByPrimaryKey(memberKey, false, null).getUserId());
        EtIconTag tagKey = new EtIconTag();
        tagKey.setUuid("g1");
        EtIconTag foundTag = DaoFactory.newQuerier(context).findByPrimaryKey(tagKey, false, null);
        assertEquals("food", foundTag.getContent());
        // The server id has no column, so it is not stored.
        assertNull(foundTag.getId());

        // Update, then upsert the same key again: still one row, with the last values.
        EtTeam renamed = team("t1", "Office");
        // The renamed team keeps id "t1", so the update overwrites the "Home" row rather than
        // adding one.
        DaoFactory.newUpdater(context).update(null, false, renamed);
        assertEquals("Office", DaoFactory.newQuerier(context).findByPrimaryKey(key, false, null).getName());
        // Tag "g1" is already stored, so the upsert updates it and counts it in updatedCount
        // instead of inserting a second row.
        CounterSet upserted = DaoFactory.newUpserter(context).upsert(null, false, tag("g1", "rent"));
        assertEquals(1, upserted.updatedCount);
        List<EtIconTag> tags = DaoFactory.newQuerier(context).queryList(EtIconTag.class,
                "select * from iconTag where teamId=?", new String[]{"t1"}, false, null);
        assertEquals(1, tags.size());
        assertEquals("rent", tags.get(0).getContent());

        // Delete by key and by a where clause.
        DaoFactory.newDeleter(context).deleteAll(null, false, tagKey);
        assertNull(DaoFactory.newQuerier(context).findByPrimaryKey(tagKey, false, null));
        // The clause matches every team except "t2", so "t1" is removed. The member row of that
        // team is still found afterwards.
        CommandExecutor.forDelete(context).delete(null, false, "team", "id not in ('t2')", null);
        assertNull(DaoFactory.newQuerier(context).findByPrimaryKey(key, false, null));
        assertNotNull(DaoFactory.newQuerier(context).findByPrimaryKey(memberKey, false, null));
    }

    @Test
    public void failedRowsReportErrorsAndBatchesKeepTheGoodRows() {
        // A team without its NOT NULL name is not stored: insert gives -1, nothing is counted.
        EtTeam nameless = team("t9", null);
        assertEquals(0, DaoFactory.newUpserter(context).upsert(null, false, nameless).total());
        // An entity without a key fails with an error result.
        assertNotNull(DaoFactory.newUpserter(context).upsert(null, false, new EtUserDetailInfo()).result);
        // In a batch the failing row is skipped and the others are committed.
        CounterSet batch = DaoFactory.newUpserter(context).upsertAll(null, false,
                team("t2", "A"), nameless, team("t3", "B"));
        // The nameless team in the middle fails, and "t2" and "t3" are still stored, so the count
        // is 2.
        assertEquals(2, batch.successCount);
        // Two rows also shows that the earlier nameless "t9" left nothing behind.
        assertEquals(2, DaoFactory.newQuerier(context).queryMaps("select id from team", null, false, null).size());
        // A bad query gives an empty list, not an exception.
        assertTrue(DaoFactory.newQuerier(context).queryList(EtTeam.class, "select * from nowhere", null, false, null).isEmpty());
        // Local errors carry their message for the screens.
        assertEquals(context.getString(R.string.ib_no_network_try_again),
                ApiResults.noNetworkResult().resolveMessage(context));
    }

    @Test
    public void anUpgradeCreatesMissingTablesAndAFailedKeyLookupIsReported() {
        // onUpgrade is called directly with versions 1 to 2 on the database the helper has just
        // opened.
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // A file of an older version without the meta table: the upgrade creates what is missing.
        db.execSQL("DROP TABLE meta");
        helper.onUpgrade(db, 1, 2);
        Cursor meta = db.rawQuery("select * from meta", null);
        // The recreated meta table exists and holds no rows.
        assertEquals(0, meta.getCount());
        meta.close();
        // A team table of another shape, without the key column: the upsert reports the failed lookup.
        db.execSQL("DROP TABLE team");
        db.execSQL("CREATE TABLE team(`name` text)");
        db.close();
        assertNotNull(DaoFactory.newUpserter(context).upsert(null, false, team("t1", "Home")).result);
    }

    /** An entity whose fields are all inherited. */
    public static class LocalIconTag extends EtIconTag {
    }

    @Test
    public void inheritedFieldsAreReadSetCopiedAndCompared() {
        LocalIconTag tag = new LocalIconTag();
        tag.setUuid("g1");
        tag.setContent("food");
        // "content" is declared on EtIconTag, not on LocalIconTag, so this shows the field lookup
        // reaches the superclass.
        assertEquals("food", Eu.getFieldStringValue(tag, "content"));
        // Sets sync status 1 on each entity in the list.
        Eu.addSyncStatus(Arrays.<Object>asList(tag), 1);
        assertEquals(Integer.valueOf(1), tag.getSyncStatus());
        // The copy keeps the subclass type and the inherited values. Equality compares those
        // values, so changing content to "rent" makes the two unequal.
        LocalIconTag copy = Eu.cloneEntity(tag);
        assertEquals("g1", copy.getUuid());
        assertEquals("food", copy.getContent());
        assertTrue(Eu.isEntityEqual(tag, copy));
        copy.setContent("rent");
        assertFalse(Eu.isEntityEqual(tag, copy));
    }

    @Test
    public void keySelectionFollowsTheKeyAnnotations() {
        EtSyncRecord record = new EtSyncRecord();
        record.setEntityName("finance");
        record.setTeamId("t1");
        // EtSyncRecord has a two-column key. Element 0 is the where clause, joining the columns
        // with AND in the order entityName then teamId, and element 1 holds the arguments in the
        // same order.
        Object[] selection = Eu.getPrimarySelectionAndArgs(record);
        assertEquals("entityName=? AND teamId=?", selection[0]);
        assertArrayEquals(new String[]{"finance", "t1"}, (String[]) selection[1]);
        // UniqueKey is the key of team, team member and tag.
        assertEquals("id=?", Eu.getPrimarySelectionAndArgs(team("t1", "x"))[0]);
        assertEquals("uuid=?", Eu.getPrimarySelectionAndArgs(tag("g1", "x"))[0]);
        try {
            Eu.getPrimarySelectionAndArgs(new EtTeam());
            fail("a null key must throw");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("must not be null"));
        }
        try {
            Eu.getPrimarySelectionAndArgs(new EtUserDetailInfo());
            fail("an entity without a key must throw");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("Primary key not found"));
        }
        // Each value is quoted as an SQL literal, with an inner quote doubled. For example, ids
        // "a" and "b'c" become ('a','b''c').
        assertEquals("('a','b''c')", Eu.getSqlInQueryArg(Arrays.asList(team("a", "x"), team("b'c", "y")), "id"));
        // The list of synced entity names is compared in this exact order.
        assertEquals(Arrays.asList("finance", "financeAttachment", "financeCheck", "financeTag", "project",
                "projectConfig", "projectSequence", "projectUser", "iconTag"), Eu.getSyncInvolvedEntities());
        assertEquals(EtUser.class, Eu.getEntityClassFromName("user"));
        // Keys built from the same inputs are the same, so a saved setting hits its own row.
        String configKey = Ep.ProjectConfig.getUuid("t1", "u7", "p1", "audit");
        assertEquals(configKey, Ep.ProjectConfig.getUuid("t1", "u7", "p1", "audit"));
        assertNotEquals(configKey, Ep.ProjectConfig.getUuid("t1", "u7", "p1", "other"));
        assertEquals(4, configKey.split("-").length);
    }

    @Test
    public void localAndCloudFieldsAreStripped() {
        EtFinance finance = new EtFinance();
        finance.setId("server-1");
        finance.setUuid("f1");
        finance.setSyncStatus(2);
        finance.setNote(null);
        // The server id is never written locally; nulls are dropped only when asked.
        assertFalse(DataConvert.entityToContentValues(finance, true).containsKey("id"));
        assertFalse(DataConvert.entityToContentValues(finance, true).containsKey("note"));
        assertTrue(DataConvert.entityToContentValues(finance, false).containsKey("note"));
        // The sync state stays on the device: stripped before an upload.
        EtIconTag tag = tag("g1", "x");
        List<Object> upload = Arrays.<Object>asList(finance, tag);
        // Removes the device-only sync status from each entity in the upload list and leaves the
        // other fields, such as the uuid, as they were.
        Eu.removeCloudIgnoreField(upload);
        assertNull(finance.getSyncStatus());
        assertNull(tag.getSyncStatus());
        assertEquals("f1", finance.getUuid());

        // The "unknown" column has no matching field on EtFinance and does not stop the row from
        // being read.
        MatrixCursor cursor = new MatrixCursor(new String[]{"uuid", "money", "unknown"});
        cursor.addRow(new Object[]{"f2", 1500L, "x"});
        // A new cursor sits before its first row, so no entity is read until moveToFirst.
        assertNull(DataConvert.cursorToEntity(cursor, EtFinance.class));
        cursor.moveToFirst();
        EtFinance read = DataConvert.cursorToEntity(cursor, EtFinance.class);
        assertEquals("f2", read.getUuid());
        assertEquals(Long.valueOf(1500L), read.getMoney());
        cursor.close();
        Cursor empty = new MatrixCursor(new String[]{"uuid"});
        // A cursor with no rows gives null, not an empty map.
        assertNull(DataConvert.cursorToMap(empty));
        empty.close();
    }

    @Test
    public void accountPrefsDefaultsAndStableIds() {
        // With nothing saved, the team and user ids are empty strings and the login status is 0.
        // getUser still returns an object.
        assertEquals("", AccountPrefs.getCurrentTeam(context));
        assertEquals("", AccountPrefs.getUserId(context));
        assertEquals(0, AccountPrefs.getLoginStatus(context));
        assertNotNull(AccountPrefs.getUser(context));
        String deviceId = AccountPrefs.getOrCreateDeviceId(context);
        // The device id is non-empty and has no hyphens, and a second call returns the same value.
        assertFalse(deviceId.isEmpty() || deviceId.contains("-"));
        assertEquals(deviceId, AccountPrefs.getOrCreateDeviceId(context));

        EtUser user = new EtUser();
        user.setId("u7");
        user.setNick("Ann");
        // The 1 passed here is the login status that getLoginStatus returns below.
        AccountPrefs.saveUser(context, user, 1);
        AccountPrefs.setAvatar(context, "avatar/u7");
        AccountPrefs.setCurrentTeam(context, "t1");
        assertEquals("u7", AccountPrefs.getUserId(context));
        assertEquals(1, AccountPrefs.getLoginStatus(context));
        assertEquals("Ann", AccountPrefs.getUser(context).getNick());
        // The avatar, set after saveUser, shows up on the user that getUser returns.
        assertEquals("avatar/u7", AccountPrefs.getUser(context).getAvatar());
        assertEquals("t1", AccountPrefs.getCurrentTeam(context));
    }
}
