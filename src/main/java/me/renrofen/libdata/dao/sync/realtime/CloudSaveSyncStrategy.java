/*
 * Uploads a list of entity objects to the server in one request and turns the server's reply back
 * into entity objects. sync stores the tag, the callback and mode 1 in fields, rejects an empty
 * list, reports onStart, and stops with a no-network failure when offline. It then builds the
 * request body and either enqueues it, with results going only to the callback, or executes it on
 * the calling thread and returns the results. The reply's data object maps entity names to JSON
 * arrays, and each array is parsed as the class of the object that Eu.getEntityFromName returns
 * for its key.
 */
package me.renrofen.libdata.dao.sync.realtime;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.renrofen.libdata.network.ApiService;
import me.renrofen.libdata.network.RequestBodies;
import me.renrofen.libdata.network.RetrofitClient;
import me.renrofen.libdata.remote.BaseRemote;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.convert.ListParameterizedType;
import me.renrofen.libdata.error.ApiResults;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.server.response.ResponseCommon;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.LogUtils;
import me.renrofen.libutil.NetworkUtil;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CloudSaveSyncStrategy extends BaseRemote implements SyncStrategy {
    /**
     * Per-call state, set at the start of sync and read later by the async response handlers. A
     * second sync on the same instance before the reply arrives replaces the tag and callback that
     * the first reply reports to.
     */
    private String tag = "";
    private int syncMode = -1;
    private SyncCallback callback = null;

    public CloudSaveSyncStrategy(Context context) {
        super(context);
    }

    @Override
    public List<Object> sync(SyncCallback cb, boolean isAsync, String tag, List<Object> snapshot) {
        this.tag = tag;
        callback = cb;
        // Mode 1 is the value this class passes to every onFailure and onSuccess; the local
        // strategies use 2.
        syncMode = 1;

        // 安全检查,不允许空数据
        if (ListUtils.isNullOrEmpty(snapshot)) {
            // The check runs before onStart, so an empty or null list gives the caller an
            // exception and no callback at all.
            throw new UnsupportedOperationException("SyncRealtimeSaveToCloud data is empty");
        }

        // Shared by both paths: the async handler fills it and hands it to onSuccess, and the sync
        // path returns it. It stays empty when the status is non-zero or every entry fails.
        final List<Object> result = new ArrayList<>();

        // 通知调用者开始操作
        if (callback != null) {
            callback.onStart(this.tag);
        }

        // The offline check comes after onStart, so a callback sees onStart followed by onFailure.
        // In sync mode a null return means exactly this case, because the other sync outcomes
        // return a list.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onFailure(this.tag, syncMode, ApiResults.noNetworkResult());
            }
            return null;
        }

        // 排除有cloudIgnore标签的字段
        Eu.removeCloudIgnoreField(snapshot);

        // The body combines the parameters built from the context with the filtered snapshot, and
        // is built only once the network check has passed.
        RequestBody requestBody = RequestBodies.buildRequestBody(RequestBodies.buildParams(context),
                true, true, snapshot);
        Call<ResponseCommon<JsonObject>> call = RetrofitClient.getInstance().create(ApiService.class)
                .syncRealtime(requestBody);

        if (isAsync) {
            // enqueue returns at once and sync falls through to return null; Retrofit later calls
            // onResponse or onFailure, which on Android is normally the main thread.
            call.enqueue(new Callback<ResponseCommon<JsonObject>>() {
                @Override
                public void onResponse(Call<ResponseCommon<JsonObject>> call, Response<ResponseCommon<JsonObject>> raw) {
                    try {
                        ResponseCommon<JsonObject> response = raw.body();
                        int status = response.getStatus();
                        String msg = response.getMsg();
                        JsonObject data = response.getData();

                        // Status 0 means success. For example, data holding an array of two
                        // objects under one entity name and one object under another yields a
                        // result of three objects, grouped in the order the entries appear.
                        if (status == 0) {
                            for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                                try {
                                    // 类名
                                    String entityName = entry.getKey();
                                    // Any exception in looking up the name, reading the array or
                                    // parsing it is caught just below, so only that entry is
                                    // skipped and the others still reach the result.
                                    Class<?> clazz = Eu.getEntityFromName(entityName).getClass();

                                    JsonArray node = entry.getValue().getAsJsonArray();
                                    // Gson builds each array element as the type the
                                    // ListParameterizedType describes for clazz, and returns them
                                    // in a list.
                                    List<?> subList = gson.fromJson(node,
                                            new ListParameterizedType(clazz));
                                    if (!ListUtils.isNullOrEmpty(subList)) {
                                        result.addAll(subList);
                                    }
                                } catch (Exception ex) {
                                    // 容错处理，防止单个实体类型失败影响其它
                                    LogUtils.error("SyncRealtimeSaveToCloud error 1", ex.toString());
                                }
                            }
                            if (callback != null) {
                                // onSuccess is called even when result is empty, for instance when
                                // every entry was skipped.
                                callback.onSuccess(CloudSaveSyncStrategy.this.tag, syncMode, result);
                            }
                        } else {
                            // Failures are reported only when handleStatus(status) is false; the
                            // log line is written either way.
                            if (!handleStatus(status) && callback != null) {
                                // The error keeps the defaults of ApiResults.emptyResult but
                                // carries the server's own status and message.
                                ResultModel errorMsg = ApiResults.emptyResult();
                                errorMsg.setMessage(msg);
                                errorMsg.setStatus(status);
                                callback.onFailure(CloudSaveSyncStrategy.this.tag, syncMode, errorMsg);
                            }
                            LogUtils.error("SyncRealtimeSaveToCloud error 2", "status", "" + status, "mesg", msg);
                        }
                    } catch (Exception ex) {
                        // Any exception while reading the reply, such as from a missing body or
                        // data, ends as a server-error failure carrying the exception message.
                        if (callback != null) {
                            ResultModel errorMsg = ApiResults.serverErrorResult();
                            errorMsg.setMessage(ex.getMessage());
                            callback.onFailure(CloudSaveSyncStrategy.this.tag, syncMode, errorMsg);
                        }
                        LogUtils.error("SyncRealtimeSaveToCloud error 3", ex.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseCommon<JsonObject>> call, Throwable t) {
                    if (callback != null) {
                        ResultModel errorMsg = ApiResults.serverErrorResult();
                        errorMsg.setMessage(t.getMessage());
                        callback.onFailure(CloudSaveSyncStrategy.this.tag, syncMode, errorMsg);
                    }
                }
            });
        } else {
            ResponseCommon<JsonObject> response = null;
            try {
                // execute blocks the calling thread, and Android forbids network calls on the main
                // thread, so this path suits worker threads such as the one in
                // ServiceSyncRealTimeToCloud.
                response = call.execute().body();
                int status = response.getStatus();
                String msg = response.getMsg();
                JsonObject data = response.getData();

                if (status == 0) {
                    for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                        try {
                            // 类名
                            String entityName = entry.getKey();
                            Class<?> clazz = Eu.getEntityFromName(entityName).getClass();

                            JsonArray node = entry.getValue().getAsJsonArray();
                            List<?> subList = gson.fromJson(node,
                                    new ListParameterizedType(clazz));
                            if (!ListUtils.isNullOrEmpty(subList)) {
                                result.addAll(subList);
                            }
                        } catch (Exception ex) {
                            // 容错处理，防止单个实体类型失败影响其它
                            LogUtils.error("SyncRealtimeSaveToCloud error 4", ex.toString());
                        }
                    }
                } else {
                    // In sync mode a non-zero status is only logged; handleStatus is not consulted
                    // and the caller receives an empty list.
                    LogUtils.error("SyncRealtimeSaveToCloud error 5", "status", "" + status, "mesg", msg);
                }
            } catch (Exception ex) {
                // Failures before the entry loop land here, so the caller receives the empty
                // result list, not null.
                LogUtils.error("SyncRealtimeSaveToCloud error 6", ex.toString());
            }

            return result;
        }

        // Only the async path reaches here; its results arrive later through the callback.
        return null;
    }

    @Override
    public List<Object> syncAll(SyncCallback callback, boolean isAsync, String tag, Object... snapshot) {
        // Arrays.asList gives a fixed-size view of the varargs array; a null array becomes an
        // empty list, which sync then rejects with an exception.
        return sync(callback, isAsync, tag, snapshot != null ? Arrays.asList(snapshot) : new ArrayList<>());
    }
}
