/*
 * Lists, adds and deletes the broadcast messages of one project, identified by the projectUuid
 * extra. onCreate runs onPrepare, which reads the uuid and builds the adapter over the broadcasts
 * list, then initContent, which sets up the list, empty view, pull-to-refresh, footer add button
 * and input sheet. Each onResume shows the spinner and calls onEntitiesChanged, which queries up
 * to 500 broadcasts, most recently updated first, and replaces the list contents. Adding runs from
 * a footer click to the input sheet to submitBroadcast, which puts the saved record first;
 * deleting runs from a row's delete button to deleteBroadcast, which removes the item locally on
 * success. Every change edits the one list the adapter holds.
 */
package me.renrofen.finance.ui.project;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.renrofen.finance.R;
import me.renrofen.finance.adapter.ProjectBroadcastAdapter;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.finance.decoration.DividerItemDecoration;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarFootImageTxtInfo;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.project.EtProjectBroadcast;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libdata.broadcast.BroadcastApiFactory;
import me.renrofen.libdata.query.QueryApiFactory;
import me.renrofen.libdata.query.QueryCallback;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libutil.LogUtils;
import me.renrofen.libutil.NetworkUtil;
import me.renrofen.libutil.StringUtil;
import me.renrofen.libwidget.c.EmptyStatusView;
import me.renrofen.libwidget.list.RecyclerViewEmptySupport;
import me.renrofen.libwidget.picker.InputSheet;

public class AcProjectBroadcast extends AcBaseHeadAppbarFootImageTxtInfo {

    /**
     * Used as the extra key and also as the field name in the query's where clause.
     */
    public final static String PROJECT_UUID_KEY ="projectUuid";
    /**
     * Created once in onPrepare and only changed in place afterwards, so the adapter always sees
     * the current items.
     */
    private ArrayList<EtProjectBroadcast> broadcasts;

    private ProjectBroadcastAdapter adapter;
    private RecyclerViewEmptySupport recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private InputSheet inputDialog;

    private String projectUuid = null;//project uuid

    /**
     * The caller supplies the bundle; without PROJECT_UUID_KEY the uuid stays null and onPrepare
     * only logs an error.
     */
    public static void start(Context context, Bundle extras) {
        Intent intent = new Intent(context, AcProjectBroadcast.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }
    public static void startWithProjectUuid(Context context, String projectUuid) {
        Intent intent = new Intent(context, AcProjectBroadcast.class);
        Bundle extras = new Bundle();
        extras.putString(PROJECT_UUID_KEY, projectUuid);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Set to true here; it decides both the adapter's add option and whether the footer bar is
     * shown.
     */
    private boolean showAddButton = true;
    private EmptyStatusView emptyView;

    @Override
    protected void onPrepare() {
        super.onPrepare();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(PROJECT_UUID_KEY)) {
                this.projectUuid = bundle.getString(PROJECT_UUID_KEY);
            }
        }
        // Loading still goes ahead with a null or empty uuid; the problem is only logged.
        if (StringUtil.isEmpty(projectUuid)) {
            LogUtils.error("project uuid is empty");
        }
        broadcasts = new ArrayList<>();
        adapter = new ProjectBroadcastAdapter(broadcasts, showAddButton);
        adapter.setListener(itemListener);
    }

