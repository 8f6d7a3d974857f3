/*
 * Collects a team name and submits the new team together with its creator's membership and first
 * broadcast. createTeam checks the name and builds the three records through TeamHelper. It then
 * passes all three to the team joiner in one call. joinCallback shows progress while the request
 * runs. On success it closes the page; on error it shows the error message and keeps the page
 * open.
 */
package me.renrofen.finance.ui.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Map;

import me.renrofen.finance.R;
import me.renrofen.finance.data.TeamHelper;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarInfo;
import me.renrofen.libdata.e.a.team.TeamServiceFactory;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamBroadcast;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libutil.StringUtil;

/**
 * 创建团队：输入团队名称，团队、创建者成员记录和第一条广播一起提交到服务器
 */
public class AcCreateTeam extends AcBaseHeadAppbarInfo {

    /**
     * Looked up in initContent, so createTeam only works once the layout is in place.
     */
    private EditText nameEdit;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AcCreateTeam.class));
    }

    /**
     * The joiner stores the returned team and team user locally before it reports, so the new
     * team is among the user's teams once this succeeds.
     */
    private LoadCallback<Map<String, Object>> joinCallback = new LoadCallback<Map<String, Object>>() {
        @Override
        public void onStart(String tag) {
            infoBar.showProgress(R.string.team_submitting);
        }

        @Override
        public void onComplete(String tag, Map<String, Object> result, ResultModel error) {
            infoBar.hide();
            // Only success closes the page; on error the typed name stays, so the user can retry.
            if (error == null) {
                Toast.makeText(context, R.string.tip_team_created, Toast.LENGTH_SHORT).show();
                closePage();
            } else {
                Toast.makeText(context, error.resolveMessage(context), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void createTeam() {
        // Trimming means a name of only spaces, such as "   ", becomes empty and is rejected
        // before any request is sent.
        String name = nameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            Toast.makeText(context, R.string.tip_team_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The signed-in user's id becomes the creator on all three records.
        String userId = AccountPrefs.getUserId(context);
        EtTeam team = TeamHelper.createTeam(userId, name, context);
        EtTeamUser teamUser = TeamHelper.createTeamUser(userId);
        EtTeamBroadcast broadcast = TeamHelper.createTeamBroadcast(userId, name, context);
        TeamServiceFactory.createJoiner(context).join(joinCallback, pageTag, team, teamUser, broadcast);
    }

    @Override
    protected void initContent(int layout, int titleId) {
        super.initContent(layout, titleId);
        nameEdit = (EditText) findViewById(R.id.et_team_name);
        // The create button shares headClickListener, so its clicks reach onHeadClick below by
        // view id.
        findViewById(R.id.bt_create).setOnClickListener(headClickListener);
    }

    @Override
    protected void onHeadClick(int id) {
        super.onHeadClick(id);
        if (id == R.id.bt_create) {
            createTeam();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initContent must run here, before any click, because it binds nameEdit.
        initContent(R.layout.content_create_team, R.string.wt_create_team);
    }
}
