/*
 * Shows one finance record and lets the current user act on it. onCreate calls onPrepare to take
 * the record or its uuid from the extras, registers the four watched tables and wires the views.
 * Each onResume shows the spinner, reloads from the local database through onEntitiesChanged, and
 * then asks for a cloud sync through onRefresh. loadData fills fields for the record, its team,
 * project, audit config, creator, newest check, checker, tag and attachment. refreshViews then
 * draws those fields, and updateActionBar gives the user a role that decides what the footer
 * buttons do. Each action changes statuses in memory, pushes the entities cloud-then-local and
 * redraws on success.
 */
package me.renrofen.finance.ui.finance;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.List;

import com.mikepenz.iconics.IconicsDrawable;
import me.renrofen.finance.R;
import me.renrofen.finance.ui.base.BaseSyncActivity;
import me.renrofen.finance.ui.common.AcPhotoView;
import me.renrofen.libdata.dao.sync.lazy.SyncRequestFactory;
import me.renrofen.libdata.dao.sync.realtime.SyncCallback;
import me.renrofen.libdata.dao.sync.realtime.SyncStrategyFactory;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.finance.EtFinance;
import me.renrofen.libdata.entity.finance.EtFinanceAttachment;
import me.renrofen.libdata.entity.finance.EtFinanceCheck;
import me.renrofen.libdata.entity.finance.EtFinanceTag;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.project.EtProjectConfig;
import me.renrofen.libdata.entity.tag.EtIconTag;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.LogUtils;
import me.renrofen.libutil.StringUtil;
import me.renrofen.libwidget.buttons.ImageTxtButtonsBar;
import me.renrofen.libwidget.image.CircularAvatar;
import me.renrofen.libwidget.image.PrivateImage;
import me.renrofen.libwidget.image.TagImageView;
import me.renrofen.libwidget.image.TeamLogo;

