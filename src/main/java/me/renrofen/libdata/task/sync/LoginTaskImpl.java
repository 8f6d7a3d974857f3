/*
 * Signs the user in against the server and mirrors the answer locally. login posts the given data;
 * on a status-zero answer with a user it stores the token and user in AccountPrefs, picks a
 * current team, and saves user, teams and team users to the database. Only after that save
 * succeeds does it delete local teams missing from the answer and request a sync for the returned
 * team ids. The listener is told true only when the save returns a null result; every reported
 * outcome besides that is false, and the tag is always the empty string.
 */
package me.renrofen.libdata.task.sync;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.renrofen.libdata.network.ApiService;
import me.renrofen.libdata.network.RequestBodies;
import me.renrofen.libdata.network.RetrofitClient;
import me.renrofen.libdata.dao.sync.lazy.SyncRequestFactory;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libdata.error.ApiResults;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.server.response.ResponseLogin;
import me.renrofen.libdata.task.local.CommandExecutor;
import me.renrofen.libdata.db.CounterSet;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.remote.BaseRemote;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libutil.NetworkUtil;
import me.renrofen.libutil.StringUtil;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginTaskImpl extends BaseRemote implements LoginTask {
    /**
     * Set by login and read by the network and save callbacks when they fire, so a newer login
     * call on the same instance redirects an older call's result.
     */
    private LoadCallback<Boolean> listener;

    protected LoginTaskImpl(Context context) {
        super(context);
    }

    @Override
    public void autoLogin(LoadCallback<Boolean> listener, Object... data) {
        // Always throws; callers have to use login.
        throw new UnsupportedOperationException("please use login");
    }

    @Override
    public void login(LoadCallback<Boolean> listener, Object... data) {
        this.listener = listener;

        if (this.listener != null) {
            this.listener.onStart("");
        }

        if (! NetworkUtil.isConnected(context)) {
            if (this.listener != null) {
                this.listener.onComplete("", false, ApiResults.noNetworkResult());
            }
            return;
        }

        // Only a null array is rejected; an empty one still goes to the server.
        if (data == null) {
            throw new UnsupportedOperationException("submit empty data to server");
        }

        RequestBody body = RequestBodies.buildSimpleRequestBody(context, data);

        Call<ResponseLogin> call = RetrofitClient.getInstance().create(ApiService.class).login(body);
        call.enqueue(new Callback<ResponseLogin>() {
            @Override
            public void onFailure(Call<ResponseLogin> call, Throwable t) {
                if (null != LoginTaskImpl.this.listener) {
                    ResultModel resultModel = ApiResults.serverErrorResult();
                    resultModel.setMessage(t.getMessage());
                    LoginTaskImpl.this.listener.onComplete("", false, resultModel);
                }
            }

            @Override
            public void onResponse(Call<ResponseLogin> call, Response<ResponseLogin> r) {
                // An HTTP error answer has no body; it is reported as a server error.
                ResponseLogin body = r.body();
                if (body == null) {
                    if (null != LoginTaskImpl.this.listener) {
                        LoginTaskImpl.this.listener.onComplete("", false, ApiResults.serverErrorResult());
                    }
                    return;
                }
                int status = body.getStatus();

                if (body.getStatus() == 0) {
                    EtUser user = body.getData().getUser();
                    List<EtTeam> teams = body.getData().getTeam();
                    List<EtTeamUser> teamUsers = body.getData().getTeamUser();

                    // A status-zero answer without a user is reported as a server error and
                    // nothing is stored.
                    if (user != null) {
                        // Token and user reach preferences before the database save starts, so
                        // they stay updated even if that save later fails.
                        AccountPrefs.setToken(context, body.getToken());
                        AccountPrefs.saveUser(context, user, Ec.LoginStatus.LoginSucess);
                        ensureCurrentTeam(teams);
                        persistLoginData(user, teams, teamUsers);
                    } else {
                        if (null != LoginTaskImpl.this.listener) {
                            LoginTaskImpl.this.listener.onComplete("", false,
                                    ApiResults.serverErrorResult());
                        }
                    }
                } else {
                    // When handleStatus does not take a nonzero status, the listener gets false
                    // with the server's message and status; otherwise this class reports nothing.
                    if (!handleStatus(status)) {
                        if (null != LoginTaskImpl.this.listener) {
                            ResultModel resultModel = ApiResults.emptyResult();
                            resultModel.setMessage(body.getMsg());
                            resultModel.setStatus(body.getStatus());
                            LoginTaskImpl.this.listener.onComplete("", false, resultModel);
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps the stored current team when the answer still lists it; otherwise switches to the last
     * listed team whose status is 0. Example: stored id X, teams A (status 1), B (0), C (0):
     * nothing matches, the loop runs to the end and C becomes current. If no team has status 0,
     * the stored choice is left as it is.
     */
    private void ensureCurrentTeam(List<EtTeam> teams) {
        String selectedTeamId = AccountPrefs.getCurrentTeam(context);
        boolean hasSelectedTeam = false;
        String defaultTeamId = "";
        for (EtTeam team : teams) {

            if (team.getStatus() == 0) {
                defaultTeamId = team.getId();
            }

            // Breaking on a match leaves the default incomplete, which does not matter because the
            // default is only used when no match is found.
            if (selectedTeamId.equals(team.getId())) {
                hasSelectedTeam = true;
                break;
            }
        }
        if (!hasSelectedTeam) {
            if (!StringUtil.isEmpty(defaultTeamId)) {
                AccountPrefs.setCurrentTeam(context, defaultTeamId);
            }
        }
    }

    private void persistLoginData(final EtUser user, final List<EtTeam> teams, final List<EtTeamUser> teamUsers) {
        List<Object> data = new ArrayList<>();
        data.add(user);
        data.addAll(teams);
        data.addAll(teamUsers);
        // The save receives one combined list: the user first, then the teams, then the team
        // users.
        CommandExecutor.forSave(context).saveAll(new ResultCallback<CounterSet>() {
            @Override
            public void onResult(CounterSet counters, ResultModel result) {
                // A null result counts as success; only then are stale teams removed and a sync
                // started, so a failed save never triggers the delete or the sync.
                if (result == null) {
                    List<String> teamIds = Eu.getValueList(teams, "id");
                    deleteTeamsNotIn(teams);
                    syncTeams(teamIds);
                }

                if (null != listener) {
                    listener.onComplete("", result == null, result);
                }
            }
        }, true, data);
    }

    /**
     * Deletes local teams whose ids are not in the given list.
     *
     * @param teams server data
     */
    private void deleteTeamsNotIn(List<EtTeam> teams) {
        // Builds a where clause from the ids of the given teams and deletes team rows whose id is
        // not among them, without waiting on any callback.
        String inQueryArg = Eu.getSqlInQueryArg(teams, "id");
        String where = "id not in " + inQueryArg;
        CommandExecutor.forDelete(context).delete(null, true, "team", where, null);
    }

    /**
     * Starts a sync request for the given team ids; the listener is called right after send
     * returns, not after the sync finishes.
     */
    private void syncTeams(List<String> teamIds) {
        SyncRequestFactory.newBuilder(context)
                .addTeamIds(teamIds)
                .send();
    }
}
