/*
 * Lists messages, both team membership changes and finance checks, either for the current user or
 * for one project when a project uuid is passed in. When watched entities change, TeamSyncLoader
 * returns the pending items plus checks and read records. A chain of local queries then loads
 * teams, then users, then the checked finances before the adapter is notified. All lists are owned
 * here and shared by reference with MesgAdapter, so they are cleared and refilled in place.
 * Tapping an item records it as read and opens the membership or finance detail screen.
 */
package me.renrofen.finance.ui.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.adapter.MesgAdapter;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.finance.decoration.DividerItemDecoration;
import me.renrofen.finance.data.TeamSyncLoader;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarInfo;
import me.renrofen.finance.ui.finance.AcFinanceRecordDetail;
import me.renrofen.finance.ui.team.AcTeamUserInfo;
import me.renrofen.finance.ui.team.AcTeamUserStatus;
import me.renrofen.libdata.dao.sync.lazy.SyncRequestFactory;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Ep;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.extra.EtMesgReadRecord;
import me.renrofen.libdata.entity.finance.EtFinance;
import me.renrofen.libdata.entity.finance.EtFinanceCheck;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.StringUtil;
import me.renrofen.libwidget.list.RecyclerViewEmptySupport;
import me.renrofen.libwidget.c.EmptyStatusView;

public class AcMessage extends AcBaseHeadAppbarInfo {

    /**
     * start leaves this key out when the uuid is empty, so onPrepare keeps projectUuid null and
     * the overall list is shown.
     */
    private static final String PROJECT_UUID_KEY = "project_uuid";

