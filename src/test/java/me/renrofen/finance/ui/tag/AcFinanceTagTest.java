/*
 * Tests the tag list and tag edit screens; tags() reads iconTag rows by their content. The first
 * test shows that a seeded income tag appears only after switching to the income tab, that the add
 * button passes the current category on, and that deleting a tag only marks it as deleted. The
 * second test saves a new tag with a chosen icon and category, then opens the record editor to
 * check that the new tag is offered in its tag sheet.
 */
package me.renrofen.finance.ui.tag;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.ui.finance.AcFinanceRecordEdit2;
import me.renrofen.finance.ui.project.ProjTestBase;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.entity.tag.EtIconTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AcFinanceTagTest extends ProjTestBase {

    private static List<EtIconTag> tags(String name) {
        return DaoFactory.newQuerier(context()).queryList(EtIconTag.class,
                "select * from iconTag where content=?", new String[]{name}, false, null);
    }

    @Test
    public void listsByCategoryAndDeletes() throws Exception {
        EtIconTag salary = new EtIconTag();
        salary.setUuid("g2");
        salary.setTeamId("t1");
        salary.setCreatorId("u1");
        salary.setContent("Salary");
        salary.setIconUrl("local_tag_salary");
        // Category 1 is the one shown once rb_income is tapped, as the following assertions show.
        salary.setCategory(1);
        salary.setSyncStatus(0);
        salary.setRecordStatus(0);
        save(salary);
        AcFinanceTag screen = Robolectric.buildActivity(AcFinanceTag.class, new Intent().putExtra("team", team))
                .setup().visible().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        // The screen's starting category is not 1, so the income tag is not listed yet.
        assertEquals(0, list.getAdapter().getItemCount());
        screen.findViewById(R.id.rb_income).performClick();
        assertEquals(1, list.getAdapter().getItemCount());

        clickFoot(screen, R.id.foot_imagetxt_actionbar, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AcFinanceTagEdit.class.getName(), next.getComponent().getClassName());
        // The add screen receives the category currently shown, here 1.
        assertEquals(1, next.getIntExtra("category", 0));

        // Waiting for a laid-out child is needed before its delete button can be tapped.
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.ibt_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // The row stays in the database with recordStatus 1.
        assertEquals(1, (int) tags("Salary").get(0).getRecordStatus());
    }

    @Test
    public void newTagWithIconIsOfferedForRecords() throws Exception {
        save(project("p1", "Trip", 0));
        final AcFinanceTagEdit screen = Robolectric.buildActivity(AcFinanceTagEdit.class,
                new Intent().putExtra("team", team).putExtra("category", 2)).setup().visible().get();
        clickFoot(screen, R.id.foot_imagetxt_actionbar, 1);
        // Saving with an empty name is refused and stores nothing.
        assertEquals(screen.getString(R.string.tip_input_tag_name), ShadowToast.getTextOfLatestToast());
        assertTrue(tags("Taxi").isEmpty());

        ((EditText) screen.findViewById(R.id.et_tag_name)).setText("Taxi");
        RecyclerView icons = (RecyclerView) screen.findViewById(R.id.list);
        // At least two icons must be laid out so that index 1 exists; that icon is expected to
        // save as local_tag_transport.
        waitFor(() -> icons.getChildCount() > 1);
        icons.getChildAt(1).performClick();
        clickFoot(screen, R.id.foot_imagetxt_actionbar, 1);
        waitFor(() -> screen.isFinishing());
        EtIconTag tag = tags("Taxi").get(0);
        assertEquals("local_tag_transport", tag.getIconUrl());
        assertEquals(2, (int) tag.getCategory());

        AcFinanceRecordEdit2 edit = Robolectric.buildActivity(AcFinanceRecordEdit2.class, new Intent()
                .putExtra("team", team).putExtra("project", project("p1", "Trip", 0))).setup().visible().get();
        // Opens the tag sheet of the record editor, picks the new tag by its text, and expects
        // tv_tag to show it afterwards.
        edit.findViewById(R.id.lbt_tag).performClick();
        pickInSheet(edit, "Taxi");
        assertTrue(findText(edit.findViewById(R.id.tv_tag), "Taxi") != null);
    }
}
