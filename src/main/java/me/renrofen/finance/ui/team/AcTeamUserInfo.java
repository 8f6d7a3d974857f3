/*
 * Shows one team member's profile and, while that member's request to join is pending, lets the
 * viewer approve, refuse or ignore it. launch packs the team, user and membership record into the
 * intent. onCreate then runs onPrepare to unpack them into fields before initContent, which reads
 * those fields to fill the page and to decide whether the review row shows. A review button
 * reaches onHeadClick, which calls review with the new status; review sends the changed record to
 * the service, then either closes the page or puts the record back to Applying.
 */
package me.renrofen.finance.ui.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import me.renrofen.finance.R;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarInfo;
import me.renrofen.libdata.e.a.team.TeamServiceFactory;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libwidget.image.CircularAvatar;

/**
 * 成员信息与入队申请审核：申请中（status 3）时可批准（0）、拒绝（4）或忽略（5）
 */
public class AcTeamUserInfo extends AcBaseHeadAppbarInfo {

    /**
     * The three keys are shared by launch and onPrepare; renaming one on only one side leaves that
     * field null after the unpack.
     */
    public static final String TEAM_KEY = "team";
    public static final String USER_KEY = "user";
    public static final String TEAM_USER_KEY = "teamUser";

    /**
     * The team and the user may be null when they are missing from the local tables.
     */
    public static void launch(Context context, EtTeam team, EtUser user, EtTeamUser teamUser) {
        Intent intent = new Intent(context, AcTeamUserInfo.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TEAM_KEY, team);
        bundle.putSerializable(USER_KEY, user);
        bundle.putSerializable(TEAM_USER_KEY, teamUser);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private EtTeam team;
    private EtUser user;
    private EtTeamUser teamUser;

    /**
     * The status is changed in place on the same object that is sent, so teamUser itself carries
     * the decision to the service; the review row's visibility was already decided in initContent
     * and is not recomputed here.
     */
    private void review(final int status) {
        teamUser.setStatus(status);
        TeamServiceFactory.createRemover(context).remove(new LoadCallback<EtTeamUser>() {
            @Override
            public void onStart(String tag) {
                infoBar.showProgress(R.string.team_submitting);
            }

            @Override
            public void onComplete(String tag, EtTeamUser result, ResultModel error) {
                infoBar.hide();
                if (error == null) {
                    Toast.makeText(context, R.string.tip_team_user_reviewed, Toast.LENGTH_SHORT).show();
                    closePage();
                } else {
                    // Applying is the only status for which initContent shows the review row, so
                    // restoring it returns the record to the state the open page displays, and a
                    // later button press starts again from there.
                    teamUser.setStatus(Ec.TeamMemberStatus.Applying);
                    Toast.makeText(context, error.resolveMessage(context), Toast.LENGTH_SHORT).show();
                }
            }
        }, pageTag, teamUser);
    }

    @Override
    protected void onHeadClick(int id) {
        super.onHeadClick(id);
        // super runs for every id first; only these three button ids add a review call, each with
        // its own target status.
        if (id == R.id.bt_approve) {
            review(Ec.TeamMemberStatus.Inside);
        } else if (id == R.id.bt_refuse) {
            review(Ec.TeamMemberStatus.ApplyRefused);
        } else if (id == R.id.bt_ignore) {
            review(Ec.TeamMemberStatus.Ignored);
        }
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        Bundle bundle = getIntent().getExtras();
        team = (EtTeam) bundle.getSerializable(TEAM_KEY);
        user = (EtUser) bundle.getSerializable(USER_KEY);
        teamUser = (EtTeamUser) bundle.getSerializable(TEAM_USER_KEY);
    }

    @Override
    protected void initContent(int layout, int titleId) {
        super.initContent(layout, titleId);
        // A missing user or team gives an empty name rather than null, so the status text below
        // still formats with both of its arguments.
        String nick = user == null ? "" : user.getNick();
        String teamName = team == null ? "" : team.getName();
        if (user != null) {
            ((CircularAvatar) findViewById(R.id.avatar)).setImageUrl(user.getAvatar() == null ? "" : user.getAvatar()).display();
            ((TextView) findViewById(R.id.tv_intro)).setText(user.getIntro());
        }
        ((TextView) findViewById(R.id.tv_nick)).setText(nick);

        // For any other status the status text keeps whatever the layout holds and the review row
        // is hidden.
        boolean applying = teamUser.getStatus() == Ec.TeamMemberStatus.Applying;
        if (applying) {
            ((TextView) findViewById(R.id.tv_status)).setText(getString(R.string.tip_team_user_apply, nick, teamName));
        }
        findViewById(R.id.ll_review).setVisibility(applying ? View.VISIBLE : View.GONE);
        findViewById(R.id.bt_approve).setOnClickListener(headClickListener);
        findViewById(R.id.bt_refuse).setOnClickListener(headClickListener);
        findViewById(R.id.bt_ignore).setOnClickListener(headClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onPrepare must come first, because initContent dereferences teamUser and reads team and
        // user from the fields that onPrepare fills.
        onPrepare();
        initContent(R.layout.content_team_user_info, R.string.wt_team_user_info);
    }
}
