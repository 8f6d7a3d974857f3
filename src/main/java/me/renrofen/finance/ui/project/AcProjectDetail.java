/*
 * Shows one project's finance records with its income and expense totals, keeps them current, and
 * opens the pages that act on them. start passes the team and project as serializable extras, and
 * onPrepare reads them before initContent builds the views. onResume and every watched entity
 * change go through onEntitiesChanged. It refreshes the message button's pending state, then runs
 * loadRecords on a background task and copies its five lists into the lists the adapter was built
 * on, on the main thread. A pull-to-refresh sends a sync request for the same four entity names
 * the page watches, and onSyncFinished stops the spinner.
 */
package me.renrofen.finance.ui.project;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.renrofen.finance.R;
import me.renrofen.finance.adapter.FinanceRecordAdapter;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.finance.data.PendingCountLoader;
import me.renrofen.finance.decoration.DividerItemDecoration;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarFootImageTxtInfo;
import me.renrofen.finance.ui.finance.AcFinanceRecordDetail;
import me.renrofen.finance.ui.finance.AcFinanceRecordEdit2;
import me.renrofen.finance.ui.other.AcMessage;
import me.renrofen.libdata.dao.sync.lazy.SyncRequestFactory;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.database.Querier;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.finance.EtFinance;
import me.renrofen.libdata.entity.finance.EtFinanceAttachment;
import me.renrofen.libdata.entity.finance.EtFinanceTag;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.tag.EtIconTag;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libwidget.buttons.MessageButton;
import me.renrofen.libwidget.list.RecyclerViewEmptySupport;

/**
 * A project's finance records with its income and expense totals; a row opens the record, the
 * message button the project's checks, the foot bar adds a record or opens the project settings.
 */
public class AcProjectDetail extends AcBaseHeadAppbarFootImageTxtInfo {
    /**
     * Extra keys shared by start and onPrepare, so both must use the same strings.
     */
    private static final String TEAM_KEY = "team";
    private static final String PROJECT_KEY = "project";

    private EtTeam team;
    private EtProject project;
    /**
     * The adapter holds these five list instances from onPrepare onward, so they are final and
     * refilled in place rather than replaced.
     */
    private final List<EtFinance> finances = new ArrayList<>();
    private final List<EtUser> users = new ArrayList<>();
    private final List<EtFinanceTag> tags = new ArrayList<>();
    private final List<EtIconTag> iconTags = new ArrayList<>();
    private final List<EtFinanceAttachment> attachments = new ArrayList<>();
    /**
     * Formatted totals written by loadRecords on the background thread and read in onPostExecute;
     * "0.00" shows until the first load finishes.
     */
    private String incomeTotal = "0.00";
    private String expenseTotal = "0.00";
    /**
     * Results of the last loadRecords call in a fixed order: records, creators, finance tags, icon
     * tags, attachments. onPostExecute casts each index back by that order.
     */
    private List[] loaded;
    private FinanceRecordAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private MessageButton messageButton;

    public static void start(Context context, EtTeam team, EtProject project) {
        Intent intent = new Intent(context, AcProjectDetail.class);
        intent.putExtra(TEAM_KEY, team);
        intent.putExtra(PROJECT_KEY, project);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onPrepare must run before initContent, which reads project and attaches the adapter that
        // onPrepare creates.
        onPrepare();
        // These are the same entity names the refresh sync requests, so a sync of any of them
        // leads back to onEntitiesChanged.
        watchEntities("finance", "financeAttachment", "financeTag", "financeCheck");
        initContent(R.layout.content_project_detail, R.string.wt_project_detail);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        team = (EtTeam) getIntent().getSerializableExtra(TEAM_KEY);
        project = (EtProject) getIntent().getSerializableExtra(PROJECT_KEY);
        // Every row action opens the record detail, whatever the action code is.
        adapter = new FinanceRecordAdapter(context, finances, users, tags, iconTags, attachments,
                new ItemActionListener() {
                    @Override
                    public void onItemAction(int action, int position, Object data) {
                        AcFinanceRecordDetail.startWithFinance(context, (EtFinance) data);
                    }
                });
    }

