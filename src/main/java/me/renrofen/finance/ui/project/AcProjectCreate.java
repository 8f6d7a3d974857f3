/*
 * Collects the name, privacy, finance check choice and color for a new project in one team. When
 * OK is tapped, it builds the project, a creator membership for the current user and a
 * finance-audit config row, then sends all three in a single sync call. The team comes from the
 * extras, either as a serialized EtTeam or as just an id. onPrepare picks a random starting color
 * before initContent paints the swatch. The page closes only after the sync succeeds.
 */
package me.renrofen.finance.ui.project;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.data.TeamEntityFactory;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarFootImageTxtInfo;
import me.renrofen.libdata.dao.sync.realtime.SyncCallback;
import me.renrofen.libdata.dao.sync.realtime.SyncStrategyFactory;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.project.EtProjectConfig;
import me.renrofen.libdata.entity.project.EtProjectUser;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libutil.LogUtils;
import me.renrofen.libutil.StringUtil;
import me.renrofen.libwidget.picker.ListSheet;
import me.renrofen.libwidget.picker.StringSheet;

public class AcProjectCreate extends AcBaseHeadAppbarFootImageTxtInfo{

    private EditText nameEdit;
    private RadioButton closeRadio;
    private RadioButton openRadio;
    private RadioButton needCheckRadio;
    private RadioButton noCheckRadio;

    /**
     * Grid sheet of the project colors; its picks go to colorListener.
     */
    private StringSheet colorPicker;

    /**
     * onPrepare reads TEAM_KEY; a start with just TEAM_ID_KEY gives a team holding only that id.
     */
    private static String TEAM_KEY = "team";
    private static String TEAM_ID_KEY = "teamId";

    private EtTeam team;
    /**
     * Hex color text taken from project_colors: chosen at random in onPrepare, replaced by a pick,
     * then painted by refreshColor and stored on the new project.
     */
    private String color;

