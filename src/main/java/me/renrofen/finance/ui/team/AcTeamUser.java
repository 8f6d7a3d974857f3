/*
 * Lists a team's applicants and members from the local database under section headers. loadUsers
 * first fills the user profiles of everyone with a membership in the team, then chains to
 * loadTeamUsers. loadTeamUsers splits the memberships by status and rebuilds items. Reloads run on
 * resume and on entity changes; swipe refresh sends a sync limited to this team. Tapping a row
 * opens AcTeamUserInfo with the team, the user and the membership.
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
import me.renrofen.finance.adapter.TeamUserAdapter;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarInfo;
import me.renrofen.libdata.dao.sync.lazy.SyncRequestFactory;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libwidget.list.RecyclerViewEmptySupport;

/**
 * 团队成员：申请中的用户（status 3）在前，已加入的成员（status 0）在后，各有一个分组标题；点击查看或审核
 */
public class AcTeamUser extends AcBaseHeadAppbarInfo {

    public static final String TEAM_KEY = "team";

    public static void startWithTeam(Context context, EtTeam team) {
        Intent intent = new Intent(context, AcTeamUser.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TEAM_KEY, team);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private EtTeam team;
    /**
     * Mixes real memberships with placeholder header rows made by sectionHeader; the adapter holds
     * this same list object, so it is refilled in place.
     */
    private final List<EtTeamUser> items = new ArrayList<>();
    /**
     * Looked up by user id when a row is tapped.
     */
    private final List<EtUser> users = new ArrayList<>();
    private TeamUserAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    private ItemActionListener itemListener = new ItemActionListener() {
        @Override
        public void onItemAction(int action, int position, Object data) {
            EtTeamUser teamUser = (EtTeamUser) data;
            // The user is looked up by id, so a profile missing from the local database is passed
            // on as whatever findEntity returns.
            EtUser user = Eu.findEntity(users, "id", teamUser.getUserId());
            AcTeamUserInfo.launch(context, team, user, teamUser);
        }
    };

    /**
     * A header row is a bare EtTeamUser whose only set field is the status, carrying one of
     * TeamUserAdapter's section values instead of a member status.
     */
    private static EtTeamUser sectionHeader(int status) {
        EtTeamUser header = new EtTeamUser();
        header.setStatus(status);
        return header;
    }

    private void loadUsers() {
        String[] args = {team.getId()};
        // Selects users holding a membership of this team in any status, so it covers every row
        // that loadTeamUsers lists.
        DaoFactory.newQuerier(context).queryList(EtUser.class,
                "select * from user where id in (select userId from teamUser where teamId=?)",
                args, true, new ResultCallback<List<EtUser>>() {
                    @Override
                    public void onResult(List<EtUser> result, ResultModel error) {
                        users.clear();
                        if (!ListUtils.isNullOrEmpty(result)) {
                            users.addAll(result);
                        }
                        // Chained so the profiles are ready before the rows that use them are
                        // rebuilt.
                        loadTeamUsers();
                    }
                });
    }

    private void loadTeamUsers() {
        // The three values fill the team id and the two status placeholders, as strings.
        String[] args = {team.getId(), "" + Ec.TeamMemberStatus.Applying, "" + Ec.TeamMemberStatus.Inside};
        DaoFactory.newQuerier(context).queryList(EtTeamUser.class,
                "select * from teamUser where teamId=? and (status=? or status=?) order by sequence",
                args, true, new ResultCallback<List<EtTeamUser>>() {
                    @Override
                    public void onResult(List<EtTeamUser> result, ResultModel error) {
                        List<EtTeamUser> applying = new ArrayList<>();
                        List<EtTeamUser> members = new ArrayList<>();
                        if (!ListUtils.isNullOrEmpty(result)) {
                            // The query returns only the Applying and Inside statuses, so every
                            // row that is not Applying goes to members.
                            for (EtTeamUser tu : result) {
                                if (tu.getStatus() == Ec.TeamMemberStatus.Applying) {
                                    applying.add(tu);
                                } else {
                                    members.add(tu);
                                }
                            }
                        }
                        items.clear();
                        // With 2 applicants and 3 members, items holds 7 rows: header, 2
                        // applicants, header, 3 members. With no applicants the first header is
                        // left out; the joined header is always added, so even an empty team gives
                        // 1 row.
                        if (!applying.isEmpty()) {
                            items.add(sectionHeader(TeamUserAdapter.STATUS_APPLY));
                            items.addAll(applying);
                        }
                        items.add(sectionHeader(TeamUserAdapter.STATUS_JOINED));
                        items.addAll(members);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        team = (EtTeam) getIntent().getSerializableExtra(TEAM_KEY);
        adapter = new TeamUserAdapter(items, users);
        adapter.setListener(itemListener);
    }

    @Override
    protected void initContent(int layout, int titleId) {
        super.initContent(layout, titleId);
        RecyclerViewEmptySupport recyclerView = (RecyclerViewEmptySupport) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AcTeamUser.this.onRefresh();
            }
        });
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // The sync is restricted to this team through addTeamIds; the list reloads later through
        // onEntitiesChanged.
        SyncRequestFactory.newBuilder(context).setRequestId(pageTag).addTeamIds(team.getId()).send();
    }

    @Override
    protected void onSyncFinished() {
        super.onSyncFinished();
        // The spinner stops when the sync finishes, independent of the reload.
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onEntitiesChanged() {
        super.onEntitiesChanged();
        loadUsers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Watches the two tables that the two queries read.
        watchEntities("teamUser", "user");
        onPrepare();
        initContent(R.layout.content_refreshable_recyclerview, R.string.wt_team_user);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, for example after a membership is reviewed in AcTeamUserInfo.
        onEntitiesChanged();
    }
}
