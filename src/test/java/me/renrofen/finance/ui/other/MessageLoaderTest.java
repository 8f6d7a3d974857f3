/*
 * Stores a fixed set of teams, memberships, checks and read records for one user, then runs
 * TeamSyncLoader and PendingCountLoader over that local data and checks what comes back. The
 * static builders and seed are shared with AcMessageTest, which shows the same rows on screen.
 * Results arrive through callbacks, so each test calls idle to run the main looper before
 * asserting. Each callback keeps only its latest delivery.
 */
package me.renrofen.finance.ui.other;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import me.renrofen.finance.data.PendingCountLoader;
import me.renrofen.finance.data.TeamSyncLoader;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.entity.extra.EtMesgReadRecord;
import me.renrofen.libdata.entity.finance.EtFinanceCheck;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the message list and its unread count: what the signed-in user is shown, newest
 * first, and what drops out once read.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageLoaderTest {

    private Context context;

    /**
     * Upserts each row separately through a fresh upserter, so rows of different entity types can
     * be mixed in one call.
     */
    static void save(Context context, Object... rows) {
        for (Object row : rows) {
            DaoFactory.newUpserter(context).upsert(null, false, row);
        }
    }

    static EtTeam team(String id, String creatorId) {
        EtTeam team = new EtTeam();
        team.setId(id);
        team.setName("Team " + id);
        team.setCreatorId(creatorId);
        // Every team built here has status 0 and privacy 1.
        team.setStatus(0);
        team.setPrivacy(1);
        return team;
    }

    static EtTeamUser teamUser(String id, String teamId, String userId, int role, int status, long updatedAt) {
        EtTeamUser teamUser = new EtTeamUser();
        teamUser.setId(id);
        teamUser.setTeamId(teamId);
        teamUser.setUserId(userId);
        teamUser.setRole(role);
        teamUser.setStatus(status);
        teamUser.setUpdatedAt(updatedAt);
        return teamUser;
    }

    static EtFinanceCheck check(String uuid, String projectUuid, String creatorId, String checkerId, int status, long updatedAt) {
        EtFinanceCheck check = new EtFinanceCheck();
        check.setUuid(uuid);
        // Every check belongs to team t1, points at a finance record named f- plus its uuid, and
        // has sync and record status 0.
        check.setTeamId("t1");
        check.setProjectUuid(projectUuid);
        check.setFinanceUuid("f-" + uuid);
        check.setCreatorId(creatorId);
        check.setCheckerId(checkerId);
        check.setStatus(status);
        check.setSyncStatus(0);
        check.setRecordStatus(0);
        check.setUpdatedAt(updatedAt);
        return check;
    }

    /**
     * A read record names the row by id, gives the table that row lives in, and keeps the
     * updatedAt the row had when read. A row changed later counts as unread again, as the first
     * test shows with tu3.
     */
    static EtMesgReadRecord read(String id, int tableId, long updatedAt) {
        EtMesgReadRecord record = new EtMesgReadRecord();
        record.setId(id);
        record.setTableId(tableId);
        record.setUpdatedAt(updatedAt);
        return record;
    }

    /**
     * Ann (u1) created team t1: Cid applies (200), Dan quit (150, read then); Ann's own joined
     * membership of t2 (50). Checks: one for Ann to check (300, project p1), one of hers approved
     * by Dan (100, read then), and one she checks of her own (400, left out).
     */
    public static void seed(Context context) {
        EtUser ann = new EtUser();
        ann.setId("u1");
        ann.setNick("Ann");
        // Ann becomes the signed-in user before the rows are saved.
        AccountPrefs.saveUser(context, ann, 1);
        save(context, team("t1", "u1"), team("t2", "u9"),
                teamUser("tu1", "t1", "u1", 0, 0, 10), teamUser("tu2", "t1", "u2", 2, 3, 200),
                teamUser("tu3", "t1", "u3", 2, 1, 150), teamUser("tu4", "t2", "u1", 2, 0, 50),
                check("c1", "p1", "u3", "u1", 1, 300), check("c2", "p2", "u1", "u3", 0, 100),
                check("c3", "p1", "u1", "u1", 1, 400),
                read("tu3", 31, 150), read("c2", 103, 100));
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        seed(context);
    }

    /**
     * Maps loader items to their ids. Anything that is not a team user is cast to a check, so only
     * those two types may appear.
     */
    private static List<String> keys(List<Object> items) {
        List<String> keys = new ArrayList<>();
        for (Object item : items) {
            keys.add(item instanceof EtTeamUser ? ((EtTeamUser) item).getId() : ((EtFinanceCheck) item).getUuid());
        }
        return keys;
    }

    /**
     * Runs the main looper 200 times with 10 ms sleeps, about two seconds, with no exit condition,
     * so posted results have time to arrive.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void messagesAreTheUsersOrTheProjectsNewestFirstWithoutReadOrSelfChecks() throws Exception {
        final List<String> result = new ArrayList<>();
        TeamSyncLoader loader = new TeamSyncLoader(context);
        TeamSyncLoader.SyncCallback callback = new TeamSyncLoader.SyncCallback() {
            @Override
            public void onResult(String tag, List<Object> items, ResultModel error) {
                result.clear();
                result.addAll(keys(items));
            }
        };
        loader.loadForUser("tag", callback);
        idle();
        // Newest first by updatedAt: c1 at 300, tu2 at 200, tu4 at 50. tu3 and c2 were read at
        // their current updatedAt, and c3 is Ann's check of her own record.
        assertEquals("[c1, tu2, tu4]", result.toString());

        loader.loadForProject("tag", "p1", callback);
        idle();
        // Scoped to p1, only c1 remains.
        assertEquals("[c1]", result.toString());

        // a change after it was read shows it again
        save(context, teamUser("tu3", "t1", "u3", 2, 1, 160));
        loader.loadForUser("tag", callback);
        idle();
        // tu3 moves to 160, later than its read at 150, so it returns between tu2 at 200 and tu4
        // at 50.
        assertEquals("[c1, tu2, tu3, tu4]", result.toString());
    }

    @Test
    public void thePendingCountLeavesOutWhatWasReadSinceItsLastChange() throws Exception {
        // Starts at -1, so a listener that never fires fails the check instead of passing as zero.
        final int[] count = {-1};
        PendingCountLoader.OnCountListener listener = new PendingCountLoader.OnCountListener() {
            @Override
            public void onPendingCount(String teamId, int n, ResultModel error) {
                count[0] = n;
            }
        };
        new PendingCountLoader().loadPendingCount(context, "t1", listener);
        idle();
        assertEquals(3, count[0]);
        new PendingCountLoader().loadForProject(context, "t1", "p2", listener);
        idle();
        // p2 holds only c2, whose read record matches its updatedAt of 100, so nothing is pending.
        assertEquals(0, count[0]);
    }
}
