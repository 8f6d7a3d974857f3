/*
 * Builds each widget in code inside a new Robolectric activity whose content is an empty
 * FrameLayout. Status views use that layout as their host area. Taps reach the shared events list
 * through record or through inline listeners, so each test checks which events happened and in
 * what order. color turns resource ids into ARGB values so they can be compared with
 * getCurrentTextColor.
 */
package me.renrofen.libwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libwidget.buttons.ImageProgressButton;
import me.renrofen.libwidget.buttons.ImageTxtButtonsBar;
import me.renrofen.libwidget.buttons.MessageButton;
import me.renrofen.libwidget.c.EmptyStatusView;
import me.renrofen.libwidget.c.ErrorStatusView;
import me.renrofen.libwidget.c.ProgressStatusView;
import me.renrofen.libwidget.drawing.GridSpacingDecoration;
import me.renrofen.libwidget.drawing.LinearSpacingDecoration;
import me.renrofen.libwidget.hint.Hint;
import me.renrofen.libwidget.list.RecyclerViewEmptySupport;
import me.renrofen.libwidget.settings.SettingContainer;
import me.renrofen.libwidget.settings.SettingSwitch;
import me.renrofen.libwidget.settings.SettingTxt;
import me.renrofen.libwidget.team.NavTeamLogoList;
import me.renrofen.libwidget.team.TeamLogoItem;

