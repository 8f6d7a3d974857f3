/*
 * Sends one or more team user entities to the addTeamUser endpoint, parses the team user from the
 * reply, upserts it locally and reports it to the caller once the write completes. Callback and
 * tag live in fields set on each call and read by the asynchronous Retrofit and upsert callbacks.
 */
package me.renrofen.libdata.e.a.team;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.error.ApiResults;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.network.ApiService;
import me.renrofen.libdata.network.RequestBodies;
import me.renrofen.libdata.network.RetrofitClient;
import me.renrofen.libdata.server.response.ResponseCommon;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.db.CounterSet;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.remote.BaseRemote;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.LogUtils;
import me.renrofen.libutil.NetworkUtil;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeamUserAdderImpl extends BaseRemote implements TeamUserAdder {
    /**
     * Replaced on every addUser call; pending callbacks report to whatever is stored when they
     * fire.
     */
    private LoadCallback<EtTeamUser> callback;
    /**
     * Starts empty but is overwritten on every call, null included, unlike the updater and joiner,
     * which keep the previous tag when given null.
     */
    private String requestTag = "";

    protected TeamUserAdderImpl(Context context) {
        super(context);
    }

    // Stores the returned team user locally, then reports the result to the callback.
    private void dispatchResult(final EtTeamUser model) {
        // The upsert's ResultModel becomes the error argument, reported together with the team
        // user from the server.
        DaoFactory.newUpserter(context).upsert(new ResultCallback<CounterSet>() {
            @Override
            public void onResult(CounterSet counters, ResultModel result) {
                if (callback != null) {
                    callback.onComplete(requestTag, model, result);
                }
            }
        }, true, model);
    }

    /**
     * Results come only through the callback; nothing is returned.
     */
    @Override
    public void addUser(LoadCallback<EtTeamUser> callback, String tag, Object... entities) {
        TeamUserAdderImpl.this.callback = callback;
        TeamUserAdderImpl.this.requestTag = tag;
        if (TeamUserAdderImpl.this.callback != null) {
            TeamUserAdderImpl.this.callback.onStart(TeamUserAdderImpl.this.requestTag);
        }

        // Offline is checked before the argument list, so an empty call while offline reports no
        // network instead of throwing.
        if (!NetworkUtil.isConnected(context)) {//No network
            if (TeamUserAdderImpl.this.callback != null) {
                TeamUserAdderImpl.this.callback.onComplete(TeamUserAdderImpl.this.requestTag, null, ApiResults.noNetworkResult());
            }
            return;
        }

        List<Object> listParams = Arrays.asList(entities);
        if (ListUtils.isNullOrEmpty(listParams)) {
            throw new UnsupportedOperationException("submit empty data to server");
        }

        // Both flags are false, matching the broadcast save rather than the updater, which passes
        // true for the first.
        RequestBody request = RequestBodies.buildRequestBody(RequestBodies.buildAuthParams(context), false, false, listParams);

        RetrofitClient.getInstance().create(ApiService.class).addTeamUser(request).enqueue(new Callback<ResponseCommon<JsonObject>>() {
            @Override
            public void onFailure(Call<ResponseCommon<JsonObject>> call, Throwable t) {
                if (TeamUserAdderImpl.this.callback != null) {
                    ResultModel result = ApiResults.serverErrorResult();
                    result.setMessage(t.getMessage());
                    TeamUserAdderImpl.this.callback.onComplete(TeamUserAdderImpl.this.requestTag, null, result);
                }
                LogUtils.error("team user add error", t.toString());
            }

            @Override
            public void onResponse(Call<ResponseCommon<JsonObject>> call, Response<ResponseCommon<JsonObject>> response) {
                try {
                    ResponseCommon<JsonObject> responseCommon = response.body();
                    int status = responseCommon.getStatus();
                    String msg = responseCommon.getMsg();
                    JsonObject dataObj = responseCommon.getData();
                    // On status 0 the team user under its entity name is upserted and reported; a
                    // missing key gives null from Gson, which is passed on as is.
                    if (status == 0) {
                        String tableName = Eu.getEntityName(EtTeamUser.class);
                        EtTeamUser teamUser = gson.fromJson(dataObj.get(tableName), EtTeamUser.class);
                        dispatchResult(teamUser);
                    } else {
                        // When handleStatus returns true, onComplete is not called for this
                        // request.
                        if (!handleStatus(status)) {
                            if (TeamUserAdderImpl.this.callback != null) {
                                ResultModel result = ApiResults.emptyResult();
                                result.setMessage(msg);
                                result.setStatus(status);
                                TeamUserAdderImpl.this.callback.onComplete(TeamUserAdderImpl.this.requestTag, null, result);
                            }
                        }
                        LogUtils.error("team user add error", "status", "" + status, "mesg", msg);
                    }
                } catch (Exception e) {
                    // A null body or data object and any parse error are reported as a server
                    // error with the exception message.
                    if (TeamUserAdderImpl.this.callback != null) {
                        ResultModel result = ApiResults.serverErrorResult();
                        result.setMessage(e.getMessage());
                        TeamUserAdderImpl.this.callback.onComplete(TeamUserAdderImpl.this.requestTag, null, result);
                    }
                    LogUtils.error("team user add error", e.toString());
                }
            }
        });
    }
}
