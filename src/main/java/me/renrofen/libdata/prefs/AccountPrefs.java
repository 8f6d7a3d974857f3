/*
 * Every read and write opens the same private preferences file by name, so values written through
 * one method are seen by the others. Writes use apply, which updates the in-memory values at once
 * and saves to disk later. Defaults stand in for missing values: "" for strings, 0 for the login
 * status, and an empty user for getUser.
 */
package me.renrofen.libdata.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.UUID;

import me.renrofen.libdata.entity.userteam.EtUser;

/**
 * The signed-in account kept in SharedPreferences: user, token, login status, current team and
 * the device id.
 */
public class AccountPrefs {

    private static final String NAME = "account";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER = "user";
    private static final String KEY_LOGIN_STATUS = "loginStatus";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_CURRENT_TEAM = "currentTeam";
    private static final String KEY_DEVICE_ID = "deviceId";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Never null: "" before any sign-in.
     */
    public static String getUserId(Context context) {
        return prefs(context).getString(KEY_USER_ID, "");
    }

    /**
     * Made once and kept, so the id stays the same across calls and restarts.
     */
    public static String getOrCreateDeviceId(Context context) {
        // On the first call the empty default leads to a new random id with its dashes removed, 32
        // hex characters; because apply updates memory at once, a second call right after returns
        // the same value.
        String deviceId = prefs(context).getString(KEY_DEVICE_ID, "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /**
     * "" when no team is chosen.
     */
    public static String getCurrentTeam(Context context) {
        return prefs(context).getString(KEY_CURRENT_TEAM, "");
    }

    public static void setCurrentTeam(Context context, String teamId) {
        prefs(context).edit().putString(KEY_CURRENT_TEAM, teamId).apply();
    }

    /**
     * 1 when signed in, 0 otherwise.
     */
    public static int getLoginStatus(Context context) {
        return prefs(context).getInt(KEY_LOGIN_STATUS, 0);
    }

    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        prefs(context).edit().putString(KEY_TOKEN, token).apply();
    }

    /**
     * Never null: before any sign-in an empty user with the stored id.
     */
    public static EtUser getUser(Context context) {
        // Gson returns null for a null JSON string, which is the case before saveUser has run; the
        // check below catches that.
        EtUser user = new Gson().fromJson(prefs(context).getString(KEY_USER, null), EtUser.class);
        if (user == null) {
            user = new EtUser();
            user.setId(getUserId(context));
        }
        return user;
    }

    public static void saveUser(Context context, EtUser user, int loginStatus) {
        // The id, the JSON and the login status go in one edit, so they are applied together.
        prefs(context).edit()
                .putString(KEY_USER_ID, user.getId())
                .putString(KEY_USER, new Gson().toJson(user))
                .putInt(KEY_LOGIN_STATUS, loginStatus)
                .apply();
    }

    public static void setAvatar(Context context, String avatar) {
        // Read-modify-write of the stored JSON only; the id key and the login status are
        // untouched, so before any sign-in this stores an empty user holding the stored id.
        EtUser user = getUser(context);
        user.setAvatar(avatar);
        prefs(context).edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }
}
