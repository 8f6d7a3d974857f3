/*
 * Shows and edits the settings of one project: name, latest broadcast, privacy, status, member
 * count, finance check, color, and a soft delete. The project comes in the intent extras under
 * PROJECT_KEY. onPrepare reads it before initContent builds the rows, because the rows read the
 * project and the current user must be its creator to edit. A tap on a row goes through
 * settingListener, which opens an input sheet, a list sheet or another screen. A choice made in a
 * sheet comes back through pickerListener, keyed by the sheet id, and calls a save method. Each
 * save method changes the shared project or the config row and pushes it through a
 * cloud-then-local sync strategy, then refreshes the row on success. onResume reloads the
 * broadcast, the member count and the check config.
 */
package me.renrofen.finance.ui.project;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.renrofen.finance.R;
import me.renrofen.finance.data.TeamEntityFactory;
import me.renrofen.finance.helper.ResourceMapper;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarInfo;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.dao.sync.realtime.SyncCallback;
import me.renrofen.libdata.dao.sync.realtime.SyncStrategyFactory;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.project.EtProjectBroadcast;
import me.renrofen.libdata.entity.project.EtProjectConfig;
import me.renrofen.libdata.entity.project.EtProjectUser;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libdata.query.QueryApiFactory;
import me.renrofen.libdata.query.QueryCallback;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.LogUtils;
import me.renrofen.libwidget.picker.InputSheet;
import me.renrofen.libwidget.picker.ListSheet;
import me.renrofen.libwidget.picker.SelectSheetAdapter;
import me.renrofen.libwidget.picker.StringSheet;
import me.renrofen.libwidget.settings.SettingContainer;
import me.renrofen.libwidget.settings.SettingTxt;

/**
 * 项目设置
 */
public class AcProjectConfig extends AcBaseHeadAppbarInfo {

    /**
     * Setting rows looked up in initContent, each given its own view id as its position, so that
     * settingListener can tell which row was tapped.
     */
    private SettingTxt nameText;
    private SettingTxt broadcastText;
    private SettingTxt privacyText;
    private SettingTxt statusText;
    private SettingTxt memberText;
    private SettingTxt checkText;
    /**
     * Read once in onPrepare. Every save method changes this same instance, so after a successful
     * sync it holds the new values, and AcProjectUser receives it as it stands.
     */
    private EtProject project = null;
    private EtProjectBroadcast broadcast = null;
    /**
     * Filled by loadCheckConfig when a matching row exists; until then it stays null, and
     * saveCheck makes a new row.
     */
    private EtProjectConfig projectConfig = null;

    /**
     * Built once in initContent and reused. pickerDialog serves the privacy, status and check rows
     * and is reset before each use; colorPicker serves the color row.
     */
    private InputSheet nameDialog = null;
    private ListSheet pickerDialog = null;
    private StringSheet colorPicker = null;

    /**
     * Extra key for the serialized EtProject that onPrepare reads.
     */
    public static final String PROJECT_KEY = "project";

