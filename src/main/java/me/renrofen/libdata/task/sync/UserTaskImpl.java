/*
 * Pushes edits of user records to the server and keeps the returned user in both preferences and
 * the database. saveUser only wraps its arguments and defers to saveUserList, which reports
 * onStart, checks the network, builds an authenticated body and enqueues the call keyed by the
 * first entity's id. On a status-zero answer with a user, the user is written to AccountPrefs as
 * logged in, saved to the database, and only then handed to the listener with the save's result.
 */
package me.renrofen.libdata.task.sync;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import me.renrofen.libdata.network.ApiService;
import me.renrofen.libdata.network.RequestBodies;
import me.renrofen.libdata.network.RetrofitClient;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libdata.error.ApiResult;
import me.renrofen.libdata.error.ApiResults;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.server.response.ResponseCommon;
import me.renrofen.libdata.task.local.CommandExecutor;
import me.renrofen.libdata.db.CounterSet;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.remote.BaseRemote;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.NetworkUtil;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserTaskImpl extends BaseRemote implements UserTask {
    /**
     * Read by the network callbacks when they fire, so a later call on the same instance receives
     * an earlier call's results; the tag, by contrast, is captured per call.
     */
    private LoadCallback<EtUser> listener;

    protected UserTaskImpl(Context context) {
        super(context);
    }

    @Override
    public void saveUser(LoadCallback<EtUser> listener, String tag, Object... data) {
        // The list is a fixed-size view backed by the argument array; no copy is made.
        List<Object> list = Arrays.asList(data);
        saveUserList(listener, tag, list);
    }

    @Override
    public void saveUserList(LoadCallback<EtUser> listener, String tag, List<Object> entities) {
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
        // Empty input throws after onStart and before any network call.
        if (ListUtils.isNullOrEmpty(entities)) {
            throw new UnsupportedOperationException("submit empty data to server");
        }

        // 编辑字段
        RequestBody body = RequestBodies.buildRequestBody(RequestBodies.buildAuthParams(context),
                true, false, entities);

        // Only the first entity supplies the id for the URL; all entities travel in the body.
        Call<ResponseCommon<EtUser>> call
                = RetrofitClient.getInstance()
                .create(ApiService.class)
                .updateUser(Eu.getFieldStringValue(entities.get(0), "id"), body);

        call.enqueue(new Callback<ResponseCommon<EtUser>>() {
            @Override
            public void onFailure(Call<ResponseCommon<EtUser>> call, Throwable t) {
                if (null != UserTaskImpl.this.listener) {
                    ResultModel resultModel = ApiResults.serverErrorResult();
                    resultModel.setMessage(t.getMessage());
                    UserTaskImpl.this.listener.onComplete(tag, null, resultModel);
                }
            }

            @Override
            public void onResponse(Call<ResponseCommon<EtUser>> call, Response<ResponseCommon<EtUser>> r) {
                // An HTTP error answer has no body; it is reported as a server error.
                ResponseCommon<EtUser> body = r.body();
                if (body == null) {
                    if (null != UserTaskImpl.this.listener) {
                        UserTaskImpl.this.listener.onComplete(tag, null, ApiResults.serverErrorResult());
                    }
                    return;
                }
                int status = body.getStatus();

                if (body.getStatus() == 0) {
                    EtUser user = body.getData();
                    // A status-zero answer without a user is reported as a server error and
                    // nothing is stored.
                    if (user != null) {
                        // Preferences are updated before the database save, so they hold the new
                        // user even if that save later fails.
                        AccountPrefs.saveUser(context, user, Ec.LoginStatus.LoginSucess);
                        notifyUserSaved(tag, user);
                    } else {
                        if (null != UserTaskImpl.this.listener) {
                            UserTaskImpl.this.listener.onComplete(tag, null, ApiResults.serverErrorResult());
                        }
                    }
                } else {
                    // If handleStatus does not take the status, the result is built from the whole
                    // response body by ApiResult.fromResponse; otherwise nothing is reported.
                    if (!handleStatus(status)) {
                        if (null != UserTaskImpl.this.listener) {
                            UserTaskImpl.this.listener.onComplete(tag, null, ApiResult.fromResponse(body));
                        }
                    }
                }
            }
        });
    }

    /**
     * Saves the user locally and passes the save's result, whatever it is, to the listener
     * together with the user, so even a failed save still delivers the server's copy.
     */
    private void notifyUserSaved(final String tag, final EtUser user) {
        CommandExecutor.forSave(context).save(new ResultCallback<CounterSet>() {
            @Override
            public void onResult(CounterSet counters, ResultModel result) {
                if (null != listener) {
                    listener.onComplete(tag, user, result);
                }
            }
        }, true, user);
    }
}