public class AcFinanceRecordDetail extends BaseSyncActivity {
    /**
     * Extras key for the record uuid as a String; when both extras are present, this value wins
     * over the uuid of the serialized record.
     */
    public static final String KEY_FINANCE_UUID = "finance_uuid";
    /**
     * Extras key for a serialized EtFinance; it fills finance at once and supplies the uuid when
     * KEY_FINANCE_UUID is missing.
     */
    public static final String KEY_FINANCE = "finance";
    private SwipeRefreshLayout refreshLayout = null;
    /**
     * The only key loadData uses; while it is null, loadData returns without changing any field.
     */
    private String financeUuid = null;
    /**
     * Replaced by the database copy when loadData finds a stored row, so the serialized record
     * only serves until the first successful load.
     */
    private EtFinance finance = null;
    private EtFinanceAttachment attachment = null;
    /**
     * Newest financeCheck row for the record, taken first from a query ordered by updatedAt desc;
     * approve, reject and undo change its status.
     */
    private EtFinanceCheck check = null;
    private EtFinanceTag tag = null;
    private EtTeam team = null;
    /**
     * Set only when a check exists, from the check's checker id; updateActionBar compares its id
     * with the signed-in user.
     */
    private EtUser checker = null; //审核人
    private EtUser creator = null; //记账人
    private EtProject project = null;
    /**
     * The audit config row for the project; its value decides whether the status icon and the
     * checker buttons appear.
     */
    private EtProjectConfig projectConfig = null;
    private EtIconTag iconTag = null;
    /**
     * Roles chosen by updateActionBar; creator is tested first, so a user who is both creator and
     * checker gets ROLE_CREATOR.
     */
    private static final int ROLE_CREATOR = 1;
    private static final int ROLE_CHECKER = 2;
    private static final int ROLE_VIEWER = 3;
    /**
     * Starts as viewer, so footer clicks do nothing until updateActionBar has picked a role.
     */
    private int role = ROLE_VIEWER;
    /**
     * Turns a footer button index into an action by role; the indices follow the order of texts
     * that updateActionBar gives the bar.
     */
    private ImageTxtButtonsBar.OnItemClickListener actionListener = new ImageTxtButtonsBar.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (role == ROLE_CREATOR) {
                if (position == 0) {
                    deleteRecord();
                } else if (position == 1) {
                    openEditor();
                }
            } else if (role == ROLE_CHECKER) {
                // Uses the check's own status when a check row is loaded, otherwise the record's
                // status.
                int checkStatus;
                if (check == null)
                    checkStatus = finance.getStatus();
                else
                    checkStatus = check.getStatus();
                //status: 0=approved; 1=waiting; 2=reject
                if (checkStatus == Ec.FinanceCheckStatus.Status_Waiting) {//当前是待审核状态时
                    if (position == 0) {
                        rejectRecord();
                    } else if (position == 1) {
                        approveRecord();
                    }
                } else if (checkStatus == Ec.FinanceCheckStatus.Status_Approved || checkStatus == Ec.FinanceCheckStatus.Status_Rejected) {//当前是已批准或已拒绝状态时，点击都执行撤销操作
                    undoCheck();
                }
            }
        }
    };
    /**
     * Shared by the back button and the attachment image; handleClick tells them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            handleClick(viewId);
        }
    };

    /**
     * Marks the record and its check approved in memory, then sends both as one list through the
     * cloud-then-local strategy tagged with pageTag. On success the icon and bar are rebuilt from
     * the changed fields.
     */
    private void approveRecord() {
        finance.setStatus(Ec.FinanceStatus.Approved);
        check.setStatus(Ec.FinanceCheckStatus.Status_Approved);


        List<Object> list = new ArrayList<>();
        list.add(finance);
        list.add(check);

        SyncStrategyFactory
                .createCloudThenLocalStrategy(context)
                .sync(new SyncCallback() {
                    @Override
                    public void onStart(String requestTag) {
                    }

                    @Override
                    public void onFailure(String requestTag, int entityCount, ResultModel resultModel) {
                        // Failure only shows the server message; the in-memory statuses stay
                        // changed until the next loadData replaces the objects.
                        Toast.makeText(context, resultModel.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProgress(String requestTag, int count) {
                    }

                    @Override
                    public void onSuccess(String requestTag, int entityCount, List<Object> entityList) {
                        Toast.makeText(context, R.string.tip_finance_apply_approved, Toast.LENGTH_SHORT).show();
                        updateStatusIcon();
                        updateActionBar();
                    }
                }, true, pageTag, list);
    }

    /**
     * Marks the record and each loaded related row deleted, adding only the non-null ones, so the
     * list holds one to four entities. Example: with an attachment but no check and no tag, it
     * sends two entities. The page closes once the sync succeeds.
     */
    private void deleteRecord() {
        List<Object> list = new ArrayList<>();
        finance.setRecordStatus(Ec.RecordStatus.Deleted);
        list.add(finance);
        if (attachment != null) {
            attachment.setRecordStatus(Ec.RecordStatus.Deleted);
            list.add(attachment);
        }
        if (check != null) {
            check.setRecordStatus(Ec.RecordStatus.Deleted);
            list.add(check);
        }
        if (tag != null) {
            tag.setRecordStatus(Ec.RecordStatus.Deleted);
            list.add(tag);
        }

        SyncStrategyFactory
                .createCloudThenLocalStrategy(context)
                .sync(new SyncCallback() {
                    @Override
                    public void onStart(String requestTag) {

                    }

                    @Override
                    public void onFailure(String requestTag, int entityCount, ResultModel resultModel) {
                        Toast.makeText(context, resultModel.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProgress(String requestTag, int count) {

                    }

                    @Override
                    public void onSuccess(String requestTag, int entityCount, List<Object> entityList) {
                        Toast.makeText(context, R.string.tip_finance_record_delete_success, Toast.LENGTH_SHORT).show();
                        // The record no longer exists for this page, so it leaves instead of
                        // redrawing.
                        closePage();
                    }
                }, true, pageTag, list);
    }

    /**
     * Passes the caller's bundle through unchanged; with a null bundle there are no extras, so
     * onPrepare leaves both finance and financeUuid null and loadData reads nothing.
     */
    public static void startWithBundle(Context context, Bundle bundle) {
        Intent intent = new Intent(context, AcFinanceRecordDetail.class);
        if (bundle != null)
            intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Puts the whole record in the extras under KEY_FINANCE; onPrepare takes its uuid for later
     * database reads.
     */
    public static void startWithFinance(Context context, EtFinance finance) {
        Intent intent = new Intent(context, AcFinanceRecordDetail.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_FINANCE, finance);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Only wires the back button and pull-to-refresh; refreshViews fills the data views later.
     */
    private void initViews() {
        ImageButton ibtBack = (ImageButton) findViewById(R.id.ibt_back);
        ibtBack.setImageDrawable(new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_arrow_back)
                .color(ContextCompat.getColor(context, R.color.transWhite8))
                .sizeDp(20));
        ibtBack.setOnClickListener(clickListener);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // A pull calls this page's onRefresh, which sends the sync request; onSyncFinished hides
        // the spinner again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AcFinanceRecordDetail.this.onRefresh();
            }
        });
    }

    private void openEditor() {
        // The editor gets only the uuid, not this page's loaded objects.
        AcFinanceRecordEdit2.startEditByUuid(context, financeUuid);
    }

    /**
     * Same flow as approveRecord but with the refused and rejected statuses, and it passes the two
     * entities to syncAll as separate arguments instead of a list.
     */
    private void rejectRecord() {
        finance.setStatus(Ec.FinanceStatus.Refused);
        check.setStatus(Ec.FinanceCheckStatus.Status_Rejected);

        SyncStrategyFactory
                .createCloudThenLocalStrategy(context)
                .syncAll(new SyncCallback() {
                    @Override
                    public void onStart(String requestTag) {
                    }

                    @Override
                    public void onFailure(String requestTag, int entityCount, ResultModel resultModel) {
                        Toast.makeText(context, resultModel.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProgress(String requestTag, int count) {
                    }

                    @Override
                    public void onSuccess(String requestTag, int entityCount, List<Object> entityList) {
                        Toast.makeText(context, R.string.tip_finance_apply_refused, Toast.LENGTH_SHORT).show();
                        updateStatusIcon();
                        updateActionBar();
                    }
                }, true, pageTag, finance, check);
    }

    /**
     * Puts both record and check back to waiting. On success only the action bar is rebuilt, and
     * the status icon is left until the next refreshViews.
     */
    private void undoCheck() {
        finance.setStatus(Ec.FinanceStatus.Waiting);
        check.setStatus(Ec.FinanceCheckStatus.Status_Waiting);

        SyncStrategyFactory
                .createCloudThenLocalStrategy(context)
                .syncAll(new SyncCallback() {
                    @Override
                    public void onStart(String requestTag) {
                    }

                    @Override
                    public void onFailure(String requestTag, int entityCount, ResultModel resultModel) {
                        Toast.makeText(context, resultModel.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProgress(String requestTag, int count) {
                    }

                    @Override
                    public void onSuccess(String requestTag, int entityCount, List<Object> entityList) {
                        Toast.makeText(context, R.string.tip_finance_check_undo, Toast.LENGTH_SHORT).show();
                        updateActionBar();
                    }
                }, true, pageTag, finance, check);
    }

    /**
     * Shows an icon only when the project's audit config value equals the "need" string. It then
     * picks the image from the record's status; a status other than the three handled ones keeps
     * whatever image the view already had.
     */
    private void updateStatusIcon() {
        ImageView ivStatus = (ImageView) findViewById(R.id.iv_status);
        boolean needCheck = false;
        if (projectConfig != null) {
            LogUtils.debug("check config", projectConfig.getConfigValue());
            // Audit is needed only on an exact string match; any other config value, or no config
            // row, hides the icon.
            if (projectConfig != null && projectConfig.getConfigValue().equals(Ec.ProjectConfigValues.Finance_FinanceAudit_Need_str))
                needCheck = true;
        }
        if (!needCheck) {
            ivStatus.setVisibility(View.GONE);
        } else {
            int checkStatus = finance.getStatus();
            LogUtils.debug("checkStatus", "" + checkStatus);
            ivStatus.setVisibility(View.VISIBLE);
            if (checkStatus == Ec.FinanceStatus.Approved) {//已通过(已查看)
                ivStatus.setImageResource(R.mipmap.ic_finance_check_status_approved);
            } else if (checkStatus == Ec.FinanceStatus.Waiting) {//待审核
                ivStatus.setImageResource(R.mipmap.ic_finance_check_status_waiting);
            } else if (checkStatus == Ec.FinanceStatus.Refused) {//已经拒绝(待修改)
                ivStatus.setImageResource(R.mipmap.ic_finance_check_status_reject);
            }
        }
    }

    /**
     * With async true it runs itself again with async false on an AsyncTask thread, then stops the
     * spinner and calls refreshViews on the UI thread. With async false it does the blocking
     * database reads directly, which is how doInBackground uses it.
     */
    private void loadData(boolean async) {
        if (async) {
            new AsyncTask<Integer, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Integer... params) {
                    AcFinanceRecordDetail.this.loadData(false);
                    return null;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    // Runs after every read has finished, so refreshViews draws one consistent set
                    // of fields.
                    AcFinanceRecordDetail.this.refreshLayout.setRefreshing(false);
                    AcFinanceRecordDetail.this.refreshViews();
                }
            }.execute(0);
            return;
        }
        // Without a uuid nothing is read, and the page keeps whatever record came from the extras.
        if (financeUuid == null)
            return;

        EtFinance financeQuery = new EtFinance();
        financeQuery.setUuid(financeUuid);
        // Reads the stored row by uuid; when found, it replaces the record passed in the extras.
        finance = DaoFactory.newQuerier(context).findByPrimaryKey(financeQuery, false, null);

        // If no local row exists yet, every related field keeps its old value, and onPostExecute
        // still calls refreshViews.
        if (finance == null)
            return;

        //team:
        team = null;
        EtTeam teamQuery = new EtTeam();
        teamQuery.setId(finance.getTeamId());
        team = DaoFactory.newQuerier(context).findByPrimaryKey(teamQuery, false, null);

        //Project
        project = null;
        EtProject projectQuery = new EtProject();
        projectQuery.setUuid(finance.getProjectUuid());
        project = DaoFactory.newQuerier(context).findByPrimaryKey(projectQuery, false, null);

        //project config
        if (project != null) {
            // projectConfig is only reset inside this branch, so a record with no project keeps
            // the config from an earlier load.
            String sql = "select * from projectConfig where projectUuid=? and configKey=? and recordStatus=? order by updatedAt desc";
            projectConfig = null;
            String[] args = new String[3];
            args[0] = project.getUuid();
            args[1] = Ec.ProjectConfigKeys.FinanceKey_FinanceAudit;
            args[2] = "0";
            projectConfig = DaoFactory.newQuerier(context).querySingle(EtProjectConfig.class, sql, args, false, null);
        }

        //creator:
        creator = null;
        EtUser creatorQuery = new EtUser();
        creatorQuery.setId(finance.getCreatorId());
        creator = DaoFactory.newQuerier(context).findByPrimaryKey(creatorQuery, false, null);

        //check
        check = null;
        String financeSql = "select * from financeCheck where financeUuid=? and recordStatus=? order by updatedAt desc";
        String[] financeArgs = new String[2];
        financeArgs[0] = finance.getUuid();
        financeArgs[1] = "0";
        // Rows come back newest first by updatedAt, so the first row is the latest check.
        List<EtFinanceCheck> checkList = DaoFactory.newQuerier(context).queryList(EtFinanceCheck.class, financeSql, financeArgs, false, null);
        // A null or empty list leaves check null; otherwise the newest row is used.
        if (!ListUtils.isNullOrEmpty(checkList))
            check = checkList.get(0);
        //checker:
        if (check != null) {
            // The checker is looked up only through a loaded check; without one it is cleared.
            checker = null;
            EtUser checkerQuery = new EtUser();
            checkerQuery.setId(check.getCheckerId());
            checker = DaoFactory.newQuerier(context).findByPrimaryKey(checkerQuery, false, null);
        } else
            checker = null;

        //icon tag
        iconTag = null;
        tag = null;
        // No order by here, so when several tags are active, the one picked is whatever the query
        // returns first; deleteRecord retires it with the record.
        String sql = "select * from financeTag where financeUuid=? and recordStatus=?";
        String[] args = new String[]{
                finance.getUuid(),
                "0"
        };
        List<EtFinanceTag> tagList = DaoFactory.newQuerier(context).queryList(EtFinanceTag.class, sql, args, false, null);
        // The tag's icon tag is read only when a tag exists; otherwise iconTag stays null and the
        // category shows the empty text.
        if (!ListUtils.isNullOrEmpty(tagList)) {
            tag = tagList.get(0);
            String iconTagUuid = tag.getIconTagUuid();
            EtIconTag tagQuery = new EtIconTag();
            tagQuery.setUuid(iconTagUuid);
            iconTag = DaoFactory.newQuerier(context).findByPrimaryKey(tagQuery, false, null);
        }
        //attachment
        attachment = null;
        // Only the newest attachment is kept; refreshViews reports a count of 1 for it.
        String sql2 = "select * from financeAttachment where financeUuid=? and recordStatus=? order by updatedAt desc";
        String[] args2 = new String[]{
                finance.getUuid(),
                "0"
        };
        List<EtFinanceAttachment> attachmentList = DaoFactory.newQuerier(context).queryList(EtFinanceAttachment.class, sql2, args2, false, null);
        if (!ListUtils.isNullOrEmpty(attachmentList))
            attachment = attachmentList.get(0);
    }

    /**
     * Needs finance loaded; refreshViews calls it only then, and the action callbacks run after a
     * loaded record was changed. Example: with user "u1", creator "u2" and a checker whose id is
     * "u1", isCreator is false and isChecker is true. The role becomes ROLE_CHECKER, and the bar
     * then shows refuse/approve or undo when audit is needed, or hides when it is not.
     */
    private void updateActionBar() {
        String userId = AccountPrefs.getUserId(context);
        boolean isCreator = finance.getCreatorId().equals(userId);
        boolean isChecker = false;
        // Empty default lets the equals call run safely when no checker is loaded.
        String checkerId = "";
        if (checker != null)
            checkerId = checker.getId();
        if (checkerId.equals(userId))
            isChecker = true;
        if (isCreator)
            role = ROLE_CREATOR;
        else if (isChecker)
            role = ROLE_CHECKER;
        else
            role = ROLE_VIEWER;
        // Same audit test as updateStatusIcon; without it a checker gets no buttons at all.
        boolean needCheck = false;
        if (projectConfig != null && projectConfig.getConfigValue().equals(Ec.ProjectConfigValues.Finance_FinanceAudit_Need_str)) {
            LogUtils.debug("Project check config", projectConfig.getConfigValue());
            needCheck = true;
        }
        // Button choice for checkers reads the record's status, while actionListener reads the
        // check's status whenever a check is loaded.
        int financeCheckStatus = finance.getStatus();
        LogUtils.debug("finance check status", "" + financeCheckStatus);
        ImageTxtButtonsBar actionBars = (ImageTxtButtonsBar) findViewById(R.id.foot_action_bar);
        actionBars.setTopDividerVisible(true);
        // Setting the listener here on every call keeps clicks routed through the role just
        // computed.
        actionBars.setOnItemClickListener(actionListener);
        if (role == ROLE_CREATOR) {
            actionBars.setVisibility(View.VISIBLE);
            IconicsDrawable icon1 = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_delete).color(ContextCompat.getColor(context, R.color.image_button_icon_dark)).sizeDp(20);
            IconicsDrawable icon2 = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_edit).color(ContextCompat.getColor(context, R.color.image_button_icon_dark)).sizeDp(20);
            // Text order fixes the positions actionListener expects: 0 is delete and 1 is modify.
            actionBars.setTextsRes(R.string.lb_finance_record_delete, R.string.lb_finance_record_modify)
                    .setIcons(icon1, icon2).rebuild();
        } else if (role == ROLE_VIEWER) {
            actionBars.setVisibility(View.GONE);
        } else if (role == ROLE_CHECKER) {
            if (!needCheck) {
                actionBars.setVisibility(View.GONE);
            } else {
                actionBars.setVisibility(View.VISIBLE);
                // After a decision, the checker gets one undo button, which undoCheck handles at
                // any position.
                if (financeCheckStatus == Ec.FinanceStatus.Approved || financeCheckStatus == Ec.FinanceStatus.Refused) {//已执行或拒绝状态
                    IconicsDrawable icon1 = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_undo).color(ContextCompat.getColor(context, R.color.image_button_icon_dark)).sizeDp(20);
                    actionBars.setTextsRes(R.string.lb_finance_record_undo)
                            .setIcons(icon1).rebuild();
                } else {
                    IconicsDrawable icon1 = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_not_interested).color(ContextCompat.getColor(context, R.color.image_button_icon_dark)).sizeDp(20);
                    IconicsDrawable icon2 = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_check).color(ContextCompat.getColor(context, R.color.image_button_icon_dark)).sizeDp(20);
                    // Text order gives position 0 to refuse and 1 to approve, matching
                    // rejectRecord and approveRecord in actionListener.
                    actionBars.setTextsRes(R.string.lb_finance_record_refuse, R.string.lb_finance_record_approve)
                            .setIcons(icon1, icon2).rebuild();
                }
            }
        }
    }

    /**
     * Draws every loaded field, using the empty-value text or hiding an image where a related row
     * is missing. It then updates the status icon and, only when a record exists, the action bar.
     */
    private void refreshViews() {
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.root);

        TextView tvRecordType = (TextView) findViewById(R.id.tv_record_type);
        TextView tvMoney = (TextView) findViewById(R.id.tv_money);
        // Without a record, the money, sign and background keep their layout defaults.
        if (finance != null) {
            // Money is stored in thousandths, e.g. 12345 shows as "12.35".
            tvMoney.setText(String.format("%.2f", (double) finance.getMoney() / Ec.Finance.MoneyFactor));
            // Any record type other than expense is drawn as income.
            if (finance.getRecordType() == Ec.FinanceRecordType.Type_Expense) {//如果是支出
                tvRecordType.setText(R.string.tx_finance_record_type_expense_sign);
                rootView.setBackgroundResource(R.color.finance_expense);
            } else {
                tvRecordType.setText(R.string.tx_finance_record_type_income_sign);
                rootView.setBackgroundResource(R.color.finance_income);
            }
        }

        TeamLogo ivTeamLogo = (TeamLogo) findViewById(R.id.team_logo);
        ivTeamLogo.setPlaceholderRes(R.color.transWhite6).setErrorRes(R.color.transWhite6);
        TextView tvTeamName = (TextView) findViewById(R.id.tv_team_name);
        // Logo and name are set only for a loaded team; otherwise the placeholders set above
        // remain.
        if (team != null) {
            ivTeamLogo.setText(team.getName()).setImageUrl(team.getAvatar()).display();
            tvTeamName.setText(team.getName());
        }

        CircularAvatar ivCreator = (CircularAvatar) findViewById(R.id.iv_creator_avatar);
        ivCreator.setPlaceholderRes(R.color.transWhite6).setErrorRes(R.color.transWhite6);
        TextView tvCreator = (TextView) findViewById(R.id.tv_creator_name);
        if (creator != null) {
            tvCreator.setText(creator.getNick());
            ivCreator.setImageUrl(creator.getAvatar()).display();
        }

        TextView tvProject = (TextView) findViewById(R.id.tv_project_name);
        if (project != null) {
            tvProject.setText(project.getName());
        } else {
            tvProject.setText(R.string.tx_value_empty);
        }

        CircularAvatar ivChecker = (CircularAvatar) findViewById(R.id.iv_checker_avatar);
        TextView tvChecker = (TextView) findViewById(R.id.tv_checker_name);
        if (checker != null) {
            tvChecker.setText(checker.getNick());
            ivChecker.setVisibility(View.VISIBLE);
            ivChecker.setImageUrl(checker.getAvatar()).display();
        } else {
            ivChecker.setVisibility(View.GONE);
            tvChecker.setText(R.string.tx_check_none);
        }

        TagImageView ivCategoryIcon = (TagImageView) findViewById(R.id.iv_category_icon);
        TextView tvCategory = (TextView) findViewById(R.id.tv_category_name);
        if (iconTag != null) {
            tvCategory.setText(iconTag.getContent());
            ivCategoryIcon.setVisibility(View.VISIBLE);
            ivCategoryIcon.setImageUrl(iconTag.getIconUrl()).display();
        } else {
            tvCategory.setText(R.string.tx_value_empty);
            ivCategoryIcon.setVisibility(View.GONE);
        }

        TextView tvNote = (TextView) findViewById(R.id.tv_note);
        // A missing record or a note that StringUtil.isEmpty rejects both show the empty-value
        // text.
        String note = (finance != null) ? finance.getNote() : "";
        if (StringUtil.isEmpty(note)) {
            tvNote.setText(R.string.tx_value_empty);
        } else {
            tvNote.setText(note);
        }

        TextView tvAttachment = (TextView) findViewById(R.id.tv_attachment);
        PrivateImage ivAttachment = (PrivateImage) findViewById(R.id.iv_attachment);
        TextView tvPicZoom = (TextView) findViewById(R.id.tv_pic_zoom_tip);
        // An attachment counts as present only when its media URL is non-empty; only then does the
        // image get the click listener that opens AcPhotoView.
        String mediaUrl = (attachment != null) ? attachment.getMediaUrl() : "";
        if (!StringUtil.isEmpty(mediaUrl)) {
            tvAttachment.setText(getString(R.string.tx_attachment_pic_abstract, 1));
            ivAttachment.setVisibility(View.VISIBLE);
            tvPicZoom.setVisibility(View.VISIBLE);
            ivAttachment.setOnClickListener(clickListener);
            ivAttachment.setImageUrl(attachment.getMediaUrl()).display();
        } else {
            tvAttachment.setText(R.string.tx_value_empty);
            ivAttachment.setVisibility(View.GONE);
            tvPicZoom.setVisibility(View.GONE);
        }

        // The icon is updated even without a record, because it depends on projectConfig first.
        updateStatusIcon();
        if (finance != null)
            updateActionBar();
    }

    public void closePage() {
        finish();
    }

    /**
     * The attachment image gets this click only when an attachment with a media URL was drawn, and
     * otherwise it is hidden.
     */
    protected void handleClick(int viewId) {
        if (viewId == R.id.ibt_back) {
            closePage();
        } else if (viewId == R.id.iv_attachment) {
            AcPhotoView.start(context, attachment.getMediaUrl());
        }
    }

    /**
     * Reads the extras before any loading; a missing record is only logged, because loadData can
     * still fill it from the uuid.
     */
    @Override
    protected void onPrepare() {
        super.onPrepare();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(KEY_FINANCE)) {
                finance = (EtFinance) bundle.getSerializable(KEY_FINANCE);
            }
            if (bundle.containsKey(KEY_FINANCE_UUID)) {
                financeUuid = bundle.getString(KEY_FINANCE_UUID);
            }
            if (financeUuid == null && finance != null) {
                financeUuid = finance.getUuid();
            }
        }
        if (finance == null) {
            // Also logged when only the uuid was passed, because the record has not been read from
            // the database yet.
            LogUtils.error("fiance is null");
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Pulls the four watched tables for this record's team, or for the current team while the
        // record is not loaded yet.
        SyncRequestFactory.newBuilder(context)
                .setRequestId(pageTag)
                .addTeamIds(finance != null ? finance.getTeamId() : AccountPrefs.getCurrentTeam(context))
                .addEntityNames("finance", "financeAttachment", "financeTag", "financeCheck")
                .send();
    }

    /**
     * Only stops the spinner here; it does not reread the data.
     */
    @Override
    protected void onSyncFinished() {
        super.onSyncFinished();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Rereads all fields in the background and then redraws.
     */
    @Override
    protected void onEntitiesChanged() {
        super.onEntitiesChanged();
        loadData(true);
    }

    /**
     * Order matters: the layout must be set before initViews looks up views, and initViews must
     * create refreshLayout before onResume uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_finance_record_detail);
        onPrepare();
        // The same four table names that onRefresh asks the sync to pull.
        watchEntities("finance", "financeAttachment", "financeTag", "financeCheck");
        initViews();
    }

    /**
     * Runs on first show and on every return, for example after the editor closes, so changes made
     * elsewhere appear from local data before the cloud sync ends.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //1.显示下拉指示器在
        refreshLayout.setRefreshing(true);
        //2.从数据库中读取本地数据
        onEntitiesChanged();
        //3.然后更新云端的最新数据
        onRefresh();
    }
}
