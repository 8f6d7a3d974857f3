/*
 * Runs one sync pass on the IntentService worker thread: it reads team ids, entity names and a
 * request id from the intent, fetches team info if no team id was given, uploads locally changed
 * rows in rounds, then downloads newer rows for each team page by page. Rows the server returns on
 * upload and rows downloaded are both saved through insertOrUpdateBatch, which records the names
 * of entities whose content changed. The steps share per-run state kept in fields: the pending
 * entity lists, the download offsets, and step, which tags each broadcast. Results go out as local
 * broadcasts that carry the request id, step, an error code and the changed entity names.
 */
package me.renrofen.libdata.dao.sync.lazy;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.renrofen.libdata.convert.ListParameterizedType;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.db.CounterSet;
import me.renrofen.libdata.db.DatabaseHelper;
import me.renrofen.libdata.db.result.OperationResult;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.extra.EtSyncRecord;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.convert.DataConvert;
import me.renrofen.libdata.network.ApiService;
import me.renrofen.libdata.network.RequestBodies;
import me.renrofen.libdata.network.RetrofitClient;
import me.renrofen.libdata.server.response.ResponseCommon;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.LogUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * {@link IntentService} that uploads local changes, then downloads remote changes per team.
 */
public class ServiceSyncLazy extends IntentService {


    /**
     * Caps upload rounds. A round stops collecting once it holds SIZE_PER_ROUND rows, and each
     * entity query adds at most 100, so one round carries at most 199 rows (99 already gathered
     * plus a full 100).
     */
    private static final int MAX_UPSYNC_ROUNDS = 500;
    /**
     * Caps download rounds per team; an entity is asked again only while its last page came back
     * full.
     */
    private static final int MAX_DOWNSYNC_ROUNDS = 400;
    /**
     * Page length asked of the server per entity; a page of exactly this size is taken as a sign
     * that more rows may remain.
     */
    private static final int FETCH_SIZE = 310;
    /**
     * Row target for one upload round; it equals the limit 100 in the selection SQL, so an entity
     * whose query fills the limit stays pending.
     */
    private static final int SIZE_PER_ROUND = 100;

    /**
     * Bundle keys written by start and read by onHandleIntent.
     */
    private static final String ENTITY_NAMES_EXTRA = "entity_names";

    private static final String TEAM_IDS_EXTRA = "team_ids";
    private static final String REQUEST_ID_EXTRA = "sync_request_id";

    /**
     * Put into every broadcast so a receiver can match results to its request; empty unless the
     * intent carries one.
     */
    private String requestId = "";
    /**
     * Null or empty makes doSync fetch team info first; syncTeamInfo replaces it with the received
     * team ids.
     */
    private List<String> teamIds = null;
    /**
     * Null or empty means all sync-involved entities, as chosen in doSync.
     */
    private List<String> entityNames = null;

    /**
     * Entities still to upload; the head is the one being read, and selectUpSyncData or upSync
     * removes it once it is done.
     */
    private List<String> pendingUpEntities = new ArrayList<>();
    /**
     * Entity names to download; each team starts from a fresh set copied from this list.
     */
    private List<String> pendingDownEntities = new ArrayList<>();

    /**
     * Names of entities whose stored rows were inserted or changed in content during saves with
     * change tracking; sent with each broadcast.
     */
    private final Set<String> changedEntities= new HashSet<>();
    /**
     * Rows of an entity already fetched at its last sync time in this team's download, counted
     * while a page holds nothing newer. The next page starts after them.
     */
    private final Map<String, Integer> fetchedAtSyncTime = new HashMap<>();