    /**
     * 获取广播
     */
    @Override
    protected void onEntitiesChanged() {
        super.onEntitiesChanged();

        // With no connection, the spinner stops, a toast is shown and the current list is kept.
        if (!NetworkUtil.isNetworkConnected(context)) {
            refreshLayout.setRefreshing(false);
            Toast.makeText(context, R.string.no_netconnect, Toast.LENGTH_SHORT).show();
            return;
        }

        // The request body has the shape {"projectBroadcast": {"where": {"projectUuid": uuid},
        // "start": 0, "length": 500, "orderBy": {"updatedAt": "desc"}}}; only the first 500 rows
        // are fetched and no further pages are requested.
        Map<String, Object> whereMap = new HashMap<>();
        whereMap.put(PROJECT_UUID_KEY, projectUuid);

        Map<String, Object> queryMap = new HashMap<>();

        queryMap.put("where", whereMap);
        queryMap.put("start", 0);
        queryMap.put("length", 500);

        Map<String, Object> orderByMap = new HashMap<>();
        orderByMap.put("updatedAt", "desc");
        queryMap.put("orderBy", orderByMap);

        Map<String, Object> requestDataMap = new HashMap<>();
        requestDataMap.put("projectBroadcast", queryMap);

        QueryApiFactory.create(context).queryListDeprecated(new QueryCallback<List<EtProjectBroadcast>>() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onResult(String tag, int totalCount, List<EtProjectBroadcast> queriedBroadcasts, ResultModel respModel) {
                // The spinner and info bar are cleared whether or not the query succeeded.
                refreshLayout.setRefreshing(false);
                infoBar.hide();
                // A null respModel means success; on an error the old list stays and a toast is
                // shown.
                if (respModel == null) { //query broadcasts success
                    broadcasts.clear();
                    broadcasts.addAll(queriedBroadcasts);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, R.string.tip_project_broadcast_loaderror, Toast.LENGTH_SHORT).show();
                }
            }
        }, pageTag, EtProjectBroadcast.class, requestDataMap);
    }

    @Override
    protected void initContent(int contentLayoutId, int titleResId) {
        super.initContent(contentLayoutId, titleResId);

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerViewEmptySupport) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        // Attached to infoLayout and set as the list's empty view for when the adapter holds no
        // items.
        emptyView = new EmptyStatusView(context, infoLayout);
        emptyView.setMainTipRes(R.string.tip_project_broadcast_empty).setIconRes(R.mipmap.img_broadcast_empty).setClickable(false);

        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onEntitiesChanged();
            }
        });

        // The footer shows one add button, drawn as a Material "add" icon with the add-broadcast
        // label.
        if(showAddButton) {
            footButtonsBar.setVisibility(View.VISIBLE);

            com.mikepenz.iconics.IconicsDrawable iconBuilder = new com.mikepenz.iconics.IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_add).color(ContextCompat.getColor(context, R.color.image_button_icon_dark)).sizeRes(R.dimen.icon_size_image_button_small);
            footButtonsBar.setIcons(iconBuilder)
                    .setTextsRes(R.string.add_broadcast)
                    .rebuild();
        }else{
            footButtonsBar.setVisibility(View.GONE);
        }

        // One InputSheet is reused for every new broadcast.
        inputDialog = new InputSheet(context, infoLayout);
    }

    @Override
    public void onFootItemClick(int position) {
        super.onFootItemClick(position);
        // The text is reset to "" so an earlier entry does not reappear; position is not checked,
        // so any footer item opens the sheet.
        inputDialog.setInitialText("")
                .setHintRes(R.string.tip_input_broadcast)
                .setListener(inputListener)
                .setTitleRes(R.string.tx_new_broadcast)
                .show();
    }

    private void submitBroadcast(String newContent){
        // The new record takes its creator and team from stored account prefs and its project from
        // projectUuid.
        EtProjectBroadcast broadcast = new EtProjectBroadcast();
        broadcast.setContent(newContent);
        broadcast.setRecordStatus(Ec.RecordStatus.Normal);
        broadcast.setCreatorId(AccountPrefs.getUserId(context));
        broadcast.setTeamId(AccountPrefs.getCurrentTeam(context));
        broadcast.setProjectUuid(projectUuid);

        BroadcastApiFactory.create(context).saveBroadcast(new LoadCallback<EtProjectBroadcast>() {
            @Override
            public void onStart(String tag) {
                // The info bar shows "submitting" while the save runs and is hidden in onComplete
                // whatever the outcome.
                infoBar.setMainTipRes(R.string.submitting).updateView();
            }

            @Override
            public void onComplete(String tag, EtProjectBroadcast result, ResultModel respModel) {
                //hide progress dialog
                infoBar.hide();
                // On success the record returned by the call, not the local one, goes to index 0,
                // which keeps the newest-first order; on failure the list is left unchanged.
                if(respModel == null){//save success
                    broadcasts.add(0, result);
                    adapter.notifyDataSetChanged();
                }
            }
        }, pageTag, broadcast);

    }

    private InputSheet.OnInputConfirmListener inputListener = new InputSheet.OnInputConfirmListener() {
        @Override
        public void onInputConfirmed(int sheetId, String oldText, String newContent) {
            // The confirmed text is logged and passed to submitBroadcast with no check on its
            // content.
            Log.d("ICY", "newContent:" + newContent);
            submitBroadcast(newContent);
        }
    };

    private ItemActionListener itemListener = new ItemActionListener() {
        @Override
        public void onItemAction(int resId, int position, Object extra) {

            // Only the delete button is handled, and extra must be that row's EtProjectBroadcast.
            if(resId == R.id.ibt_delete){
                EtProjectBroadcast broadcast = (EtProjectBroadcast)extra;
                deleteBroadcast(broadcast);
            }
        }
    };



    private void deleteBroadcast(final EtProjectBroadcast broadcast) {
        // The record is deleted by its id, and the callback below updates the list.
        BroadcastApiFactory.create(context).deleteBroadcast(new LoadCallback<Boolean>() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onComplete(String tag, Boolean result, ResultModel respModel) {
                // On true the item is removed from the list by equals; otherwise the toast shows
                // the message resolved from respModel.
                if (result) {
                    broadcasts.remove(broadcast);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, respModel.resolveMessage(context), Toast.LENGTH_SHORT).show();
                }
            }
        }, pageTag, broadcast.getId());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter built in onPrepare must exist before initContent attaches it to the list.
        onPrepare();
        initContent(R.layout.content_refreshable_recyclerview, R.string.wt_project_broadcast);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so this performs the first load as well; the spinner
        // is turned off by the query callback or the no-network branch.
        refreshLayout.setRefreshing(true);
        onEntitiesChanged();
    }

}
