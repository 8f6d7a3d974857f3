/*
 * Sends an edit of a team-user record to the server and, on success, stores the returned record
 * locally before reporting it. remove keeps the listener and tag in fields, checks the network,
 * builds an authenticated body from the given entities and enqueues the call with the first
 * entity's id. The asynchronous callbacks read those fields only when they fire, so a second
 * remove on the same instance before the first answer arrives sends the earlier result to the
 * newer listener and tag. A nonzero status that handleStatus takes produces no onComplete from
 * this class.
 */
package me.renrofen.libdata.e.a.team;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import me.renrofen.libdata.network.ApiService;
import me.renrofen.libdata.network.RequestBodies;
import me.renrofen.libdata.network.RetrofitClient;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.error.ApiResults;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.server.response.ResponseCommon;
import me.renrofen.libdata.task.local.CommandExecutor;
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

public class TeamUserUpdater extends BaseRemote implements TeamRemover {
    /**
     * Tag passed back in every listener call; remove sets it and the asynchronous callbacks read
     * it later.
     */
    private String tag = "";

    /**
     * Receiver of onStart and onComplete; remove replaces it on each call, and when it is null
     * results are only logged or dropped.
     */
    private LoadCallback<EtTeamUser> listener;

    public TeamUserUpdater(Context context) {
        super(context);
    }

    /**
     * Saves the server's copy of the team user locally and hands the listener that user with the
     * save's result only once the save calls back, so the caller sees the record after it is
     * stored.
     */
    private void refreshUser(final EtTeamUser user) {
        CommandExecutor.forSave(context).save(new ResultCallback<CounterSet>() {
            @Override
            public void onResult(CounterSet counters, ResultModel result) {
                if (listener != null) {
                    listener.onComplete(tag, user, result);
                }
            }
        }, true, user);
    }

    @Override
    public void remove(LoadCallback<EtTeamUser> listener, String tag, Object... data) {
        this.listener = listener;
        this.tag = tag;
        if (this.listener != null) {
            this.listener.onStart(tag);
        }

        // With no network the listener gets onStart and then onComplete with a no-network result,
        // and nothing is sent.
        if (!NetworkUtil.isConnected(context)) {
            if (this.listener != null) {
                this.listener.onComplete(this.tag, null, ApiResults.noNetworkResult());
            }
            return;
        }

        // 数据校验
        List<Object> entities = Arrays.asList(data);
        // Empty input throws here, after onStart has already gone out and without any onComplete.
        if (ListUtils.isNullOrEmpty(entities)) {
            throw new UnsupportedOperationException("submit empty data to server");
        }

        // 编辑字段
        RequestBody body = RequestBodies.buildRequestBody(RequestBodies.buildAuthParams(context),
                false, false, entities);

        // Only the id field of the first entity goes into the URL; all entities travel in the
        // body.
        Call<ResponseCommon<JsonObject>> call
                = RetrofitClient.getInstance()
                .create(ApiService.class)
                .updateTeamUser(Eu.getFieldStringValue(entities.get(0), "id"), body);

        call.enqueue(new Callback<ResponseCommon<JsonObject>>() {
            @Override
            public void onFailure(Call<ResponseCommon<JsonObject>> call, Throwable t) {
                if (null != TeamUserUpdater.this.listener) {
                    ResultModel resultModel = ApiResults.serverErrorResult();
                    resultModel.setMessage(t.getMessage());
                    TeamUserUpdater.this.listener.onComplete(TeamUserUpdater.this.tag, null, resultModel);
                }
                LogUtils.error("team user update error", t.toString());
            }

            @Override
            public void onResponse(Call<ResponseCommon<JsonObject>> call, Response<ResponseCommon<JsonObject>> response) {
                // A missing body or data object makes the reads below throw, and the catch turns
                // that into a server-error result carrying the exception message.
                try {
                    ResponseCommon<JsonObject> responseBody = response.body();
                    int status = responseBody.getStatus();
                    String msg = responseBody.getMsg();

                    if (status == 0) {
                        JsonObject info = responseBody.getData();
                        String entityName = Eu.getEntityName(EtTeamUser.class);
                        // The record sits inside the data object under the entity name that Eu
                        // derives from EtTeamUser, not at its top level.
                        EtTeamUser teamUser
                                = gson.fromJson(info.get(entityName), EtTeamUser.class);
                        refreshUser(teamUser);
                    } else {

                        // When handleStatus does not take the status, the listener gets an empty
                        // result carrying the server's message and status; the status is logged
                        // either way.
                        if (!handleStatus(status)) {
                            if (null != TeamUserUpdater.this.listener) {
                                ResultModel resultModel = ApiResults.emptyResult();
                                resultModel.setMessage(msg);
                                resultModel.setStatus(status);
                                TeamUserUpdater.this.listener.onComplete(TeamUserUpdater.this.tag, null, resultModel);
                            }
                        }

                        LogUtils.error("team user update error", "status", "" + status, "mesg", msg);
                    }
                } catch (Exception e) {
                    if (null != TeamUserUpdater.this.listener) {
                        ResultModel resultModel = ApiResults.serverErrorResult();
                        resultModel.setMessage(e.getMessage());
                        TeamUserUpdater.this.listener.onComplete(TeamUserUpdater.this.tag, null, resultModel);
                    }
                    LogUtils.error("team user update error", e.toString());
                }
            }
        });

    }
}
