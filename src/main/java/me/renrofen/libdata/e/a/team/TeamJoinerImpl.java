/*
 * Sends the join parameters to the createTeamBase endpoint, reads a team and a team user from the
 * reply, stores both locally through a batch upsert and only then reports them to the caller as a
 * map keyed by entity name. The callback and tag of the latest join call are kept in fields, and
 * the asynchronous Retrofit and upsert callbacks read those fields when they fire, so they report
 * to whichever join ran last.
 */
package me.renrofen.libdata.e.a.team;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.userteam.EtTeam;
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

public class TeamJoinerImpl extends BaseRemote implements TeamJoiner {
    /**
     * Set on each join call; read later by the Retrofit callbacks and dispatchResult.
     */
    private LoadCallback<Map<String, Object>> callback;
    /**
     * Starts empty and is only overwritten by a non-null tag, so a null tag reuses the previous
     * one: after join(cb, "a", ...) then join(cb, null, ...), onStart gets null but onComplete
     * gets "a".
     */
    private String requestTag = "";

    protected TeamJoinerImpl(Context context) {
        super(context);
    }

    // Stores the returned entities locally, then reports the result to the callback.
    private void dispatchResult(final Map<String, Object> retMaps, List<Object> models) {
        // The upsert's own ResultModel is passed as the error argument, so a storage failure is
        // reported alongside the server's map; the map is delivered whether or not the write
        // succeeded.
        DaoFactory.newUpserter(context).upsertBatch(new ResultCallback<CounterSet>() {
            @Override
            public void onResult(CounterSet counters, ResultModel result) {
                if (callback != null) {
                    callback.onComplete(requestTag, retMaps, result);
                }
            }
        }, true, models);
    }

    /**
     * Every outcome goes to the stored callback; nothing is returned.
     */
    @Override
    public void join(LoadCallback<Map<String, Object>> callback, String tag, Object... values) {
        TeamJoinerImpl.this.callback = callback;

        if (tag != null) {
            requestTag = tag;
        }
        if (TeamJoinerImpl.this.callback != null) {
            TeamJoinerImpl.this.callback.onStart(tag);
        }

        // Offline returns before the argument check, so an empty call only throws when online.
        if (!NetworkUtil.isConnected(context)) {//No network
            if (TeamJoinerImpl.this.callback != null) {
                TeamJoinerImpl.this.callback.onComplete(requestTag, null, ApiResults.noNetworkResult());
            }
            return;
        }

        List<Object> listParams = Arrays.asList(values);
        if (ListUtils.isNullOrEmpty(listParams)) {
            throw new UnsupportedOperationException("submit empty data to server");
        }

        // The varargs are sent as the entity list with auth parameters; the flags here are true
        // and false.
        RequestBody request = RequestBodies.buildRequestBody(RequestBodies.buildAuthParams(context), true, false, listParams);

        RetrofitClient.getInstance().create(ApiService.class).createTeamBase(request).enqueue(new Callback<ResponseCommon<JsonObject>>() {
            @Override
            public void onFailure(Call<ResponseCommon<JsonObject>> call, Throwable t) {
                if (TeamJoinerImpl.this.callback != null) {
                    ResultModel result = ApiResults.serverErrorResult();
                    result.setMessage(t.getMessage());
                    TeamJoinerImpl.this.callback.onComplete(requestTag, null, result);
                }
                LogUtils.error("team add error", t.toString());
            }

            @Override
            public void onResponse(Call<ResponseCommon<JsonObject>> call, Response<ResponseCommon<JsonObject>> response) {
                try {
                    ResponseCommon<JsonObject> responseCommon = response.body();
                    int status = responseCommon.getStatus();
                    String msg = responseCommon.getMsg();
                    JsonObject dataObj = responseCommon.getData();
                    // Status 0 is success: the data object is read for one team and one team user,
                    // each under its entity name.
                    if (status == 0) {
                        Map<String, Object> retMaps = new HashMap<>();
                        String tableName = Eu.getEntityName(EtTeam.class);
                        EtTeam team = gson.fromJson(dataObj.get(tableName), EtTeam.class);
                        tableName = Eu.getEntityName(EtTeamUser.class);
                        EtTeamUser teamUser = gson.fromJson(dataObj.get(tableName), EtTeamUser.class);

                        // The map keys are the same entity names used to read the reply, so
                        // callers look up each object by Eu.getEntityName of its class.
                        retMaps.put(Eu.getEntityName(EtTeam.class), team);
                        retMaps.put(Eu.getEntityName(EtTeamUser.class), teamUser);

                        // Both objects must be present to be stored; if either key is missing, the
                        // caller gets a null map and a server-error result with no message, and
                        // nothing is upserted.
                        if (team != null && teamUser != null) {
                            List<Object> models = new ArrayList<>();
                            models.add(team);
                            models.add(teamUser);
                            dispatchResult(retMaps, models);
                        } else {
                            if (TeamJoinerImpl.this.callback != null) {
                                TeamJoinerImpl.this.callback.onComplete(requestTag, null, ApiResults.serverErrorResult());
                            }
                        }
                    } else {
                        // A status for which handleStatus returns true gets no onComplete, though
                        // it is still logged.
                        if (!handleStatus(status)) {
                            if (TeamJoinerImpl.this.callback != null) {
                                ResultModel result = ApiResults.emptyResult();
                                result.setMessage(msg);
                                result.setStatus(status);
                                TeamJoinerImpl.this.callback.onComplete(requestTag, null, result);
                            }
                        }
                        LogUtils.error("team add error", "status", "" + status, "mesg", msg);
                    }
                } catch (Exception e) {
                    // Parsing errors, a null body or a null data object end here as a server error
                    // with the exception message.
                    if (TeamJoinerImpl.this.callback != null) {
                        ResultModel result = ApiResults.serverErrorResult();
                        result.setMessage(e.getMessage());
                        TeamJoinerImpl.this.callback.onComplete(requestTag, null, result);
                    }
                    LogUtils.error("team add error", e.toString());
                }
            }
        });
    }
}