    /**
     * Passes the bundle through unchanged; without a PROJECT_KEY entry, onPrepare leaves project
     * null.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, AcProjectConfig.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Puts the project into the extras as a Serializable, so the new screen works on its own
     * deserialized copy.
     */
    public static void startWithProject(Context context, EtProject project) {
        Intent intent = new Intent(context, AcProjectConfig.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(PROJECT_KEY, project);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * position is the view id the row was given in initContent. data is handed to the list sheets
     * as the current selection, and for the name row extra is cast to String and shown as the
     * initial text.
     */
    private SettingContainer.ClickCallback settingListener = new SettingContainer.ClickCallback() {

        @Override
        public void onSettingClick(int position, Object data, Object extra) {
            // The name sheet reports back to nameInputListener, not to pickerListener.
            if (position == R.id.setting_name) {
                nameDialog.setInitialText(((String) extra)).setHintRes(R.string.tip_input_project_name)
                        .setListener(nameInputListener).setTitleRes(R.string.lb_project_name)
                        .setSheetId(R.id.setting_name).show();
            } else if (position == R.id.setting_broadcast) {
                // Opens the broadcast screen; when the user returns, onResume runs onRefresh,
                // which reloads the newest broadcast.
                AcProjectBroadcast.startWithProjectUuid(context, project.getUuid());
            } else if (position == R.id.setting_privacy) {
                // Values come from an int array and are boxed to Integer, so pickerListener's
                // (Integer) cast holds. Labels come from the matching string array, in the same
                // order.
                List<Object> items = new ArrayList<>();
                int[] values = getResources().getIntArray(R.array.projectPrivacyValue);
                for (int i : values) {
                    items.add(i);
                }
                List<String> showItems = Arrays.asList(getResources().getStringArray(R.array
                        .projectPrivacySettingDiscribe));
                // Single selection, with the row's current value preselected; the sheet id routes
                // the answer in pickerListener.
                SelectSheetAdapter adapter = new SelectSheetAdapter(items);
                adapter.setItems(showItems).setSelected(data).setMultiSelect(false);
                pickerDialog.reset().setChangeListener(pickerListener).setAdapter(adapter)
                        .setTitleRes(R.string.lb_setting_project_privacy)
                        .setSheetId(R.id.setting_privacy).show();

            } else if (position == R.id.setting_status) {
                // Same setup as privacy, using the status value and label arrays.
                List<Object> items = new ArrayList<>();
                int[] values = getResources().getIntArray(R.array.projectStatusValue);
                for (int i : values) {
                    items.add(i);
                }
                List<String> showItems = Arrays.asList(getResources().getStringArray(R.array
                        .projectStatusSettingDiscribe));
                SelectSheetAdapter adapter = new SelectSheetAdapter(items);
                adapter.setItems(showItems).setSelected(data).setMultiSelect(false);
                pickerDialog.reset().setChangeListener(pickerListener).setAdapter(adapter)
                        .setTitleRes(R.string.lb_setting_project_status)
                        .setSheetId(R.id.setting_status).show();

            } else if (position == R.id.setting_check) {
                // Same setup again, using the finance check arrays; the choice ends in saveCheck.
                List<Object> items = new ArrayList<>();
                int[] values = getResources().getIntArray(R.array.projectFinanceCheckValue);
                for (int i : values) {
                    items.add(i);
                }
                List<String> showItems = Arrays.asList(getResources().getStringArray(R.array
                        .projectFinanceCheckDiscribe));
                SelectSheetAdapter adapter = new SelectSheetAdapter(items);
                adapter.setItems(showItems).setSelected(data).setMultiSelect(false);
                pickerDialog.reset().setChangeListener(pickerListener).setAdapter(adapter)
                        .setTitleRes(R.string.lb_setting_project_check)
                        .setSheetId(R.id.setting_check).show();
            }else if(position == R.id.setting_member){
                // The member screen opens for every user, since initContent always gives this row
                // the enabled style.
                AcProjectUser.launchForProject(context, project);
            }
        }
    };
    /**
     * The name is set on the project object before the sync; if the sync fails the old name is
     * put back and the error is shown.
     */
    private InputSheet.OnInputConfirmListener nameInputListener = new InputSheet
            .OnInputConfirmListener() {
        @Override
        public void onInputConfirmed(int sheetId, String oldText, String input) {
            // Kept before the change so that onFailure can put the old name back.
            final String oldName = project.getName();
            project.setName(input);
            SyncStrategyFactory.createCloudThenLocalStrategy(context).syncAll(new SyncCallback() {
                @Override
                public void onStart(String tag) {

                }

                @Override
                public void onSuccess(String tag, int total, List<Object> successList) {
                    // Runs only after the sync succeeds, so the row shows the name that was saved.
                    nameText.setValueText(project.getName())
                            .setKey(project.getName()).refresh();
                }

                @Override
                public void onProgress(String tag, int percent) {

                }

                @Override
                public void onFailure(String tag, int total, ResultModel model) {
                    project.setName(oldName);
                    Toast.makeText(context, model.resolveMessage(context), Toast.LENGTH_SHORT).show();
                }
            }, true, pageTag, project);
        }
    };

    /**
     * Shared by pickerDialog and colorPicker; position is the sheet id set with setSheetId. Only
     * selections are saved, not deselections. The color sheet gives Strings and the other sheets
     * give Integers, matching the casts below.
     */
    private ListSheet.OnItemChangedListener pickerListener = new ListSheet
            .OnItemChangedListener() {
        @Override
        public void onChanged(int position, boolean isSelected, Object object, Object
                selected) {
            if (position == R.id.lbt_color) {
                if (isSelected) {
                    String color = (String) selected;
                    saveColor(color);
                }
            } else if (position == R.id.setting_privacy) {
                if (isSelected) {
                    Integer privacy = (Integer) selected;
                    savePrivacy(privacy);
                }
            } else if (position == R.id.setting_status) {
                if (isSelected) {
                    Integer status = (Integer) selected;
                    saveStatus(status);
                }
            } else if (position == R.id.setting_check) {
                if (isSelected) {
                    Integer check = (Integer) selected;
                    saveCheck(check);
                }
            }
        }
    };

    /**
     * Soft delete: both status fields are marked Deleted and the project is synced as an update.
     * Their old values are kept so that a failed sync can restore them; a successful sync closes
     * the page.
     */
    private void deleteProject(){
        final Integer syncStatus = project.getSyncStatus();
        final Integer recordStatus = project.getRecordStatus();
        project.setSyncStatus(Ec.SyncStatus.Deleted);
        // 做伪删除，要用更新接口
        project.setRecordStatus(Ec.RecordStatus.Deleted);
        SyncStrategyFactory.createCloudThenLocalStrategy(context).syncAll(new SyncCallback() {
            @Override
            public void onStart(String tag) {
                // The progress bar stays up until onSuccess or onFailure hides it.
                infoBar.showProgress(R.string.submitting);
            }

            @Override
            public void onSuccess(String tag, int total, List<Object> successList) {
                infoBar.hide();
                Toast.makeText(context, R.string.project_deleted, Toast.LENGTH_SHORT).show();
                closePage();
            }

            @Override
            public void onProgress(String tag, int percent) {

            }

            @Override
            public void onFailure(String tag, int total, ResultModel model) {
                project.setSyncStatus(syncStatus);
                project.setRecordStatus(recordStatus);
                infoBar.hide();
                Toast.makeText(context, model.resolveMessage(context), Toast.LENGTH_SHORT).show();
            }
        },true, pageTag, project);
    }

    /**
     * onPrepare must run before initContent, because initContent reads project.getCreatorId() and
     * the name, privacy, status and color of the project.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        this.watchEntities("teamUser");
        initContent(R.layout.content_project_config, R.string.wt_project_config);

    }

    @Override
    protected void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(PROJECT_KEY)) {
            project = (EtProject) bundle.getSerializable(PROJECT_KEY);
        }
        // A missing project is only logged; the screen goes on starting.
        if (project == null) {
            LogUtils.error("project is null");
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        loadBroadcast();
        refreshMemberCount();
        loadCheckConfig();
    }

    @Override
    protected void initContent(int layout, int titleId) {
        super.initContent(layout, titleId);
        nameText = (SettingTxt) findViewById(R.id.setting_name);
        broadcastText = (SettingTxt) findViewById(R.id.setting_broadcast);
        privacyText = (SettingTxt) findViewById(R.id.setting_privacy);
        statusText = (SettingTxt) findViewById(R.id.setting_status);
        memberText = (SettingTxt) findViewById(R.id.setting_member);
        checkText = (SettingTxt) findViewById(R.id.setting_check);
        // 要注意编辑权限的判断
        boolean enabled = false;
        final String currentUserId = AccountPrefs.getUserId(context);
        if (project.getCreatorId().equals(currentUserId)) {
            enabled = true;
        }
        nameText.setTitleRes(R.string.lb_setting_project_name).setValue(project.getName())
                .setKey(project.getName())
                .setEnabledStyle(enabled)
                .setListener(settingListener).setPosition(R.id.setting_name).refresh();
        broadcastText.setTitleRes(R.string.lb_setting_project_broadcast).setEnabledStyle(enabled)
                .setPosition(R.id.setting_broadcast)
                .setListener(settingListener).refresh();
        // The label for the project's privacy value is looked up from the paired value and
        // description arrays that the picker also uses.
        String privacy = ResourceMapper.lookupStringByValue(context, R.array
                .projectPrivacyValue, R.array.projectPrivacySettingDiscribe, project.getPrivacy());
        privacyText.setValueText(privacy).setKey(project.getPrivacy())
                .setTitleRes(R.string.lb_setting_project_privacy).setEnabledStyle(enabled)
                .setListener(settingListener)
                .setPosition(R.id.setting_privacy).refresh();
        String status = ResourceMapper.lookupStringByValue(context, R.array.projectStatusValue,
                R.array.projectStatusSettingDiscribe, project.getStatus());
        statusText.setValueText(status).setKey(project.getStatus())
                .setTitleRes(R.string.lb_setting_project_status).setEnabledStyle(enabled)
                .setPosition(R.id.setting_status)
                .setListener(settingListener).refresh();
        // Always styled as enabled, so users who are not the creator can still open the member
        // list.
        memberText.setTitleRes(R.string.lb_setting_project_member).setEnabledStyle(true)
                .setPosition(R.id.setting_member)
                .setListener(settingListener).refresh();

        // 检查设置在加载项目设置配置项的时候设置
        checkText.setTitleRes(R.string.lb_setting_project_check).setEnabledStyle(enabled)
                .setPosition(R.id.setting_check)
                .setListener(settingListener).refresh();

        // Each sheet is attached to infoLayout and reused by settingListener and onHeadClick.
        nameDialog = new InputSheet(context, infoLayout);
        pickerDialog = new ListSheet(context, infoLayout);
        colorPicker = new StringSheet(context, infoLayout);
        LinearLayout colorSetting = (LinearLayout)findViewById(R.id.lbt_color);
        // The color row and the delete button both go through headClickListener to onHeadClick,
        // which tells them apart by view id.
        colorSetting.setOnClickListener(headClickListener);
        refreshColor();

        // This has to follow setOnClickListener: Android's setOnClickListener makes a view
        // clickable, so setting it to false afterwards is what stops taps from users who are not
        // the creator.
        if(enabled){
            colorSetting.setClickable(true);
        }else {
            colorSetting.setClickable(false);
        }

        Button delButton = (Button)findViewById(R.id.bt_delete);
        delButton.setOnClickListener(headClickListener);
        if(enabled) {
            delButton.setVisibility(View.VISIBLE);
        }else {
            delButton.setVisibility(View.GONE);
        }
    }

    /**
     * Tints the GradientDrawable background of the color swatch with the project's color.
     * Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException on text
     * it can't parse.
     */
    private void refreshColor(){
        if(project != null) {
            LinearLayout colorView = (LinearLayout) findViewById(R.id.lc_color_show);
            GradientDrawable drawable = (GradientDrawable) colorView.getBackground();
            drawable.setColor(Color.parseColor(project.getColor()));
        }
    }

    @Override
    protected void onHeadClick(int id) {
        super.onHeadClick(id);
        // Shows the colors in a three-column grid with the project's color preselected. A pick
        // comes back to pickerListener under lbt_color and ends in saveColor.
        if(id == R.id.lbt_color){
            List<String> items = Arrays.asList(getResources().getStringArray(R.array
                    .project_colors));
            colorPicker.reset().setItemsWithSelection(items, project.getColor())
                    .setGridLayout(true).setSpanCount(3).setAllowSelection(false)
                    .setChangeListener(pickerListener)
                    .setTitleRes(R.string.tx_select_project_color)
                    .setSheetId(R.id.lbt_color).show();

        }else if(id == R.id.bt_delete){
            // Only the positive button deletes; the empty negative handler just lets AlertDialog
            // dismiss itself, and so does a cancel by back press.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int which) {
                    deleteProject();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int which) {

                }
            }).setCancelable(true).setMessage(R.string.project_delete_warning).show();
        }
    }

    /**
     * Builds the nested query {projectBroadcast: {where: {projectUuid}, start: 0, length: 1,
     * orderBy: {updatedAt: desc}}}. It asks for a single row, the most recently updated broadcast
     * of the project.
     */
    private void loadBroadcast() {
        Map<String, Object> dataMap = new HashMap<>();
        Map<String, Object> whereMap = new HashMap<>();
        whereMap.put("projectUuid", project.getUuid());
        dataMap.put("where", whereMap);
        dataMap.put("start", 0);
        dataMap.put("length", 1);

        Map<String, Object> orderInfo = new HashMap<>();
        orderInfo.put("updatedAt", "desc");
        dataMap.put("orderBy", orderInfo);

        Map<String, Object> params = new HashMap<>();
        params.put("projectBroadcast", dataMap);

        QueryApiFactory.create(context).queryListDeprecated(new QueryCallback<List<EtProjectBroadcast>>() {

            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onResult(String tag, int total, List<EtProjectBroadcast> list, ResultModel
                    model) {
                // A null model means no error. On error the row keeps what it showed; an empty
                // list shows the empty-broadcast text with the key "".
                if (model == null) {
                    if(!ListUtils.isNullOrEmpty(list)) {
                        EtProjectBroadcast broadcast = list.get(0);
                        broadcastText.setValueText(broadcast.getContent())
                                .setKey(broadcast.getContent()).refresh();
                    }else{
                        broadcastText.setValueText(getString(R.string
                                .tx_project_broadcast_empty)).setKey("").refresh();
                    }
                }
            }
        }, pageTag, EtProjectBroadcast.class, params);
    }

    /**
     * Queries local projectConfig rows for this project's finance-audit key with recordStatus "0".
     * The first match is kept in projectConfig so that saveCheck updates it instead of creating a
     * second row.
     */
    private void loadCheckConfig(){
        String[] args = new String[]{project.getUuid(),
                Ec.SoftCode.Finance_str, Ec.ProjectConfigKeys.FinanceKey_FinanceAudit,
                "0"};
        String query = "select * from projectConfig where projectUuid=? and softCode=? and " +
                "configKey=? and recordStatus=?";
        DaoFactory.newQuerier(context).queryList(EtProjectConfig.class, query, args, true, new
                ResultCallback<List<EtProjectConfig>>() {

            @Override
            public void onResult(List<EtProjectConfig> result, ResultModel error) {
                if(error == null){
                    if(!ListUtils.isNullOrEmpty(result)){
                        projectConfig = result.get(0);
                        // configValue must hold a decimal integer string; Integer.valueOf throws
                        // NumberFormatException otherwise.
                        int check = Integer.valueOf(projectConfig.getConfigValue());
                        if(projectConfig != null){
                            checkText.setValueText(ResourceMapper.lookupStringByValue(context, R
                                    .array.projectFinanceCheckValue,
                                    R.array.projectFinanceCheckDiscribe, check))
                                    .setKey(check).refresh();
                        }
                    }
                }
            }
        });
    }

    /**
     * Open-access projects hide the member row. Otherwise it counts local projectUser rows for
     * this project with status "0" and recordStatus "0". savePrivacy calls this again, so the
     * row's visibility follows a privacy change.
     */
    private void refreshMemberCount() {
        if(project.getPrivacy() == Ec.ProjectPrivacy.OpenAccess){
            memberText.setVisibility(View.GONE);
        }else {
            memberText.setVisibility(View.VISIBLE);
            String[] params = new String[]{project.getUuid(),
                    "0",
                    "0"};
            String query = "select * from projectUser where projectUuid=? and status=? and " +
                    "recordStatus=?";
            DaoFactory.newQuerier(context).queryList(EtProjectUser.class, query, params, true, new
                    ResultCallback<List<EtProjectUser>>() {

                        @Override
                        public void onResult(List<EtProjectUser> result, ResultModel error) {
                            if(error == null){
                                // An error or an empty result leaves the row's previous value in
                                // place.
                                if (!ListUtils.isNullOrEmpty(result)){
                                    memberText.setValueText(getString(R.string.tx_project_member_num,
                                            result.size())).setKey(result.size())
                                            .refresh();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The color is set before the sync; on failure the old color is put back and the error is
     * shown.
     */
    private void saveColor(final String selected) {
        final String oldColor = project.getColor();
        project.setColor(selected);
        SyncStrategyFactory.createCloudThenLocalStrategy(context).syncAll(new SyncCallback() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag, int total, List<Object> successList) {
                // The project already holds the new color, so refreshColor paints it.
                refreshColor();
            }

            @Override
            public void onProgress(String tag, int percent) {

            }

            @Override
            public void onFailure(String tag, int total, ResultModel model) {
                project.setColor(oldColor);
                Toast.makeText(context, model.resolveMessage(context), Toast.LENGTH_SHORT).show();
            }
        }, true, pageTag, project);
    }

    /**
     * Sets the status on the shared project, syncs it, and relabels the status row once the sync
     * succeeds.
     */
    private void saveStatus(final int status) {
        project.setStatus(status);
        SyncStrategyFactory.createCloudThenLocalStrategy(context).syncAll(new SyncCallback() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag, int total, List<Object> successList) {
                // The label is read back from the project, so it matches the value that was
                // synced.
                String statusString = ResourceMapper.lookupStringByValue(context,
                        R.array.projectStatusValue,
                        R.array.projectStatusSettingDiscribe, project.getStatus());
                statusText.setValueText(statusString).setKey(project.getStatus())
                        .refresh();
            }

            @Override
            public void onProgress(String tag, int percent) {

            }

            @Override
            public void onFailure(String tag, int total, ResultModel model) {

            }
        }, true, pageTag, project);
    }

    /**
     * Uses the row loadCheckConfig found; with none, a new Fi_Audit row is made for the project.
     */
    private void saveCheck(final int check) {
        // In both branches the row ends with configValue set to the decimal string of check; for
        // example, check 1 stores "1".
        if (projectConfig == null) {
            projectConfig = TeamEntityFactory.createProjectConfig(context, project.getTeamId(),
                    project.getUuid(), Ec.ProjectConfigKeys.FinanceKey_FinanceAudit, "" + check);
        }
        projectConfig.setConfigValue("" + check);
        // The config row is synced here, not the project.
        SyncStrategyFactory.createCloudThenLocalStrategy(context).syncAll(new SyncCallback() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag, int total, List<Object> successList) {
                // Parsed back from the stored string, so the row shows exactly the value that was
                // synced.
                int c = Integer.valueOf(projectConfig.getConfigValue());
                checkText.setValueText(ResourceMapper.lookupStringByValue(context, R
                                .array.projectFinanceCheckValue,R.array.projectFinanceCheckDiscribe, c))
                        .setKey(c).refresh();
            }

            @Override
            public void onProgress(String tag, int percent) {

            }

            @Override
            public void onFailure(String tag, int total, ResultModel model) {

            }
        }, true, pageTag, projectConfig);
    }

    /**
     * Sets the privacy on the shared project and syncs it. On success it relabels the row and
     * reruns refreshMemberCount, so switching to OpenAccess hides the member row and any other
     * value shows and recounts it.
     */
    private void savePrivacy(final int privacy) {
        project.setPrivacy(privacy);
        SyncStrategyFactory.createCloudThenLocalStrategy(context).syncAll(new SyncCallback() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag, int total, List<Object> successList) {
                String privacy = ResourceMapper.lookupStringByValue(context, R.array
                        .projectPrivacyValue, R.array.projectPrivacySettingDiscribe,
                        project.getPrivacy());
                privacyText.setValueText(privacy).setKey(project.getPrivacy())
                        .refresh();
                refreshMemberCount();
            }

            @Override
            public void onProgress(String tag, int percent) {

            }

            @Override
            public void onFailure(String tag, int total, ResultModel model) {

            }
        }, true, pageTag, project);
    }

}
