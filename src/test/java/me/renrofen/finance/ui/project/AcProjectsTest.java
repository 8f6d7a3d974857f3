/*
 * Exercises the project list, project detail and project member screens and the UserSelectAdapter.
 * Each test seeds rows through ProjTestBase.save, builds the screen visibly, and uses waitFor to
 * pump the main looper until the asynchronous load has filled and laid out the list. Navigation is
 * checked through Robolectric's record of the next started activity, so the target screen is never
 * actually run. The record helper builds finance rows in team t1 and project p1 with known type,
 * amount and status values, so the detail totals can be worked out by hand.
 */
package me.renrofen.finance.ui.project;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.adapter.UserSelectAdapter;
import me.renrofen.finance.data.FinanceEntityFactory;
import me.renrofen.finance.data.TeamEntityFactory;
import me.renrofen.finance.ui.finance.AcFinanceRecordDetail;
import me.renrofen.finance.ui.finance.AcFinanceRecordEdit2;
import me.renrofen.finance.ui.other.AcMessage;
import me.renrofen.libdata.entity.finance.EtFinance;
import me.renrofen.libdata.entity.finance.EtFinanceCheck;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.project.EtProjectUser;
import me.renrofen.libdata.entity.userteam.EtUser;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AcProjectsTest extends ProjTestBase {

    /**
     * Builds a finance row with the four values the detail totals depend on. In
     * detailShowsRecordsAndTotals, type 1 counts as income and type 2 as expense, and money has
     * three implied decimals shown with two: 2000 becomes 2.00.
     */
    private static EtFinance record(String uuid, int type, long money, int status, int recordStatus) {
        // Starts from a draft so that only the fields the tests care about have to be overridden.
        EtFinance finance = FinanceEntityFactory.createDraftFinance();
        finance.setUuid(uuid);
        finance.setTeamId("t1");
        finance.setProjectUuid("p1");
        finance.setCreatorId("u2");
        finance.setRecordType(type);
        finance.setMoney(money);
        finance.setStatus(status);
        finance.setRecordStatus(recordStatus);
        return finance;
    }

    @Test
    public void listsVisibleProjectsAndOpensOne() throws Exception {
        // Four visibility cases are set up. p1 is open. p2 is closed, but u1 created it and is
        // given a membership below. p3 is closed and created by u2, and u1 is not a member. p4 is
        // open but has recordStatus 1. Only p1 and p2 are expected in the list.
        EtProject hidden = project("p3", "Hidden", 1);
        hidden.setCreatorId("u2");
        EtProject deleted = project("p4", "Gone", 0);
        deleted.setRecordStatus(1);
        save(project("p1", "Trip", 0), project("p2", "Secret", 1), hidden, deleted,
                TeamEntityFactory.createProjectUser("t1", "u1", "p2", 0));
        AcProjects screen = Robolectric.buildActivity(AcProjects.class, new Intent().putExtra("team", team))
                .setup().visible().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        // Both conditions are needed: the adapter count proves the data loaded, and the child
        // count proves the rows are laid out so they can be clicked.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        // Tapping the first row must start the project detail screen.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AcProjectDetail.class.getName(), next.getComponent().getClassName());
        // the add button carries its sign
        assertTrue(((FloatingActionButton) screen.findViewById(R.id.fab)).getDrawable() instanceof IconicsDrawable);
        screen.findViewById(R.id.fab).performClick();
        assertEquals(AcProjectCreate.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void projectRowsShowTheirOwnColours() throws Exception {
        // Overrides the default colour "#4CAF50" that project() gives every other row.
        EtProject red = project("p2", "Red", 0);
        red.setColor("#F44336");
        save(project("p1", "Trip", 0), red);
        AcProjects screen = Robolectric.buildActivity(AcProjects.class, new Intent().putExtra("team", team))
                .setup().visible().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        // Row order is not assumed, so each row's expected colour is chosen from the name it
        // shows.
        for (int i = 0; i < 2; i++) {
            android.view.View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
            GradientDrawable tag = (GradientDrawable) row.findViewById(R.id.rlc_project_color_tag).getBackground();
            // The colour tag's background is a GradientDrawable, and its colour state list's
            // default must equal the parsed colour. Putting the row name first in the assertion
            // names the row that failed.
            assertEquals(name, Color.parseColor(name.equals("Red") ? "#F44336" : "#4CAF50"), tag.getColor().getDefaultColor());
        }
    }

    @Test
    public void detailShowsRecordsAndTotals() throws Exception {
        // f1 is income of 987654320 and f2 is expense of 2000. f3 has status 1 (pending), and f4
        // has recordStatus 1 (deleted). The totals use only f1 and f2: 987654320 / 1000 =
        // 987654.32 and 2000 / 1000 = 2.00.
        save(project("p1", "Trip", 0), record("f1", 1, 987654320, 0, 0), record("f2", 2, 2000, 0, 0),
                record("f3", 2, 5000, 1, 0), record("f4", 2, 9000, 0, 1));
        final AcProjectDetail screen = Robolectric.buildActivity(AcProjectDetail.class, new Intent()
                .putExtra("team", team).putExtra("project", project("p1", "Trip", 0))).setup().visible().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        // Three rows are expected: the deleted f4 is not listed, but the pending f3 still is.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        // pending (f3) and deleted (f4) records are not counted; a large total keeps its cents
        assertEquals("Income 987654.32 · Expense 2.00", ((TextView) screen.findViewById(R.id.tv_total)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals(AcFinanceRecordDetail.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Foot button 0 opens the record editor, and foot button 1 (two lines down) opens the
        // project config screen.
        clickFoot(screen, R.id.foot_imagetxt_actionbar, 0);
        assertEquals(AcFinanceRecordEdit2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        clickFoot(screen, R.id.foot_imagetxt_actionbar, 1);
        assertEquals(AcProjectConfig.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailMessageButtonShowsTheProjectsPendingChecksAndOpensThem() throws Exception {
        // A finance check on project p1 with checker u1 (the signed-in user) and status 1, which
        // the detail screen's message button is expected to pick up.
        EtFinanceCheck check = new EtFinanceCheck();
        check.setUuid("c1");
        check.setTeamId("t1");
        check.setProjectUuid("p1");
        check.setFinanceUuid("f1");
        check.setCreatorId("u2");
        check.setCheckerId("u1");
        check.setStatus(1);
        check.setSyncStatus(0);
        check.setRecordStatus(0);
        save(project("p1", "Trip", 0), check);
        AcProjectDetail screen = Robolectric.buildActivity(AcProjectDetail.class, new Intent()
                .putExtra("team", team).putExtra("project", project("p1", "Trip", 0))).setup().visible().get();
        final ImageView icon = (ImageView) screen.findViewById(me.renrofen.libwidget.R.id.ib_icon);
        // The message icon only appears once the asynchronous lookup finds the check, so the test
        // has to wait for it.
        waitFor(() -> icon.getVisibility() == android.view.View.VISIBLE);
        // getCreatedFromResId tells which mipmap the icon was set from, which here must be the
        // alert variant.
        assertEquals(R.mipmap.ic_message_alert_m, shadowOf(icon.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.mesg_button).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AcMessage.class.getName(), next.getComponent().getClassName());
        // The message screen is told which project to filter by through the project_uuid extra.
        assertEquals("p1", next.getStringExtra("project_uuid"));
    }

    @Test
    public void membersAddedAndRemovedButTheCreatorStays() throws Exception {
        // u1's membership of p2 with role 0, which the later assertions treat as the creator that
        // cannot be removed.
        final EtProjectUser creator = TeamEntityFactory.createProjectUser("t1", "u1", "p2", 0);
        save(project("p2", "Secret", 1), creator);
        AcProjectUser screen = Robolectric.buildActivity(AcProjectUser.class,
                new Intent().putExtra("project", project("p2", "Secret", 1))).setup().visible().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        // Only the creator is listed, and this is checked straight after setup without waitFor.
        assertEquals(1, list.getAdapter().getItemCount());

        // Foot button 0 opens a dialog of candidate users.
        clickFoot(screen, R.id.foot_imagetxt_actionbar, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idling lets the dialog's candidate list bind and lay out before the search below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Climbs three parents from the text view showing u2's nick to reach the candidate
        // RecyclerView, so this depends on the depth of the candidate row layout.
        RecyclerView candidates = (RecyclerView) findText(dialog.getWindow().getDecorView(), "Bob").getParent().getParent().getParent();
        // Only u2 is offered, because u1 is already a member.
        assertEquals(1, candidates.getAdapter().getItemCount());
        ((CheckBox) candidates.getChildAt(0).findViewById(R.id.cb)).setChecked(true);
        dialog.getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        // A membership built with the same team, user and project serves as the primary-key probe
        // for local(); the stored row must carry role 2.
        EtProjectUser added = local(TeamEntityFactory.createProjectUser("t1", "u2", "p2", 2));
        assertEquals(2, (int) added.getRole());

        // The creator's row at position 0 hides its delete button, while u2's row at position 1
        // shows one.
        assertEquals(android.view.View.GONE, list.getChildAt(0).findViewById(R.id.ibt_delete).getVisibility());
        list.getChildAt(1).findViewById(R.id.ibt_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Removal keeps the row and sets recordStatus to 1, and the creator's row keeps 0.
        assertEquals(1, (int) local(added).getRecordStatus());
        assertTrue(local(creator).getRecordStatus() == 0);
    }

    @Test
    public void aUserSelectedElsewhereIsUntickedAndTickedAgainById() {
        // The pre-selected list holds a different EtUser object from the one passed as data, so
        // the initial tick can only come from matching the two by content such as the id.
        List<EtUser> selected = new ArrayList<>();
        selected.add(user("u2", "Bob"));
        UserSelectAdapter adapter = new UserSelectAdapter(Arrays.asList(user("u2", "Bob")), selected);
        RecyclerView list = new RecyclerView(context());
        list.setLayoutManager(new LinearLayoutManager(context()));
        list.setAdapter(adapter);
        // The RecyclerView has no activity, so measuring and laying it out by hand makes it create
        // and bind its first child.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        CheckBox box = (CheckBox) list.getChildAt(0).findViewById(R.id.cb);
        assertTrue(box.isChecked());
        box.setChecked(false);
        // Unticking removes the user from the selection, and ticking again adds exactly one back.
        assertEquals(0, adapter.getSelectedUsers().size());
        box.setChecked(true);
        assertEquals(1, adapter.getSelectedUsers().size());
    }
}
