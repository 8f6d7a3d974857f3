/*
 * Opens the picker sheets in a FrameLayout container the way the record and project screens do:
 * configure through a chain, then call show. settle advances the main looper so that showing,
 * hiding and loading run. Single-pick results reach a shared listener that records "sheetId
 * changed initial selection", with each entity reduced to its display field by name. AsyncTask
 * work runs inline, so the sheets that query the local store are filled by the time settle
 * returns.
 */
package me.renrofen.libwidget.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.tag.EtIconTag;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libwidget.R;

/** The picker sheets as the record and project screens open them: items, picking, the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickerSheetsTest {
    private Activity activity;
    private FrameLayout container;
    private final List<String> results = new ArrayList<>();

    /**
     * Every single-pick sheet in this class reports here, so results keeps the order of the picks
     * across sheets.
     */
    private final ListSheet.OnItemChangedListener changeListener = new ListSheet.OnItemChangedListener() {
        @Override
        public void onChanged(int sheetId, boolean changed, Object initial, Object selection) {
            results.add(sheetId + " " + changed + " " + name(initial) + " " + name(selection));
        }
    };

    @Before
    public void setUp() {
        // Running AsyncTask work on the calling thread makes the database queries synchronous.
        // tearDown resets this so the override does not carry over to other tests.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Reduces each entity to the field its sheet shows. Anything else, null included, goes through
     * String.valueOf, so a missing selection reads "null".
     */
    private static String name(Object o) {
        if (o instanceof EtTeam) return ((EtTeam) o).getName();
        if (o instanceof EtUser) return ((EtUser) o).getNick();
        if (o instanceof EtProject) return ((EtProject) o).getName();
        if (o instanceof EtIconTag) return ((EtIconTag) o).getContent();
        return String.valueOf(o);
    }

    private void settle() {
        // Advances the looper clock by 500 ms and runs whatever falls due in that time. The
        // assertions after it rely on the sheets' delayed work ending within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View row(ListSheet sheet, int position) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // this is only called after settle.
        return sheet.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void pressButton(BaseSheet sheet, int index) {
        ViewGroup buttons = (ViewGroup) sheet.buttonBar.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Buttons are matched by the tag holding their index, not by child position, because
            // the bar also holds dividers. Index 0 is cancel and 1 is confirm.
            if (Integer.valueOf(index).equals(buttons.getChildAt(i).getTag())) {
                buttons.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void colourSheetHandsBackThePickedColour() {
        StringSheet sheet = new StringSheet(activity, container);
        sheet.reset().setItemsWithSelection(Arrays.asList("#FF0000", "#00FF00"), "#FF0000")
                .setChangeListener(changeListener).setSheetId(7).show();
        settle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(2, sheet.recyclerView.getChildCount());
        // The initial selection "#FF0000" places the checker on row 0 only.
        assertEquals(View.VISIBLE, row(sheet, 0).findViewById(R.id.ib_checker).getVisibility());
        assertEquals(View.GONE, row(sheet, 1).findViewById(R.id.ib_checker).getVisibility());
        // the picked row is already selected: nothing happens
        row(sheet, 0).performClick();
        assertTrue(results.isEmpty());
        // A single pick reports at once and hides the sheet, with no confirm button.
        row(sheet, 1).performClick();
        settle();
        assertEquals(Arrays.asList("7 true #FF0000 #00FF00"), results);
        assertEquals(View.GONE, container.getVisibility());

        // shown again while it is still sliding away: it stays up
        sheet.show();
        settle();
        sheet.hide();
        // show is called right after hide, before the hide has settled.
        sheet.show();
        settle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.VISIBLE, sheet.sheetView.getVisibility());
        // The sheet view is attached to the container again, not left detached by the hide that
        // was cut short.
        assertTrue(sheet.sheetView.getParent() == container);
    }

    @Test
    public void entitySheetsShowTheLocalStoreAndMatchTheSelectionByKey() {
        EtTeam team = new EtTeam();
        team.setId("t1");
        team.setName("Home");
        team.setCreatorId("u1");
        team.setStatus(0);
        team.setPrivacy(0);
        EtUser user = new EtUser();
        user.setId("u1");
        user.setNick("Ann");
        user.setAvatar("a.png");
        EtProject project = new EtProject();
        project.setUuid("p1");
        project.setTeamId("t1");
        project.setCreatorId("u1");
        project.setName("Trip");
        project.setPrivacy(0);
        project.setStatus(0);
        project.setSyncStatus(0);
        project.setRecordStatus(0);
        EtIconTag tag = new EtIconTag();
        tag.setUuid("g1");
        tag.setTeamId("t1");
        tag.setCreatorId("u1");
        tag.setContent("Food");
        tag.setIconUrl("local_tag_food");
        tag.setCategory(1);
        tag.setSyncStatus(0);
        tag.setRecordStatus(0);
        // insertAll counts one success per entity, four in all, so every sheet below has exactly
        // one stored row.
        assertEquals(4, DaoFactory.newInserter(activity).insertAll(null, false, team, user, project, tag).successCount);
        // sameTeam carries only the id. otherTag's uuid g2 matches nothing in the store.
        EtTeam sameTeam = new EtTeam();
        sameTeam.setId("t1");
        EtIconTag otherTag = new EtIconTag();
        otherTag.setUuid("g2");

        List<ListSheet> sheets = Arrays.<ListSheet>asList(
                new TeamSheet(activity, container).reset().searchTeamsWithSelection("select * from team", null, sameTeam),
                new UserSheet(activity, container).reset().searchUsersWithSelection("select * from user where id=?", new String[]{"u1"}),
                new ProjectSheet(activity, container).reset().searchProjectsWithSelection("select * from project", null),
                new IconTagSheet(activity, container).reset().searchTagsWithSelection("select * from iconTag", null, otherTag));
        int selected = activity.getResources().getColor(R.color.ib_txt_selected);
        for (int i = 0; i < sheets.size(); i++) {
            ListSheet sheet = sheets.get(i);
            // setAllowSelection is true only for the project sheet, at index 2.
            sheet.setAllowSelection(i == 2).setGridLayout(true).setChangeListener(changeListener).setSheetId(i).show();
            settle();
            TextView nameView = (TextView) row(sheet, 0).findViewById(R.id.ib_tv_name);
            assertEquals(Arrays.asList("Home", "Ann", "Trip", "Food").get(i), nameView.getText().toString());
            // the team given by id alone is the stored one
            assertEquals(i == 0, nameView.getCurrentTextColor() == selected);
            // the project sheet offers an "add" row after its items
            assertEquals(i == 2 ? 2 : 1, sheet.recyclerView.getAdapter().getItemCount());
        }
        // Only this tap produces a result. Its initial value is null because the selection g2
        // matched no stored tag.
        row(sheets.get(3), 0).performClick();
        assertEquals(Arrays.asList("3 true null Food"), results);
    }

    @Test
    public void multiSelectListReportsWhatWasAddedAndRemoved() {
        final List<String> changes = new ArrayList<>();
        ListSheet sheet = new ListSheet(activity, container);
        // The values 1, 2 and 3 are paired with the three labels by position. The selection starts
        // as 1 and 2.
        SelectSheetAdapter adapter = new SelectSheetAdapter(Arrays.asList(1, 2, 3)).setItems(Arrays.asList("one", "two", "three"));
        adapter.setSelectedList(Arrays.asList(1, 2));
        sheet.reset().setAdapter(adapter).setHasButtonBar(true)
                .setSelectionListener(new ListSheet.OnSelectionChangedListener() {
                    @Override
                    public void onSelectionChanged(int sheetId, boolean changed, List<Object> initial, List<Object> selection,
                                                   List<Object> added, List<Object> removed) {
                        changes.add(changed + " " + added + " " + removed);
                    }
                }).show();
        settle();
        assertEquals("two", ((TextView) row(sheet, 1).findViewById(R.id.ib_tv_content)).getText().toString());
        // Row 1 turns 2 off and row 2 turns 3 on. Cancel then reports nothing, while confirm
        // reports added [3] and removed [2].
        row(sheet, 1).performClick();
        row(sheet, 2).performClick();
        pressButton(sheet, 0);
        assertTrue(changes.isEmpty());
        pressButton(sheet, 1);
        assertEquals(Arrays.asList("true [3] [2]"), changes);

        // the base rule compares simple values by their text, and nothing else
        assertTrue(adapter.isSameValue(1L, "1"));
        // Two nulls do not count as the same value.
        assertFalse(adapter.isSameValue(null, null));
        try {
            adapter.isSameValue(new Object(), 1);
            // Reached only if no exception was thrown, which fails the test.
            assertTrue(false);
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void inputSheetHandsBackChangedTextWithinItsLimits() {
        final List<String> inputs = new ArrayList<>();
        InputSheet sheet = new InputSheet(activity, container);
        // The text limit is 5 characters. The listener receives the sheet id with the old and new
        // text.
        sheet.setInitialText("old").setMaxLength(5).setListener(new InputSheet.OnInputConfirmListener() {
            @Override
            public void onInputConfirmed(int sheetId, String oldText, String newText) {
                inputs.add(sheetId + " " + oldText + " " + newText);
            }
        }).setSheetId(3).show();
        settle();
        // The editor is the first child of the sheet's content view.
        EditText input = (EditText) sheet.contentView.getChildAt(0);
        assertEquals("old", input.getText().toString());
        // Blank text is refused with the empty-input toast and the sheet stays up.
        input.setText("  ");
        pressButton(sheet, 1);
        assertEquals(activity.getString(R.string.ib_empty_input), ShadowToast.getTextOfLatestToast());
        input.setText("toolong");
        pressButton(sheet, 1);
        assertEquals(activity.getString(R.string.ib_input_max_character_tip, 5), ShadowToast.getTextOfLatestToast());
        // " new " is 5 characters, within the limit, and it is reported trimmed as "new".
        // Confirming hides the container.
        input.setText(" new ");
        pressButton(sheet, 1);
        settle();
        assertEquals(Arrays.asList("3 old new"), inputs);
        assertEquals(View.GONE, container.getVisibility());
    }
}