    @Override
    protected void initContent(int layout, int titleId) {
        super.initContent(layout, titleId);
        ((TextView) findViewById(R.id.win_title)).setText(project.getName());
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AcProjectDetail.this.onRefresh();
            }
        });
        RecyclerViewEmptySupport list = (RecyclerViewEmptySupport) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        list.setAdapter(adapter);
        messageButton = (MessageButton) findViewById(R.id.mesg_button);
        // The icon state is the alert icon and the alt state the plain one; loadPendingCount
        // switches between them.
        messageButton.setAltIconRes(R.mipmap.ic_message_m).setIconRes(R.mipmap.ic_message_alert_m);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the messages for this project only, keyed by its uuid.
                AcMessage.start(context, project.getUuid());
            }
        });

        int color = ContextCompat.getColor(context, R.color.image_button_icon_dark);
        // The button order sets the positions onFootItemClick tests: 0 adds a record, 1 opens the
        // project settings.
        footButtonsBar.setIcons(
                new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_add).color(color)
                        .sizeRes(R.dimen.icon_size_image_button_small),
                new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_settings).color(color)
                        .sizeRes(R.dimen.icon_size_image_button_small))
                .setTextsRes(R.string.lb_add_record, R.string.wt_project_config).rebuild();
    }

    @Override
    public void onFootItemClick(int position) {
        super.onFootItemClick(position);
        // Any position other than 0 opens the settings, which matches the two buttons built in
        // initContent.
        if (position == 0) {
            AcFinanceRecordEdit2.startNew(context, team, project);
        } else {
            AcProjectConfig.startWithProject(context, project);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so it does the first load, and reloads when a record
        // page opened from here returns.
        onEntitiesChanged();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // pageTag as the request id ties the sync to this page; the sync covers the project's
        // whole team, not just this project.
        SyncRequestFactory.newBuilder(context).setRequestId(pageTag).addTeamIds(project.getTeamId())
                .addEntityNames("finance", "financeAttachment", "financeTag", "financeCheck").send();
    }

    @Override
    protected void onSyncFinished() {
        super.onSyncFinished();
        // Stops the spinner the swipe started, whether or not the sync brought changes.
        refreshLayout.setRefreshing(false);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onEntitiesChanged() {
        super.onEntitiesChanged();
        // Started on the main thread before the background load, as it touches the message button.
        loadPendingCount();
        new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                // Only reads happen here; the lists the adapter sees stay untouched until
                // onPostExecute runs on the main thread.
                loaded = loadRecords();
                return null;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                ((TextView) findViewById(R.id.tv_total)).setText(getString(
                        R.string.txt_project_finance_income_expense, incomeTotal, expenseTotal));
                // Clear then addAll on the adapter's own lists; assigning new lists would leave
                // the adapter showing the old ones.
                finances.clear();
                finances.addAll((List<EtFinance>) loaded[0]);
                users.clear();
                users.addAll((List<EtUser>) loaded[1]);
                tags.clear();
                tags.addAll((List<EtFinanceTag>) loaded[2]);
                iconTags.clear();
                iconTags.addAll((List<EtIconTag>) loaded[3]);
                attachments.clear();
                attachments.addAll((List<EtFinanceAttachment>) loaded[4]);
                // One full redraw, since any of the five lists may have changed.
                adapter.notifyDataSetChanged();
            }
        }.execute(0);
    }

    private void loadPendingCount() {
        // Shows progress until the listener reports a count.
        messageButton.showProgress();
        new PendingCountLoader().loadForProject(context, project.getTeamId(), project.getUuid(),
                new PendingCountLoader.OnCountListener() {
                    @Override
                    public void onPendingCount(String teamId, int count, ResultModel error) {
                        // A count of 0 or below, including any count that arrives with an error,
                        // shows the plain icon.
                        if (count > 0) {
                            messageButton.showIconState();
                        } else {
                            messageButton.showAltIconState();
                        }
                    }
                });
    }

    /**
     * Reads the records and what their rows show; the totals count approved records (status 0)
     * as the home page does. Runs off the main thread; the lists are swapped in on it.
     */
    private List[] loadRecords() {
        Querier querier = DaoFactory.newQuerier(context);
        String uuid = project.getUuid();
        // Shared arguments for the queries that take the project uuid and recordStatus 0, so
        // deleted rows are left out.
        String[] active = new String[]{uuid, "0"};
        List<EtFinance> records = querier.queryList(EtFinance.class,
                "select * from finance where projectUuid=? and recordStatus=? order by occurTime desc", active, false, null);
        // Creators of every record in the project, deleted records included, since the subquery
        // has no recordStatus filter.
        List<EtUser> creators = querier.queryList(EtUser.class,
                "select * from user where id in (select creatorId from finance where projectUuid=?)", new String[]{uuid}, false, null);
        List<EtFinanceTag> financeTags = querier.queryList(EtFinanceTag.class,
                "select * from financeTag where projectUuid=? and recordStatus=?", active, false, null);
        // All the team's icon tags with no recordStatus filter, so deleted tags are loaded too;
        // records keep their tag rows after a tag is deleted.
        List<EtIconTag> icons = querier.queryList(EtIconTag.class,
                "select * from iconTag where teamId=?", new String[]{project.getTeamId()}, false, null);
        List<EtFinanceAttachment> files = querier.queryList(EtFinanceAttachment.class,
                "select * from financeAttachment where projectUuid=? and recordStatus=?", active, false, null);
        // total() sums money for one recordType. Type 1 feeds the income total and type 2 the
        // expense total, each limited to status 0 and recordStatus 0.
        String sql = "select total(money) as totalmoney from finance where projectUuid=? and recordType=? and status=? and recordStatus=?";
        incomeTotal = formatTotal(querier.queryMaps(sql, new String[]{uuid, "1", "0", "0"}, false, null));
        expenseTotal = formatTotal(querier.queryMaps(sql, new String[]{uuid, "2", "0", "0"}, false, null));
        // This order must match the indexes onPostExecute reads.
        return new List[]{records, creators, financeTags, icons, files};
    }

    /**
     * Money is kept in thousandths; "12345" gives "12.35".
     */
    private String formatTotal(List<Map<String, String>> rows) {
        // No row, or a null sum, gives "0.00" rather than reaching the BigDecimal parse.
        if (ListUtils.isNullOrEmpty(rows) || rows.get(0).get("totalmoney") == null) {
            return "0.00";
        }
        BigDecimal money = new BigDecimal(rows.get(0).get("totalmoney"));
        // Divides with scale 2 and HALF_UP before formatting, so "500" becomes 0.50 and prints
        // "0.50"; the pattern keeps both decimals and a leading zero.
        return new DecimalFormat("0.00").format(money.divide(new BigDecimal(Ec.Finance.MoneyFactor), 2, RoundingMode.HALF_UP));
    }
}
