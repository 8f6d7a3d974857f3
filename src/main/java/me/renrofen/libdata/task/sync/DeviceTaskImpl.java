/*
 * Registers a user device with the server and hands the returned device record to the caller.
 * saveDevice reports onStart, stops with a no-network result when offline, wraps the entities in
 * an authenticated body and enqueues the call. The callbacks capture the listener and tag
 * parameters rather than reading the field, so each request reports to the listener it was started
 * with. On status zero the parsed device is passed with a null result, and nothing is stored
 * locally.
 */
package me.renrofen.libdata.task.sync;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.renrofen.libdata.network.ApiService;
import me.renrofen.libdata.network.RequestBodies;
import me.renrofen.libdata.network.RetrofitClient;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.userteam.EtUserDevice;
import me.renrofen.libdata.error.ApiResults;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.server.response.ResponseCommon;
import me.renrofen.libdata.remote.BaseRemote;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.LogUtils;
import me.renrofen.libutil.NetworkUtil;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceTaskImpl extends BaseRemote implements DeviceTask {
    /**
     * Read only inside saveDevice itself; the network callbacks use the captured parameter of the
     * same name.
     */
    private LoadCallback<EtUserDevice> listener;

    public DeviceTaskImpl(Context context) {
        super(context);
    }

    @Override
    public void saveDevice(final LoadCallback<EtUserDevice> listener, final String tag, Object... data) {
        this.listener = listener;
        if (this.listener != null) {
            this.listener.onStart(tag);
        }

        if (!NetworkUtil.isConnected(context)) {
            if (this.listener != null) {
                this.listener.onComplete(tag, null, ApiResults.noNetworkResult());
            }
            return;
        }

        // 数据校验
        List<Object> entities = new ArrayList<>();
        // A null array leaves the list empty, so it reaches the same exception as an empty call.
        if (data != null) {
            entities = Arrays.asList(data);
        }

        // Empty input throws rather than calling onComplete, although onStart has already been sent.
        if (ListUtils.isNullOrEmpty(entities)) {
            throw new UnsupportedOperationException("submit empty data to server");
        }

        // 编辑字段
        RequestBody body = RequestBodies.buildRequestBody(RequestBodies.buildAuthParams(context),
                true, false, entities);

        // No id goes in the URL; the whole entity list travels in the body.
        Call<ResponseCommon<JsonObject>> call
                = RetrofitClient.getInstance()
                .create(ApiService.class)
                .registerDevice(body);

        call.enqueue(new Callback<ResponseCommon<JsonObject>>() {
            @Override
            public void onFailure(Call<ResponseCommon<JsonObject>> call, Throwable t) {
                if (null != listener) {
                    ResultModel resultModel = ApiResults.serverErrorResult();
                    resultModel.setMessage(t.getMessage());
                    listener.onComplete(tag, null, resultModel);
                }
                LogUtils.error("save user-device info", t.toString());
            }

            @Override
            public void onResponse(Call<ResponseCommon<JsonObject>> call,
                                   Response<ResponseCommon<JsonObject>> response) {
                // A missing body makes the reads below throw; the catch reports that as a
                // server-error result with the exception message.
                try {
                    ResponseCommon<JsonObject> body = response.body();
                    int status = body.getStatus();
                    String msg = body.getMsg();

                    // The data object is read before the status check, but only a status-zero
                    // answer uses it.
                    JsonObject info = body.getData();

                    if (status == 0) {
                        String entityName = Eu.getEntityName(EtUserDevice.class);
                        // The device sits inside the data object under the entity name that Eu
                        // derives from EtUserDevice.
                        EtUserDevice device = gson.fromJson(
                                info.get(entityName),
                                EtUserDevice.class);
                        if (null != listener) {
                            listener.onComplete(tag, device, null);
                        }
                    } else {
                        // If handleStatus does not take the status, the listener gets an empty
                        // result with the server's message and status; either way the status is
                        // logged.
                        if (!handleStatus(status)) {
                            if (null != listener) {
                                ResultModel resultModel = ApiResults.emptyResult();
                                resultModel.setMessage(msg);
                                resultModel.setStatus(status);
                                listener.onComplete(tag, null, resultModel);
                            }
                        }

                        LogUtils.error("save user-device info", "status", "" + status, "mesg", msg);
                    }

                } catch (Exception e) {
                    if (null != listener) {
                        ResultModel resultModel = ApiResults.serverErrorResult();
                        resultModel.setMessage(e.getMessage());
                        listener.onComplete(tag, null, resultModel);
                    }
                    LogUtils.error("save user-device info", e.toString());
                }
            }
        });
    }
}