    public static void start(Context context, String uuid) {
        Intent intent = new Intent(context, AcMessage.class);
        if (!StringUtil.isEmpty(uuid)) {
            Bundle bundle = new Bundle();
            bundle.putString(PROJECT_UUID_KEY, uuid);
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    private String projectUuid = null;
    /**
     * These final lists are passed to the adapter in onPrepare, so each load must clear and refill
     * them instead of replacing them.
     */
    private final List<Object> pendingItems = new ArrayList<>();
    private final List<EtUser> users = new ArrayList<>();
    private final List<EtTeam> teams = new ArrayList<>();
    private final List<EtFinance> finances = new ArrayList<>();
    private final List<EtMesgReadRecord> readRecords = new ArrayList<>();
    private final List<EtFinanceCheck> financeChecks = new ArrayList<>();


    private RecyclerViewEmptySupport recyclerView;
    private MesgAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private EmptyStatusView emptyView;

    private TeamSyncLoader messageLoader;


    private ItemActionListener itemClickListener = new ItemActionListener() {
        @Override
        public void onItemAction(int action, int position, Object item) {
            if (item instanceof EtTeamUser) {
                EtTeamUser teamUser = ((EtTeamUser) item);
                markTeamUserRead(teamUser);
                // Team and user are matched by id against the lists filled by loadTeams and
                // loadUsers.
                EtTeam team = Eu.findEntity(teams, "id", teamUser.getTeamId());
                EtUser user = Eu.findEntity(users, "id", teamUser.getUserId());
                // Applying opens AcTeamUserInfo, Inside or Quit opens AcTeamUserStatus, and any
                // other status is only marked read.
                if (teamUser.getStatus() == Ec.TeamMemberStatus.Applying) {
                    AcTeamUserInfo.launch(context, team, user, teamUser);
                } else if (teamUser.getStatus() == Ec.TeamMemberStatus.Inside
                        || teamUser.getStatus() == Ec.TeamMemberStatus.Quit) {
                    AcTeamUserStatus.launch(context, team, user, teamUser);
                }
            } else {
                // Every item that is not a team user is cast to a finance check.
                EtFinanceCheck check = (EtFinanceCheck) item;
                markFinanceCheckRead(check);
                // The finance is found by the check's financeUuid in the list filled by
                // loadFinances.
                EtFinance finance = Eu.findEntity(finances, "uuid", check.getFinanceUuid());
                AcFinanceRecordDetail.startWithFinance(context, finance);
            }
        }
    };

    private TeamSyncLoader.SyncCallback loadCallback = new TeamSyncLoader.SyncCallback() {
        @Override
        public void onResult(String requestTag, List<Object> result, ResultModel error) {
            // Pending items, checks and read records are replaced first; loadAll then refetches
            // the rest, and the adapter is notified only at the end of that chain.
            pendingItems.clear();
            pendingItems.addAll(result);
            financeChecks.clear();
            financeChecks.addAll(messageLoader.getChecks());
            readRecords.clear();
            readRecords.addAll(messageLoader.getReadRecords());

            loadAll();
        }
    };


    private void loadFinances() {
        // The IN list is built from each check's financeUuid, so this must run after financeChecks
        // has been refilled.
        String sql = "select * from finance where uuid in " + Eu.getSqlInQueryArg(financeChecks, "financeUuid");
        DaoFactory.newQuerier(context).queryList(EtFinance.class, sql, null, true, new ResultCallback<List<EtFinance>>() {
            @Override
            public void onResult(List<EtFinance> finances, ResultModel errResult) {
                AcMessage.this.finances.clear();
                if (!ListUtils.isNullOrEmpty(finances)) {
                    AcMessage.this.finances.addAll(finances);
                }
                // Last step of the chain: with no items the empty view is updated, otherwise it is
                // hidden.
                adapter.notifyDataSetChanged();
                if (adapter.getItemCount() == 0) {
                    emptyView.updateView();
                } else {
                    emptyView.hide();
                }
            }
        });
    }

    /**
     * Starts the chain of teams, then users, then finances; each step starts in the previous
     * step's callback, so they run strictly in order.
     */
    private void loadAll() {
        loadTeams();
    }

    private void loadTeams() {
        String sql = "select * from team";
        DaoFactory.newQuerier(context).queryList(EtTeam.class, sql, null, true, new ResultCallback<List<EtTeam>>() {
            @Override
            public void onResult(List<EtTeam> teams, ResultModel error) {
                AcMessage.this.teams.clear();
                // A null or empty result leaves the list empty, and the chain goes on whether or
                // not an error came back.
                if (!ListUtils.isNullOrEmpty(teams)) {
                    AcMessage.this.teams.addAll(teams);
                }
                loadUsers();
            }
        });
    }

    private void loadUsers() {
        String sql = "select * from user";
        DaoFactory.newQuerier(context).queryList(EtUser.class, sql, null, true, new ResultCallback<List<EtUser>>() {
            @Override
            public void onResult(List<EtUser> result, ResultModel error) {
                AcMessage.this.users.clear();
                if (!ListUtils.isNullOrEmpty(result)) {
                    AcMessage.this.users.addAll(result);
                }
                // Finances load last because the empty-view check and the adapter refresh happen
                // in that callback.
                loadFinances();
            }
        });
    }


    private void markFinanceCheckRead(EtFinanceCheck check) {
        EtMesgReadRecord record = new EtMesgReadRecord();
        // The record ties the check uuid and its table id to the check's current updatedAt and is
        // upserted locally.
        record.setId(check.getUuid());
        record.setTableId(Ep.FinanceCheck.Entity_ID);
        record.setUpdatedAt(check.getUpdatedAt());
        DaoFactory.newUpserter(context).upsert(null, true, record);
    }

    private void markTeamUserRead(EtTeamUser teamUser) {
        EtMesgReadRecord record = new EtMesgReadRecord();
        // Team-user reads use the member id with the TeamUser table id, so the two kinds of
        // message are kept apart.
        record.setId(teamUser.getId());
        record.setTableId(Ep.TeamUser.Entity_ID);
        record.setUpdatedAt(teamUser.getUpdatedAt());
        DaoFactory.newUpserter(context).upsert(null, true, record);
    }


    @Override
    protected void onPrepare() {
        super.onPrepare();

        Bundle args = getIntent().getExtras();
        // projectUuid is set only when the key is present; otherwise it stays null and the
        // user-wide load is used.
        if (args != null && args.containsKey(PROJECT_UUID_KEY)) {
            projectUuid = args.getString(PROJECT_UUID_KEY);
        }

        adapter = new MesgAdapter(
                context, AccountPrefs.getUserId(context), pendingItems,
                users, teams, finances, readRecords, itemClickListener
        );
        messageLoader = new TeamSyncLoader(context);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Sends a sync request tagged with pageTag; the pull spinner is stopped in onSyncFinished.
        SyncRequestFactory.newBuilder(context)
                .setRequestId(pageTag)
                .send();
    }

    @Override
    protected void onSyncFinished() {
        super.onSyncFinished();
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onEntitiesChanged() {
        super.onEntitiesChanged();
        // An empty uuid loads the current user's messages; otherwise only that project's messages
        // are loaded.
        if (StringUtil.isEmpty(projectUuid)) {
            messageLoader.loadForUser(pageTag, loadCallback);
        } else {
            messageLoader.loadForProject(pageTag, projectUuid, loadCallback);
        }
    }

    @Override
    protected void initContent(int layout, int titleId) {
        super.initContent(layout, titleId);
        recyclerView = ((RecyclerViewEmptySupport) findViewById(R.id.list));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The empty view is attached to infoLayout and shown by the list when the adapter has no
        // items.
        emptyView = new EmptyStatusView(context, infoLayout);
        emptyView.setButtonVisible(false).setIconRes(R.mipmap.img_mesg_empty).setMainTipRes(R.string.message_empty);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down takes the same sync path as onResume.
                AcMessage.this.onRefresh();
            }
        });
    }

    @Override
    protected void onHeadClick(int id) {
        super.onHeadClick(id);
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the entity names this screen follows; onEntitiesChanged reloads the list from
        // the loader.
        watchEntities("team", "teamUser", "project", "finance", "financeCheck");
        // onPrepare must come first because initContent attaches the adapter that onPrepare
        // creates.
        onPrepare();
        if (StringUtil.isEmpty(projectUuid)) {
            initContent(R.layout.content_refreshable_recyclerview, R.string.wt_mesg_overall);
        } else {
            initContent(R.layout.content_refreshable_recyclerview, R.string.wt_mesg_project);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume requests a sync and also reloads from local data without waiting for that
        // sync.
        onRefresh();
        onEntitiesChanged();
    }
}
