package me.renrofen.finance.ui.finance;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.renrofen.finance.R;
import me.renrofen.finance.data.FinanceEntityFactory;
import me.renrofen.finance.data.TeamEntityFactory;
import me.renrofen.finance.ui.project.ProjTestBase;
import me.renrofen.libdata.entity.finance.EtFinance;
import me.renrofen.libdata.entity.finance.EtFinanceCheck;
import me.renrofen.libdata.entity.finance.EtFinanceTag;
import me.renrofen.libdata.prefs.AccountPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AcFinanceRecordDetailTest extends ProjTestBase {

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

    private static AcFinanceRecordDetail open(EtFinance finance) throws Exception {
        final AcFinanceRecordDetail screen = Robolectric.buildActivity(AcFinanceRecordDetail.class,
                new Intent().putExtra(AcFinanceRecordDetail.KEY_FINANCE, finance)).setup().visible().get();
        waitFor(() -> findText(screen.findViewById(R.id.tv_money), "5.00") != null);
        return screen;
    }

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
        clickFoot(screen, R.id.foot_action_bar, 0);
        waitFor(() -> screen.isFinishing());
        assertEquals(1, (int) stored("f1").getRecordStatus());
        // its tag goes with it
        assertEquals(1, (int) local(tag).getRecordStatus());
    }

    @Test
    public void theCheckerApprovesUndoesAndRejects() throws Exception {
        EtFinance finance = record("f2", "u2", 1);
        AccountPrefs.saveUser(context(), user("u2", "Bob"), 1);
        EtFinanceCheck check = FinanceEntityFactory.createFinanceCheck(context(), "t1", "p1", "f2", "u1");
        AccountPrefs.saveUser(context(), user("u1", "Ann"), 1);
        check.setSyncStatus(0);
        save(project("p1", "Trip", 0), TeamEntityFactory.createProjectConfig(context(), "t1", "p1", "Fi_Audit", "1"),
                finance, check);
        AcFinanceRecordDetail screen = open(finance);
        clickFoot(screen, R.id.foot_action_bar, 1);
        waitFor(() -> stored("f2").getStatus() == 0);
        clickFoot(screen, R.id.foot_action_bar, 0);
        waitFor(() -> stored("f2").getStatus() == 1);
        clickFoot(screen, R.id.foot_action_bar, 0);
        waitFor(() -> stored("f2").getStatus() == 2);
        assertEquals(2, (int) local(check).getStatus());
    }

    @Test
    public void othersOnlyView() throws Exception {
        save(project("p1", "Trip", 0), record("f3", "u2", 0));
        AcFinanceRecordDetail screen = open(record("f3", "u2", 0));
        assertEquals(View.GONE, screen.findViewById(R.id.foot_action_bar).getVisibility());
    }
}