    public static void start(Context context, Bundle bundle){
        Intent intent = new Intent(context, AcProjectCreate.class);
        if(bundle != null){
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Only the id is passed, so onPrepare builds an EtTeam holding just that id.
     */
    public static void startWithTeamId(Context context, String teamId){
        Intent intent = new Intent(context, AcProjectCreate.class);
        Bundle bundle = new Bundle();
        bundle.putString(TEAM_ID_KEY, teamId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startWithTeam(Context context, EtTeam team){
        Intent intent = new Intent(context, AcProjectCreate.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TEAM_KEY, team);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Only stores the picked color and repaints the swatch; nothing is saved until OK is tapped.
     */
    private ListSheet.OnItemChangedListener colorListener = new ListSheet
            .OnItemChangedListener() {
        @Override
        public void onChanged(int position, boolean isSelected, Object object, Object selected) {
            if(position == R.id.lbt_color){
                if(isSelected){
                    color = (String)selected;
                    refreshColor();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onPrepare must come first, because initContent calls refreshColor, which parses color.
        onPrepare();
        initContent(R.layout.content_project_create, R.string.wt_project_create);
    }

    /**
     * Color.parseColor throws IllegalArgumentException on text it can't parse, so color must hold
     * a valid color string.
     */
    private void refreshColor(){
        LinearLayout colorView = (LinearLayout) findViewById(R.id.lc_color_show);
        GradientDrawable drawable = (GradientDrawable) colorView.getBackground();
        drawable.setColor(Color.parseColor(color));
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey(TEAM_KEY)){
            // TEAM_KEY wins when both keys are present.
            team = (EtTeam)bundle.getSerializable(TEAM_KEY);
        }else if(bundle != null && bundle.containsKey(TEAM_ID_KEY)){
            team = new EtTeam();
            team.setId(bundle.getString(TEAM_ID_KEY));
        }
        if(team == null){
            LogUtils.error("mTeam is null");
        }
        // Math.random() lies in [0,1), so the truncated product is an index from 0 to length - 1;
        // with 6 colors, 0.75 gives 4.5, which becomes index 4.
        String[] colors = context.getResources().getStringArray(R.array.project_colors);
        // 随机一个颜色
        int random = (int)(Math.random()*colors.length);
        color = colors[random];
    }

    @Override
    protected void initContent(int layout, int titleId) {
        super.initContent(layout, titleId);
        nameEdit = (EditText)findViewById(R.id.et_project_name);
        closeRadio = (RadioButton)findViewById(R.id.rb_privacy_close);
        openRadio = (RadioButton)findViewById(R.id.rb_privacy_open);
        needCheckRadio = (RadioButton)findViewById(R.id.rb_need_check);
        noCheckRadio = (RadioButton)findViewById(R.id.rb_need_nocheck);

        colorPicker = new StringSheet(context, infoLayout);
        LinearLayout colorButton = (LinearLayout)findViewById(R.id.lbt_color);
        colorButton.setOnClickListener(headClickListener);
        refreshColor();

        // Foot position 0 is cancel; onFootItemClick treats every other position as OK.
        footButtonsBar.useCancelOkPreset().rebuild();
    }

    @Override
    protected void onHeadClick(int id) {
        super.onHeadClick(id);
        if(id == R.id.lbt_color){
            List<String> items = Arrays.asList(getResources().getStringArray(R.array
                    .project_colors));
            colorPicker.reset().setItemsWithSelection(items, color)
                    .setGridLayout(true).setSpanCount(3).setAllowSelection(false)
                    .setChangeListener(colorListener)
                    .setTitleRes(R.string.tx_select_project_color)
                    .setSheetId(R.id.lbt_color).show();

        }
    }

    @Override
    public void onFootItemClick(int position) {
        super.onFootItemClick(position);
        if(position == 0){
            closePage();
        }else {
            // The name is trimmed, so a name of only spaces counts as empty: a toast shows and
            // nothing is created.
            String name = nameEdit.getText().toString().trim();
            if (StringUtil.isEmpty(name)) {
                Toast.makeText(context, R.string.tip_input_project_name, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // Privacy is OpenAccess unless the closed option is checked.
            int privacy = Ec.ProjectPrivacy.OpenAccess;
            if (closeRadio.isChecked()) {
                privacy = Ec.ProjectPrivacy.RestrictAccess;
            }
            // The audit setting is stored as the Need string when needCheckRadio is checked, and
            // as the NoNeed string otherwise.
            String check = needCheckRadio.isChecked() ? Ec.ProjectConfigValues.Finance_FinanceAudit_Need_str
                    : Ec.ProjectConfigValues.Finance_FinanceAudit_NoNeed_str;

            // new一个项目，要把自己加入项目成员
            String teamId = team.getId();
            // The creator membership and the config row both use the uuid of the new project,
            // which links the three entities.
            String userId = AccountPrefs.getUserId(context);
            EtProject project = TeamEntityFactory.createProject(context, teamId, userId, name,
                    privacy);
            project.setColor(color);
            LogUtils.debug("project color", color);
            EtProjectUser projectUser = TeamEntityFactory.createProjectUser(teamId, userId, project
                    .getUuid(), Ec.ProjectMemberRole.Creator);
            EtProjectConfig config = TeamEntityFactory.createProjectConfig
                    (context, teamId, project.getUuid(), Ec.ProjectConfigKeys.FinanceKey_FinanceAudit, check);
            // All three entities go into one sync call, in the order project, member, config.
            List<Object> entities = new ArrayList<>();
            entities.add(project);
            entities.add(projectUser);
            entities.add(config);
            SyncStrategyFactory.createCloudThenLocalStrategy(context).sync(new SyncCallback() {
                @Override
                public void onStart(String tag) {

                }

                @Override
                public void onSuccess(String tag, int total, List<Object> successList) {
                    // On failure the page stays open with its input kept, and the toast prefixes
                    // the create-error text to the resolved message.
                    closePage();
                }

                @Override
                public void onProgress(String tag, int percent) {

                }

                @Override
                public void onFailure(String tag, int total, ResultModel model) {
                    Toast.makeText(context, context.getString(R.string
                            .tip_project_create_error) + ":" + model.resolveMessage(context),
                            Toast.LENGTH_SHORT).show();
                }
            }, true, pageTag, entities);
        }
    }
}
