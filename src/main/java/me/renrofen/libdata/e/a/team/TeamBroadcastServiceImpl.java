/*
 * Talks to the team broadcast endpoints: deleteBroadcast sends the id with an auth-only body and
 * reports a Boolean, and saveBroadcast sends one broadcast and reports the stored copy parsed from
 * the reply. Both fire onStart first, report offline as a null value with the no-network result,
 * throw on null input, then enqueue a Retrofit call whose outcome reaches LoadCallback.onComplete.
 * Nothing is written to the local database here.
 */
package me.renrofen.libdata.e.a.team;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.userteam.EtTeamBroadcast;
import me.renrofen.libdata.error.ApiResults;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.network.ApiService;
import me.renrofen.libdata.network.RequestBodies;
import me.renrofen.libdata.network.RetrofitClient;
import me.renrofen.libdata.server.response.ResponseCommon;
import me.renrofen.libdata.remote.BaseRemote;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libutil.NetworkUtil;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeamBroadcastServiceImpl extends BaseRemote implements TeamBroadcastService {
    /**
     * Protected; outside this package instances come from
     * TeamServiceFactory.createBroadcastService.
     */
    protected TeamBroadcastServiceImpl(Context context) {
        super(context);
    }

    /**
     * Passes broadcastId straight through as the path argument of deleteTeamBroadcast.
     */
    @Override
    public void deleteBroadcast(final LoadCallback<Boolean> callback, final String tag, String broadcastId) {
        if (callback != null) {
            callback.onStart(tag);
        }

        // The offline check runs before the null check, so a null id while offline is reported
        // as no network instead of throwing.
        if (!NetworkUtil.isConnected(context)) {//No network
            if (callback != null) {
                callback.onComplete(tag, null, ApiResults.noNetworkResult());
            }
            return;
        }

        // A null id throws after onStart has already fired.
        if (broadcastId == null) {
            throw new UnsupportedOperationException("submit empty data to server");
        }

        // The body carries only auth parameters; the id travels as the separate call argument.
        RequestBody request = RequestBodies.buildRequestBodyFromMap(RequestBodies.buildAuthParams(context), false, false);
        RetrofitClient.getInstance().create(ApiService.class).deleteTeamBroadcast(broadcastId, request).enqueue(new Callback<ResponseCommon<JsonObject>>() {
            @Override
            public void onFailure(Call<ResponseCommon<JsonObject>> call, Throwable t) {
                // Failures after the request was sent report false, while the offline path reports
                // null, so callers can see true, false or null.
                if (callback != null) {
                    ResultModel result = ApiResults.serverErrorResult();
                    result.setMessage(t.getMessage());
                    callback.onComplete(tag, false, result);
                }
            }

            @Override
            public void onResponse(Call<ResponseCommon<JsonObject>> call, Response<ResponseCommon<JsonObject>> response) {
                try {
                    // A null body throws in getStatus and is reported through the catch as a
                    // server error with false.
                    ResponseCommon<JsonObject> responseCommon = response.body();
                    int status = responseCommon.getStatus();
                    String msg = responseCommon.getMsg();
                    // Delete does not consult handleStatus, so every nonzero status reaches the
                    // callback with its message and status code.
                    if (status == 0) {
                        if (callback != null) {
                            callback.onComplete(tag, true, null);
                        }
                    } else {
                        if (callback != null) {
                            ResultModel result = ApiResults.emptyResult();
                            result.setMessage(msg);
                            result.setStatus(status);
                            callback.onComplete(tag, false, result);
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        ResultModel result = ApiResults.serverErrorResult();
                        result.setMessage(e.getMessage());
                        callback.onComplete(tag, false, result);
                    }
                }
            }
        });
    }

    /**
     * Reports the broadcast parsed from the reply, not the object passed in.
     */
    @Override
    public void saveBroadcast(final LoadCallback<EtTeamBroadcast> callback, final String tag, EtTeamBroadcast data) {
        if (callback != null) {
            callback.onStart(tag);
        }

        if (!NetworkUtil.isConnected(context)) {//No network
            if (callback != null) {
                callback.onComplete(tag, null, ApiResults.noNetworkResult());
            }
            return;
        }

        // As in delete, a null broadcast throws only when online, after onStart.
        if (data == null) {
            throw new UnsupportedOperationException("submit empty data to server");
        }

        // buildRequestBody takes a list, so the single broadcast is wrapped in a one-element list.
        List<Object> reqData = new ArrayList<>();
        reqData.add(data);

        // Both flags are false here, whereas cloud save and the joiner pass true for the first.
        RequestBody request = RequestBodies.buildRequestBody(RequestBodies.buildAuthParams(context), false, false, reqData);
        RetrofitClient.getInstance().create(ApiService.class).broadcastToTeam(request).enqueue(new Callback<ResponseCommon<JsonObject>>() {
            @Override
            public void onFailure(Call<ResponseCommon<JsonObject>> call, Throwable t) {
                if (callback != null) {
                    ResultModel result = ApiResults.serverErrorResult();
                    result.setMessage(t.getMessage());
                    callback.onComplete(tag, null, result);
                }
            }

            @Override
            public void onResponse(Call<ResponseCommon<JsonObject>> call, Response<ResponseCommon<JsonObject>> response) {
                try {
                    ResponseCommon<JsonObject> responseCommon = response.body();
                    int status = responseCommon.getStatus();
                    String msg = responseCommon.getMsg();
                    JsonObject dataObj = responseCommon.getData();
                    // On status 0 the broadcast is read under EtTeamBroadcast's entity name; if
                    // that key is absent Gson returns null and the callback gets a null broadcast
                    // with a null error.
                    if (status == 0) {
                        String tableName = Eu.getEntityName(EtTeamBroadcast.class);
                        EtTeamBroadcast result = gson.fromJson(dataObj.get(tableName), EtTeamBroadcast.class);
                        if (callback != null) {
                            callback.onComplete(tag, result, null);
                        }
                    } else {
                        // Unlike delete, a status for which handleStatus returns true produces no
                        // onComplete.
                        if (!handleStatus(status)) {
                            if (callback != null) {
                                ResultModel result = ApiResults.emptyResult();
                                result.setMessage(msg);
                                result.setStatus(status);
                                callback.onComplete(tag, null, result);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A null data object on status 0 also lands here, as a server error carrying
                    // the exception message.
                    if (callback != null) {
                        ResultModel result = ApiResults.serverErrorResult();
                        result.setMessage(e.getMessage());
                        callback.onComplete(tag, null, result);
                    }
                }
            }
        });
    }
}
