/*
 * Sends a team update to the updateTeam endpoint, using the first entity's id as the path
 * argument, then parses the returned team, upserts it locally and reports it to the caller after
 * the write finishes. The latest callback and tag are held in fields that the asynchronous
 * callbacks read when they fire.
 */
package me.renrofen.libdata.e.a.team;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.userteam.EtTeam;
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

public class TeamUpdaterImpl extends BaseRemote implements TeamUpdater {
    private LoadCallback<EtTeam> callback;
    /**
     * Starts empty and keeps its previous value when update gets a null tag.
     */
    private String requestTag = "";

    protected TeamUpdaterImpl(Context context) {
        super(context);
    }

    // Stores the returned team locally, then reports the result to the callback.
    private void dispatchResult(final EtTeam model) {
        // The caller gets the team together with the upsert's result, so a storage error arrives
        // with a non-null team.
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
     * Unlike the joiner, onStart receives the stored tag, so a null tag shows up as the previous
     * or empty tag in both onStart and onComplete.
     */
    @Override
    public void update(LoadCallback<EtTeam> callback, String requestTag, Object... entities) {
        TeamUpdaterImpl.this.callback = callback;

        if (requestTag != null) {
            TeamUpdaterImpl.this.requestTag = requestTag;
        }
        if (TeamUpdaterImpl.this.callback != null) {
            TeamUpdaterImpl.this.callback.onStart(TeamUpdaterImpl.this.requestTag);
        }

        if (!NetworkUtil.isConnected(context)) {//No network
            if (TeamUpdaterImpl.this.callback != null) {
                TeamUpdaterImpl.this.callback.onComplete(TeamUpdaterImpl.this.requestTag, null, ApiResults.noNetworkResult());
            }
            return;
        }

        // Offline exits first; an empty argument list throws only when the device is connected.
        List<Object> listParams = Arrays.asList(entities);
        if (ListUtils.isNullOrEmpty(listParams)) {
            throw new UnsupportedOperationException("submit empty data to server");
        }

        RequestBody request = RequestBodies.buildRequestBody(RequestBodies.buildAuthParams(context), true, false, listParams);

        // The path id is the string value of the first entity's id field, read through
        // Eu.getFieldStringValue, while the body carries all entities; for update(cb, "t", team)
        // where team's id is "42", the call goes to updateTeam("42", body).
        RetrofitClient.getInstance().create(ApiService.class).updateTeam(Eu.getFieldStringValue(listParams.get(0), "id"), request).enqueue(new Callback<ResponseCommon<JsonObject>>() {
            @Override
            public void onFailure(Call<ResponseCommon<JsonObject>> call, Throwable t) {
                if (TeamUpdaterImpl.this.callback != null) {
                    ResultModel result = ApiResults.serverErrorResult();
                    result.setMessage(t.getMessage());
                    TeamUpdaterImpl.this.callback.onComplete(TeamUpdaterImpl.this.requestTag, null, result);
                }
                LogUtils.error("team update error", t.toString());
            }

            @Override
            public void onResponse(Call<ResponseCommon<JsonObject>> call, Response<ResponseCommon<JsonObject>> response) {
                try {
                    ResponseCommon<JsonObject> responseCommon = response.body();
                    int status = responseCommon.getStatus();
                    String msg = responseCommon.getMsg();
                    JsonObject dataObj = responseCommon.getData();
                    // On status 0 the team is upserted and reported even if the reply lacks the
                    // team key, in which case Gson yields null and that null is passed to the
                    // upsert.
                    if (status == 0) {
                        String tableName = Eu.getEntityName(EtTeam.class);
                        EtTeam team = gson.fromJson(dataObj.get(tableName), EtTeam.class);
                        dispatchResult(team);
                    } else {
                        // Statuses for which handleStatus returns true skip the callback but are
                        // still logged.
                        if (!handleStatus(status)) {
                            if (TeamUpdaterImpl.this.callback != null) {
                                ResultModel result = ApiResults.emptyResult();
                                result.setMessage(msg);
                                result.setStatus(status);
                                TeamUpdaterImpl.this.callback.onComplete(TeamUpdaterImpl.this.requestTag, null, result);
                            }
                        }
                        LogUtils.error("team update error", "status", "" + status, "mesg", msg);
                    }
                } catch (Exception e) {
                    // A null body, null data or a parse error becomes a server error with the
                    // exception message.
                    if (TeamUpdaterImpl.this.callback != null) {
                        ResultModel result = ApiResults.serverErrorResult();
                        result.setMessage(e.getMessage());
                        TeamUpdaterImpl.this.callback.onComplete(TeamUpdaterImpl.this.requestTag, null, result);
                    }
                    LogUtils.error("team update error", e.toString());
                }
            }
        });
    }
}
