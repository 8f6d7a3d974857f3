/*
 * Read-only page telling that a member has joined or left a team; it reuses the team member info
 * layout with its review row hidden. launch stores the team, user and membership record in the
 * intent extras, and initContent reads them straight back into locals rather than fields, since
 * nothing else in the page needs them.
 */
package me.renrofen.finance.ui.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.renrofen.finance.R;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarInfo;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libwidget.image.CircularAvatar;

/**
 * 成员变动通知（只读）：已加入（status 0）或已退出（status 1）
 */
public class AcTeamUserStatus extends AcBaseHeadAppbarInfo {

    /**
     * Same keys as AcTeamUserInfo, so both launch methods build identical bundles.
     */
    public static final String TEAM_KEY = "team";
    public static final String USER_KEY = "user";
    public static final String TEAM_USER_KEY = "teamUser";

    /**
     * The team and the user may be null when they are missing from the local tables.
     */
    public static void launch(Context context, EtTeam team, EtUser user, EtTeamUser teamUser) {
        Intent intent = new Intent(context, AcTeamUserStatus.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TEAM_KEY, team);
        bundle.putSerializable(USER_KEY, user);
        bundle.putSerializable(TEAM_USER_KEY, teamUser);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void initContent(int layout, int titleId) {
        super.initContent(layout, titleId);
        Bundle bundle = getIntent().getExtras();
        EtTeam team = (EtTeam) bundle.getSerializable(TEAM_KEY);
        EtUser user = (EtUser) bundle.getSerializable(USER_KEY);
        EtTeamUser teamUser = (EtTeamUser) bundle.getSerializable(TEAM_USER_KEY);

        // The signed-in user is shown as "you", as in the message list.
        String nick = user == null ? "" : user.getNick();
        // getUserId returns "" rather than null, so it can be the receiver of equals; the match
        // uses teamUser's user id rather than user, so it still works when user is null.
        if (AccountPrefs.getUserId(context).equals(teamUser.getUserId())) {
            nick = getString(R.string.txt_mesg_you);
        }
        String teamName = team == null ? "" : team.getName();
        if (user != null) {
            ((CircularAvatar) findViewById(R.id.avatar)).setImageUrl(user.getAvatar() == null ? "" : user.getAvatar()).display();
            ((TextView) findViewById(R.id.tv_intro)).setText(user.getIntro());
        }
        ((TextView) findViewById(R.id.tv_nick)).setText(nick);
        // Only Quit picks the quit text; every other status, Applying included, reads as joined,
        // formatted with the possibly replaced nick and the team name.
        int textRes = teamUser.getStatus() == Ec.TeamMemberStatus.Quit
                ? R.string.tip_team_user_quit : R.string.tip_team_user_joined;
        ((TextView) findViewById(R.id.tv_status)).setText(getString(textRes, nick, teamName));
        // Always hidden here, since this page attaches no listeners to the shared layout's review
        // buttons.
        findViewById(R.id.ll_review).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(R.layout.content_team_user_info, R.string.wt_team_user_status);
    }
}