    //0-start 1-get teamInfo,2-upSync select data 3-upSync send data 4-saveDataLocal
    private int step = 0;
    private Context context;
    /**
     * Default Gson, used both to parse server lists through ListParameterizedType and to serialize
     * the download request.
     */
    private Gson gson;

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public ServiceSyncLazy() {
        super("ServiceSyncLazy");
        context = this;
        gson = new GsonBuilder().create();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. A null intent is ignored, and
     * extras that are absent leave the earlier field values in place.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey(TEAM_IDS_EXTRA)) {
                    teamIds = bundle.getStringArrayList(TEAM_IDS_EXTRA);
                }
                if (bundle.containsKey(ENTITY_NAMES_EXTRA)) {
                    entityNames = bundle.getStringArrayList(ENTITY_NAMES_EXTRA);
                }
                if (bundle.containsKey(REQUEST_ID_EXTRA)) {
                    requestId = bundle.getString(REQUEST_ID_EXTRA);
                }
            }
            doSync();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Builds the intent from copies of both lists because Bundle stores ArrayList; teamIds and
     * entityNames must not be null, or the ArrayList copy throws NullPointerException.
     */
    protected static void start(Context context, List<String> teamIds,
                                List<String> entityNames, String requestId) {
        Intent intent = new Intent(context, ServiceSyncLazy.class);
        Bundle bundle = new Bundle();
        bundle.putString(REQUEST_ID_EXTRA, requestId);
        bundle.putStringArrayList(TEAM_IDS_EXTRA, new ArrayList<>(teamIds));
        bundle.putStringArrayList(ENTITY_NAMES_EXTRA, new ArrayList<>(entityNames));
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * With no team id even after syncTeamInfo, the run stops with code -301 before any upload or
     * download; otherwise upload runs fully before download.
     */
    private void doSync() {
        LogUtils.debug("ServiceSyncLazy start sync");
        step = 0;
        // A missing or empty entity list means every entity from Eu.getSyncInvolvedEntities.
        if (ListUtils.isNullOrEmpty(entityNames)) {
            LogUtils.debug("EntityNames is empty, sync all entity");
            entityNames = Eu.getSyncInvolvedEntities();
        }
        // Both phases start from the same entity names, and each phase consumes its own list.
        pendingUpEntities.addAll(entityNames);
        pendingDownEntities.addAll(entityNames);
        if (ListUtils.isNullOrEmpty(teamIds)) {
            LogUtils.debug("Team is empty, sync team first");
            syncTeamInfo();
        }
        // syncTeamInfo leaves teamIds untouched when it receives no teams, so this check catches a
        // failed or empty fetch.
        if (ListUtils.isNullOrEmpty(teamIds)) {
            LogUtils.error("Team is still empty, fatal error");
            broadcastSyncResult(-301,"");
            return;
        }

        // Upload comes first, so local changes are sent before downloaded rows are written over
        // the same tables.
        upSync();
        syncDownEntities();

        // Sent after both phases whatever their outcome; upload and download failures only reach
        // the log.
        broadcastSyncResult(-300,"");
    }
    /***********************************************************************************************
     * team info
     ****************************************************************************************
     */


    private void syncTeamInfo() {
        // Fetches teams, memberships and users, makes the received team ids the ones to sync,
        // deletes local teams that were not received and saves the rest.
        LogUtils.debug("syncTeamInfo begin");
        step = 1;
        RequestBody requestBody;
        List<EtTeam> etTeams = null;
        List<EtTeamUser> etTeamUsers = null;
        List<EtUser> etUsers = null;
        try {
            // The request carries only the auth parameters.
            Map<String,Object> params = RequestBodies.buildAuthParams(context);
            requestBody = RequestBodies.buildRequestBodyFromMap(params,false,false);
            retrofit2.Response<ResponseCommon<JsonObject>> execute = RetrofitClient.getInstance()
                    .create(ApiService.class).createTeamBase(requestBody).execute();
            // Retrofit gives a null body for an unsuccessful HTTP response; getStatus then throws,
            // and the catch logs it and leaves the three lists null.
            ResponseCommon<JsonObject> responseCommon = execute.body();
            int status = responseCommon.getStatus();
            String message = responseCommon.getMsg();
            if (status == 0) {
                JsonObject data = responseCommon.getData();
                // Each list sits in the response data under its entity name.
                JsonElement element = data.get(Eu.getEntityName(EtTeam.class));
                etTeams = gson.fromJson(element,
                        new ListParameterizedType(EtTeam.class));
                element = data.get(Eu.getEntityName(EtTeamUser.class));
                etTeamUsers = gson.fromJson(element,
                        new ListParameterizedType(EtTeamUser.class));
                element = data.get(Eu.getEntityName(EtUser.class));
                etUsers = gson.fromJson(element,
                        new ListParameterizedType(EtUser.class));
                LogUtils.debug("syncTeamInfo success",
                        "teams",""+etTeams.size(),
                        "teamUsers",""+etTeamUsers.size(),
                        "users",""+etUsers.size());
                for (EtTeam tmp:etTeams
                        ) {
                    LogUtils.debug("team id",tmp.getId());
                }
            } else {
                LogUtils.debug("syncTeamInfo error",
                        "mesg",message,"code",""+status);
                // The server's own code and message are broadcast; the method still goes on, and
                // doSync may then send -301 as well if no team id exists.
                broadcastSyncResult(status,message);
            }
        } catch (Exception e) {
            LogUtils.error("syncTeamInfo error",e.toString());
        }
        // teamIds changes only when at least one team arrived; otherwise it stays empty and doSync
        // stops.
        if (!ListUtils.isNullOrEmpty(etTeams)) {
            teamIds = Eu.getValueList(etTeams, "id");
        }

        // Deletes local team rows whose id is not among the received teams; this runs whether or
        // not the fetch succeeded.
        String whereClause = "id not in "+Eu.getSqlInQueryArg(etTeams,"id");
        DaoFactory.newDeleter(context).deleteWhere(null,false,"team",whereClause,null);
        LogUtils.debug("syncTeamInfo - save teamInfo to local begin");
        // Teams, memberships and users are saved in one batch, inside one transaction, with change
        // tracking on.
        List<Object> teamInfo = new ArrayList<>();
        if (!ListUtils.isNullOrEmpty(etTeams)) {
            teamInfo.addAll(etTeams);
        }
        if (!ListUtils.isNullOrEmpty(etTeamUsers)) {
            teamInfo.addAll(etTeamUsers);
        }
        if (!ListUtils.isNullOrEmpty(etUsers)) {
            teamInfo.addAll(etUsers);
        }

        insertOrUpdateBatch(teamInfo,true);
        LogUtils.debug("syncTeamInfo - save teamInfo to local success");
    }

    /***********************************************************************************************
     * upSync
     ****************************************************************************************
     */
    private void upSync() {
        // Repeats select, send and save until every entity is drained or MAX_UPSYNC_ROUNDS is
        // reached.
        LogUtils.debug("upSync - begin");
        step = 2;
        int syncCount = 0;
        while (pendingUpEntities.size() > 0 && syncCount < MAX_UPSYNC_ROUNDS) {
            syncCount++;
            final List<Object> uploadData = selectUpSyncData();
            // The rows the server sends back are saved locally, which stamps them with the Normal
            // sync status.
            final List<Object> sendResult = sendUpSyncData(uploadData);
            updateLocalData(sendResult);
            // Fewer rows back than sent, including an empty result after a failed request, drops
            // the head entity from this run so the loop moves on instead of resending the same
            // rows.
            if (uploadData.size() > sendResult.size()) {
                LogUtils.error("upSync - error send data size is not equal to return data size" );
                if (pendingUpEntities.size() > 0) {
                    pendingUpEntities.remove(0);
                }
            }

        }
    }



    /**
     * Select Data and preparing for uploading<br/>
     * Also, this method will remove entity from the pendingUpEntities, that are prepared.<br/>
     * @return all data that are need to upload.
     */
    private List<Object> selectUpSyncData() {
        // Fills one round starting at the head of pendingUpEntities. Example: A has 40 unsent rows
        // and B has 250; A adds 40, the total 40 is under 100, so A is removed; B adds 100, the
        // total reaches 140, so B stays at the head; the round returns 140 rows and B is read
        // again next round.
        LogUtils.debug("upSync_SelectData - begin");
        step = 2;
        List<Object> allData = new ArrayList<Object>();
        // Rows whose syncStatus is not "0" are the ones waiting to upload.
        String selectionTemplate = "select * from %s where syncStatus!=? limit 100";

        while (pendingUpEntities.size() > 0 && allData.size() < SIZE_PER_ROUND) {
            String entityName = pendingUpEntities.get(0);
            String sql = String.format(selectionTemplate, entityName);
            String[] selectionArgs = new String[]{"0"};
            // Eu.getEntityClassFromName maps the table name to the class the rows are read into.
            List<Object> data = DaoFactory.newQuerier(context)
                    .queryList(Eu.getEntityClassFromName(entityName),
                            sql, selectionArgs, false, null);
            if (!ListUtils.isNullOrEmpty(data)) {
                allData.addAll(data);
                data.clear();
            }

            LogUtils.debug("upSync_SelectData - result",entityName, ""+data.size());
            // The total stays below SIZE_PER_ROUND only if this query returned fewer than 100
            // rows, which means every pending row of the entity is in this round and it can be
            // removed.
            if (allData.size() < SIZE_PER_ROUND) {
                pendingUpEntities.remove(0);
                LogUtils.debug("upSync_SelectData ", entityName, "is all prepared, and removed it");
            }

        }
        return allData;
    }

    /**
     * update local info<br/>
     * @param allData data returned by the server
     * */
    private CounterSet updateLocalData(List<Object> allData) {
        // Saves the server's copies with change tracking; an empty list yields an empty CounterSet
        // without touching the database.
        step = 4;
        if (ListUtils.isNullOrEmpty(allData)) {
            LogUtils.debug("upSync_UpdateLocalData the data is empty");
            return new CounterSet();
        }
        LogUtils.debug("upSync_UpdateLocalData begin update local");
        return insertOrUpdateBatch(allData,true);
    }

    /**
     * @param allData data to upload
     * @return result data;
     */
    private List<Object> sendUpSyncData(final List<Object> allData) {
        // Returns the rows the server sends back, or an empty list when there is nothing to send,
        // the status is nonzero or the call throws.
        step = 3;
        List<Object> recvData = new ArrayList<Object>();
        if (ListUtils.isNullOrEmpty(allData)) {
            LogUtils.debug("upSync_sendDataToCloud the data is empty");
            return recvData;
        }
        // Strips the fields that are not sent to the server before the body is built.
        Eu.removeCloudIgnoreField(allData);
        LogUtils.debug("upSync_sendDataToCloud,data size","" + allData.size());
        try {
            Map<String,Object> params = RequestBodies.buildParams(context);
            RequestBody requestBody = RequestBodies.buildRequestBody(params, true, true, allData);
            retrofit2.Response<ResponseCommon<JsonObject>> execute = RetrofitClient.getInstance()
                    .create(ApiService.class).syncOffline(requestBody).execute();
            ResponseCommon<JsonObject> responseCommon = execute.body();
            int status = responseCommon.getStatus();
            String message = responseCommon.getMsg();
            LogUtils.debug("upSync_sendDataToCloud server response",
                    "status",""+ status,"mesg",message);
            if (status == 0) {
                JsonObject data = responseCommon.getData();
                // The data object maps entity names to arrays; each array is parsed into the class
                // of Eu.getEntityFromName for that name.
                Set<Map.Entry<String, JsonElement>> entries = data.entrySet();
                for (Map.Entry<String, JsonElement> dataEntry : entries) {
                    Class<?> clazz = Eu.getEntityFromName(dataEntry.getKey()).getClass();
                    JsonArray returnDataJson = dataEntry.getValue().getAsJsonArray();
                    final List<Object> returnData = gson.fromJson(returnDataJson,
                            new ListParameterizedType(clazz));
                    if (!ListUtils.isNullOrEmpty(returnData)) {
                        recvData.addAll(returnData);
                        returnData.clear();
                    }
                }
                LogUtils.debug("upSync_sendDataToCloud, returned data size", ""+recvData.size());
            } else {
                LogUtils.error("upSync_sendDataToCloud error",
                        "status",""+ status,"mesg",message);
            }
        } catch (Exception e) {
            LogUtils.error("upSync_sendDataToCloud error",e.toString());
        }

        return recvData;
    }
    /***********************************************************************************************
     * upSync end
     ****************************************************************************************
     */

    /***********************************************************************************************
     * download sync
     ****************************************************************************************
     */
    private void syncDownEntities() {
        // For each team the offsets are reset and every pending entity is tried; an entity stays
        // in the loop only while its last page was full, for at most MAX_DOWNSYNC_ROUNDS rounds
        // per team.
        int round;
        Set<String> downEntities;

            for (String teamId:teamIds
                    ) {
                round = 0;
                // Offsets count rows at one team's sync times, so they must not carry over to the
                // next team.
                fetchedAtSyncTime.clear();
                // Each team gets a fresh set, so pendingDownEntities itself is not consumed.
                downEntities = toSet(pendingDownEntities);
                while (!downEntities.isEmpty() && round < MAX_DOWNSYNC_ROUNDS) {
                    round++;
                    downEntities = downSyncBatch(teamId, downEntities);
                }
            }
    }

    private Set<String> downSyncBatch(String teamId,
                                      Set<String> pendingDownEntities) {
        // Asks the server for one page of each pending entity, saves what arrives, advances sync
        // times and offsets, and returns the entities whose page was full. A nonzero status or an
        // exception leaves the result empty, which ends this team's loop.
        LogUtils.debug("downSync_LoadDataAndUpdateLocal - begin load data from server");
        Map<String, List<?>> allData = new HashMap<String, List<?>>();
        Set<String> notReachTail = new HashSet<String>();

        if (pendingDownEntities.isEmpty()) {
            return notReachTail;
        }
        Map<String, Map<String, Object>> requestMap = new HashMap<String, Map<String, Object>>();
        // Each entity asks for this team's rows with updatedAt at or after its stored sync time,
        // oldest first, starting at its offset.
        for (String entityName : pendingDownEntities) {
            long lastSyncTime = getLastSyncTime(teamId,entityName);
            LogUtils.debug("downSync_LoadDataAndUpdateLocal",entityName,"last sync time " + lastSyncTime);
            Map<String, String> order = new HashMap<String, String>();
            order.put("updatedAt", "asc");
            List<String> where = new ArrayList<String>();
            where.add(">=");
            where.add(lastSyncTime + "");
            Map<String, Object> inner_map = new HashMap<String, Object>();
            inner_map.put("teamId",teamId);
            inner_map.put("updatedAt",where);

            Map<String, Object> query_map = new HashMap<String, Object>();
            query_map.put("where", inner_map);
            query_map.put("orderBy", order);
            // The offset skips rows at the sync time that earlier pages already returned; it is 0
            // when none are recorded.
            query_map.put("start", fetchedAtSyncTime.containsKey(entityName) ? fetchedAtSyncTime.get(entityName) : 0);
            query_map.put("length", FETCH_SIZE);
            requestMap.put(entityName, query_map);
        }
        // The entity queries go under "data" next to the auth parameters and are serialized by
        // Gson into a JSON body.
        Map<String, Object> prepareDataMap = RequestBodies.buildAuthParams(context);
        prepareDataMap.put("data", requestMap);
        String requestJson = gson.toJson(prepareDataMap);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                requestJson);
        try {
            retrofit2.Response<ResponseCommon<JsonObject>> execute = RetrofitClient.getInstance()
                    .create(ApiService.class).syncDown(requestBody).execute();
            ResponseCommon<JsonObject> responseCommon = execute.body();
            int status = responseCommon.getStatus();
            String message = responseCommon.getMsg();

            if (status == 0) {
                JsonObject data = responseCommon.getData();
                Set<Map.Entry<String, JsonElement>> entries = data.entrySet();
                for (Map.Entry<String, JsonElement> entry : entries) {
                    String entityName = entry.getKey();
                    Class<?> clazz = Eu.getEntityClassFromName(entityName);
                    // Each entity's rows are in a "data" array inside its entry.
                    JsonArray js = entry.getValue().getAsJsonObject().getAsJsonArray("data");
                    List<?> tmpData = gson.fromJson(js, new ListParameterizedType(clazz));
                    if (!ListUtils.isNullOrEmpty(tmpData)) {
                        LogUtils.debug("down sync data " + entityName);
                        for (Object object:tmpData
                             ) {
                            LogUtils.debug(DataConvert.entityToString(object,false));
                        }
                        // a full page means there may be more records on the server
                        if (tmpData.size() == FETCH_SIZE) {
                            notReachTail.add(entityName);
                        }
                        // Only non-empty pages are kept for saving.
                        allData.put(entityName, tmpData);
                    }
                }
            } else {
                LogUtils.error("upSync_sendDataToCloud error",
                        "status",""+ status,"mesg",message);
            }
        } catch (Exception e) {
            LogUtils.error("upSync_sendDataToCloud error",e.toString());
        }
        /**
         * Save the fetched records locally and advance the last sync time.
         */
         LogUtils.debug("downSync_LoadDataAndUpdateLocal - update to local begin");
        if (!allData.isEmpty()) {
            for (Map.Entry<String, List<?>> tmp : allData.entrySet()) {
                List<?> tmpData = tmp.getValue();
                if (!ListUtils.isNullOrEmpty(tmpData)) {
                    // Pages are sorted by updatedAt ascending, so the last row holds the newest
                    // time.
                    Long lastSyncTime = Eu.getFieldLongValue(
                            tmpData.get(tmpData.size() - 1), "updatedAt");
                    String entityName = tmp.getKey();
                    LogUtils.debug("downSync_LoadDataAndUpdateLocal",entityName,"update last sync time to " + lastSyncTime);
                    // A page that ends at the time it was asked from holds only rows of that time,
                    // so the next page starts after them; otherwise it starts at the new time.
                    int fetched = fetchedAtSyncTime.containsKey(entityName) ? fetchedAtSyncTime.get(entityName) : 0;
                    // Example: stored time 1000, offset 0, and a page of 310 rows all at 1000
                    // gives offset 310, so the next request asks for updatedAt >= 1000 from 310. A
                    // page ending at 1500 resets the offset to 0, and once 1500 is saved below the
                    // next request starts there. getLastSyncTime still reads the old time here
                    // because saveSyncRecord runs later.
                    fetchedAtSyncTime.put(entityName, lastSyncTime == getLastSyncTime(teamId, entityName) ? fetched + tmpData.size() : 0);

                    // Saved with change tracking; the returned counts decide whether the sync time
                    // moves forward.
                    CounterSet counterSet = insertOrUpdateBatch((List<Object>) tmpData, true);

                    // The new time is stored only when the save reports a nonzero total; otherwise
                    // the next round asks from the old time again.
                    if (counterSet.total() > 0) {
                        saveSyncRecord(teamId,entityName,lastSyncTime,Ec.SyncResult.Success);
                    }
                }
            }
        }
        LogUtils.debug("downSync_LoadDataAndUpdateLocal - update to local end");
        return notReachTail;
    }


    /**
     * get the last sync time of the entity in the team
     * @param teamId
     * @param entityName
     * @return the last sync time, or 0 if none is recorded
     */
    private long getLastSyncTime(String teamId,String entityName) {

        // Looks up the record by primary key from an example holding the team id and entity name;
        // with no record or no time set it returns 0, so the first download asks for every row
        // with updatedAt >= 0.
        final EtSyncRecord example = new EtSyncRecord();
        example.setTeamId(teamId);
        example.setEntityName(entityName);
        final EtSyncRecord record = DaoFactory.newQuerier(context)
                .findByPrimaryKey(example,false,null);

        if (record != null) {
            Long time = record.getLastSyncTime();
            if (time != null)
                return record.getLastSyncTime();
        }
        return 0l;
    }


    /**
     * save the sync status
     * @param teamId
     * @param entityName
     * @param lastSyncTime
     * @param status
     */
    private void saveSyncRecord(String teamId,String entityName, long lastSyncTime, int status) {
        // Upserts the record built from the team id and entity name with the new time and status.
        EtSyncRecord example = new EtSyncRecord();
        example.setTeamId(teamId);
        example.setEntityName(entityName);
        example.setLastSyncTime(lastSyncTime);
        example.setLastSyncStatus(status);
        DaoFactory.newUpserter(context)
                .upsert(null,false,example);
    }
     /*
     * download sync end
     ****************************************************************************************
     */

    /**
     * insert or update the data<br/>
     * @param entities entities to save
     * @param trackChange whether to record the names of changed entities
     * @return counts of inserted and updated rows
     */
    private CounterSet insertOrUpdateBatch(List<Object> entities,boolean trackChange) {

        // Writes all entities in one transaction while holding DatabaseHelper.LOCK. Each row is
        // stamped with the Normal sync status, then updated if its primary key already exists or
        // inserted otherwise.
        CounterSet counterSet = new CounterSet();
        if (ListUtils.isNullOrEmpty(entities))
            return counterSet;
        // Stamping comes before conversion, so the stored rows carry the Normal status whatever
        // status they arrived with.
        Eu.addSyncStatus(entities, Ec.SyncStatus.Normal);
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db;
        synchronized (DatabaseHelper.LOCK) {
            db = helper.getWritableDatabase();
            db.beginTransaction();
            try {


                for (int i = 0; i < entities.size(); i++) {
                    // A failure on one row is logged and skipped, so the rest of the batch still
                    // commits.
                    try {
                        Object item = entities.get(i);
                        ContentValues contentValues = DataConvert
                                .entityToContentValues(item, true);
                        String entityName = Eu.getEntityName(item);
                        // The lookup goes through the same open db, so it sees rows written
                        // earlier in this transaction; a key that appears twice in the list
                        // becomes an update the second time.
                        Object existItem = findByPrimaryKeyWithDb(item,db);
                        if (existItem != null) {
                            Object[] whereWithArgs = Eu.getPrimarySelectionAndArgs(item);
                            int affectedRows = db.update(entityName,
                                    contentValues, (String)whereWithArgs[0], (String[])whereWithArgs[1]);
                            if (affectedRows > 0) {
                                // Updated rows are added to updatedCount, and inserts to
                                // successCount.
                                counterSet.updatedCount += affectedRows;
                                // A row counts as changed only if it differs in fields other than
                                // createdAt, updatedAt, syncStatus and id; an update that only
                                // moves timestamps is not reported.
                                boolean isEqual = Eu.isEntityEqual(existItem, item,
                                        "createdAt","updatedAt","syncStatus","id");
                                if (!isEqual) {
                                    LogUtils.debug(entityName+" the two result is not equal",
                                            "exist object",DataConvert.entityToString(existItem,false),
                                            "cloud object",DataConvert.entityToString(item,false));
                                    if (trackChange)
                                        changedEntities.add(entityName);
                                }

                            }
                        } else {
                            long rowId = db.insert(entityName, null, contentValues);
                            // insert returns -1 on failure, which is neither counted nor tracked.
                            if (rowId > 0) {
                                counterSet.successCount++;
                                if (trackChange)
                                    changedEntities.add(entityName);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.error("insertOrUpdateBatch single error", "index", "" + i, "error", e.toString());
                    }

                }
                // Reached only if the loop finishes; an exception outside the per-row catch skips
                // it, so endTransaction rolls the whole batch back and the result records the
                // exception.
                db.setTransactionSuccessful();

            } catch (Exception e) {
                LogUtils.error("insertOrUpdateBatch error", e.toString());
                counterSet.result = OperationResult.fromException(e);
            } finally {
                db.endTransaction();
                // The database is closed after each batch and opened again by the next call.
                db.close();
            }
        }
        return counterSet;
    }


    /**
     * find the entity in db by primary key
     *
     * @param entity
     * @param db
     * @return the stored entity, or null if none is found
     */
    private Object findByPrimaryKeyWithDb(Object entity, SQLiteDatabase db) throws Exception {
        // Returns the first row matching the entity's primary key, converted to the entity's
        // class, or null when nothing matches or the query throws; the cursor is closed in every
        // case.
        Cursor cursor = null;
        Object result = null;
        Object[] sqlWhere = Eu.getPrimarySelectionAndArgs(entity);
        try {
            cursor = db.query(Eu.getEntityName(entity), null,
                    (String)sqlWhere[0], (String[])sqlWhere[1], null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = DataConvert.cursorToEntity(cursor, entity.getClass());
            }
        } catch (Exception e) {
            LogUtils.error("findByPrimaryKeyWithOpenDb error", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Copies a set into a new list; null gives an empty list.
     */
    private <T>List<T> toList(Set<T> sets) {
        List<T> list = new ArrayList<>();
        if (sets != null) {
            list.addAll(sets);
        }
        return list;
    }

    /**
     * Copies a list into a new HashSet, dropping duplicates; null gives an empty set.
     */
    private <T>  Set<T> toSet(List<T> list) {
        Set<T> sets = new HashSet<>();
        if (list != null) {
            for (T t:list) {
                sets.add(t);
            }
        }
        return sets;
    }

    /**
     * Sends a local broadcast with the current step, request id, code, message and every entity
     * name collected in changedEntities so far.
     */
    private void broadcastSyncResult(int errorCode, String message) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("com.example.libdata.sync_Lazy");
        Bundle bundle = new Bundle();
        bundle.putInt("sync_Lazy_step",step);
        bundle.putString("sync_Lazy_request_id",requestId);
        bundle.putInt("sync_Lazy_error_code",errorCode);
        bundle.putString("sync_Lazy_error_message",message);
        ArrayList<String> changedEntitiesArray = new ArrayList<String>();
        changedEntitiesArray.addAll(changedEntities);
        bundle.putStringArrayList("sync_Lazy_changed_entities", changedEntitiesArray);
        intent.putExtras(bundle);
        localBroadcastManager.sendBroadcast(intent);
    }


}
