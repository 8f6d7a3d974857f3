/*
 * Shows a horizontally scrolling row of team logo items followed by a trailing "more" entry, and
 * reports taps to one TeamClickListener. setTeams rebuilds the row, creating one TeamLogoItem per
 * team whose tag holds its EtTeam. It must run before selectTeam, since selection pairs items with
 * teams by position. A tap on an item enlarges it with animation through selectTeam and then
 * notifies the listener, while a tap on the "more" entry notifies with no team. When a drawer is
 * set, touch interception keeps that parent from taking gestures that start in this row.
 */
package me.renrofen.libwidget.team;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.StringUtil;
import me.renrofen.libwidget.R;
import me.renrofen.libwidget.drawing.HexagonView;

public class NavTeamLogoList extends HorizontalScrollView {
    /**
     * Holds the team items and, always last, the "more" entry; it is the single direct child of
     * this scroll view.
     */
    private LinearLayout logoContainer;
    private LinearLayout moreButton;
    /**
     * Items kept in the same order as teams, so index i of one matches index i of the other;
     * selectTeam relies on this pairing.
     */
    private ArrayList<TeamLogoItem> itemViews;
    private Context context;
    /**
     * Parent whose touch interception is blocked while a gesture runs in this row; while null, no
     * parent is told anything.
     */
    private ViewGroup drawer = null;
    private final List<EtTeam> teams = new ArrayList<>();
    /**
     * Id of the current selection, compared by itemClickListener so that tapping the already
     * selected team does nothing.
     */
    private String selectedId = "";
    private TeamClickListener clickListener = null;

    public interface TeamClickListener {
        void onTeamSelected(EtTeam team, boolean onMoreClick);
    }

    public NavTeamLogoList(Context context) {
        super(context);
        init(context);
    }

    public NavTeamLogoList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NavTeamLogoList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NavTeamLogoList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Builds the fixed child views. removeAllViews runs first so the scroll view ends up holding
     * only logoContainer, because a HorizontalScrollView accepts a single direct child.
     */
    public void init(Context context) {
        this.context = context;
        setHorizontalFadingEdgeEnabled(true);
        setHorizontalScrollBarEnabled(false);
        removeAllViews();
        itemViews = new ArrayList<>();

        logoContainer = new LinearLayout(getContext());
        logoContainer.setOrientation(LinearLayout.HORIZONTAL);
        logoContainer.setGravity(Gravity.BOTTOM);
        logoContainer.setPadding(
                getResources().getDimensionPixelSize(R.dimen.ib_teamlist_container_leftright_gap),
                0,
                getResources().getDimensionPixelSize(R.dimen.ib_teamlist_container_leftright_gap),
                0
        );
        // The row height comes from a dimension resource, while its width may exceed the screen
        // and scroll.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.ib_teamlist_height)
        );
        addView(logoContainer, params1);

