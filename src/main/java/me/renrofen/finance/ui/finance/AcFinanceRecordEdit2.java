/*
 * Creates or edits one finance record: its amount and income or expense type from a number pad,
 * plus team, project, reviewer, icon tag, note and one photo attachment. In new mode it starts
 * from draft entities and fills team, project, audit config and reviewer through a chain of
 * background loads; each load ends in an on...Changed method that refreshes views and may start
 * the next load. In edit mode loadFinance reads the stored rows into the original* fields and
 * mostly works on clones of them, so saveRecord can compare before and after. Saving first
 * compresses and uploads a new local photo when there is one, then hands every changed entity to a
 * sync strategy and closes on success.
 */
package me.renrofen.finance.ui.finance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.data.FinanceEntityFactory;
import me.renrofen.finance.data.MediaFileUtil;
import me.renrofen.finance.helper.ShakeAnimator;
import me.renrofen.finance.ui.base.AcBase;
import me.renrofen.finance.ui.common.AcPhotoView;
import me.renrofen.finance.ui.common.AppSettingsDialog;
import me.renrofen.finance.ui.project.AcProjectCreate;
import me.renrofen.finance.ui.tag.AcFinanceTagEdit;
import me.renrofen.libdata.convert.DeviceInfo;
import me.renrofen.libdata.dao.sync.realtime.SyncCallback;
import me.renrofen.libdata.dao.sync.realtime.SyncStrategyFactory;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Ep;
import me.renrofen.libdata.entity.Eu;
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
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libdata.qiniu.QiniuApiFactory;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.LogUtils;
import me.renrofen.libutil.NetworkUtil;
import me.renrofen.libutil.StringUtil;
import me.renrofen.libwidget.component.NumberPad;
import me.renrofen.libwidget.image.CircularAvatar;
import me.renrofen.libwidget.image.PrivateImage;
import me.renrofen.libwidget.image.TagImageView;
import me.renrofen.libwidget.image.TeamLogo;
import me.renrofen.libwidget.picker.IconTagSheet;
import me.renrofen.libwidget.picker.InputSheet;
import me.renrofen.libwidget.picker.ListSheet;
import me.renrofen.libwidget.picker.ProjectSheet;
import me.renrofen.libwidget.picker.TeamSheet;
import me.renrofen.libwidget.picker.UserSheet;
import me.renrofen.libwidget.c.ProgressStatusView;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import org.json.JSONObject;

/**
 * Edit finance record
 */
@RuntimePermissions
public class AcFinanceRecordEdit2 extends AcBase {

    /**
     * Passed under KEY_MODE; readIntentAndLoad falls back to MODE_NEW when the extra is missing,
     * so any caller that omits it opens a blank new record.
     */
    public static final int MODE_NEW = 1;
    public static final int MODE_EDIT = 2;

    /**
     * Bundle keys that startNew and startEditByUuid write and readIntentAndLoad reads back; the
     * writer and the reader must use the same string.
     */
    private static final String KEY_MODE = "mode";
    private static final String KEY_TEAM = "team";
    private static final String KEY_PROJECT = "project";
    private static final String KEY_PROJECT_CONFIG = "project_config";
    private static final String KEY_FINANCE_UUID = "finance_uuid";
    private static final String KEY_FINANCE = "finance";
    private static final String KEY_FINANCE_CHECK = "finance_check";
    private static final String KEY_CHECKER = "checker";
    private static final String KEY_FINANCE_TAG = "finance_tag";
    private static final String KEY_ICON_TAG = "icon_tag";
    private static final String KEY_FINANCE_ATTACHMENT = "finance_attachment";

    /**
     * Set to this in onCreate before readIntentAndLoad runs, because every loader, sheet and
     * listener below uses it.
     */
    private Context context;
    /**
     * Every picker sheet, the note editor and the progress view are built on this container in
     * initViews.
     */
    private FrameLayout infoLayout;
    private TeamSheet teamPicker;
    private UserSheet userPicker;
    private ProjectSheet projectPicker;
    private IconTagSheet tagPicker;
    private InputSheet noteEditor;
    /**
     * Shows the saving state while compressing, uploading and syncing; each failure path and the
     * success path hide it again.
     */
    private ProgressStatusView loadingDialog;
    private NumberPad numberPad;
    /**
     * Holds the amount shown to the user; the number pad listener parses this text, not the pad's
     * value, into the finance money.
     */
    private TextView amountView;

    /**
     * Working copies edited by the screen and written by saveRecord. In new mode they are drafts
     * from FinanceEntityFactory; in edit mode loadFinance fills them with clones of the original*
     * rows.
     */
    private EtFinance finance = null;
    private EtFinanceAttachment attachment = null;
    private EtFinanceCheck check = null;

    /**
     * Current selections. team, project and reviewer are replaced by the picker sheets or by the
     * background loaders; iconTag is cleared whenever the team or the record type changes.
     */
    private EtTeam team = null;
    private EtUser reviewer = null;
    private EtProject project = null;
    private EtProjectConfig projectConfig = null;
    private EtIconTag iconTag = null;
    private EtFinanceTag financeTag = null;
    /**
     * Read from the extras only in edit mode; loadFinance returns without loading anything while
     * it is null.
     */
    private String financeUuid = null;
    /**
     * Rows as read from the database in edit mode, null in new mode. saveRecord compares the
     * working selections with them to find changes, and soft-deletes or edits some of them in
     * place before adding them to the sync list.
     */
    private EtFinance originalRecord = null;
    private EtFinanceAttachment originalAttachment = null;
    private EtFinanceCheck originalCheck = null;
    private EtUser originalReviewer = null;
    private EtProject originalProject = null;
    private EtProjectConfig originalProjectConfig = null;
    private EtIconTag originalIconTag = null;
    private EtFinanceTag originalFinanceTag = null;

    /**
     * Matched in onActivityResult to recognise the camera result started by takePhoto.
     */
    private static final int REQUEST_CODE_CAPTURE = 0x64;

    /**
     * Set by takePhoto before the camera starts and copied into the attachment's media URL when
     * the camera returns OK. Because it is an absolute path it contains "/", which
     * compressAndUpload uses to tell a local file from an already uploaded key.
     */
    private String imagePath = "";   // file path of the captured photo

    /**
     * Fixed for the screen's life by readIntentAndLoad; initViews and saveRecord branch on it.
     */
    private int mode = MODE_NEW;

