/*
 * Lists the teams the signed-in user belongs to as a current member, read from the local database.
 * loadTeams fills the team list and then chains to loadTeamUsers, which fills the membership list
 * and notifies the adapter that holds both lists. The chain starts on every resume and whenever
 * onEntitiesChanged runs. Swipe refresh only sends a sync request, whose finish turns the spinner
 * off. Tapping a row matches the membership to its team and opens AcTeamConfig with both.
 */
package me.renrofen.finance.ui.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.adapter.JoinedTeamAdapter;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.finance.decoration.DividerItemDecoration;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarInfo;
import me.renrofen.libdata.dao.sync.lazy.SyncRequestFactory;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libwidget.c.EmptyStatusView;
import me.renrofen.libwidget.list.RecyclerViewEmptySupport;

/**
 * 已加入的团队：当前用户在团队中的成员记录（status 0），点击进入团队设置
 */
public class AcTeamJoined extends AcBaseHeadAppbarInfo {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AcTeamJoined.class));
    }

    /**
     * Handed to the adapter by reference, so they are cleared and refilled in place.
     */
    private final List<EtTeamUser> teamUsers = new ArrayList<>();
    /**
     * Holds only the teams that have a membership row for this user with status Inside, matching
     * the rows in teamUsers.
     */
    private final List<EtTeam> teams = new ArrayList<>();

    private JoinedTeamAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    private ItemActionListener itemListener = new ItemActionListener() {
        @Override
        public void onItemAction(int action, int position, Object data) {
            EtTeamUser teamUser = (EtTeamUser) data;
            // Matches by team id; if the team row is absent locally, the tap does nothing.
            EtTeam team = Eu.findEntity(teams, "id", teamUser.getTeamId());
            if (team != null) {
                AcTeamConfig.start(context, team, teamUser);
            }
        }
    };

    /**
     * Teams first, then memberships, so every row finds its team when the list is refreshed.
     */
    private void loadTeams() {
        // The query arguments are strings, so the Inside status constant is turned into text by
        // concatenating it with "".
        String[] args = {AccountPrefs.getUserId(context), "" + Ec.TeamMemberStatus.Inside};
        DaoFactory.newQuerier(context).queryList(EtTeam.class,
                "select * from team where id in (select teamId from teamUser where userId=? and status=?)",
                args, true, new ResultCallback<List<EtTeam>>() {
                    @Override
                    public void onResult(List<EtTeam> result, ResultModel error) {
                        // Errors are ignored: a null or empty result simply leaves the list empty,
                        // and the chain still goes on.
                        teams.clear();
                        if (!ListUtils.isNullOrEmpty(result)) {
                            teams.addAll(result);
                        }
                        // Called from inside the callback, so the memberships are read only after
                        // the teams are in place.
                        loadTeamUsers();
                    }
                });
    }

    private void loadTeamUsers() {
        String[] args = {AccountPrefs.getUserId(context), "" + Ec.TeamMemberStatus.Inside};
        // Uses the same user and status filter as the team query, ordered by sequence, which sets
        // the row order on screen.
        DaoFactory.newQuerier(context).queryList(EtTeamUser.class,
                "select * from teamUser where userId=? and status=? order by sequence",
                args, true, new ResultCallback<List<EtTeamUser>>() {
                    @Override
                    public void onResult(List<EtTeamUser> result, ResultModel error) {
                        teamUsers.clear();
                        if (!ListUtils.isNullOrEmpty(result)) {
                            teamUsers.addAll(result);
                        }
                        // Notified only here, once both lists are filled.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        adapter = new JoinedTeamAdapter(teamUsers, teams);
        adapter.setListener(itemListener);
    }

    @Override
    protected void initContent(int layout, int titleId) {
        super.initContent(layout, titleId);
        RecyclerViewEmptySupport recyclerView = (RecyclerViewEmptySupport) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        EmptyStatusView emptyView = new EmptyStatusView(context, infoLayout);
        emptyView.setButtonVisible(false).setMainTipRes(R.string.tip_team_joined_empty);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe goes to the activity's own onRefresh override below, which syncs
                // rather than querying directly.
                AcTeamJoined.this.onRefresh();
            }
        });
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Sends a sync tagged with pageTag; the list is not reloaded here but through
        // onEntitiesChanged.
        SyncRequestFactory.newBuilder(context).setRequestId(pageTag).send();
    }

    @Override
    protected void onSyncFinished() {
        super.onSyncFinished();
        // The spinner stops when the sync finishes, whether or not anything changed.
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onEntitiesChanged() {
        super.onEntitiesChanged();
        loadTeams();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Watches both tables that the two queries read.
        watchEntities("team", "teamUser");
        onPrepare();
        initContent(R.layout.content_refreshable_recyclerview, R.string.wt_team_joined);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the local database on every resume, for example when coming back from the
        // team settings.
        onEntitiesChanged();
    }
}
