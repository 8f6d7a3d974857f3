/*
 * Drives the finance record detail screen under Robolectric and checks what each user can do there
 * and what ends up in the local store. Records are built by record(), saved through the base
 * class, and opened either with the entity in the intent (open) or by uuid alone. stored() reads
 * the row back to see the outcome. One test subclasses the screen to count how often its
 * entity-change hook runs when a sync broadcast arrives after pause and resume cycles.
 */
package me.renrofen.finance.ui.finance;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

import me.renrofen.finance.R;
import me.renrofen.finance.data.FinanceEntityFactory;
import me.renrofen.finance.data.TeamEntityFactory;
import me.renrofen.finance.ui.project.ProjTestBase;
import me.renrofen.libdata.entity.finance.EtFinance;
import me.renrofen.libdata.entity.finance.EtFinanceCheck;
import me.renrofen.libdata.entity.finance.EtFinanceTag;
import me.renrofen.libdata.prefs.AccountPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AcFinanceRecordDetailTest extends ProjTestBase {

    /**
     * Every record uses team t1 and project p1, so one saved project "p1" serves all tests. Money
     * is kept in thousandths: 5000 is shown as 5.00. Sync status 0 marks the row as already
     * uploaded.
     */
    private static EtFinance record(String uuid, String creatorId, int status) {
        EtFinance finance = FinanceEntityFactory.createDraftFinance();
        finance.setUuid(uuid);
        finance.setTeamId("t1");
        finance.setProjectUuid("p1");
        finance.setCreatorId(creatorId);
        finance.setMoney(5000L);
        finance.setStatus(status);
        finance.setSyncStatus(0);
        return finance;
    }

    /**
     * Waits until the amount reads 5.00, which holds only for the 5000 that record() sets, so a
     * record with another amount would never satisfy this wait.
     */
    private static AcFinanceRecordDetail open(EtFinance finance) throws Exception {
        final AcFinanceRecordDetail screen = Robolectric.buildActivity(AcFinanceRecordDetail.class,
                new Intent().putExtra(AcFinanceRecordDetail.KEY_FINANCE, finance)).setup().visible().get();
        waitFor(() -> findText(screen.findViewById(R.id.tv_money), "5.00") != null);
        return screen;
    }

    /**
     * A bare entity carrying only the uuid is the lookup key, so the result is the stored state,
     * not the object the test built.
     */
    private static EtFinance stored(String uuid) {
        EtFinance key = new EtFinance();
        key.setUuid(uuid);
        return local(key);
    }

    @Test
    public void theCreatorDeletesTheRecord() throws Exception {
        EtFinanceTag tag = FinanceEntityFactory.createFinanceTag(context(), "t1", "p1", "f1", "g1");
        save(project("p1", "Trip", 0), record("f1", "u1", 0), tag);
        final AcFinanceRecordDetail screen = open(record("f1", "u1", 0));
        // the record's amount shows above its foot bar
        assertTrue(screen.findViewById(R.id.tv_money).getGlobalVisibleRect(new Rect()));
        // For the creator of a status-0 record, the first foot action deletes it and closes the
        // page.
        clickFoot(screen, R.id.foot_action_bar, 0);
        waitFor(() -> screen.isFinishing());
        // Deletion marks the row with record status 1 instead of removing it, so stored() still
        // finds it.
        assertEquals(1, (int) stored("f1").getRecordStatus());
        // its tag goes with it
        assertEquals(1, (int) local(tag).getRecordStatus());
    }

    @Test
    public void theCheckerApprovesUndoesAndRejects() throws Exception {
        // Status 1, with auditing switched on by the project config, is a record created by u2
        // that is waiting for review.
        EtFinance finance = record("f2", "u2", 1);
        AccountPrefs.saveUser(context(), user("u2", "Bob"), 1);
        EtFinanceCheck check = FinanceEntityFactory.createFinanceCheck(context(), "t1", "p1", "f2", "u1");
        // u1 is saved after u2, and the check names u1 as reviewer. The foot actions below are the
        // ones offered to that reviewer.
        AccountPrefs.saveUser(context(), user("u1", "Ann"), 1);
        check.setSyncStatus(0);
        save(project("p1", "Trip", 0), TeamEntityFactory.createProjectConfig(context(), "t1", "p1", "Fi_Audit", "1"),
                finance, check);
        AcFinanceRecordDetail screen = open(finance);
        // The second action moves status 1 to 0. Each wait reads the stored row, so every step is
        // checked as written before the next click.
        clickFoot(screen, R.id.foot_action_bar, 1);
        waitFor(() -> stored("f2").getStatus() == 0);
        // From status 0 the first action returns it to 1. From 1 the same action then gives 2,
        // which the check row takes on as well.
        clickFoot(screen, R.id.foot_action_bar, 0);
        waitFor(() -> stored("f2").getStatus() == 1);
        clickFoot(screen, R.id.foot_action_bar, 0);
        waitFor(() -> stored("f2").getStatus() == 2);
        assertEquals(2, (int) local(check).getStatus());
    }

    @Test
    public void opensByUuidAlone() throws Exception {
        // a record not stored here: the page stays open and shows no amount
        final AcFinanceRecordDetail missing = Robolectric.buildActivity(AcFinanceRecordDetail.class,
                new Intent().putExtra(AcFinanceRecordDetail.KEY_FINANCE_UUID, "f4")).setup().visible().get();
        // The refresh indicator stopping shows the lookup finished; checking earlier could pass
        // before the page had even tried to read "f4".
        waitFor(() -> !((SwipeRefreshLayout) missing.findViewById(R.id.swipe_refresh)).isRefreshing());
        assertFalse(missing.isFinishing());
        assertEquals("", ((TextView) missing.findViewById(R.id.tv_money)).getText().toString());

        // a stored one shows once read, to the thousandth of a large amount
        EtFinance finance = record("f4", "u1", 0);
        // 987654320 thousandths is 987654.32, so the page must keep both decimals of a nine-digit
        // value.
        finance.setMoney(987654320L);
        save(project("p1", "Trip", 0), finance);
        final AcFinanceRecordDetail screen = Robolectric.buildActivity(AcFinanceRecordDetail.class,
                new Intent().putExtra(AcFinanceRecordDetail.KEY_FINANCE_UUID, "f4")).setup().visible().get();
        // The page reads by uuid after it starts, so the project name appearing shows the read is
        // done before the amount is checked.
        waitFor(() -> findText(screen.findViewById(R.id.tv_project_name), "Trip") != null);
        assertEquals("987654.32", ((TextView) screen.findViewById(R.id.tv_money)).getText().toString());
    }

    /** Counts the page's entity-change hook. */
    public static class CountingDetail extends AcFinanceRecordDetail {
        /**
         * Raised on every hook call, including any during setup. That is why the test compares
         * against a count taken just before the broadcast.
         */
        int changes;

        @Override
        protected void onEntitiesChanged() {
            changes++;
            super.onEntitiesChanged();
        }
    }

    @Test
    public void aPageLeftAndResumedHearsEachSyncOnce() throws Exception {
        save(project("p1", "Trip", 0), record("f5", "u1", 0));
        ActivityController<CountingDetail> controller = Robolectric.buildActivity(CountingDetail.class,
                new Intent().putExtra(AcFinanceRecordDetail.KEY_FINANCE, record("f5", "u1", 0))).setup();
        // Two pause and resume cycles: if a resume added a listener that the pause did not remove,
        // one broadcast would raise the count more than once.
        controller.pause().resume().pause().resume();
        int before = controller.get().changes;
        // sendBroadcastSync delivers on this thread before it returns, so the count can be read
        // straight after without waiting. The changed list names the finance entity.
        LocalBroadcastManager.getInstance(context()).sendBroadcastSync(new Intent("com.example.libdata.sync_Lazy")
                .putStringArrayListExtra("sync_Lazy_changed_entities", new ArrayList<>(Collections.singletonList("finance"))));
        assertEquals(before + 1, controller.get().changes);
    }

    @Test
    public void othersOnlyView() throws Exception {
        // Created by u2 rather than the creator the delete test acts as, so the foot bar and all
        // its actions are hidden.
        save(project("p1", "Trip", 0), record("f3", "u2", 0));
        AcFinanceRecordDetail screen = open(record("f3", "u2", 0));
        assertEquals(View.GONE, screen.findViewById(R.id.foot_action_bar).getVisibility());
    }
}
