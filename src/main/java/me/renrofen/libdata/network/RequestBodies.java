/*
 * Builds the JSON bodies sent through ApiService. A base map carries "sign" and "version", and the
 * auth variant adds the stored "token". The request builders then put the entities under "data",
 * grouped by the name Eu.getEntityName reports. Gson serializes the whole map into a UTF-8 JSON
 * RequestBody. The boolean flags decide whether entities are grouped per name and whether a single
 * entity is still wrapped in a list.
 */
package me.renrofen.libdata.network;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.renrofen.libdata.convert.DeviceInfo;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libutil.ListUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestBodies {


    /**
     * Alias kept so callers get the authenticated parameter set by default.
     */
    public static Map<String, Object> buildParams(Context context) {
        return buildAuthParams(context);
    }

    /**
     * Starts from the base map and adds the token from AccountPrefs.
     */
    public static Map<String, Object> buildAuthParams(Context context) {
        Map<String, Object> params = buildBaseParams(context);
        params.put("token", AccountPrefs.getToken(context));
        return params;
    }

    public static Map<String, Object> buildBaseParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("sign", "");
        params.put("version", DeviceInfo.getVersionLabel(context));
        return params;
    }

    /**
     * Mutates the caller's baseMap by adding "data", so a map reused across calls keeps the
     * previous entry until it is overwritten.
     */
    public static RequestBody buildRequestBody(Map<String, Object> baseMap, boolean groupEntities, boolean packAlways, List<Object> entityList) {
        Map<String, Object> entityMap = buildEntityMap(entityList, groupEntities, packAlways);

        if ( baseMap == null ) {
            throw new UnsupportedOperationException("base map is emtpy");
        }
        baseMap.put("data", entityMap);

        Gson serializer = new Gson();
        String postJson = serializer.toJson(baseMap);

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        return RequestBody.create(mediaType, postJson);
    }

    /**
     * Uses base parameters without a token, groups entities by name, and unwraps single entities;
     * calling with no entities gives an empty array, so "data" is null.
     */
    public static RequestBody buildSimpleRequestBody(Context context, Object... entities) {
        Map<String, Object> baseMap = buildBaseParams(context);

        List<Object> entityList = null;
        if ( entities != null ) {
            entityList = Arrays.asList(entities);
        }
        baseMap.put("data", buildEntityMap(entityList, true, false));

        Gson serializer = new Gson();
        String postJson = serializer.toJson(baseMap);

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        return RequestBody.create(mediaType, postJson);
    }

    public static RequestBody buildRequestBodyFromMap(Map<String, Object> baseMap, boolean groupEntities, boolean packAlways, Object... entities) {

        List<Object> entityList = null;
        if ( entities != null ) {
            entityList = Arrays.asList(entities);
        }
        return buildRequestBody(baseMap, groupEntities, packAlways, entityList);
    }

    /**
     * Returns null for a null or empty list. Example: with groupEntities true, [a1, b1, a2] (names
     * A, B, A) gives {A:[a1,a2], B:b1}, or B:[b1] if packAlways is set. Without grouping, every
     * item goes under the first item's name, so [a1, b1] gives {A:[a1,b1]}.
     */
    private static Map<String, Object> buildEntityMap(List<Object> entityList, boolean groupEntities, boolean packAlways) {
        if ( ListUtils.isNullOrEmpty(entityList) ) {
            return null;
        }

        Map<String, Object> entityMap = new HashMap<>();
        if ( !groupEntities ) {
            if ( entityList.size() == 1 && !packAlways ) {
                entityMap.put(Eu.getEntityName(entityList.get(0)), entityList.get(0));
            } else {
                entityMap.put(Eu.getEntityName(entityList.get(0)), entityList);
            }
        } else {
            List<String> entityNameList = new ArrayList<>();
            List<List<Object>> entityValueList = new ArrayList<>();

            for ( Object item : entityList ) {

                String entityName = Eu.getEntityName(item);
                // A linear lookup keeps the name list and value list aligned by index; the final
                // HashMap does not keep that order in the JSON.
                int index = entityNameList.indexOf(entityName);
                // group by entity name
                if ( index >= 0 ) {
                    entityValueList.get(index).add(item);
                } else {
                    List<Object> items = new ArrayList<>();
                    items.add(item);
                    entityNameList.add(entityName);
                    entityValueList.add(items);
                }
            }

            for ( int i = 0; i < entityValueList.size(); i++ ) {
                List<Object> items = entityValueList.get(i);
                if ( items.size() == 1 && !packAlways ) {
                    entityMap.put(entityNameList.get(i), items.get(0));
                } else {
                    entityMap.put(entityNameList.get(i), items);
                }
            }
            // Clearing the outer lists does not empty the inner lists already stored in entityMap.
            entityNameList.clear();
            entityValueList.clear();
        }
        return entityMap;
    }
}
