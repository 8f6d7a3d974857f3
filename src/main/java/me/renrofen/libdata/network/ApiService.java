/*
 * Retrofit interface for the data server; RetrofitClient.create turns it into working calls. Every
 * method sends a prebuilt JSON RequestBody with JSON Content-Type and Accept headers, and Gson
 * parses the reply. Most replies are ResponseCommon wrapping a raw JsonObject; updateUser, login
 * and the two qiniu calls use typed responses instead. Path-parameter methods put the given id
 * into the URL, and the two broadcast deletes declare DELETE through @HTTP so they can still carry
 * a body.
 */
package me.renrofen.libdata.network;

import com.google.gson.JsonObject;

import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.server.response.ResponseCommon;
import me.renrofen.libdata.server.response.ResponseLogin;
import me.renrofen.libdata.server.response.ResponseQiniuOAuth;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ApiService {

    /**
     * Relative paths have no leading slash so they resolve under the base URL's "v1.0/" segment; a
     * leading "/" would resolve from the host root and drop the version.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("data/query")
    Call<ResponseCommon<JsonObject>> queryData(@Body RequestBody body);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("data/save")
    Call<ResponseCommon<JsonObject>> saveData(@Body RequestBody body);

    /**
     * The three sync endpoints share one signature and differ only in path; the body layout comes
     * from RequestBodies.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("data/sync/offline")
    Call<ResponseCommon<JsonObject>> syncOffline(@Body RequestBody body);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("data/sync/down")
    Call<ResponseCommon<JsonObject>> syncDown(@Body RequestBody body);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("data/sync/realtime")
    Call<ResponseCommon<JsonObject>> syncRealtime(@Body RequestBody body);

    /**
     * "team" and "team/base" are separate POST endpoints; updateTeam below sends a PUT to
     * "team/{teamId}" with the id taken from its argument.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("team")
    Call<ResponseCommon<JsonObject>> createTeam(@Body RequestBody body);


    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("team/base")
    Call<ResponseCommon<JsonObject>> createTeamBase(@Body RequestBody body);

    /**
     * @param teamId path
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @PUT("team/{teamId}")
    Call<ResponseCommon<JsonObject>> updateTeam(@Path("teamId") String teamId, @Body RequestBody body);

    /**
     * Adding a member is a POST; updateTeamUser below uses PUT with the member id in the path.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("team/user")
    Call<ResponseCommon<JsonObject>> addTeamUser(@Body RequestBody body);

    /**
     * @param teamUserId path
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @PUT("team/user/{teamUserId}")
    Call<ResponseCommon<JsonObject>> updateTeamUser(@Path("teamUserId") String teamUserId, @Body RequestBody body);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("team/broadcast")
    Call<ResponseCommon<JsonObject>> broadcastToTeam(@Body RequestBody body);

    /**
     * @param broadcastId path
     */
    @HTTP(method = "DELETE", path = "team/broadcast/{broadcastId}", hasBody = true)
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<ResponseCommon<JsonObject>> deleteTeamBroadcast(@Path("broadcastId") String broadcastId, @Body RequestBody body);


    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("project/broadcast")
    Call<ResponseCommon<JsonObject>> createProjectBroadcast(@Body RequestBody body);

    /**
     * @param broadcastId path
     */
    @HTTP(method = "DELETE", path = "project/broadcast/{broadcastId}", hasBody = true)
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<ResponseCommon<JsonObject>> deleteProjectBroadcast(@Path("broadcastId") String broadcastId, @Body RequestBody body);

    /**
     * Returns ResponseQiniuOAuth directly rather than a ResponseCommon wrapper, so Gson maps the
     * whole reply onto that type.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("qiniu/token")
    Call<ResponseQiniuOAuth> getQiniuToken(@Body RequestBody body);

    /**
     * Shares the token call's response type but posts to the download path.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("qiniu/down")
    Call<ResponseQiniuOAuth> getQiniuDownload(@Body RequestBody body);

    /**
     * @param userId path
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @PUT("user/{userId}")
    Call<ResponseCommon<EtUser>> updateUser(@Path("userId") String userId, @Body RequestBody body);

    /**
     * Login replies are parsed into ResponseLogin rather than the generic wrapper.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("user/login")
    Call<ResponseLogin> login(@Body RequestBody body);

    /**
     * Device registration returns the generic JsonObject wrapper like the data calls.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("user/device")
    Call<ResponseCommon<JsonObject>> registerDevice(@Body RequestBody body);
}
