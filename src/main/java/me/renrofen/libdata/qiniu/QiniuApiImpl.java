/*
 * Fetches a Qiniu upload token or a download URL from the server through Retrofit and hands the
 * string to a LoadCallback. Both methods send the auth parameters plus an optional bucket or a
 * required key, and both decode into ResponseQiniuOAuth, reading getToken for uploads and getUrl
 * for downloads. Status 0 resolves with that string; any other status goes to handleStatus and, if
 * it returns false, to the callback as a ResultModel, while exceptions and transport failures
 * become server-error results. Offline calls resolve synchronously with a null value.
 */
package me.renrofen.libdata.qiniu;

import android.content.Context;

import java.util.Map;

import me.renrofen.libdata.error.ApiResults;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.network.ApiService;
import me.renrofen.libdata.network.RequestBodies;
import me.renrofen.libdata.network.RetrofitClient;
import me.renrofen.libdata.remote.BaseRemote;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libdata.server.response.ResponseQiniuOAuth;
import me.renrofen.libutil.NetworkUtil;
import me.renrofen.libutil.StringUtil;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each call keeps its own callback, so requests that overlap on one instance each answer their own
 * caller.
 */
public class QiniuApiImpl extends BaseRemote implements QiniuApi {
    protected QiniuApiImpl(Context context) {
        super(context);
    }

    @Override
    public void getUploadToken(LoadCallback<String> callback, final String tag, String bucket) {
        // The response handlers below read this request's own callback.
        final LoadCallback<String> listener = callback;
        // onStart is sent before the network check, so offline callers get onStart and onComplete
        // back to back before this method returns.
        if (callback != null) {
            callback.onStart(tag);
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onComplete(tag, null, ApiResults.noNetworkResult());
            }
            return;
        }
        Map<String, Object> params = RequestBodies.buildAuthParams(context);
        // A bucket that StringUtil.isEmpty rejects is left out of the body instead of being sent
        // blank.
        if (!StringUtil.isEmpty(bucket))
            params.put("bucket", bucket);
        RequestBody body = RequestBodies.buildRequestBodyFromMap(params, true, false);
        ApiService api = RetrofitClient.getInstance().create(ApiService.class);
        // getQiniuToken returns ResponseQiniuOAuth itself rather than a ResponseCommon wrapper, so
        // status, message and token all sit on one object.
        Call<ResponseQiniuOAuth> call = api.getQiniuToken(body);
        call.enqueue(new Callback<ResponseQiniuOAuth>() {
            @Override
            public void onResponse(Call<ResponseQiniuOAuth> call, Response<ResponseQiniuOAuth> response) {
                try {
                    // A non-2xx response leaves body() null; getStatus then throws into the catch
                    // and yields a server-error result.
                    ResponseQiniuOAuth data = response.body();
                    if (data.getStatus() == 0) {
                        if (listener != null) {
                            listener.onComplete(tag, data.getToken(), null);
                        }
                    } else {
                        // When handleStatus returns true, the listener gets no onComplete for this
                        // request.
                        if (!handleStatus(data.getStatus())) {
                            if (listener != null) {
                                ResultModel result = ApiResults.emptyResult();
                                result.setMessage(data.getMsg());
                                result.setStatus(data.getStatus());
                                listener.onComplete(tag, null, result);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions here include any thrown by listener.onComplete on the success
                    // path, which then receives a second onComplete carrying a server error.
                    if (listener != null) {
                        ResultModel result = ApiResults.serverErrorResult();
                        result.setMessage(e.getMessage());
                        listener.onComplete(tag, null, result);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseQiniuOAuth> call, Throwable t) {
                // The throwable's message, possibly null, becomes the result message; its status
                // is left as serverErrorResult sets it.
                if (listener != null) {
                    ResultModel result = ApiResults.serverErrorResult();
                    result.setMessage(t.getMessage());
                    listener.onComplete(tag, null, result);
                }
            }
        });
    }

    /**
     * Follows getUploadToken step for step, except that the key is required and the success value
     * is the URL.
     */
    @Override
    public void getFileUrl(LoadCallback<String> callback, final String tag, String key) {
        final LoadCallback<String> listener = callback;
        if (callback != null) {
            callback.onStart(tag);
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onComplete(tag, null, ApiResults.noNetworkResult());
            }
            return;
        }
        // An empty key throws only after onStart and only when online; offline, the no-network
        // result is returned first.
        if (StringUtil.isEmpty(key))
            throw new UnsupportedOperationException("submit empty data to server");
        Map<String, Object> params = RequestBodies.buildAuthParams(context);
        // Unlike bucket, key is always put, since the check above has already rejected empty
        // values.
        params.put("key", key);
        RequestBody body = RequestBodies.buildRequestBodyFromMap(params, true, false);
        ApiService api = RetrofitClient.getInstance().create(ApiService.class);
        // getQiniuDownload answers with the same ResponseQiniuOAuth type, so handling mirrors the
        // token call.
        Call<ResponseQiniuOAuth> call = api.getQiniuDownload(body);
        call.enqueue(new Callback<ResponseQiniuOAuth>() {
            @Override
            public void onResponse(Call<ResponseQiniuOAuth> call, Response<ResponseQiniuOAuth> response) {
                try {
                    ResponseQiniuOAuth data = response.body();
                    if (data.getStatus() == 0) {
                        if (listener != null) {
                            // The URL, not the token, is read from the shared response type.
                            listener.onComplete(tag, data.getUrl(), null);
                        }
                    } else {
                        if (!handleStatus(data.getStatus())) {
                            if (listener != null) {
                                ResultModel result = ApiResults.emptyResult();
                                result.setMessage(data.getMsg());
                                result.setStatus(data.getStatus());
                                listener.onComplete(tag, null, result);
                            }
                        }
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        ResultModel result = ApiResults.serverErrorResult();
                        result.setMessage(e.getMessage());
                        listener.onComplete(tag, null, result);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseQiniuOAuth> call, Throwable t) {
                if (listener != null) {
                    ResultModel result = ApiResults.serverErrorResult();
                    result.setMessage(t.getMessage());
                    listener.onComplete(tag, null, result);
                }
            }
        });
    }
}