/** Status views, buttons, setting rows, the team strip and the list helpers, used as the screens use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {
    private Activity activity;
    /**
     * The host area for status views. The tests check its visibility, its child count and whether
     * it takes clicks, since the views change all three.
     */
    private FrameLayout info;
    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        info = new FrameLayout(activity);
        activity.setContentView(info);
    }

    /**
     * Returns a listener that adds a fixed label to events, so an assertion can name the tap it
     * expects.
     */
    private View.OnClickListener record(final String event) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.add(event);
            }
        };
    }

    private int color(int res) {
        return activity.getResources().getColor(res);
    }

    @Test
    public void statusViewsTakeTurnsInTheInfoArea() {
        // The main tip is never set, so its view is GONE. updateView inflates the view into info
        // as its only child.
        EmptyStatusView empty = new EmptyStatusView(activity, info);
        empty.setButtonVisible(true).setButtonText("Create").setSubTip("No projects yet");
        empty.setOnClickListener(record("create"));
        empty.updateView();
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(1, info.getChildCount());
        assertEquals(View.GONE, info.findViewById(R.id.ib_tv_main_tip).getVisibility());
        assertEquals("No projects yet", ((TextView) info.findViewById(R.id.ib_tv_sub_tip)).getText().toString());
        Button button = (Button) info.findViewById(R.id.ib_button);
        assertEquals("Create", button.getText().toString());
        button.performClick();
        assertEquals(Arrays.asList("create"), events);
        // While the empty view is shown the area does not take clicks, unlike the progress view
        // below.
        assertFalse(info.isClickable());

        // progress over a dark theme by default: light mask and light spinner; the area takes taps
        ProgressStatusView progress = new ProgressStatusView(activity, info);
        // showProgress replaces the empty view: the child count stays 1.
        progress.showProgress("Saving");
        assertEquals(1, info.getChildCount());
        assertTrue(info.isClickable());
        assertEquals(View.VISIBLE, info.findViewById(R.id.ib_pb_light).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ib_pb_dark).getVisibility());
        // The theme change takes effect only on the next showProgress, which then shows the dark
        // spinner.
        progress.useLightTheme();
        progress.showProgress("Saving");
        assertEquals(View.VISIBLE, info.findViewById(R.id.ib_pb_dark).getVisibility());

        ErrorStatusView error = new ErrorStatusView(activity, info);
        error.setMainTip("Failed");
        error.updateView();
        assertEquals("Failed", ((TextView) info.findViewById(R.id.ib_tv_main_tip)).getText().toString());
        // a custom view stays in place through repeated updates
        TextView custom = new TextView(activity);
        error.setCustomView(custom);
        error.updateView();
        error.updateView();
        // After two updates the same custom view is still attached and visible, so updateView
        // keeps it rather than inflating a new one.
        assertTrue(custom.getParent() != null && custom.isShown());
        // hide undoes all three host changes: visibility, children and clickability.
        error.hide();
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(0, info.getChildCount());
        assertFalse(info.isClickable());
    }

    @Test
    public void buttonsReportTapsAndSwitchStates() {
        ImageTxtButtonsBar bar = new ImageTxtButtonsBar(activity);
        // The settings are applied by rebuild, at the end of the chain.
        bar.useCancelOkPreset().showTexts().setOnItemClickListener(new ImageTxtButtonsBar.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                events.add("bar " + index);
            }
        }).rebuild();
        ViewGroup buttons = (ViewGroup) bar.getChildAt(0);
        // cancel, a divider, ok; each button holds icon, gap and label
        assertEquals(3, buttons.getChildCount());
        // The button at child 2 reports index 1, so the divider is not counted in button indices:
        // cancel is 0 and OK is 1.
        ViewGroup ok = (ViewGroup) buttons.getChildAt(2);
        assertEquals(3, ok.getChildCount());
        TextView okLabel = (TextView) ok.getChildAt(2);
        assertEquals("OK", okLabel.getText().toString());
        assertEquals(color(R.color.ib_txt_positive), okLabel.getCurrentTextColor());
        ok.performClick();
        assertEquals(Arrays.asList("bar 1"), events);
        // hidden icons leave the labels alone, hidden texts the icons
        bar.hideIcons().rebuild();
        ViewGroup cancel = (ViewGroup) buttons.getChildAt(0);
        assertEquals(1, cancel.getChildCount());
        assertTrue(cancel.getChildAt(0) instanceof TextView);
        bar.showIcons().hideTexts().rebuild();
        cancel = (ViewGroup) buttons.getChildAt(0);
        assertEquals(1, cancel.getChildCount());
        assertTrue(cancel.getChildAt(0) instanceof ImageView);

        ImageProgressButton sync = new ImageProgressButton(activity);
        sync.showProgress();
        assertEquals(View.VISIBLE, sync.findViewById(R.id.ib_progress).getVisibility());
        // showIcon hides the spinner and shows the icon again, so the two states exclude each
        // other.
        sync.showIcon();
        assertEquals(View.GONE, sync.findViewById(R.id.ib_progress).getVisibility());
        assertEquals(View.VISIBLE, sync.findViewById(R.id.ib_icon).getVisibility());

        MessageButton message = new MessageButton(activity);
        message.setIconRes(R.mipmap.ib_img_pic_default).setAltIconRes(R.mipmap.ib_img_pic_error);
        message.showProgress();
        assertEquals(View.VISIBLE, message.findViewById(R.id.ib_progress).getVisibility());
        // The alternate state hides the spinner and puts a drawable on the icon view.
        message.showAltIconState();
        assertEquals(View.GONE, message.findViewById(R.id.ib_progress).getVisibility());
        assertTrue(((ImageView) message.findViewById(R.id.ib_icon)).getDrawable() != null);
    }

    @Test
    public void settingRowsReportTheirKeyAndValue() {
        SettingContainer.ClickCallback callback = new SettingContainer.ClickCallback() {
            @Override
            public void onSettingClick(int position, Object key, Object value) {
                events.add(position + " " + key + " " + value);
            }
        };
        SettingTxt nick = new SettingTxt(activity);
        // Position and key are returned to the callback with the value on a tap. A hint text makes
        // the hint view visible.
        nick.setValueText("Ann").setTitle("Nick").setHint("shown to the team").setPosition(2).setKey("nick").setListener(callback);
        nick.refresh();
        assertEquals("Nick", ((TextView) nick.findViewById(R.id.ib_tv_label)).getText().toString());
        assertEquals(View.VISIBLE, nick.findViewById(R.id.ib_tv_hint).getVisibility());
        // This tap reports "2 nick Ann", the first entry checked at the end of the test.
        nick.performClick();
        // a disabled row takes no taps
        nick.setEnabledStyle(false).refresh();
        assertFalse(nick.isClickable());
        // the value's colour follows the style and a colour set on an enabled row
        TextView value = (TextView) ((ViewGroup) nick.findViewById(R.id.ib_lc_container)).getChildAt(0);
        assertEquals(color(R.color.ib_txt_dark_l3), value.getCurrentTextColor());
        nick.setEnabledStyle(true).refresh();
        // An enabled row with no colour set uses 0x99000000. A colour set afterwards replaces it.
        assertEquals(0x99000000, value.getCurrentTextColor());
        nick.setValueColor(0xFF336699).refresh();
        assertEquals(0xFF336699, value.getCurrentTextColor());
        nick.setEnabledStyle(false).refresh();

        SettingSwitch push = new SettingSwitch(activity);
        // The switch starts checked. Tapping it turns it off and reports the new value, false,
        // with the row's position and key.
        push.setValue(true).setPosition(3).setKey("push").setListener(callback);
        push.refresh();
        Switch toggle = (Switch) ((ViewGroup) push.findViewById(R.id.ib_lc_container)).getChildAt(0);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertEquals(Arrays.asList("2 nick Ann", "3 push false"), events);

        Hint hint = new Hint(activity);
        hint.setText("tip").setDarkTheme();
        // The dark theme sets the text colour of child 1 to ib_txt_dark_l2.
        assertEquals(color(R.color.ib_txt_dark_l2), ((TextView) hint.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void teamStripSelectsTeamsAndOffersMore() {
        NavTeamLogoList strip = new NavTeamLogoList(activity);
        strip.setTeamLogoClickListener(new NavTeamLogoList.TeamClickListener() {
            @Override
            public void onTeamSelected(EtTeam team, boolean onMoreClick) {
                events.add((team == null ? null : team.getId()) + " " + onMoreClick);
            }
        });
        List<EtTeam> teams = new ArrayList<>();
        for (String id : new String[]{"t1", "t2"}) {
            EtTeam team = new EtTeam();
            team.setId(id);
            team.setName("Team " + id);
            teams.add(team);
        }
        strip.setTeams(teams);
        // Passing false here produces no report: the final events list starts with the tap on t2.
        strip.selectTeam("t1", false);
        ViewGroup row = (ViewGroup) strip.getChildAt(0);
        // There is one item per team, plus a "more" item at index 2.
        assertEquals(3, row.getChildCount());
        TeamLogoItem first = (TeamLogoItem) row.getChildAt(0);
        TeamLogoItem second = (TeamLogoItem) row.getChildAt(1);
        assertTrue(first.getCurState() && !second.getCurState());
        int big = activity.getResources().getDimensionPixelSize(R.dimen.ib_teamlist_item_size_big);
        // The selected item's logo is given the big size from the dimension resource.
        assertEquals(big, first.getChildAt(0).getLayoutParams().width);
        assertEquals("Team t1", ((TextView) first.getChildAt(1)).getText().toString());

        // The second tap on an item that is already selected reports nothing. The "more" item
        // reports a null team with true.
        second.performClick();
        second.performClick();
        row.getChildAt(2).performClick();
        assertEquals(Arrays.asList("t2 false", "null true"), events);
        assertTrue(!first.getCurState() && second.getCurState());
    }

    /** Rows of plain text views over a list of strings. */
    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Test
    public void listShowsItsEmptyViewOnlyWhileEmpty() {
        FrameLayout emptyArea = new FrameLayout(activity);
        RecyclerViewEmptySupport list = new RecyclerViewEmptySupport(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        Rows rows = new Rows();
        list.setAdapter(rows);
        // The adapter is already empty when the empty view is set, so the area shows at once.
        list.setEmptyView(new EmptyStatusView(activity, emptyArea));
        assertEquals(View.VISIBLE, emptyArea.getVisibility());
        assertEquals(1, emptyArea.getChildCount());
        rows.items.add("a");
        rows.notifyItemInserted(0);
        // Visibility follows the adapter's notifications: an insert hides the empty area, and the
        // removal that empties the list shows it again.
        assertEquals(View.GONE, emptyArea.getVisibility());
        rows.items.clear();
        rows.notifyItemRemoved(0);
        assertEquals(View.VISIBLE, emptyArea.getVisibility());
    }

    /** Offsets of every laid-out item as "left top right bottom". */
    private static List<String> offsets(RecyclerView list, int count, RecyclerView.ItemDecoration decoration) {
        Rows rows = new Rows();
        for (int i = 0; i < count; i++) rows.items.add("item " + i);
        list.setAdapter(rows);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1000);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            Rect rect = new Rect();
            decoration.getItemOffsets(rect, list.getChildAt(i), list, null);
            result.add(rect.left + " " + rect.top + " " + rect.right + " " + rect.bottom);
        }
        return result;
    }

    @Test
    public void spacingAddsClosingGapsOnlyAtTheEdges() {
        RecyclerView grid = new RecyclerView(activity);
        // GridSpacingDecoration(1, 2) gives top 1 and left 2 to every item. Items 0 and 1 get no
        // closing gaps. Item 2 ends the full line and gets right 2. Item 3 is alone on the last
        // line and gets bottom 1.
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        // 4 items over 3 spans: the full line closes on the right, the last line at the bottom
        assertEquals(Arrays.asList("2 1 0 0", "2 1 0 0", "2 1 2 0", "2 1 0 1"),
                offsets(grid, 4, new GridSpacingDecoration(1, 2)));
        RecyclerView column = new RecyclerView(activity);
        column.setLayoutManager(new LinearLayoutManager(activity));
        // In a vertical list every item gets left and right 2 and top 1. Only the last item adds
        // bottom 1.
        assertEquals(Arrays.asList("2 1 2 0", "2 1 2 1"), offsets(column, 2, new LinearSpacingDecoration(1, 2)));
        RecyclerView line = new RecyclerView(activity);
        line.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // In a horizontal list every item gets top and bottom 1 and left 2. Only the last item
        // adds right 2.
        assertEquals(Arrays.asList("2 1 0 1", "2 1 2 1"), offsets(line, 2, new LinearSpacingDecoration(1, 2)));
    }
}
