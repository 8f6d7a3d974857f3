/*
 * Sends broadcast delete and save requests through Retrofit and reports each outcome to a
 * LoadCallback. Both methods follow one sequence: onStart, a network check that ends early with a
 * no-network result, an argument check, a request body built from the auth parameters, then an
 * enqueued call whose handlers each end in at most one onComplete. A server status of 0 is
 * success; any other status, an exception while reading the reply, or a transport failure becomes
 * a ResultModel in the third argument. The context, gson and handleStatus used here come from
 * BaseRemote.
 */
package me.renrofen.libdata.broadcast;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.project.EtProjectBroadcast;
import me.renrofen.libdata.error.ApiResults;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.network.ApiService;
import me.renrofen.libdata.network.RequestBodies;
import me.renrofen.libdata.network.RetrofitClient;
import me.renrofen.libdata.remote.BaseRemote;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libdata.server.response.ResponseCommon;
import me.renrofen.libutil.NetworkUtil;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BroadcastApiImpl extends BaseRemote implements BroadcastApi {

    protected BroadcastApiImpl(Context context) {
        super(context);
    }

    /**
     * Resolves to TRUE on status 0 and to FALSE with a ResultModel otherwise; offline it resolves
     * to null instead of FALSE, so the error argument, not the Boolean alone, separates the cases.
     */
    @Override
    public void deleteBroadcast(final LoadCallback<Boolean> callback, final String tag, final String broadcastId) {
        // onStart fires before every check, so it precedes even the offline result and the null-id
        // exception, and after that exception no onComplete follows.
        if (callback != null) {
            callback.onStart(tag);
        }
        // When offline, onComplete gets a null result and the method returns before a null id
        // is ever checked.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onComplete(tag, null, ApiResults.noNetworkResult());
            }
            return;
        }
        // A null id is caught only after the network check, so it throws only when the device
        // is online.
        if (broadcastId == null)
            throw new UnsupportedOperationException("submit empty data to server");
        //创建RequestBody，参数是Map形式的
        Map<String, Object> params = RequestBodies.buildAuthParams(context);
        RequestBody body = RequestBodies.buildRequestBodyFromMap(params, false, false);
        // Retrofit's create builds a new ApiService proxy for each request; this class caches
        // none.
        ApiService api = RetrofitClient.getInstance().create(ApiService.class);
        // The id is passed as a separate argument to deleteProjectBroadcast, while the
        // body carries only the auth parameters.
        Call<ResponseCommon<JsonObject>> call = api.deleteProjectBroadcast(broadcastId, body);
        //请求网络
        call.enqueue(new Callback<ResponseCommon<JsonObject>>() {
            // Runs after deleteBroadcast has returned, on Retrofit's callback executor, which is
            // the main thread on Android by default; only the offline path answers synchronously.
            @Override
            public void onResponse(Call<ResponseCommon<JsonObject>> call, Response<ResponseCommon<JsonObject>> response) {
                try {
                    // body() is null for a non-2xx HTTP response, so getStatus throws and the
                    // catch reports a server error carrying the exception message.
                    ResponseCommon<JsonObject> bodyResponse = response.body();
                    int status = bodyResponse.getStatus();
                    String mesg = bodyResponse.getMsg();
                    if (status == 0) {
                        if (callback != null) {
                            callback.onComplete(tag, Boolean.TRUE, null);
                        }
                    } else {
                        // Unlike saveBroadcast, a nonzero status is not offered to handleStatus,
                        // so the callback always hears of it, with the server's status and message
                        // copied into an emptyResult.
                        if (callback != null) {
                            ResultModel result = ApiResults.emptyResult();
                            result.setMessage(mesg);
                            result.setStatus(status);
                            callback.onComplete(tag, Boolean.FALSE, result);
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        ResultModel result = ApiResults.serverErrorResult();
                        result.setMessage(e.getMessage());
                        callback.onComplete(tag, Boolean.FALSE, result);
                    }
                }
            }

            // Timeouts and connection failures after the network check arrive here; getMessage may
            // be null.
            @Override
            public void onFailure(Call<ResponseCommon<JsonObject>> call, Throwable t) {
                if (callback != null) {
                    ResultModel result = ApiResults.serverErrorResult();
                    result.setMessage(t.getMessage());
                    callback.onComplete(tag, Boolean.FALSE, result);
                }
            }
        });
    }

    /**
     * Uploads one entity and resolves with the server's copy of it; when handleStatus returns true
     * for a nonzero status, no onComplete is sent.
     */
    @Override
    public void saveBroadcast(final LoadCallback<EtProjectBroadcast> callback, final String tag, final EtProjectBroadcast entity) {
        if (callback != null) {
            callback.onStart(tag);
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onComplete(tag, null, ApiResults.noNetworkResult());
            }
            return;
        }
        //开始准备要提交的参数，参数是json数组格式的
        if (entity == null)
            throw new UnsupportedOperationException("submit empty data to server");
        //创建RequestBody，参数是Map形式的
        List<Object> list = new ArrayList<>();
        // The entity travels as a one-element list, the form buildRequestBody takes next to the
        // auth parameters.
        list.add(entity);
        Map<String, Object> params = RequestBodies.buildAuthParams(context);
        RequestBody body = RequestBodies.buildRequestBody(params, false, false, list);
        ApiService api = RetrofitClient.getInstance().create(ApiService.class);
        Call<ResponseCommon<JsonObject>> call = api.createProjectBroadcast(body);
        //请求网络
        call.enqueue(new Callback<ResponseCommon<JsonObject>>() {
            @Override
            public void onResponse(Call<ResponseCommon<JsonObject>> call, Response<ResponseCommon<JsonObject>> response) {
                try {
                    ResponseCommon<JsonObject> bodyResponse = response.body();
                    int status = bodyResponse.getStatus();
                    String mesg = bodyResponse.getMsg();
                    JsonObject jo = bodyResponse.getData();
                    if (status == 0) {
                        String name = Eu.getEntityName(EtProjectBroadcast.class);
                        // If data lacks that key, jo.get returns null and Gson returns null for a
                        // null element, so onComplete gets a null entity and a null error; a null
                        // data object throws into the catch instead.
                        EtProjectBroadcast data = gson.fromJson(jo.get(name), EtProjectBroadcast.class);
                        if (callback != null) {
                            callback.onComplete(tag, data, null);
                        }
                    } else {
                        if (!handleStatus(status)) {
                            if (callback != null) {
                                ResultModel result = ApiResults.emptyResult();
                                result.setMessage(mesg);
                                result.setStatus(status);
                                callback.onComplete(tag, null, result);
                            }
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        ResultModel result = ApiResults.serverErrorResult();
                        result.setMessage(e.getMessage());
                        callback.onComplete(tag, null, result);
                    }
                }
            }

            // Same failure mapping as the delete call, except the value argument is null rather
            // than FALSE.
            @Override
            public void onFailure(Call<ResponseCommon<JsonObject>> call, Throwable t) {
                if (callback != null) {
                    ResultModel result = ApiResults.serverErrorResult();
                    result.setMessage(t.getMessage());
                    callback.onComplete(tag, null, result);
                }
            }
        });
    }
}
