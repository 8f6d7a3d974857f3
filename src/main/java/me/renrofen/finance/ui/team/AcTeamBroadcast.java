/*
 * Shows a team's broadcasts fetched from the server and lets the user add or delete them. The team
 * comes from the intent extras, and onPrepare builds the adapter over the broadcasts list. Every
 * callback edits that list in place and then notifies the adapter. onResume and swipe refresh both
 * call onEntitiesChanged, which re-queries the server and replaces the whole list. A new broadcast
 * is inserted at the head and a deleted one is removed locally, without another query.
 */
package me.renrofen.finance.ui.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.Toast;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.renrofen.finance.R;
import me.renrofen.finance.adapter.TeamBroadcastAdapter;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.finance.decoration.DividerItemDecoration;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarFootImageTxtInfo;
import me.renrofen.libdata.e.a.team.TeamServiceFactory;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamBroadcast;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libdata.query.QueryApiFactory;
import me.renrofen.libdata.query.QueryCallback;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libwidget.c.EmptyStatusView;
import me.renrofen.libwidget.list.RecyclerViewEmptySupport;
import me.renrofen.libwidget.picker.InputSheet;

/**
 * 团队广播：列表（服务器查询，按更新时间倒序）、发布和删除。项目广播页 AcProjectBroadcast 的团队版
 */
public class AcTeamBroadcast extends AcBaseHeadAppbarFootImageTxtInfo {

    /**
     * The extra key written by start and read back in onPrepare.
     */
    public static final String TEAM_KEY = "team";

    public static void start(Context context, EtTeam team) {
        Intent intent = new Intent(context, AcTeamBroadcast.class);
        Bundle extras = new Bundle();
        extras.putSerializable(TEAM_KEY, team);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    private EtTeam team;
    /**
     * The adapter holds this same list object, so every change clears, adds or removes in place
     * rather than reassigning it.
     */
    private final List<EtTeamBroadcast> broadcasts = new ArrayList<>();
    private TeamBroadcastAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private InputSheet inputDialog;

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // The team must be present, because the query, submitBroadcast and deleteBroadcast all
        // depend on it through team.getId().
        team = (EtTeam) getIntent().getSerializableExtra(TEAM_KEY);
        adapter = new TeamBroadcastAdapter(broadcasts, true);
        adapter.setListener(itemListener);
    }

