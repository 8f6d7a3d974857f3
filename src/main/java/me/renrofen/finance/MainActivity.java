/*
 * Shows a screen of buttons that share one click listener; the listener reads the clicked view's
 * id and starts the matching screen, building a team object from saved account values for the
 * team-scoped screens.
 */
package me.renrofen.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import me.renrofen.finance.ui.tag.AcFinanceTag;
import me.renrofen.finance.ui.team.AcCreateTeam;
import me.renrofen.finance.ui.team.AcTeamBroadcast;
import me.renrofen.finance.ui.team.AcTeamJoined;
import me.renrofen.finance.ui.user.AcLogin;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.prefs.AccountPrefs;

public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate and used by the listener to read saved account values.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // All buttons are wired to the same listener, so adding a button means adding a branch for
        // its id there.
        findViewById(R.id.bt_home).setOnClickListener(clickListener);
        findViewById(R.id.bt_project).setOnClickListener(clickListener);
        findViewById(R.id.bt_login).setOnClickListener(clickListener);
        findViewById(R.id.bt_create_team).setOnClickListener(clickListener);
        findViewById(R.id.bt_joined_teams).setOnClickListener(clickListener);
        findViewById(R.id.bt_scan).setOnClickListener(clickListener);
        findViewById(R.id.bt_team_broadcast).setOnClickListener(clickListener);
        findViewById(R.id.bt_finance_tag).setOnClickListener(clickListener);
        findViewById(R.id.bt_grid_sheet).setOnClickListener(clickListener);
        findViewById(R.id.bt_sync_all).setOnClickListener(clickListener);
        findViewById(R.id.bt_check_mesg).setOnClickListener(clickListener);
    }

    /**
     * Each id is tested in its own if rather than an else chain; since a view has one id, at most
     * one branch runs per click.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.bt_home) {
                Intent home = new Intent(MainActivity.this, Home.class);
                startActivity(home);
            }
            if (id == R.id.bt_login) {
                Intent login = new Intent(MainActivity.this, AcLogin.class);
                startActivity(login);
            }
            if (id == R.id.bt_create_team) {
                Intent createTeam = new Intent(MainActivity.this, AcCreateTeam.class);
                startActivity(createTeam);
            }
            if (id == R.id.bt_joined_teams) {
                Intent joinedTeams = new Intent(MainActivity.this, AcTeamJoined.class);
                startActivity(joinedTeams);
            }
            if (id == R.id.bt_team_broadcast) {
                // The broadcast screen is opened for a team built here from the saved current team.
                EtTeam team = new EtTeam();
                team.setId(AccountPrefs.getCurrentTeam(context));
                AcTeamBroadcast.start(MainActivity.this, team);
            }
            if (id == R.id.bt_finance_tag) {
                // The finance tag screen gets the saved current team id plus the current user id
                // as creator, unlike the broadcast screen, which gets the id alone.
                EtTeam team = new EtTeam();
                team.setId(AccountPrefs.getCurrentTeam(context));
                team.setCreatorId(AccountPrefs.getUserId(context));
                AcFinanceTag.startByTeam(context, team);
            }
        }
    };
}