    /**
     * Handle clicks from buttons
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        // Dispatches on the clicked view id. The team, reviewer, project and tag rows open a
        // picker sheet whose query is built here; the sheet id is the row id, so pickListener can
        // route the chosen item back to the matching field and on...Changed method.
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.ibt_close) {
                close();
            }
            else if (id == R.id.lbt_team) {
                // Teams that the current user belongs to with membership status 0 and whose own
                // status is at most 19; the args follow the order of the ? marks.
                String where = "select * from team where status<=? and id in "
                             + "(select teamId from teamUser where userId=? and status=?)";
                String args[] = new String[] {
                    "19",
                    AccountPrefs.getUserId(context),
                    "0"
                };

                // reset clears the sheet's earlier state so that each open starts from this query,
                // with the current team passed as the selected item.
                teamPicker.reset()
                          .searchTeamsWithSelection(where, args, team)
                          .setAllowSelection(false)
                          .setGridLayout(true).setSpanCount(2)
                          .setChangeListener(pickListener)
                          .setTitleRes(R.string.lb_select_team)
                          .setSheetId(R.id.lbt_team)
                          .show();
            }
            else if (id == R.id.lbt_reviewer)/* reviewer */ {
                // Members of the team with membership status 0. The team id is the first arg and
                // the status the second, in placeholder order.
                String sql = "select * from user where id in "
                           + "(select userId from teamUser where teamId=? and status=? order by status desc, role asc)";
                // Falls back to the account's current team id while no team object has been loaded
                // yet, so the query still has a value to bind.
                String teamId = team != null ? team.getId() : AccountPrefs.getCurrentTeam(context);
                String args[] = new String[] {
                        teamId,
                        "0",
                };

                userPicker.reset()
                          .searchUsersWithSelection(sql, args, reviewer)
                          .setAllowSelection(false)
                          .setGridLayout(true)
                          .setSpanCount(2)
                          .setChangeListener(pickListener)
                          .setTitleRes(R.string.lb_select_user)
                          .setSheetId(R.id.lbt_reviewer)
                          .show();
            }
            else if (id == R.id.lbt_project) {
                String teamId = team != null ? team.getId() : AccountPrefs.getCurrentTeam(context);
                // UNION of the team's active projects with privacy 0 and those with privacy 1 that
                // the user is linked to through projectUser; UNION also drops duplicate rows. The
                // ten args bind in order: four for the first select, four for the second, and team
                // and user for the subquery. loadProject runs the same query.
                String sql = "select * from project where teamId=? and recordStatus=? and status=? and privacy=? UNION "
                           + "select * from project where teamId=? and recordStatus=? and status=? and privacy=? and uuid in "
                           + "(select projectUuid from projectUser where teamId=? and userId=?)"
                           + " order by updatedAt desc";
                String args[] = new String[] {
                    teamId,
                    "0",
                    "0",
                    "0",
                    teamId,
                    "0",
                    "0",
                    "1",
                    teamId,
                    AccountPrefs.getUserId(context),
                };

                // Only the project and tag sheets get addSlotListener, which opens the matching
                // create screen from inside the sheet.
                projectPicker.reset()
                             .searchProjectsWithSelection(sql, args, project)
                             .setAllowSelection(true)
                             .setGridLayout(true).setSpanCount(2)
                             .setItemClickListener(addSlotListener)
                             .setChangeListener(pickListener)
                             .setTitleRes(R.string.lb_select_project)
                             .setSheetId(R.id.lbt_project)
                             .show();
            }
            else if (id == R.id.lbt_tag) {
                String teamId = team != null ? team.getId() : AccountPrefs.getCurrentTeam(context);
                String sql = "select * from iconTag where teamId=? and category=? and recordStatus=? order by updatedAt desc";
                // Tags are filed per category, so the list follows the current record type:
                // expense tags for an expense, income tags for anything else.
                int category = finance.getRecordType() == Ec.FinanceRecordType.Type_Expense
                        ? Ec.IconTagCategory.Finance_Expend : Ec.IconTagCategory.Finance_Income;
                String args[] = new String[] {
                        teamId, "" + category,
                        "0",
                };

                tagPicker.reset()
                         .searchTagsWithSelection(sql, args, iconTag)
                         .setAllowSelection(true)
                         .setGridLayout(true).setSpanCount(2)
                         .setItemClickListener(addSlotListener)
                         .setChangeListener(pickListener)
                         .setTitleRes(R.string.lb_select_icon_tag)
                         .setSheetId(R.id.lbt_tag)
                         .show();
            }
            else if (id == R.id.lbt_note) {
                // A null note opens the editor empty; the confirmed text comes back through
                // noteListener.
                String initialNote = finance.getNote() != null ? finance.getNote() : "";
                noteEditor.setInitialText(initialNote)
                          .setHintRes(R.string.tip_set_note)
                          .setListener(noteListener)
                          .setTitleRes(R.string.tx_note)
                          .show();
            }
            else if (id == R.id.rbt_attachment) {
                // An empty URL means there is no photo yet, so the camera flow starts with a
                // permission request; otherwise the existing photo, either a local path or an
                // uploaded key, opens in the photo viewer.
                String url = "";
                if (attachment != null) {
                    url = attachment.getMediaUrl();
                }
                if (StringUtil.isEmpty(url)) {
                    RecordEditPermissions.requestPermissions(AcFinanceRecordEdit2.this);
                }
                else {
                    AcPhotoView.start(context, url);
                }
            }
            else if (id == R.id.lbt_delete) {
                // Only the URL is cleared and the attachment object is kept. In edit mode
                // saveRecord then sees an empty URL against the stored one and soft-deletes the
                // stored attachment row.
                attachment.setMediaUrl("");
                refreshAttachmentView();
            }
        }
    };

    /**
     * Number pad listener
     */
    private NumberPad.NumberPressListener numberPadListener = new NumberPad.NumberPressListener() {

        // Called by the number pad for each key and for save. On save, a new photo goes through
        // compressAndUpload, whose chain ends in saveRecord; otherwise saveRecord runs at once. On
        // input, an invalid value shakes the amount and returns before the finance is touched.
        @Override
        public void onNumberInput(String recordType, String realValue, boolean invalid, boolean save) {
            if (save) {
                if (hasAttachmentChanged()) {
                    compressAndUpload(attachment.getMediaUrl());
                }
                else {
                    saveRecord();
                }
            }
            else {
                if (!invalid) {
                    amountView.setText(realValue);
                }
                else {
                    ShakeAnimator.createShake(amountView).start();
                    return;
                }
                // money is stored in thousandths
                long real = Math.round(Double.valueOf(amountView.getText().toString()) * Ec.Finance.MoneyFactor);
                finance.setMoney(real);
                // Pad type "2" maps to expense and any other value to income, the same coding
                // refreshAmountView uses when it writes the type back to the pad.
                int type = recordType.equals("2") ? Ec.FinanceRecordType.Type_Expense : Ec.FinanceRecordType.Type_Income;
                // A type change clears the tag because tags are filed per income or expense
                // category, so the old tag would not fit the new type.
                if (type != finance.getRecordType()) {
                    iconTag = null;
                    refreshTagView();
                }
                finance.setRecordType(type);
                refreshTypeView();
            }
        }
    };

    /**
     * Opens the create page of the sheet's list (project or tag)
     */
    private ListSheet.OnItemClickListener addSlotListener = new ListSheet.OnItemClickListener() {

        // Opens the create screen for the sheet that was tapped; the sheet id tells a project
        // sheet from a tag sheet.
        @Override
        public void onItemClick(int sheetId, int actionId) {
            if (sheetId == R.id.lbt_project) {
                AcProjectCreate.startWithTeam(context, team);
            }
            else if (sheetId == R.id.lbt_tag) {
                // Same category rule as the tag picker, written as the inverse test: anything that
                // is not an expense gets income tags.
                int category = finance.getRecordType() != Ec.FinanceRecordType.Type_Expense
                        ? Ec.IconTagCategory.Finance_Income : Ec.IconTagCategory.Finance_Expend;
                AcFinanceTagEdit.startWithCategory(context, team, category);
            }
        }
    };

    /**
     * Change listener
     */
    private ListSheet.OnItemChangedListener pickListener = new ListSheet.OnItemChangedListener() {

        // Acts only on checked events, so an unchecked item is ignored and a sheet can replace a
        // selection but never clear it. Each change runs its on...Changed method, which refreshes
        // the view and may start further loads.
        @Override
        public void onChanged(int sheetId, boolean isChecked, Object oldItem, Object newItem) {
            // A new team clears the tag and reloads the project, which in turn reloads the config
            // and the reviewer.
            if (sheetId == R.id.lbt_team) {
                if (isChecked) {
                    team = (EtTeam)newItem;
                    onTeamChanged();
                }
            }
            else if (sheetId == R.id.lbt_reviewer) {
                if (isChecked) {
                    reviewer = (EtUser)newItem;
                    onReviewerChanged();
                }
            }
            else if (sheetId == R.id.lbt_project) {
                // A new project reloads the audit config, which decides whether a reviewer is set.
                if (isChecked) {
                    project = (EtProject)newItem;
                    onProjectChanged();
                }
            }
            else if (sheetId == R.id.lbt_tag) {
                if (isChecked) {
                    iconTag = (EtIconTag)newItem;
                    onTagChanged();
                }
            }
        }
    };

    /**
     * Note input callback
     */
    private InputSheet.OnInputConfirmListener noteListener = new InputSheet.OnInputConfirmListener() {

        @Override
        public void onInputConfirmed(int sheetId, String oldText, String newText) {
            // Ignores the input while the finance has not been loaded, which can happen in edit
            // mode before loadFinance finishes.
            if (finance != null) {
                finance.setNote(newText);
                refreshNoteView();
            }
        }
    };

    /**
     * Finishes the activity; used by the close button, by a successful sync and when there is
     * nothing to save.
     */
    public void close() {
        this.finish();
    }

    /**
     * Runs in onCreate before initViews. In new mode with no team it starts the full chain team,
     * project, config, reviewer. With a team but no project only loadReviewer runs, and since
     * projectConfig is still null it clears the reviewer. With both it loads the config and then
     * the reviewer. Edit mode loads everything in the background.
     */
    private void readIntentAndLoad() {
        // get extras
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The mode is read only when the bundle exists; an intent without extras keeps the
            // MODE_NEW default and gets a blank draft.
            mode = bundle.getInt(KEY_MODE, MODE_NEW);
            if (mode == MODE_NEW) {
                if (bundle.containsKey(KEY_TEAM)) {
                    team = (EtTeam)bundle.getSerializable(KEY_TEAM);
                }
                if (bundle.containsKey(KEY_PROJECT)) {
                    project = (EtProject)bundle.getSerializable(KEY_PROJECT);
                }
            }
            else {
                if (bundle.containsKey(KEY_FINANCE_UUID)) {
                    financeUuid = bundle.getString(KEY_FINANCE_UUID);
                }
            }
        }
        // load data
        if (mode == MODE_NEW) {
            // Fresh drafts for a new record; the attachment draft keeps the attachment button and
            // the delete button working on a non-null object.
            if (finance == null) {
                finance = FinanceEntityFactory.createDraftFinance();
            }
            if (attachment == null) {
                attachment = FinanceEntityFactory.createDraftAttachment();
            }
            if (team == null) {
                loadTeam(true);
            }
            else {
                refreshTeamView();
                if (project == null) {
                    loadReviewer(true);
                }
                else {
                    refreshProjectNameView();
                    loadProjectConfig(true);
                }
            }
            // These refreshes run synchronously, which is fine because setContentView has already
            // run in onCreate; the async loads refresh their own views later on the UI thread.
            refreshTagView();
            refreshNoteView();
            refreshAttachmentView();
        }
        else { // edit
            // Background load of the stored record; its onPostExecute refreshes every view and the
            // amount after onCreate has returned, so initViews has already set up numberPad and
            // amountView.
            loadFinance(true);
        }
    }

    /**
     * Builds the sheets on infoLayout, tints the icons, wires every row to clickListener and hooks
     * the number pad. Runs after readIntentAndLoad, so mode is already known here.
     */
    private void initViews() {
        infoLayout = (FrameLayout)findViewById(R.id.info);
        teamPicker = new TeamSheet(context, infoLayout);
        userPicker = new UserSheet(context, infoLayout);
        projectPicker = new ProjectSheet(context, infoLayout);
        tagPicker = new IconTagSheet(context, infoLayout);
        noteEditor = new InputSheet(context, infoLayout);
        loadingDialog = new ProgressStatusView(context, infoLayout);

        ImageButton ibtClose = (ImageButton)findViewById(R.id.ibt_close);
        Drawable cancelDrawable = new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_close)
                .color(ContextCompat.getColor(context, R.color.transWhite8))
                .sizeDp(20);
        ibtClose.setImageDrawable(cancelDrawable);
        ibtClose.setOnClickListener(clickListener);

        TeamLogo teamLogo = (TeamLogo)findViewById(R.id.team_logo);
        teamLogo.setTintColorRes(R.color.transWhite7);

        ImageView triangle =  (ImageView)findViewById(R.id.iv_triangle);
        Drawable triangleDrawable = new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_arrow_drop_down)
                .color(ContextCompat.getColor(context, R.color.transWhite6))
                .sizeDp(12);
        triangle.setImageDrawable(triangleDrawable);
        // The drop-down triangle signals that the team can be changed, so it is shown only for a
        // new record.
        if (mode == MODE_NEW) {
            triangle.setVisibility(View.VISIBLE);
        }
        else {
            triangle.setVisibility(View.GONE);
        }

        ImageView projectIcon = (ImageView)findViewById(R.id.iv_icon_project);
        // Wraps the drawable for DrawableCompat tinting; the same step repeats for the tag and
        // note icons.
        Drawable ptDrawable = DrawableCompat.wrap(context.getResources().getDrawable(R.mipmap.ic_project_m));
        // mutate gives this drawable its own state, so the tint does not spread to other places
        // that load the same resource.
        ptDrawable.mutate();
        DrawableCompat.setTint(ptDrawable, ContextCompat.getColor(context, R.color.gray5));
        projectIcon.setImageDrawable(ptDrawable);

        ImageView tagIcon = (ImageView)findViewById(R.id.iv_icon_tag);
        Drawable tagDrawable = DrawableCompat.wrap(context.getResources().getDrawable(R.mipmap.ic_tag_m));
        tagDrawable.mutate();
        DrawableCompat.setTint(tagDrawable, ContextCompat.getColor(context, R.color.gray5));
        tagIcon.setImageDrawable(tagDrawable);

        ImageView noteIcon = (ImageView)findViewById(R.id.iv_icon_note);
        Drawable noteDrawable = DrawableCompat.wrap(context.getResources().getDrawable(R.mipmap.ic_note_m));
        noteDrawable.mutate();
        DrawableCompat.setTint(noteDrawable, ContextCompat.getColor(context, R.color.gray5));
        noteIcon.setImageDrawable(noteDrawable);

        LinearLayout lbtTeam = (LinearLayout)findViewById(R.id.lbt_team);
        lbtTeam.setOnClickListener(clickListener);
        // setOnClickListener makes a view clickable, so setClickable must come after it; in edit
        // mode this turns the team row off and the record keeps its stored team.
        if (mode == MODE_NEW) {
            lbtTeam.setClickable(true);
        }
        else {
            lbtTeam.setClickable(false);
        }
        LinearLayout lbtReviewer = (LinearLayout)findViewById(R.id.lbt_reviewer);
        lbtReviewer.setOnClickListener(clickListener);
        LinearLayout lbtProject = (LinearLayout)findViewById(R.id.lbt_project);
        lbtProject.setOnClickListener(clickListener);
        LinearLayout lbtTag = (LinearLayout)findViewById(R.id.lbt_tag);
        lbtTag.setOnClickListener(clickListener);
        LinearLayout lbtNote = (LinearLayout)findViewById(R.id.lbt_note);
        lbtNote.setOnClickListener(clickListener);

        RelativeLayout rbtAttachment = (RelativeLayout)findViewById(R.id.rbt_attachment);
        rbtAttachment.setOnClickListener(clickListener);
        LinearLayout lbtDelete = (LinearLayout)findViewById(R.id.lbt_delete);
        lbtDelete.setOnClickListener(clickListener);

        ImageView cameraIcon = (ImageView)findViewById(R.id.iv_icon_camera);
        ImageView deleteIcon = (ImageView)findViewById(R.id.iv_icon_delete);
        Drawable cameraDrawable = new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_camera_alt)
                .color(ContextCompat.getColor(context, R.color.gray4))
                .sizeRes(R.dimen.icon_size_big);
        cameraIcon.setImageDrawable(cameraDrawable);
        Drawable deleteDrawable = new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_clear)
                .color(ContextCompat.getColor(context, R.color.transWhite8))
                .sizeRes(R.dimen.icon_size_image_button_small);
        deleteIcon.setImageDrawable(deleteDrawable);

        // initialize numberpad
        numberPad = (NumberPad)findViewById(R.id.num_pad);
        numberPad.setNumberPressListener(numberPadListener);
        // Labels and colours for the pad's two record types: the income pair first, then the
        // expense pair.
        numberPad.setRecordTypeLabels(R.string.tx_finance_record_type_income, R.color.finance_income, R.string.tx_finance_record_type_expense, R.color.finance_expense);

        amountView = (TextView)findViewById(R.id.tv_amount);
        // Starts from the pad's own value; in edit mode refreshAmountView later overwrites both
        // the pad and this view with the stored amount.
        amountView.setText(numberPad.getCurrentValue());

        // background color
        refreshTypeView();
    }

    /**
     * Opens the screen in edit mode; the record and its related rows are then loaded by uuid from
     * the local database.
     */
    public static void startEditByUuid(Context context, String financeUuid) {
        Intent intent = new Intent(context, AcFinanceRecordEdit2.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FINANCE_UUID, financeUuid);
        bundle.putInt(KEY_MODE, MODE_EDIT);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens a new record with an optional team and project. A null value is still stored under its
     * key, so readIntentAndLoad reads back null and falls into the matching loading path.
     */
    public static void startNew(Context context, EtTeam team, EtProject project) {
        Intent intent = new Intent(context, AcFinanceRecordEdit2.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_TEAM, team);
        bundle.putSerializable(KEY_PROJECT, project);
        bundle.putInt(KEY_MODE, MODE_NEW);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    ///////////////////////////////////////////////////////////////// load & sync data
    /**
     * Load finance info by finance uuid
     */
    private void loadFinance(boolean async) {
        // With async true it reruns itself with false in an AsyncTask and refreshes every view and
        // the amount on the UI thread afterwards; loadTeam, loadProject, loadProjectConfig and
        // loadReviewer use the same pattern.
        if (async) {
            new AsyncTask<Integer, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Integer... integers) {
                    loadFinance(false);
                    return null;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    refreshAllViews();
                    refreshAmountView();
                }
            }.execute(0);
            return;
        }
        // Returns early when no uuid or no stored record exists, so every original* stays null and
        // only the views are refreshed.
        if (financeUuid == null) {
            return;
        }
        EtFinance where = new EtFinance();
        where.setUuid(financeUuid);
        originalRecord = DaoFactory.newQuerier(context).findByPrimaryKey(where, false, null);
        if (originalRecord == null) {
            return;
        }
        // The screen edits a clone, keeping originalRecord unchanged for the field-by-field
        // comparison in saveRecord.
        finance = Eu.cloneEntity(originalRecord);
        EtTeam teamW = new EtTeam();
        teamW.setId(originalRecord.getTeamId());
        // The team is looked up by the record's team id and used directly; in edit mode it cannot
        // be changed from this screen.
        team = DaoFactory.newQuerier(context).findByPrimaryKey(teamW, false, null);
        originalProject = null;
        EtProject projectW = new EtProject();
        projectW.setUuid(originalRecord.getProjectUuid());
        originalProject = DaoFactory.newQuerier(context).findByPrimaryKey(projectW, false, null);
        if (originalProject != null) {
            project = Eu.cloneEntity(originalProject);
        }
        if (originalProject != null) {
            originalProjectConfig = null;
            // Latest active audit config of the record's project, chosen by updatedAt desc.
            String where1 = "select * from projectConfig where projectUuid=? and configKey=? and recordStatus=? order by updatedAt desc";
            String args[] = new String[] {
                    originalProject.getUuid(),
                    Ec.ProjectConfigKeys.FinanceKey_FinanceAudit,
                    "0"
            };
            originalProjectConfig = DaoFactory.newQuerier(context).querySingle(EtProjectConfig.class, where1, args, false, null);
        }
        if (originalProjectConfig != null) {
            projectConfig = Eu.cloneEntity(originalProjectConfig);
        }
        originalCheck = null;
        String where2 = "select * from financeCheck where financeUuid=? and recordStatus=? order by updatedAt desc";
        String args2[] = new String[] {
                originalRecord.getUuid(),
                "0",
        };
        // Active checks of the record, newest first; only the first one is kept as the current
        // check.
        List<EtFinanceCheck> checks = DaoFactory.newQuerier(context).queryList(EtFinanceCheck.class, where2, args2, false, null);
        if (!ListUtils.isNullOrEmpty(checks)) {
            originalCheck = checks.get(0);
        }
        if (originalCheck != null) {
            check = Eu.cloneEntity(originalCheck);
        }
        if (originalCheck != null) {
            originalReviewer = null;
            EtUser user = new EtUser();
            // The reviewer is the checker of that check, so a record without a check opens with no
            // reviewer.
            user.setId(originalCheck.getCheckerId());
            originalReviewer = DaoFactory.newQuerier(context).findByPrimaryKey(user, false, null);
        }
        if (originalReviewer != null) {
            reviewer = Eu.cloneEntity(originalReviewer);
        }
        originalFinanceTag = null;
        originalIconTag = null;
        String where3 = "select * from financeTag where financeUuid=? and recordStatus=?";
        String args3[] = new String[] {
                originalRecord.getUuid(),
                "0"
        };
        // Active finance-tag links of the record; the first link gives the icon tag shown, and
        // this query has no ordering.
        List<EtFinanceTag> ftags = DaoFactory.newQuerier(context).queryList(EtFinanceTag.class, where3, args3, false, null);
        if (!ListUtils.isNullOrEmpty(ftags)) {
            originalFinanceTag = ftags.get(0);
            String tagUuid = originalFinanceTag.getIconTagUuid();
            EtIconTag tagW = new EtIconTag();
            tagW.setUuid(tagUuid);
            originalIconTag = DaoFactory.newQuerier(context).findByPrimaryKey(tagW, false, null);
        }
        if (originalFinanceTag != null) {
            financeTag = Eu.cloneEntity(originalFinanceTag);
        }
        if (originalIconTag != null) {
            iconTag = Eu.cloneEntity(originalIconTag);
        }
        originalAttachment = null;
        String where4 = "select * from financeAttachment where financeUuid=? and recordStatus=? order by updatedAt desc";
        String args4[] = new String[] {
                originalRecord.getUuid(),
                "0"
        };
        // Newest active attachment of the record; only one attachment is handled per record.
        List<EtFinanceAttachment> attachments = DaoFactory.newQuerier(context).queryList(EtFinanceAttachment.class, where4, args4, false, null);
        if (!ListUtils.isNullOrEmpty(attachments)) {
            originalAttachment = attachments.get(0);
        }
        if (originalAttachment != null) {
            attachment = Eu.cloneEntity(originalAttachment);
        }
        // With no stored attachment a draft is created, so the attachment and delete buttons and
        // saveRecord always have an attachment object.
        if (attachment == null) {
            attachment = FinanceEntityFactory.createDraftAttachment();
        }
    }

    /**
     * Entered only when hasAttachmentChanged is true. Without network it only shows a toast and
     * nothing is saved. A path without "/" is taken as an already uploaded key and saved directly;
     * a local file is compressed, then a token is fetched, then it is uploaded, and finally
     * saveRecord runs. Each failure hides the progress view and leaves the screen open.
     */
    private void compressAndUpload(String imagePath) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_netconnect, Toast.LENGTH_SHORT).show();
            return;
        }

        // Shows the saving state before the upload steps start; saveRecord and the failure
        // callbacks hide it again.
        loadingDialog.setMainTipRes(R.string.saving).useDarkTheme().updateView();

        if (StringUtil.isEmpty(imagePath)) {
            saveRecord();
            return;
        }
        if (imagePath.indexOf("/") < 0) {
            // network path
            saveRecord();
            return;
        }
        File file = new File(imagePath); //camera file

        // Luban compresses the camera file off the UI thread and passes the compressed file to
        // onSuccess, which continues with the token request; the original photo path in attachment
        // stays unchanged until the upload succeeds.
        Luban.with(this)
                .load(file)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.hide();
                        Toast.makeText(context, R.string.error_compress_image, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart() {
                        LogUtils.debug("begin compress", "" + System.currentTimeMillis());
                    }

                    @Override
                    public void onSuccess(File file) {
                        LogUtils.debug("End compress", "" + System.currentTimeMillis());
                        LogUtils.debug("compressed", file.getAbsolutePath());
                        requestUploadToken(file.getAbsolutePath());
                    }
                })
                .launch();
    }

    /**
     * Background load of the account's current team; onPostExecute then runs onTeamChanged, which
     * starts the project load.
     */
    private void loadTeam(boolean async) {
        if (async) {
            new AsyncTask<Integer, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Integer... integers) {
                    loadTeam(false);
                    return null;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    onTeamChanged();
                }
            }.execute(0);
            return;
        }
        // The team comes from the account's current team. If that row is not stored locally, the
        // team keeps only its id.
        String teamId = AccountPrefs.getCurrentTeam(context);
        // team is always non-null afterwards, which loadProject relies on when it calls
        // team.getId.
        team = new EtTeam();
        team.setId(teamId);
        EtTeam storedTeam = DaoFactory.newQuerier(context).findByPrimaryKey(team, false, null);
        if (storedTeam != null) {
            team = storedTeam;
        }
    }

    /**
     * Fetches an upload token through QiniuApiFactory; a null errorModel means result holds the
     * token, which is passed on with the compressed file path.
     */
    private void requestUploadToken(String compressPath) {
        QiniuApiFactory.create(context).getUploadToken(new LoadCallback<String>() {
            @Override
            public void onStart(String operation) {
            }

            @Override
            public void onComplete(String operation, String result, ResultModel errorModel) {
                if (errorModel == null) {
                    uploadToQiniu(result, compressPath);
                }
                else { // error occured
                    loadingDialog.hide();
                    Toast.makeText(context, R.string.error_upload_image_get_auth, Toast.LENGTH_SHORT).show();
                }
            }
        }, "", null);
    }

    /**
     * Uploads the compressed file with the Qiniu SDK. When the system property finance.server is
     * set its value becomes a fixed upload zone, otherwise zone2 is used. The file key is built
     * from the team id, user id and device id.
     */
    private void uploadToQiniu(String token, String path) {
        LogUtils.debug("image path", imagePath);
        Configuration config = new Configuration.Builder().zone(System.getProperty("finance.server") == null ? Zone.zone2 : new FixedZone(new ServiceAddress(System.getProperty("finance.server")), null)).build();
        UploadManager uploadManager = new UploadManager(config);
        // The progress handler only logs the key and the percentage.
        UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                LogUtils.debug("percent", percent+"");
                LogUtils.debug("key", key);
            }
        }, null);
        // Uses team.getId, so this step needs a loaded team, which the new-mode load chain and
        // edit-mode loadFinance provide.
        uploadManager.put(path, MediaFileUtil.buildFileName(team.getId(), AccountPrefs.getUserId(context), DeviceInfo.getDeviceId() + ""), token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                LogUtils.debug("key", key, "info", info.toString(), "response", response+"");
                if (info.isOK()) {
                    // The key returned by the server replaces the local path in the attachment, so
                    // saveRecord stores the uploaded key and not the file on the device.
                    attachment.setMediaUrl(response.optString("key"));
                    saveRecord();
                }
                else {
                    loadingDialog.hide();
                    Toast.makeText(context, R.string.error_upload_image, Toast.LENGTH_SHORT).show();
                }
            }
        }, options);
    }

    /**
     * Clears the tag because tags are queried per team. loadProject runs in the background and
     * ends in onProjectChanged, then loadProjectConfig, onProjectConfigChanged and loadReviewer,
     * so the reviewer view updates last.
     */
    private void onTeamChanged() {
        refreshTeamView();
        loadProject(true);  // load project first
        iconTag = null;
        onTagChanged();
    }

    private void onProjectChanged() {
        refreshProjectNameView();
        // The audit config depends on the project, and the reviewer in turn depends on the config,
        // so both are reloaded after a project change.
        loadProjectConfig(true);
    }

    private void onProjectConfigChanged() {
        // Reloads the reviewer whenever the audit config may have changed.
        loadReviewer(true);
    }

    private void onTagChanged() {
        refreshTagView();
    }

    private void onReviewerChanged() {
        refreshReviewerView();
    }

    /**
     * Load the first project of the current team that the user can see
     */
    private void loadProject(boolean async) {
        // Clears project first, so a team with no visible projects ends with none and saveRecord
        // later refuses to save. Otherwise it picks the first row of the UNION query, the most
        // recently updated project.
        if (async) {
            new AsyncTask<Integer, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Integer... integers) {
                    loadProject(false);
                    return null;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    onProjectChanged();
                }
            }.execute(0);
            return;
        }
        project = null;
        String sql = "select * from project where teamId=? and recordStatus=? and status=? and privacy=? UNION "
                   + "select * from project where teamId=? and recordStatus=? and status=? and privacy=? and uuid in "
                   + "(select projectUuid from projectUser where teamId=? and userId=?)"
                   + " order by updatedAt desc";
        String args[] = new String[] {
                team.getId(), "0", "0", "0",
                team.getId(), "0", "0", "1",
                team.getId(), AccountPrefs.getUserId(context)
        };
        LogUtils.debug("update project data");
        List<EtProject> projects = DaoFactory.newQuerier(context).queryList(EtProject.class, sql, args, false, null);
        if (!ListUtils.isNullOrEmpty(projects)) {
            project = projects.get(0);
        }
    }

    /**
     * Load the audit config of the selected project
     */
    private void loadProjectConfig(boolean async) {
        // With no project the config is cleared at once; in async mode onProjectConfigChanged
        // still runs, so loadReviewer then clears the reviewer as well.
        if (project == null) {
            projectConfig = null;
            if (async) {
                onProjectConfigChanged();
            }
            return;
        }
        if (async) {
            new AsyncTask<Integer, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Integer... integers) {
                    loadProjectConfig(false);
                    return null;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    onProjectConfigChanged();
                }
            }.execute(0);
            return;
        }
        String args[] = new String[] {
                project.getUuid(),
                Ec.ProjectConfigKeys.FinanceKey_FinanceAudit,
                "0"
        };
        // querySingle returns one active audit config row for the project, or null when there is
        // none, which loadReviewer treats as no reviewer.
        projectConfig = DaoFactory.newQuerier(context).querySingle(EtProjectConfig.class,
                "select * from projectConfig where projectUuid=? and configKey=? and recordStatus=?", args, false, null);
    }

    /**
     * When the project needs an audit, the project creator becomes the reviewer
     */
    private void loadReviewer(boolean async) {
        // When the audit config needs an audit, the reviewer becomes the project creator as stored
        // locally; any other config value or a missing config clears the reviewer.
        if (async) {
            new AsyncTask<Integer, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Integer... integers) {
                    loadReviewer(false);
                    return null;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    onReviewerChanged();
                }
            }.execute(0);
            return;
        }
        if (projectConfig == null) {
            reviewer = null;
            return;
        }
        if (projectConfig.getConfigValue().equals(Ec.ProjectConfigValues.Finance_FinanceAudit_Need_str)) {
            String creatorId = project.getCreatorId();
            if (reviewer == null) {
                reviewer = new EtUser();
            }
            // Reuses the reviewer object as the lookup key; the result replaces it and is null
            // when the creator's user row is not stored.
            reviewer.setId(creatorId);
            reviewer = DaoFactory.newQuerier(context).findByPrimaryKey(reviewer, false, null);
        }
        else {
            reviewer = null;
        }
    }

    /**
     * Builds the list of entities to sync. In new mode it fills in the finance and creates its tag
     * link, attachment and check. In edit mode it compares each selection with its original,
     * soft-deletes replaced rows and adds new or edited ones. An empty list just closes the
     * screen.
     */
    private void saveRecord() {
        // A project is required in both modes; the progress view shown by compressAndUpload is
        // hidden here before the toast.
        if (project == null) {
            loadingDialog.hide();
            Toast.makeText(context, R.string.tip_project_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        List<Object> records = new ArrayList<>();

        if (mode == MODE_NEW) {
            finance.setTeamId(team.getId());
            finance.setProjectUuid(project.getUuid());
            // A new record starts as Approved; with a reviewer the status is taken from the new
            // check instead.
            finance.setStatus(Ec.FinanceStatus.Approved);
            finance.setCreatorId(AccountPrefs.getUserId(context));
            // The finance uuid must be set before the tag, attachment and check are created,
            // because each of them stores it.
            finance.setUuid(Ep.Finance.getUuid(context, team.getId()));
            if (iconTag != null) {
                financeTag = FinanceEntityFactory.createFinanceTag(context, team.getId(), project.getUuid(), finance.getUuid(), iconTag.getUuid());
            }
            else {
                financeTag = null;
            }

            if (attachment != null) {
                attachment.setUuid(Ep.FinanceAttachment.getUuid(context, team.getId()));
                attachment.setTeamId(team.getId());
                attachment.setProjectUuid(project.getUuid());
                attachment.setFinanceUuid(finance.getUuid());
                attachment.setCreatorId(AccountPrefs.getUserId(context));
            }
            if (reviewer == null) {
                check = null;
            }
            else {
                check = FinanceEntityFactory.createFinanceCheck(context, team.getId(), project.getUuid(), finance.getUuid(), reviewer.getId());
                finance.setStatus(check.getStatus());
            }

            records.add(finance);
            if (financeTag != null) {
                records.add(financeTag);
            }
            // A draft attachment with an empty URL is never synced, so a record without a photo
            // creates no attachment row.
            if (attachment != null && !StringUtil.isEmpty(attachment.getMediaUrl())) {
                records.add(attachment);
            }
            if (check != null) {
                records.add(check);
            }
        }
        else {
            // dataUpdated collects changes to the finance row itself: project, money, record type
            // and note.
            boolean dataUpdated = false;
            // project changed
            String newProjectUuid = project != null && project.getUuid() != null ? project.getUuid() : "";
            String oldProjectUuid = originalProject != null && originalProject.getUuid() != null ? originalProject.getUuid() : "";
            boolean projectChanged = !newProjectUuid.equals(oldProjectUuid);
            if (projectChanged) {
                dataUpdated = true;
            }
            // finance record info
            Long oldMoney = originalRecord.getMoney();
            // Null-safe comparison of the boxed money: a null original and a non-null new value,
            // or two unequal values, both count as a change.
            if (oldMoney == null ? finance.getMoney() != null : !oldMoney.equals(finance.getMoney())) {
                dataUpdated = true;
            }
            if (originalRecord.getRecordType() != finance.getRecordType()) {
                dataUpdated = true;
            }
            // A null note and an empty note are treated as the same, so opening and closing the
            // editor without typing is not a change.
            String oldFinanceNote = originalRecord.getNote() == null ? "" : originalRecord.getNote();
            String newFinanceNote = finance.getNote() == null ? "" : finance.getNote();
            if (!oldFinanceNote.equals(newFinanceNote)) {
                dataUpdated = true;
            }

            // check changed
            String reviewerBefore = originalReviewer != null ? originalReviewer.getId() : "";
            String reviewerAfter = reviewer != null ? reviewer.getId() : "";
            boolean reviewerChanged = !reviewerAfter.equals(reviewerBefore);
            if (reviewerChanged) {
                if (originalCheck != null) {
                    originalCheck.setRecordStatus(Ec.RecordStatus.Deleted);
                    originalCheck.setSyncStatus(Ec.SyncStatus.Deleted);
                    records.add(originalCheck);
                }
            }
            // tag changed
            String newTagUuid = iconTag != null ? iconTag.getUuid() : "";
            String oldTagUuid = originalIconTag != null ? originalIconTag.getUuid() : "";
            boolean iconTagChanged = !newTagUuid.equals(oldTagUuid);
            if (iconTagChanged) {
                if (originalFinanceTag != null) {
                    originalFinanceTag.setRecordStatus(Ec.RecordStatus.Deleted);
                    originalFinanceTag.setSyncStatus(Ec.SyncStatus.Deleted);
                    records.add(originalFinanceTag);
                }
            }
            // attachment changed
            String newFinanceAttachment = (attachment != null && attachment.getMediaUrl() != null) ? attachment.getMediaUrl() : "";
            String oldFinanceAttachment = (originalAttachment != null && originalAttachment.getMediaUrl() != null) ? originalAttachment.getMediaUrl() : "";
            boolean attachmentChanged = !newFinanceAttachment.equals(oldFinanceAttachment);
            // An empty new URL deletes the stored attachment row. A non-empty one updates the
            // stored row in place, or, when none existed, fills the draft attachment the way new
            // mode does and adds it as a new row.
            if (attachmentChanged) {
                if (StringUtil.isEmpty(newFinanceAttachment)) {
                    if (originalAttachment != null) {
                        originalAttachment.setRecordStatus(Ec.RecordStatus.Deleted);
                        originalAttachment.setSyncStatus(Ec.SyncStatus.Deleted);
                        records.add(originalAttachment);
                    }
                }
                else {
                    if (originalAttachment != null) {
                        originalAttachment.setMediaUrl(newFinanceAttachment);
                        originalAttachment.setSyncStatus(Ec.SyncStatus.Edited);
                        records.add(originalAttachment);
                    }
                    else { // add new
                        attachment.setUuid(Ep.FinanceAttachment.getUuid(context, team.getId()));
                        attachment.setTeamId(team.getId());
                        attachment.setProjectUuid(project.getUuid());
                        attachment.setFinanceUuid(finance.getUuid());
                        attachment.setCreatorId(AccountPrefs.getUserId(context));
                        attachment.setSyncStatus(Ec.SyncStatus.Added);
                        records.add(attachment);
                    }
                }
            }

            // The finance row is rewritten only when something changed. The status is recomputed:
            // Waiting when the project's config needs an audit and the reviewer is not the current
            // user, otherwise Approved. For example, with audit needed and the user reviewing
            // their own record it is Approved.
            if (dataUpdated || reviewerChanged || iconTagChanged || attachmentChanged) {
                boolean checkNeeded = false;
                if (projectConfig != null && projectConfig.getConfigValue().equals(Ec.ProjectConfigValues.Finance_FinanceAudit_Need_str)) {
                    checkNeeded = true;
                    if (reviewer != null && reviewer.getId().equals(AccountPrefs.getUserId(context))) {
                        checkNeeded = false;
                    }
                }
                finance.setStatus(checkNeeded ? Ec.FinanceStatus.Waiting : Ec.FinanceStatus.Approved);
                if (projectChanged) {
                    // The project uuid changes only here; team, creator and uuid keep their stored
                    // values.
                    finance.setProjectUuid(project.getUuid());
                }
                finance.setSyncStatus(Ec.SyncStatus.Edited);
                records.add(finance);
                // A changed reviewer gets a new check, and removing the reviewer leaves only the
                // deletion added above. An unchanged reviewer keeps the current check, whose
                // status is set to follow the finance status.
                if (reviewerChanged) {
                    if (reviewer != null) {
                        check = FinanceEntityFactory.createFinanceCheck(context, team.getId(), project.getUuid(), finance.getUuid(), reviewer.getId());
                        check.setSyncStatus(Ec.SyncStatus.Added);
                        records.add(check);
                    }
                }
                else { // update audit status only
                    if (check != null) {
                        check.setStatus(finance.getStatus());
                        check.setSyncStatus(Ec.SyncStatus.Edited);
                        records.add(check);
                    }
                }
                if (iconTagChanged) {
                    if (iconTag != null) {
                        financeTag = FinanceEntityFactory.createFinanceTag(context, team.getId(), project.getUuid(), finance.getUuid(), iconTag.getUuid());
                        financeTag.setSyncStatus(Ec.SyncStatus.Added);
                        records.add(financeTag);
                    }
                }
            }
        }
        // Nothing to sync means the user changed nothing, so the screen just closes.
        if (records.size() > 0) {
            // Hands the list to the local-first alerting sync strategy. Success hides the progress
            // view, shows a toast and closes; failure shows the error message and keeps the screen
            // open so the user can try to save again.
            SyncStrategyFactory.createLocalFirstAlertingStrategy(context).sync(new SyncCallback() {
                @Override
                public void onStart(String operation) {
                    loadingDialog.setMainTipRes(R.string.saving).useDarkTheme().updateView();
                }

                @Override
                public void onProgress(String operation, int syncingModel) {

                }

                @Override
                public void onSuccess(String operation, int syncingModel, List<Object> syncedResults) {
                    loadingDialog.hide();
                    Toast.makeText(context, R.string.tip_finance_record_save_success, Toast.LENGTH_SHORT).show();
                    close();
                }

                @Override
                public void onFailure(String operation, int syncingModel, ResultModel errorModel) {
                    loadingDialog.hide();
                    Toast.makeText(context, errorModel.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }, true, "", records);
        }
        else {
            close();
        }
    }

    /**
     * Decides whether saving must go through compressAndUpload. In new mode any non-empty URL
     * counts. In edit mode only a non-empty URL that differs from the stored one counts; removing
     * the photo, for example stored "k" and new "", returns false, so saveRecord handles the
     * deletion directly.
     */
    private boolean hasAttachmentChanged() {
        boolean changed = false;
        if (mode == MODE_NEW) {
            if (attachment != null && !StringUtil.isEmpty(attachment.getMediaUrl())) {
                changed = true;
            }
        }
        else {
            String oldUrl = originalAttachment != null && originalAttachment.getMediaUrl() != null ? originalAttachment.getMediaUrl() : "";
            String newUrl = attachment != null && attachment.getMediaUrl() != null ? attachment.getMediaUrl() : "";
            if (!newUrl.equals(oldUrl) && !StringUtil.isEmpty(newUrl)) {
                changed = true;
            }
        }
        return changed;
    }

    ///////////////////////////////////////////////////////////////// refresh ui
    private void refreshAllViews() {
        // Used after the edit-mode load, when every field may have changed at once.
        refreshTypeView();
        refreshTeamView();
        refreshReviewerView();
        refreshProjectNameView();
        refreshTagView();
        refreshNoteView();
        refreshAttachmentView();
    }

    private void refreshTypeView() {
        int rid, strId;
        // A null finance is shown as expense, which is what initViews shows in edit mode before
        // loadFinance finishes.
        int type = finance == null ? Ec.FinanceRecordType.Type_Expense : finance.getRecordType();
        if (type == Ec.FinanceRecordType.Type_Expense) {
            rid = R.color.finance_expense;
            strId = R.string.tx_finance_record_type_expense;
        }
        else {
            rid = R.color.finance_income;
            strId = R.string.tx_finance_record_type_income;
        }
        findViewById(R.id.root).setBackgroundResource(rid);
        TextView tv = (TextView)findViewById(R.id.tv_finance_type);
        tv.setText(strId);
    }

    private void refreshTeamView() {
        if (team != null) {
            TeamLogo teamLogo = (TeamLogo)findViewById(R.id.team_logo);
            teamLogo.setText(team.getName()).setImageUrl(team.getAvatar()).display();
            TextView teamName = (TextView)findViewById(R.id.tv_team_name);
            teamName.setText(team.getName());
        }
    }

    /**
     * With a reviewer the project row wraps its content and shares the line with the reviewer row;
     * without one the reviewer row is hidden and the project row fills the width.
     */
    private void refreshReviewerView() {
        LinearLayout lbtReviewer = (LinearLayout)findViewById(R.id.lbt_reviewer);
        LinearLayout lbtProject = (LinearLayout)findViewById(R.id.lbt_project);
        if (reviewer != null) {
            CircularAvatar cav = (CircularAvatar)findViewById(R.id.iv_user_avatar);
            cav.setImageUrl(reviewer.getAvatar()).display();
            TextView tvName = (TextView)findViewById(R.id.tv_user_name);
            tvName.setText(reviewer.getNick());
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)lbtProject.getLayoutParams();
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lbtProject.invalidate();
            lbtReviewer.setVisibility(View.VISIBLE);
        }
        else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)lbtProject.getLayoutParams();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lbtProject.invalidate();
            lbtReviewer.setVisibility(View.GONE);
        }
    }

    private void refreshProjectNameView() {
        TextView tvProjectName = (TextView)findViewById(R.id.tv_project_name);
        TextView tvNote = (TextView)findViewById(R.id.tv_note);
        // Before the first layout pass getWidth returns 0, so the project name is capped only once
        // the note view has been measured wider than dp_100.
        int noteWidth = tvNote.getWidth();
        if (noteWidth > getResources().getDimensionPixelSize(R.dimen.dp_100)) {
            tvProjectName.setMaxWidth(noteWidth);
        }
        if (project != null) {
            tvProjectName.setText(project.getName());
            tvProjectName.setTextColor(ContextCompat.getColor(context, R.color.txt_primary));
        }
        else {
            tvProjectName.setText(R.string.tip_set_project);
            tvProjectName.setTextColor(ContextCompat.getColor(context, R.color.txt_tertiary));
        }
    }

    private void refreshTagView() {
        // An unset tag hides the tag image and shows the tip text in the tertiary colour.
        TextView tvTag = (TextView)findViewById(R.id.tv_tag);
        TagImageView tagImage = (TagImageView)findViewById(R.id.iv_tag);
        if (iconTag != null) {
            tvTag.setText(iconTag.getContent());
            tvTag.setTextColor(ContextCompat.getColor(context, R.color.txt_primary));
            tagImage.setVisibility(View.VISIBLE);
            tagImage.setImageUrl(iconTag.getIconUrl()).display();
        }
        else {
            tagImage.setVisibility(View.GONE);
            tvTag.setText(R.string.tip_set_tag);
            tvTag.setTextColor(ContextCompat.getColor(context, R.color.txt_tertiary));
        }
    }

    private void refreshNoteView() {
        TextView tvNote = (TextView)findViewById(R.id.tv_note);
        // Null or empty notes both show the tip text in the tertiary colour.
        String note = finance != null && finance.getNote() != null ? finance.getNote() : "";
        if (!StringUtil.isEmpty(note)) {
            tvNote.setText(note);
            tvNote.setTextColor(ContextCompat.getColor(context, R.color.txt_primary));
        }
        else {
            tvNote.setText(R.string.tip_set_note);
            tvNote.setTextColor(ContextCompat.getColor(context, R.color.txt_tertiary));
        }
    }

    /**
     * Show finance attachment
     */
    private void refreshAttachmentView() {
        // A set URL, either a local path or an uploaded key, shows the image and the delete
        // button. The camera icon is made INVISIBLE rather than GONE so the layout keeps its size.
        PrivateImage ivAttachment = (PrivateImage)findViewById(R.id.iv_attachment);
        ImageView icon = (ImageView)findViewById(R.id.iv_icon_camera);
        LinearLayout lbtDelete = (LinearLayout)findViewById(R.id.lbt_delete);
        String url = attachment != null ? attachment.getMediaUrl() : "";
        if (!StringUtil.isEmpty(url)) {
            ivAttachment.setVisibility(View.VISIBLE);
            icon.setVisibility(View.INVISIBLE);
            lbtDelete.setVisibility(View.VISIBLE);
            ivAttachment.setImageUrl(url).display();
        }
        else {
            ivAttachment.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.VISIBLE);
            lbtDelete.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes the stored amount and type back into the view and the pad in edit mode. The money is
     * divided by MoneyFactor and formatted with two decimals. The loop then trims the decimal
     * part: "12.50" becomes "12.5", and "12.00" becomes "12"; "120.00" becomes "120", because the
     * loop stops as soon as the point is gone.
     */
    private void refreshAmountView() {
        if (originalRecord != null) {
            String realValue = String.format("%.2f", originalRecord.getMoney() / (float) Ec.Finance.MoneyFactor);
            // strip trailing zeros of the decimal part, then the point
            while (realValue.contains(".") && (realValue.endsWith("0") || realValue.endsWith("."))) {
                realValue = realValue.substring(0, realValue.length()-1);
            }
            amountView.setText(realValue);
            numberPad.setCurrentValue(realValue);
            // Uses the same "2" for expense and "1" for income coding that the number pad listener
            // reads.
            String recordType = originalRecord.getRecordType() == Ec.FinanceRecordType.Type_Expense ? "2" : "1";
            numberPad.setCurrentRecordType(recordType);
        }
    }

    ///////////////////////////////////////////////////////////////// permission process
    boolean offerPermissionSettings = true;

    /**
     * Runs once camera and storage permissions are granted. It creates the output file first and
     * records its path in imagePath, then starts the camera with that file as the output; the
     * result arrives in onActivityResult.
     */
    @NeedsPermission({"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})
    void takePhoto() {
        File photoFile = MediaFileUtil.createImageFile();
        // Without an output file the camera cannot save the photo, so the flow stops with a toast.
        if (photoFile == null) {
            Toast.makeText(context, R.string.tip_attachment_file_cannot_create, Toast.LENGTH_SHORT).show();
            return;
        }
        imagePath = photoFile.getAbsolutePath();
        Uri imgUri = Uri.fromFile(photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY , 1);

        startActivityForResult(intent, REQUEST_CODE_CAPTURE);
    }

    /**
     * Shown when the system asks for an explanation; the dialog passes the user's choice back to
     * the pending permission request.
     */
    @OnShowRationale({"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})
    void onCameraRationale(final PermissionRequest request) {
        showPermissionDialog(R.string.permission_camera_sdcard_rationale_attachment, request);
    }

    /**
     * Denied without "never ask again": a short toast only, and no photo is taken.
     */
    @OnPermissionDenied({"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})
    void onCameraDenied() {
        Toast.makeText(this, R.string.permission_camera_sdcard_rationale_attachment_deny, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})
    void onCameraNeverAskAgain() {
        // offerPermissionSettings is false when the rationale dialog was shown during this
        // request; then only a toast appears. Otherwise a dialog leading to the app settings is
        // shown. The flag is reset to true afterwards for the next request.
        if (!offerPermissionSettings) {
            Toast.makeText(this, R.string.permission_camera_rationale_scan_deny_neverask, Toast.LENGTH_SHORT).show();
        }
        else {
            AppSettingsDialog.show(context, R.string.permission_camera_sdcard_goto_setting);
        }
        offerPermissionSettings = true;
    }

    /**
     * Clears offerPermissionSettings so a never-ask-again result right after this dialog does not
     * also open the settings dialog. The dialog cannot be cancelled, so the request always ends in
     * proceed or cancel.
     */
    private void showPermissionDialog(@StringRes int id, final PermissionRequest request) {
        offerPermissionSettings = false;

        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.permission_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        // next handle
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.permission_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage(id)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to RecordEditPermissions. Without this call, takePhoto never runs
        // after the permission is granted.
        RecordEditPermissions.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Only a successful capture is handled; a cancelled camera leaves the attachment and imagePath
     * as they were. The null check covers an attachment that was never created, using the
     * account's current team.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAPTURE && resultCode == RESULT_OK) {
            if (attachment == null) {
                attachment = FinanceEntityFactory.createFinanceAttachment(context, AccountPrefs.getCurrentTeam(context));
            }
            LogUtils.debug("pic path ------ ", imagePath);
            // Stores the local file path; the upload happens only on save, through
            // hasAttachmentChanged and compressAndUpload.
            attachment.setMediaUrl(imagePath);
            refreshAttachmentView();
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters: context must be set before readIntentAndLoad, and the content view before any
     * findViewById. initViews runs after the load has started, but the async results only arrive
     * once onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.content_finance_record_edit2);

        readIntentAndLoad();
        initViews();
    }
}
