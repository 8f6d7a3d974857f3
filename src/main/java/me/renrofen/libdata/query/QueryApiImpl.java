/*
 * Runs data queries through the single queryData endpoint and decodes the JSON reply into entity
 * objects for a QueryCallback. Every method nests the caller's map under data beside the auth
 * parameters, serializes the whole map with gson into a JSON body and enqueues the call. The
 * single-type methods read one block, named after the entity class, holding a count and a data
 * array; the multi-type methods walk every member of the data object and decode a list per key.
 * Deprecated and current variants differ only in parameter order. Offline results, unhandled
 * statuses, exceptions and transport failures all reach onResult with count 0, null data and a
 * ResultModel.
 */
package me.renrofen.libdata.query;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.renrofen.libdata.convert.ListParameterizedType;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.error.ApiResults;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.network.ApiService;
import me.renrofen.libdata.network.RequestBodies;
import me.renrofen.libdata.network.RetrofitClient;
import me.renrofen.libdata.remote.BaseRemote;
import me.renrofen.libdata.server.response.ResponseCommon;
import me.renrofen.libutil.LogUtils;
import me.renrofen.libutil.NetworkUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QueryApiImpl extends BaseRemote implements QueryApi {

    protected QueryApiImpl(Context context) {
        super(context);
    }

    /**
     * Callback-first form of queryList; the request, decoding and logging match it exactly.
     */
    @Deprecated
    @Override
    public <T> void queryListDeprecated(final QueryCallback<List<T>> callback, final String tag, final Class<T> entityClass, Map<String, Object> data) {
        // onStart precedes the network check, so an offline call delivers onStart and then
        // onResult before this method returns.
        if (callback != null) {
            callback.onStart(tag);
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (callback != null) {
                // Only err separates failure from an empty success, since both can carry count 0.
                callback.onResult(tag, 0, null, ApiResults.noNetworkResult());
            }
            return;
        }
        // Computed before sending and captured by the handler, where it selects the member of the
        // data object that holds this type's count and rows.
        final String name = Eu.getEntityName(entityClass);
        //创建RequestBody，参数是Map形式的
        Map<String, Object> params = RequestBodies.buildAuthParams(context);
        // The caller's map goes in whole under the key data; e.g. a map {page: 1} becomes {<auth
        // entries>, data: {page: 1}} in the JSON sent.
        params.put("data", data);
        String jsonParams = gson.toJson(params);
        //参数是json格式
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), jsonParams);//开始请求
        ApiService api = RetrofitClient.getInstance().create(ApiService.class);
        Call<ResponseCommon<JsonObject>> call = api.queryData(body);
        call.enqueue(new Callback<ResponseCommon<JsonObject>>() {
            @Override
            public void onResponse(Call<ResponseCommon<JsonObject>> call, Response<ResponseCommon<JsonObject>> response) {
                try {
                    // A non-2xx response makes body() null, so getStatus throws and the catch
                    // answers with a server error.
                    ResponseCommon<JsonObject> bodyResponse = response.body();
                    int status = bodyResponse.getStatus();
                    String mesg = bodyResponse.getMsg();
                    JsonObject jo = bodyResponse.getData();
                    if (status == 0) {
                        // Expected shape is data: {<name>: {count: N, data: [...]}}; e.g. {count:
                        // 42, data: [r1, r2]} gives onResult(tag, 42, [r1, r2], null), since count
                        // is the server's figure and need not equal the list size. A missing
                        // <name> block makes getAsJsonObject return null and the get throw.
                        int count = jo.getAsJsonObject(name).get("count").getAsInt();
                        // A missing data array gives null here, Gson returns null for it, and
                        // onResult then gets the count with a null list.
                        JsonArray array = jo.getAsJsonObject(name).getAsJsonArray("data");
                        List<T> objList = gson.fromJson(array, new ListParameterizedType(entityClass));
                        if (callback != null) {
                            callback.onResult(tag, count, objList, null);
                        }
                    } else {
                        // handleStatus gets the first say on a nonzero status; when it returns
                        // true onResult is skipped, yet the error is still logged below.
                        if (!handleStatus(status)) {
                            if (callback != null) {
                                ResultModel result = ApiResults.emptyResult();
                                result.setMessage(mesg);
                                result.setStatus(status);
                                callback.onResult(tag, 0, null, result);
                            }
                        }
                        LogUtils.error("querySingleType error", "error code", status + "", "error mesg", mesg);
                    }
                } catch (Exception e) {
                    // Covers a null body, a missing block, a count that is not a number and Gson
                    // decoding errors, each turned into a server-error result.
                    if (callback != null) {
                        ResultModel result = ApiResults.serverErrorResult();
                        result.setMessage(e.getMessage());
                        callback.onResult(tag, 0, null, result);
                    }
                    LogUtils.error("querySingleType error", e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseCommon<JsonObject>> call, Throwable t) {
                if (callback != null) {
                    ResultModel result = ApiResults.serverErrorResult();
                    result.setMessage(t.getMessage());
                    callback.onResult(tag, 0, null, result);
                }
                // The log takes only the throwable's message, not its stack trace.
                LogUtils.error("querySingleType error", t.getMessage());
            }
        });
    }

    /**
     * Current form of the single-type query, taking the entity class first and the callback last;
     * its interface names the tag dataTag.
     */
    @Override
    public <T> void queryList(final Class<T> entityClass, Map<String, Object> data, final String tag, final QueryCallback<List<T>> callback) {
        if (callback != null) {
            callback.onStart(tag);
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onResult(tag, 0, null, ApiResults.noNetworkResult());
            }
            return;
        }
        final String name = Eu.getEntityName(entityClass);
        //创建RequestBody，参数是Map形式的
        Map<String, Object> params = RequestBodies.buildAuthParams(context);
        params.put("data", data);
        // gson is BaseRemote's instance, so its configuration decides how the values in the
        // caller's map are written.
        String jsonParams = gson.toJson(params);
        //参数是json格式
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), jsonParams);//开始请求
        ApiService api = RetrofitClient.getInstance().create(ApiService.class);
        // A Retrofit Call can run only once, which is why each query builds a new one.
        Call<ResponseCommon<JsonObject>> call = api.queryData(body);
        call.enqueue(new Callback<ResponseCommon<JsonObject>>() {
            // Runs after queryList has returned, on Retrofit's callback executor, which is the
            // Android main thread by default.
            @Override
            public void onResponse(Call<ResponseCommon<JsonObject>> call, Response<ResponseCommon<JsonObject>> response) {
                try {
                    ResponseCommon<JsonObject> bodyResponse = response.body();
                    int status = bodyResponse.getStatus();
                    String mesg = bodyResponse.getMsg();
                    JsonObject jo = bodyResponse.getData();
                    if (status == 0) {
                        // count is read before the array, so a block without count fails the whole
                        // result even when rows are present.
                        int count = jo.getAsJsonObject(name).get("count").getAsInt();
                        JsonArray array = jo.getAsJsonObject(name).getAsJsonArray("data");
                        List<T> objList = gson.fromJson(array, new ListParameterizedType(entityClass));
                        if (callback != null) {
                            callback.onResult(tag, count, objList, null);
                        }
                    } else {
                        if (!handleStatus(status)) {
                            if (callback != null) {
                                ResultModel result = ApiResults.emptyResult();
                                result.setMessage(mesg);
                                result.setStatus(status);
                                callback.onResult(tag, 0, null, result);
                            }
                        }
                        LogUtils.error("querySingleType error", "error code", status + "", "error mesg", mesg);
                    }
                } catch (Exception e) {
                    // As in every method here, onResult on the success path runs inside the try,
                    // so an exception it throws is caught and the callback gets a second onResult
                    // with a server error.
                    if (callback != null) {
                        ResultModel result = ApiResults.serverErrorResult();
                        result.setMessage(e.getMessage());
                        callback.onResult(tag, 0, null, result);
                    }
                    LogUtils.error("querySingleType error", e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseCommon<JsonObject>> call, Throwable t) {
                if (callback != null) {
                    ResultModel result = ApiResults.serverErrorResult();
                    result.setMessage(t.getMessage());
                    callback.onResult(tag, 0, null, result);
                }
                // Logged under the same querySingleType label as the deprecated variant, so log
                // lines do not show which one ran.
                LogUtils.error("querySingleType error", t.getMessage());
            }
        });
    }

    /**
     * Fetches several entity types in one request and returns a map from each name in the reply to
     * its decoded list; tag is effectively final, which the anonymous handler needs, so
     * reassigning it would not compile.
     */
    @Override
    public void queryMulti(Map<String, Object> data, String tag, final QueryCallback<Map<String, List<Object>>> callback) {
        if (callback != null) {
            callback.onStart(tag);
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onResult(tag, 0, null, ApiResults.noNetworkResult());
            }
            return;
        }
        //创建RequestBody，参数是Map形式的
        Map<String, Object> params = RequestBodies.buildAuthParams(context);
        params.put("data", data);
        String jsonParams = gson.toJson(params);
        //参数是json格式
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), jsonParams);//开始请求
        ApiService api = RetrofitClient.getInstance().create(ApiService.class);
        Call<ResponseCommon<JsonObject>> call = api.queryData(body);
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
                        // A HashMap keeps no reply order, so callers look lists up by name; this
                        // local shadows the method's data parameter inside the handler.
                        Map<String, List<Object>> data = new HashMap<>();
                        // Every member of data is one entity block; e.g. {A: {count: 2, data: [a1,
                        // a2]}, B: {count: 0, data: []}} yields {A: [a1, a2], B: []}.
                        Set<Map.Entry<String, JsonElement>> set = jo.entrySet();
                        for (Map.Entry<String, JsonElement> entry : set) {
                            String name = entry.getKey();
                            // getAsJsonObject throws IllegalStateException when a member is not an
                            // object, and any such failure discards the lists built so far through
                            // the catch.
                            JsonObject jsonObject = entry.getValue().getAsJsonObject();
                            jsonObject.get("count").getAsInt();
                            // The list's element type is the runtime class of the object
                            // Eu.getEntityFromName returns for the key; a null return makes
                            // getClass throw.
                            Class<?> clazz = Eu.getEntityFromName(name).getClass();
                            // A member without data makes get return null and getAsJsonArray
                            // throw.
                            JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
                            List<Object> list = gson.fromJson(jsonArray, new ListParameterizedType(clazz));
                            data.put(name, list);
                        }
                        if (callback != null) {
                            // Success reports count 0; callers take sizes from the lists
                            // themselves.
                            callback.onResult(tag, 0, data, null);
                        }
                    } else {
                        if (!handleStatus(status)) {
                            if (callback != null) {
                                ResultModel result = ApiResults.emptyResult();
                                result.setMessage(mesg);
                                result.setStatus(status);
                                callback.onResult(tag, 0, null, result);
                            }
                        }
                        LogUtils.error("queryMultiType error", "error code", status + "", "error mesg", mesg);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        ResultModel result = ApiResults.serverErrorResult();
                        result.setMessage(e.getMessage());
                        callback.onResult(tag, 0, null, result);
                    }
                    LogUtils.error("queryMultiType error", e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseCommon<JsonObject>> call, Throwable t) {
                if (callback != null) {
                    ResultModel result = ApiResults.serverErrorResult();
                    result.setMessage(t.getMessage());
                    callback.onResult(tag, 0, null, result);
                }
                LogUtils.error("queryMultiType error", t.getMessage());
            }
        });
    }

    /**
     * Callback-first form of queryMulti with the same request, decoding and logging; here tag is
     * declared final, which queryMulti leaves implicit.
     */
    @Deprecated
    @Override
    public void queryMultiDeprecated(final QueryCallback<Map<String, List<Object>>> callback, final String tag, Map<String, Object> data) {
        if (callback != null) {
            callback.onStart(tag);
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onResult(tag, 0, null, ApiResults.noNetworkResult());
            }
            return;
        }
        //创建RequestBody，参数是Map形式的
        Map<String, Object> params = RequestBodies.buildAuthParams(context);
        params.put("data", data);
        String jsonParams = gson.toJson(params);
        //参数是json格式
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), jsonParams);//开始请求
        ApiService api = RetrofitClient.getInstance().create(ApiService.class);
        Call<ResponseCommon<JsonObject>> call = api.queryData(body);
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
                        Map<String, List<Object>> data = new HashMap<>();
                        Set<Map.Entry<String, JsonElement>> set = jo.entrySet();
                        for (Map.Entry<String, JsonElement> entry : set) {
                            String name = entry.getKey();
                            JsonObject jsonObject = entry.getValue().getAsJsonObject();
                            jsonObject.get("count").getAsInt();
                            // One key with no entity class behind it aborts the whole decode, so
                            // the callback never receives a partial map.
                            Class<?> clazz = Eu.getEntityFromName(name).getClass();
                            JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
                            List<Object> list = gson.fromJson(jsonArray, new ListParameterizedType(clazz));
                            data.put(name, list);
                        }
                        if (callback != null) {
                            callback.onResult(tag, 0, data, null);
                        }
                    } else {
                        if (!handleStatus(status)) {
                            if (callback != null) {
                                ResultModel result = ApiResults.emptyResult();
                                result.setMessage(mesg);
                                result.setStatus(status);
                                callback.onResult(tag, 0, null, result);
                            }
                        }
                        // Logged for every nonzero status, including ones handleStatus took, with
                        // the code and the server message.
                        LogUtils.error("queryMultiType error", "error code", status + "", "error mesg", mesg);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        ResultModel result = ApiResults.serverErrorResult();
                        result.setMessage(e.getMessage());
                        callback.onResult(tag, 0, null, result);
                    }
                    LogUtils.error("queryMultiType error", e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseCommon<JsonObject>> call, Throwable t) {
                if (callback != null) {
                    ResultModel result = ApiResults.serverErrorResult();
                    result.setMessage(t.getMessage());
                    callback.onResult(tag, 0, null, result);
                }
                LogUtils.error("queryMultiType error", t.getMessage());
            }
        });
    }
}