    /**
     * One page of up to 500 broadcasts of the team, newest update first; deleted ones stay on the
     * server with recordStatus 1 and are left out.
     */
    @Override
    protected void onEntitiesChanged() {
        super.onEntitiesChanged();
        Map<String, Object> where = new HashMap<>();
        where.put("teamId", team.getId());
        where.put("recordStatus", 0);

        Map<String, Object> query = new HashMap<>();
        query.put("where", where);
        query.put("start", 0);
        query.put("length", 500);

        Map<String, Object> orderBy = new HashMap<>();
        orderBy.put("updatedAt", "desc");
        query.put("orderBy", orderBy);

        // The query is filed under the "teamBroadcast" key of the map that queryList receives.
        Map<String, Object> queries = new HashMap<>();
        queries.put("teamBroadcast", query);

        QueryApiFactory.create(context).queryList(EtTeamBroadcast.class, queries, pageTag, new QueryCallback<List<EtTeamBroadcast>>() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onResult(String tag, int count, List<EtTeamBroadcast> data, ResultModel error) {
                // Stops the spinner on both outcomes; it is started in onResume or by the swipe
                // gesture.
                refreshLayout.setRefreshing(false);
                if (error == null) {
                    // Replaces the list instead of appending, so repeated refreshes don't
                    // duplicate rows; on error the old rows stay.
                    broadcasts.clear();
                    broadcasts.addAll(data);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, R.string.tip_team_broadcast_loaderror, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void submitBroadcast(String content) {
        // Only content, status, creator and team are set here; the object returned from the save
        // is what goes into the list.
        EtTeamBroadcast broadcast = new EtTeamBroadcast();
        broadcast.setContent(content);
        broadcast.setRecordStatus(Ec.RecordStatus.Normal);
        broadcast.setCreatorId(AccountPrefs.getUserId(context));
        broadcast.setTeamId(team.getId());

        TeamServiceFactory.createBroadcastService(context).saveBroadcast(new LoadCallback<EtTeamBroadcast>() {
            @Override
            public void onStart(String tag) {
                infoBar.showProgress(R.string.team_submitting);
            }

            @Override
            public void onComplete(String tag, EtTeamBroadcast result, ResultModel error) {
                infoBar.hide();
                if (error == null) {
                    // The newest goes on top, as the query orders them.
                    broadcasts.add(0, result);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, error.resolveMessage(context), Toast.LENGTH_SHORT).show();
                }
            }
        }, pageTag, broadcast);
    }

    private void deleteBroadcast(final EtTeamBroadcast broadcast) {
        // Unlike submitting, deleting shows no progress.
        TeamServiceFactory.createBroadcastService(context).deleteBroadcast(new LoadCallback<Boolean>() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onComplete(String tag, Boolean result, ResultModel error) {
                if (error == null) {
                    // List.remove(Object) drops the first element equal to the given broadcast; on
                    // error the row stays.
                    broadcasts.remove(broadcast);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, error.resolveMessage(context), Toast.LENGTH_SHORT).show();
                }
            }
        }, pageTag, broadcast.getId());
    }

    private ItemActionListener itemListener = new ItemActionListener() {
        @Override
        public void onItemAction(int action, int position, Object data) {
            // Row actions other than the delete button are ignored.
            if (action == R.id.ibt_delete) {
                deleteBroadcast((EtTeamBroadcast) data);
            }
        }
    };

    private InputSheet.OnInputConfirmListener inputListener = new InputSheet.OnInputConfirmListener() {
        @Override
        public void onInputConfirmed(int sheetId, String oldText, String newText) {
            // The sheet id and old text are unused, since this sheet is only opened to add a
            // broadcast.
            submitBroadcast(newText);
        }
    };

    @Override
    public void onFootItemClick(int itemIndex) {
        super.onFootItemClick(itemIndex);
        // The initial text is reset to empty each time, so the sheet opens blank rather than
        // showing the last text entered.
        inputDialog.setInitialText("")
                .setHintRes(R.string.tip_input_team_broadcast)
                .setListener(inputListener)
                .setTitleRes(R.string.tx_new_team_broadcast)
                .show();
    }

    @Override
    protected void initContent(int layout, int titleId) {
        super.initContent(layout, titleId);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        RecyclerViewEmptySupport recyclerView = (RecyclerViewEmptySupport) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        EmptyStatusView emptyView = new EmptyStatusView(context, infoLayout);
        emptyView.setButtonVisible(false).setMainTipRes(R.string.tip_team_broadcast_empty)
                .setIconRes(R.mipmap.img_broadcast_empty);
        // The empty view shows in place of the list while it has no rows.
        recyclerView.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onEntitiesChanged();
            }
        });

        IconicsDrawable addIcon = new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_add)
                .color(ContextCompat.getColor(context, R.color.image_button_icon_dark))
                .sizeRes(R.dimen.icon_size_image_button_small);
        // There is a single foot button, so onFootItemClick ignores the item index.
        footButtonsBar.setIcons(addIcon).setTextsRes(R.string.add_team_broadcast).rebuild();

        // Created here, after the layout exists; onFootItemClick uses it, so a foot click before
        // initContent would fail.
        inputDialog = new InputSheet(context, infoLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onPrepare must come first, because initContent attaches the adapter that onPrepare
        // creates.
        onPrepare();
        initContent(R.layout.content_refreshable_recyclerview, R.string.wt_team_broadcast);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The spinner is set on by hand for the reload on resume; the query callback turns it off.
        refreshLayout.setRefreshing(true);
        onEntitiesChanged();
    }
}
