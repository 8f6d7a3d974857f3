/*
 * Lists the projects of a team that the signed-in user may see, keeps the list current through
 * syncs, and opens a project's detail or the create page. onPrepare settles the team, falling back
 * to the account's current team and loading its row, before initContent attaches the adapter.
 * onResume and each watched change run onEntitiesChanged. It queries projects asynchronously and,
 * in the callback, reloads creators and audit configs in the same pass. A pull-to-refresh asks the
 * server for the three watched tables, and onSyncFinished stops the spinner.
 */
package me.renrofen.finance.ui.project;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.adapter.ProjectListAdapter;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.finance.decoration.DividerItemDecoration;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarFootFabInfo;
import me.renrofen.libdata.dao.sync.lazy.SyncRequestFactory;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.project.EtProjectConfig;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libwidget.list.RecyclerViewEmptySupport;

/**
 * The team's projects the user can see: the open ones and the private ones the user belongs to.
 * A row opens the project's detail and the button creates a project.
 */
public class AcProjects extends AcBaseHeadAppbarFootFabInfo {
    private static final String TEAM_KEY = "team";

    private EtTeam team;
    /**
     * Always set, even when no team came with the intent; every query and the sync use it.
     */
    private String teamId;
    /**
     * The adapter's lists, refilled in place.
     */
    private final List<EtProject> projects = new ArrayList<>();
    private final List<EtUser> users = new ArrayList<>();
    private final List<EtProjectConfig> configs = new ArrayList<>();
    private ProjectListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * team may be null; the account's current team is shown then.
     */
    public static void launchForTeam(Context context, EtTeam team) {
        Intent intent = new Intent(context, AcProjects.class);
        intent.putExtra(TEAM_KEY, team);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        // The same three entity names the refresh sync sends.
        watchEntities("project", "projectUser", "projectConfig");
        initContent(R.layout.content_refreshable_recyclerview, R.string.wt_projects);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        team = (EtTeam) getIntent().getSerializableExtra(TEAM_KEY);
        // With no team extra, the current team id comes from the account prefs.
        teamId = team != null ? team.getId() : AccountPrefs.getCurrentTeam(context);
        if (team == null) {
            // The team row is loaded so the detail and create pages still receive a team object.
            EtTeam where = new EtTeam();
            where.setId(teamId);
            team = DaoFactory.newQuerier(context).findByPrimaryKey(where, false, null);
        }
        adapter = new ProjectListAdapter(context, projects, users, configs, new ItemActionListener() {
            @Override
            public void onItemAction(int action, int position, Object data) {
                // Passes the team settled above together with the tapped project.
                AcProjectDetail.start(context, team, (EtProject) data);
            }
        });
    }

    @Override
    protected void initContent(int layout, int titleId) {
        super.initContent(layout, titleId);
        fab.setImageDrawable(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_add).color(0xFFFFFFFF).sizeDp(24));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AcProjects.this.onRefresh();
            }
        });
        RecyclerViewEmptySupport list = (RecyclerViewEmptySupport) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also gives the first load after onCreate, and reloads when a created project returns
        // here.
        onEntitiesChanged();
    }

    @Override
    protected void onHeadClick(int id) {
        super.onHeadClick(id);
        // Only the fab is handled here; other head ids are left to the base class.
        if (id == R.id.fab) {
            AcProjectCreate.startWithTeam(context, team);
        }
    }

    /**
     * Pulls the team's project tables from the server; the changes come back through
     * onEntitiesChanged.
     */
    @Override
    protected void onRefresh() {
        super.onRefresh();
        SyncRequestFactory.newBuilder(context).setRequestId(pageTag).addTeamIds(teamId)
                .addEntityNames("project", "projectUser", "projectConfig").send();
    }

    @Override
    protected void onSyncFinished() {
        super.onSyncFinished();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Same visibility as the home page: open projects, and private ones with the user as an active
     * member.
     */
    @Override
    protected void onEntitiesChanged() {
        super.onEntitiesChanged();
        // UNION drops rows matched by both halves, and the final order by sorts the combined
        // result by updatedAt, newest first.
        String sql = "select * from project where teamId=? and privacy=? and status=? and recordStatus=? " +
                "UNION " +
                "select * from project where teamId=? and status=? and privacy=? and recordStatus=? and uuid in " +
                "(select projectUuid from projectUser where teamId=? and userId=? and status=? and recordStatus=?)" +
                " order by updatedAt desc";
        // Placeholders fill in order. The first four match open projects (privacy 0) with status
        // and recordStatus 0. The next four put status before privacy, so "0","1" mean status 0
        // and privacy 1 (private). The last four pick the signed-in user's active membership rows.
        String[] args = new String[]{
                teamId, "0", "0", "0",
                teamId, "0", "1", "0",
                teamId, AccountPrefs.getUserId(context), "0", "0"
        };
        // The true flag with a callback makes this query report through onResult; on an error, the
        // previous list stays on screen.
        DaoFactory.newQuerier(context).queryList(EtProject.class, sql, args, true,
                new ResultCallback<List<EtProject>>() {
                    @Override
                    public void onResult(List<EtProject> data, ResultModel error) {
                        if (error == null) {
                            projects.clear();
                            projects.addAll(data);
                            // Runs only once the project list is in place, so one
                            // notifyDataSetChanged covers all three lists.
                            loadCreatorsAndConfigs();
                        }
                    }
                });
    }

    private void loadCreatorsAndConfigs() {
        users.clear();
        // Creators of every project in the team, not just the ones shown.
        users.addAll(DaoFactory.newQuerier(context).queryList(EtUser.class,
                "select * from user where id in (select creatorId from project where teamId=?)",
                new String[]{teamId}, false, null));
        configs.clear();
        // Only the team's finance-audit setting rows, with deleted ones left out.
        configs.addAll(DaoFactory.newQuerier(context).queryList(EtProjectConfig.class,
                "select * from projectConfig where teamId=? and configKey=? and recordStatus=?",
                new String[]{teamId, Ec.ProjectConfigKeys.FinanceKey_FinanceAudit, "0"}, false, null));
        adapter.notifyDataSetChanged();
    }
}
