/*
 * Shows a team's settings rows and its invite QR code. It lets the creator or an admin rename the
 * team or change its intro, and lets a current member quit. The team and the membership come from
 * the intent. canEdit decides both the rows' enabled style, set once in initContent, and whether a
 * click opens the editor. An edit goes to the updater service; on success the returned team
 * replaces the field and refreshRows redraws the two rows. Quitting marks the membership Quit and
 * sends it to the remover, then sets it back to Inside if the call fails.
 */
package me.renrofen.finance.ui.team;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import me.renrofen.finance.R;
import me.renrofen.finance.data.TeamHelper;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarInfo;
import me.renrofen.libdata.e.a.team.TeamServiceFactory;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libwidget.picker.InputSheet;
import me.renrofen.libwidget.settings.SettingContainer;
import me.renrofen.libwidget.settings.SettingTxt;

/**
 * 团队设置：名称、简介（创建者和管理员可改）、广播、成员、邀请二维码和退出团队
 */
public class AcTeamConfig extends AcBaseHeadAppbarInfo {

    /**
     * Both keys are written by start and read back in onPrepare.
     */
    public static final String TEAM_KEY = "team";
    public static final String TEAM_USER_KEY = "teamUser";

    /**
     * The team user is the signed-in user's membership and may be null; then nothing can be
     * edited and there is nothing to quit.
     */
    public static void start(Context context, EtTeam team, EtTeamUser teamUser) {
        Intent intent = new Intent(context, AcTeamConfig.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TEAM_KEY, team);
        bundle.putSerializable(TEAM_USER_KEY, teamUser);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Replaced by the server's copy after each successful update, so the next edit starts from the
     * saved values.
     */
    private EtTeam team;
    /**
     * May be null; quitTeam changes its status in place.
     */
    private EtTeamUser teamUser;

    private SettingTxt nameText;
    private SettingTxt introText;
    private InputSheet inputDialog;

    /**
     * Only a member who is inside the team as its creator or an admin may edit it.
     */
    private boolean canEdit() {
        // Any status other than Inside, for example Quit, means no editing whatever the role.
        if (teamUser == null || teamUser.getStatus() != Ec.TeamMemberStatus.Inside) {
            return false;
        }
        int role = teamUser.getRole();
        return role == Ec.TeamMemberRole.Creator || role == Ec.TeamMemberRole.Admin;
    }

    private SettingContainer.ClickCallback settingListener = new SettingContainer.ClickCallback() {
        @Override
        public void onSettingClick(int position, Object key, Object value) {
            // canEdit is checked again on click, so tapping a row styled as disabled opens nothing
            // and falls through the other branches.
            if (position == R.id.setting_team_name && canEdit()) {
                // The sheet id set here tells onInputConfirmed which field the text belongs to.
                inputDialog.setInitialText(team.getName()).setHintRes(R.string.hint_team_name)
                        .setListener(inputListener).setTitleRes(R.string.lb_setting_team_name)
                        .setSheetId(R.id.setting_team_name).show();
            } else if (position == R.id.setting_team_intro && canEdit()) {
                // A null intro is shown as an empty string.
                inputDialog.setInitialText(team.getIntro() == null ? "" : team.getIntro())
                        .setHintRes(R.string.tip_input_team_intro)
                        .setListener(inputListener).setTitleRes(R.string.lb_setting_team_intro)
                        .setSheetId(R.id.setting_team_intro).show();
            } else if (position == R.id.setting_team_broadcast) {
                AcTeamBroadcast.start(context, team);
            } else if (position == R.id.setting_team_member) {
                AcTeamUser.startWithTeam(context, team);
            }
        }
    };

    /**
     * The edit goes to a copy, so the page keeps showing the saved team until the server answers.
     */
    private InputSheet.OnInputConfirmListener inputListener = new InputSheet.OnInputConfirmListener() {
        @Override
        public void onInputConfirmed(int sheetId, String oldText, String newText) {
            EtTeam changed = Eu.cloneEntity(team);
            // Any sheet id other than the name row is treated as the intro, since only these two
            // rows open this listener.
            if (sheetId == R.id.setting_team_name) {
                changed.setName(newText);
            } else {
                changed.setIntro(newText);
            }
            TeamServiceFactory.createUpdater(context).update(new LoadCallback<EtTeam>() {
                @Override
                public void onStart(String tag) {
                    infoBar.showProgress(R.string.team_submitting);
                }

                @Override
                public void onComplete(String tag, EtTeam result, ResultModel error) {
                    infoBar.hide();
                    // A success with a null result leaves the team and the rows as they were and
                    // shows no message.
                    if (error == null && result != null) {
                        team = result;
                        refreshRows();
                    } else if (error != null) {
                        Toast.makeText(context, error.resolveMessage(context), Toast.LENGTH_SHORT).show();
                    }
                }
            }, pageTag, changed);
        }
    };

    private void quitTeam() {
        // The status changes before sending, because the remover receives the membership object
        // itself.
        teamUser.setStatus(Ec.TeamMemberStatus.Quit);
        TeamServiceFactory.createRemover(context).remove(new LoadCallback<EtTeamUser>() {
            @Override
            public void onStart(String tag) {
                infoBar.showProgress(R.string.team_submitting);
            }

            @Override
            public void onComplete(String tag, EtTeamUser result, ResultModel error) {
                infoBar.hide();
                if (error == null) {
                    Toast.makeText(context, R.string.tip_team_quitted, Toast.LENGTH_SHORT).show();
                    closePage();
                } else {
                    // The failure branch restores Inside, so the in-memory membership matches what
                    // the server still holds.
                    teamUser.setStatus(Ec.TeamMemberStatus.Inside);
                    Toast.makeText(context, error.resolveMessage(context), Toast.LENGTH_SHORT).show();
                }
            }
        }, pageTag, teamUser);
    }

    private void refreshRows() {
        nameText.setValueText(team.getName());
        nameText.refresh();
        // The intro is passed on even when it is null.
        introText.setValueText(team.getIntro());
        introText.refresh();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        Bundle bundle = getIntent().getExtras();
        team = (EtTeam) bundle.getSerializable(TEAM_KEY);
        teamUser = (EtTeamUser) bundle.getSerializable(TEAM_USER_KEY);
    }

    @Override
    protected void initContent(int layout, int titleId) {
        super.initContent(layout, titleId);
        // Computed once, because nothing on this page changes the role or status except quitting,
        // which closes the page.
        boolean enabled = canEdit();
        nameText = (SettingTxt) findViewById(R.id.setting_team_name);
        introText = (SettingTxt) findViewById(R.id.setting_team_intro);
        SettingTxt broadcastText = (SettingTxt) findViewById(R.id.setting_team_broadcast);
        SettingTxt memberText = (SettingTxt) findViewById(R.id.setting_team_member);
        nameText.setTitleRes(R.string.lb_setting_team_name).setEnabledStyle(enabled)
                .setPosition(R.id.setting_team_name).setListener(settingListener);
        introText.setTitleRes(R.string.lb_setting_team_intro).setEnabledStyle(enabled)
                .setPosition(R.id.setting_team_intro).setListener(settingListener);
        // The broadcast and member rows are enabled for every viewer, including a null membership;
        // only these two call refresh here, because refreshRows refreshes the name and intro rows.
        broadcastText.setTitleRes(R.string.lb_setting_team_broadcast).setEnabledStyle(true)
                .setPosition(R.id.setting_team_broadcast).setListener(settingListener).refresh();
        memberText.setTitleRes(R.string.lb_setting_team_member).setEnabledStyle(true)
                .setPosition(R.id.setting_team_member).setListener(settingListener).refresh();
        refreshRows();

        // The invite code carries the team id; CaptureActivity reads it back.
        int size = getResources().getDimensionPixelSize(R.dimen.team_qrcode_size);
        ((ImageView) findViewById(R.id.iv_qrcode)).setImageBitmap(TeamHelper.createQrCode(team.getId(), size));

        Button quitButton = (Button) findViewById(R.id.bt_quit);
        // The quit button is routed through headClickListener, so its clicks arrive in
        // onHeadClick.
        quitButton.setOnClickListener(headClickListener);
        // Unlike canEdit there is no role check, so any member who is inside, the creator
        // included, sees the quit button.
        boolean inside = teamUser != null && teamUser.getStatus() == Ec.TeamMemberStatus.Inside;
        quitButton.setVisibility(inside ? View.VISIBLE : View.GONE);

        // A single sheet serves both the name and the intro edits; onSettingClick resets its text,
        // listener and sheet id each time.
        inputDialog = new InputSheet(context, infoLayout);
    }

    @Override
    protected void onHeadClick(int id) {
        super.onHeadClick(id);
        if (id == R.id.bt_quit) {
            // Quitting needs confirmation; the negative button and cancelling leave the membership
            // untouched.
            new AlertDialog.Builder(context)
                    .setPositiveButton(R.string.team_quit_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            quitTeam();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .setCancelable(true)
                    .setMessage(R.string.team_quit_warning)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onPrepare must come first, because initContent reads the team and membership through
        // canEdit and refreshRows.
        onPrepare();
        initContent(R.layout.content_team_config, R.string.wt_team_config);
    }
}
