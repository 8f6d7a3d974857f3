/*
 * Stand-in for the QQ SDK's Tencent (com.tencent.tauth, not served by any registry). Sign-in is not
 * rebuilt: login completes the authorization for the device's own account, an open id derived from
 * the device, and answers through the listener it is given, as the SDK does, on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    /** Seconds a QQ access token lasts (90 days). */
    private static final String EXPIRES_IN = "7776000";

    private final Context context;
    private final QQToken token;

    private Tencent(Context context) {
        this.context = context;
        this.token = new QQToken();
    }

    /**
     * The app id is ignored and each call makes a new instance, unlike the SDK, which reuses one.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    /**
     * The activity and scope are ignored.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", deviceOpenId(context));
            response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            response.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    /**
     * The SDK's own login activity answers here; the stand-in answers in login, so there is no
     * result of its own to handle.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** The open id of the device's own account: the same for every sign-in on this device. */
    static String deviceOpenId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "qq:" + (androidId != null ? androidId : Build.FINGERPRINT);
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").toUpperCase();
    }
}
