/*
 * Computes a count of team users and finance checks for a team, either team-wide or for one
 * project, by chaining local database queries whose callbacks each start the next step. The
 * team-wide chain gathers team users, then checks where the user is checker, then checks the user
 * created, then read records; the project chain gathers only the two kinds of checks, limited to
 * the project. Both end in notifyPendingCount, which drops self-made checks and already-read items
 * and reports the sum. The three lists are shared by every step, so each load clears them first.
 */
package me.renrofen.finance.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.entity.Ep;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.extra.EtMesgReadRecord;
import me.renrofen.libdata.entity.finance.EtFinanceCheck;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libutil.ListUtils;

public class PendingCountLoader {
    /**
     * Context, team id, project uuid and listener are set by the public load methods and read by
     * the callbacks that follow.
     */
    private Context context;
    private String teamId = "";
    private String projectUuid;

    private OnCountListener listener = null;
    private final List<EtTeamUser> teamUsers = new ArrayList<>();
    private final List<EtFinanceCheck> financeChecks = new ArrayList<>();
    private final List<EtMesgReadRecord> readRecords = new ArrayList<>();

    /**
     * Runs last in both chains, after every query callback has filled the lists; the listener
     * always gets a null result model here.
     */
    private void notifyPendingCount() {
        removeSelfChecks();
        if (ListUtils.isNullOrEmpty(readRecords)) {
            int pendingCount = teamUsers.size() + financeChecks.size();
        } else {
            // Drop items whose latest change has already been read
            for (EtMesgReadRecord readRecord : readRecords) {
                int tableId = readRecord.getTableId();
                String id = readRecord.getId();
                switch (tableId) {
                    case Ep.TeamUser.Entity_ID: // team user records
                        for (EtTeamUser user : teamUsers) {
                            if (id.equals(user.getId())) {
                                if (user.getUpdatedAt() <= readRecord.getUpdatedAt()) {
                                    // Removing inside the for-each is followed at once by break,
                                    // so the loop never advances over the changed list.
                                    teamUsers.remove(user);
                                }
                                break;
                            }
                        }
                        break;
                    case Ep.FinanceCheck.Entity_ID: // finance check records
                        for (EtFinanceCheck check : financeChecks) {
                            if (id.equals(check.getUuid())) {
                                if (check.getUpdatedAt() <= readRecord.getUpdatedAt()) {
                                    financeChecks.remove(check);
                                }
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        int pendingCount = teamUsers.size() + financeChecks.size();
        if (listener != null) {
            listener.onPendingCount(teamId, pendingCount, null);
        }
    }

    private void loadCheckerChecks() {
        queryCheckerChecks();
    }

    private void startTeamLoad() {
        queryTeams();
    }

    /**
     * Selects teams with status up to 19 where the current user has a team user row with status 0
     * and role 0 or 1; the result goes on to loadTeamUsers.
     */
    private void queryTeams() {
        String sql = "select * from team where status<=? and id in "
                + "(select teamId from teamUser where status=? and userId=? and (role=? or role=?))";
        String[] args = {
                "19",
                "0",
                AccountPrefs.getUserId(context), "0", "1"
        };
        DaoFactory.newQuerier(context).queryList(EtTeam.class, sql, args, true, new ResultCallback<List<EtTeam>>() {
            @Override
            public void onResult(List<EtTeam> data, ResultModel resultModel) {
                loadTeamUsers(data);
            }
        });
    }

    private void queryCheckerChecks() {
        String sql = "select * from financeCheck where checkerId=? and status=? and recordStatus=?";
        String[] args = {AccountPrefs.getUserId(context), "1", "0"};
        DaoFactory.newQuerier(context).queryList(EtFinanceCheck.class, sql, args, true, new ResultCallback<List<EtFinanceCheck>>() {
            @Override
            public void onResult(List<EtFinanceCheck> data, ResultModel resultModel) {
                // Clearing here makes this query the start of the check list; the creator query
                // that follows only appends.
                financeChecks.clear();
                // A non-null result model is treated as a failure: nothing is added, but the chain
                // still goes on.
                if (resultModel == null) {
                    financeChecks.addAll(data);
                }
                queryCreatorChecks();
            }
        });
    }

    private void queryProjectChecks() {
        String sql = "select * from financeCheck where projectUuid=? and checkerId=? and status=? and recordStatus=?";
        String[] args = {projectUuid, AccountPrefs.getUserId(context), "1", "0"};
        DaoFactory.newQuerier(context).queryList(EtFinanceCheck.class, sql, args, true, new ResultCallback<List<EtFinanceCheck>>() {
            @Override
            public void onResult(List<EtFinanceCheck> data, ResultModel resultModel) {
                financeChecks.clear();
                if (resultModel == null) {
                    financeChecks.addAll(data);
                }
                queryProjectCreatorChecks();
            }
        });
    }

    private void queryCreatorChecks() {
        // Adds checks the user created with status 1, 0 or 2, so a check the user both created and
        // must check can appear here and in the checker list.
        String sql = "select * from financeCheck where creatorId=? and (status=? or status=? or status=?) and recordStatus=?";
        String[] args = {AccountPrefs.getUserId(context), "1", "0", "2", "0"};
        DaoFactory.newQuerier(context).queryList(EtFinanceCheck.class, sql, args, true, new ResultCallback<List<EtFinanceCheck>>() {
            @Override
            public void onResult(List<EtFinanceCheck> data, ResultModel resultModel) {
                if (resultModel == null) {
                    financeChecks.addAll(data);
                }
                queryReadRecords();
            }
        });
    }

    private void queryProjectCreatorChecks() {
        String sql = "select * from financeCheck where projectUuid=? and creatorId=? and (status=? or status=? or status=?) and recordStatus=?";
        String[] args = {projectUuid, AccountPrefs.getUserId(context), "1", "0", "2", "0"};
        DaoFactory.newQuerier(context).queryList(EtFinanceCheck.class, sql, args, true, new ResultCallback<List<EtFinanceCheck>>() {
            @Override
            public void onResult(List<EtFinanceCheck> data, ResultModel resultModel) {
                if (resultModel == null) {
                    financeChecks.addAll(data);
                }
                queryReadRecords();
            }
        });
    }

    private void queryReadRecords() {
        DaoFactory.newQuerier(context).queryList(EtMesgReadRecord.class,
                "select * from mesgReadRecord", null, true, new ResultCallback<List<EtMesgReadRecord>>() {
                    @Override
                    public void onResult(List<EtMesgReadRecord> data, ResultModel resultModel) {
                        readRecords.clear();
                        if (resultModel == null) {
                            readRecords.addAll(data);
                        }
                        notifyPendingCount();
                    }
                });
    }

    private void loadTeamUsers(List<EtTeam> teams) {
        // With no teams the team user query is skipped and the chain goes straight to the user's
        // own rows.
        if (ListUtils.isNullOrEmpty(teams)) {
            queryUserTeamUsers();
        } else {
            // The in-list of team ids comes from Eu.getSqlInQueryArg, so only the two statuses are
            // bound as arguments.
            String sql = "select * from teamUser where teamId in " + Eu.getSqlInQueryArg(teams, "id")
                    + " and (status=? or status=?)";
            String[] args = {"3", "1"};
            DaoFactory.newQuerier(context).queryList(EtTeamUser.class, sql, args, true, new ResultCallback<List<EtTeamUser>>() {
                @Override
                public void onResult(List<EtTeamUser> data, ResultModel resultModel) {
                    teamUsers.clear();
                    if (resultModel == null && !ListUtils.isNullOrEmpty(data)) {
                        teamUsers.addAll(data);
                    }
                    queryUserTeamUsers();
                }
            });
        }
    }

    private void queryUserTeamUsers() {
        // Appends, without clearing, the user's own team user rows with status 0 and role 2, then
        // starts the check queries.
        String[] args = {"0", "2", AccountPrefs.getUserId(context)};
        DaoFactory.newQuerier(context).queryList(EtTeamUser.class,
                "select * from teamUser where status=? and role=? and userId=?",
                args, true, new ResultCallback<List<EtTeamUser>>() {
                    @Override
                    public void onResult(List<EtTeamUser> users, ResultModel resultModel) {
                        if (resultModel == null) {
                            teamUsers.addAll(users);
                        }
                        loadCheckerChecks();
                    }
                });
    }

    /**
     * Drops checks whose checker is also their creator; such a check found by both the checker and
     * creator queries is dropped in both copies.
     */
    private void removeSelfChecks() {

        if (!ListUtils.isNullOrEmpty(financeChecks)) {
            for (int i = 0; i < financeChecks.size(); i++) {
                EtFinanceCheck check = financeChecks.get(i);
                if (check.getCheckerId().equals(check.getCreatorId())) {
                    financeChecks.remove(check);
                    // Stepping back keeps i on the element that shifted into the removed slot: in
                    // [self, other], removing at 0 makes i -1, and the loop's i++ then reads other
                    // at 0.
                    i--;
                }
            }
        }
    }

    /**
     * Resets the shared lists before starting, so a fresh count is not mixed with the last one.
     */
    public void loadPendingCount(Context context, String teamId, OnCountListener listener) {
        this.context = context;
        this.teamId = teamId;
        this.listener = listener;
        teamUsers.clear();
        financeChecks.clear();
        readRecords.clear();
        startTeamLoad();
    }

    /**
     * The project chain never queries team users, so after the clear below the count is made of
     * the project's checks alone.
     */
    public void loadForProject(Context context, String teamId, String projectUuid, OnCountListener listener) {
        this.context = context;
        this.teamId = teamId;
        this.projectUuid = projectUuid;
        this.listener = listener;
        teamUsers.clear();
        financeChecks.clear();
        readRecords.clear();
        queryProjectChecks();
    }

    public interface OnCountListener {
        void onPendingCount(String teamId, int count, ResultModel resultModel);
    }
}