        // Trailing "more" entry shown after the team logos
        moreButton = new LinearLayout(getContext());
        moreButton.setOrientation(LinearLayout.VERTICAL);
        moreButton.setClickable(true);
        moreButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        moreButton.setBackgroundResource(R.drawable.ib_sel_bg_nav_teamlist_item);
        moreButton.setPadding(getResources().getDimensionPixelSize(R.dimen.ib_teamlist_leftright_gap),
                0,
                getResources().getDimensionPixelSize(R.dimen.ib_teamlist_leftright_gap),
                getResources().getDimensionPixelSize(R.dimen.ib_teamlist_bottom_gap)
        );
        // The "more" entry uses the small logo size, so it lines up with unselected team items.
        HexagonView hexagonView = new HexagonView(getContext());
        hexagonView.setColors(0xFFFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF);
        hexagonView.setAlpha(0.8f);
        LinearLayout.LayoutParams hexParas = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.ib_teamlist_item_size_small),
                getResources().getDimensionPixelSize(R.dimen.ib_teamlist_item_size_small)
        );
        moreButton.addView(hexagonView, hexParas);

        // A one-space label at the team-name text size gives the "more" entry a text line like the
        // name row under each team logo.
        TextView moreLabel = new TextView(getContext());
        moreLabel.setTextColor(Color.WHITE);
        moreLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.ib_teamlist_item_teamname_size));
        moreLabel.setText(" ");
        LinearLayout.LayoutParams textParas = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        moreButton.addView(moreLabel, textParas);

        itemViews = new ArrayList<>();
    }

    /**
     * Marks every item whose team id equals teamId as selected (big) and every other item as
     * unselected (small), animated when withAni is true. An empty id returns early and leaves the
     * selection unchanged. selectedId is stored even when no team matches, in which case all items
     * become small. Call only after setTeams, since itemViews.get(i) assumes one item per team.
     */
    public void selectTeam(String teamId,boolean withAni) {
        if (StringUtil.isEmpty(teamId)) {
            return;
        }
        selectedId = teamId;
        for (int i = 0; i < teams.size(); i++) {
            TeamLogoItem itemView = itemViews.get(i);
            if (teamId.equals(teams.get(i).getId())) {
                if (withAni) {
                    itemView.setCurStateWithAni(true);
                } else {
                    itemView.setCurState(true);
                }
            } else {
                if (withAni) {
                    itemView.setCurStateWithAni(false);
                } else {
                    itemView.setCurState(false);
                }
            }
        }
    }

    /**
     * Copies the list into teams, drops the old items and the selection, then adds one small,
     * unselected item per team in list order and finally the "more" entry. For example, three
     * teams give four children in logoContainer: the three items, then moreButton. An empty list
     * leaves only the "more" entry.
     */
    public void setTeams(List<EtTeam> teams) {
        this.teams.clear();
        this.teams.addAll(teams);
        // Cleared so that a later tap on any new item counts as a change and reaches the listener.
        selectedId = "";
        itemViews.clear();
        logoContainer.removeAllViews();
        if (!ListUtils.isNullOrEmpty(this.teams)) {
            for (int i = 0; i < this.teams.size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
                TeamLogoItem item = new TeamLogoItem(context);
                item.setLayoutParams(params);
                item.bind(
                        this.teams.get(i).getName(),
                        this.teams.get(i).getAvatar()
                );
                item.setClickable(true);
                // The tag carries the EtTeam back to itemClickListener, which reads it from the
                // clicked view.
                item.setTag(this.teams.get(i));
                item.setOnClickListener(itemClickListener);
                logoContainer.addView(item);
                itemViews.add(item);
            }
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        moreButton.setLayoutParams(params);
        // moreButton was detached by removeAllViews above, so adding it here keeps exactly one
        // copy, at the end.
        logoContainer.addView(moreButton);
        moreButton.setClickable(true);
        moreButton.setOnClickListener(moreClickListener);
    }

    /**
     * Ignores taps on the team that is already selected and on views without a team tag. Otherwise
     * it animates the new selection first and then tells the listener, with onMoreClick false.
     */
    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            EtTeam team = (EtTeam) v.getTag();
            if(team != null && !selectedId.equals(team.getId())){
                selectTeam(
                        team.getId(),true
                );
                if (clickListener!=null) {
                    clickListener.onTeamSelected(
                            team,false
                    );
                }

            }
        }
    };

    /**
     * Reports the "more" entry with a null team and onMoreClick true; the current selection is not
     * changed.
     */
    private OnClickListener moreClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onTeamSelected(
                        null, true
                );
            }
        }
    };

    /**
     * For every event except ACTION_UP, the drawer is asked not to intercept, so a horizontal
     * swipe here scrolls the row instead of being taken by the drawer. ACTION_UP lets the drawer
     * intercept again. The event still goes through the normal scroll-view handling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (drawer != null) {
            if (e.getAction() == MotionEvent.ACTION_UP) {
                drawer.requestDisallowInterceptTouchEvent(false);
            } else {
                drawer.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    public void setDrawer(ViewGroup drawer) {
        this.drawer = drawer;
    }

    public void setTeamLogoClickListener(TeamClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
