/*
 * Sends a batch of entities to the save endpoint and turns the reply into a map from table name to
 * a typed list of entities, reported through CloudSaveCallback. The submit varargs form wraps its
 * arguments and delegates to submitList, which does the checks, builds the body and enqueues the
 * Retrofit call. Results arrive only on the callback, since both methods return null. The context
 * and gson it uses come from BaseRemote.
 */
package me.renrofen.libdata.e.a.cloudsave;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.error.ApiResults;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.network.ApiService;
import me.renrofen.libdata.network.RequestBodies;
import me.renrofen.libdata.network.RetrofitClient;
import me.renrofen.libdata.server.response.ResponseCommon;
import me.renrofen.libdata.remote.BaseRemote;
import me.renrofen.libdata.convert.ListParameterizedType;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.LogUtils;
import me.renrofen.libutil.NetworkUtil;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CloudSaveImpl extends BaseRemote implements CloudSaver {

    /**
     * Protected: outside this package and its subclasses, instances come from
     * CloudSaveFactory.create.
     */
    protected CloudSaveImpl(Context context) {
        super(context);
    }

    /**
     * Returns null on every path; the server's map reaches the caller only through
     * callback.onResult, on Retrofit's callback thread.
     */
    @Override
    public Map<String, List> submitList(final CloudSaveCallback callback, final String tag, List<Object> data) {
        // onStart fires before any check, so an empty list still signals a start and then throws
        // instead of reporting a result.
        if (callback != null) {
            callback.onStart(tag);
        }
        if (ListUtils.isNullOrEmpty(data)) {
            throw new UnsupportedOperationException("submit empty data to server");
        }

        // Offline is reported with a null map and the no-network result, and nothing is enqueued.
        if (!NetworkUtil.isConnected(context)) {//No network
            if (callback != null) {
                callback.onResult(tag, null, ApiResults.noNetworkResult());
            }
            return null;
        }

        Eu.removeCloudIgnoreField(data);
        // The body combines buildParams(context) with the entity list; both flags are true here,
        // whereas the team services pass other values.
        RequestBody request = RequestBodies.buildRequestBody(RequestBodies.buildParams(context), true, true, data);

        RetrofitClient.getInstance().create(ApiService.class).saveData(request).enqueue(new Callback<ResponseCommon<JsonObject>>() {
            @Override
            public void onFailure(Call<ResponseCommon<JsonObject>> call, Throwable t) {
                // Transport failures carry the throwable's message in a server-error result and a
                // null map.
                if (callback != null) {
                    ResultModel result = ApiResults.serverErrorResult();
                    result.setMessage(t.getMessage());
                    callback.onResult(tag, null, result);
                }
                LogUtils.error("cloud save error", t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseCommon<JsonObject>> call, Response<ResponseCommon<JsonObject>> response) {
                try {
                    // For an unsuccessful HTTP response Retrofit leaves body() null, so getStatus
                    // throws and the catch below reports a server error.
                    ResponseCommon<JsonObject> responseCommon = response.body();
                    int status = responseCommon.getStatus();
                    String msg = responseCommon.getMsg();
                    JsonObject dataObj = responseCommon.getData();
                    // Status 0 means success: every key of data is a table name and its value an
                    // array of rows of that table.
                    if (status == 0) {
                        Map<String, List> cloudMap = new HashMap<>();
                        Set<Map.Entry<String, JsonElement>> entrySet = dataObj.entrySet();
                        Class clazz;
                        JsonArray tableData;
                        String tableName;
                        for (Map.Entry<String, JsonElement> entry : entrySet) {
                            tableName = entry.getKey();
                            // The entity instance returned for the table name supplies the runtime
                            // class that ListParameterizedType turns into a List type for Gson; a
                            // key whose array holds two rows yields a list of two instances of
                            // that class under the same key.
                            clazz = Eu.getEntityFromName(tableName).getClass();
                            tableData = entry.getValue().getAsJsonArray();
                            cloudMap.put(tableName, gson.fromJson(tableData, new ListParameterizedType(clazz)));
                        }

                        // On success the error argument is null; on every failure path the map is
                        // null instead.
                        if (callback != null) {
                            callback.onResult(tag, cloudMap, null);
                        }
                    } else {
                        // When handleStatus returns true, the callback gets no onResult for this
                        // request, though the status is still logged.
                        if (!handleStatus(status)) {
                            if (callback != null) {
                                ResultModel result = ApiResults.emptyResult();
                                result.setMessage(msg);
                                result.setStatus(status);
                                callback.onResult(tag, null, result);
                            }
                        }
                        LogUtils.error("cloud save error", "status", "" + status, "mesg", msg);
                    }
                } catch (Exception e) {
                    // Any exception while reading or converting the reply, including a non-array
                    // value under a table key, is reported as a server error with its message.
                    if (callback != null) {
                        ResultModel result = ApiResults.serverErrorResult();
                        result.setMessage(e.getMessage());
                        callback.onResult(tag, null, result);
                    }
                    LogUtils.error("cloud save error", e.toString());
                }
            }
        });

        return null;
    }

    /**
     * Copies the varargs into a new list and delegates; a null array returns null without calling
     * onStart or onResult, and an empty one reaches submitList and throws there.
     */
    @Override
    public Map<String, List> submit(CloudSaveCallback callback, String tag, Object... objects) {
        if (objects != null) {
            List<Object> data = new ArrayList<>();
            for (Object object : objects) {
                data.add(object);
            }
            return submitList(callback, tag, data);
        }
        return null;
    }
}
