/*
 * Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso, not served by any registry).
 * Sign-in is not rebuilt: authorize completes the authorization for the device's own account, a uid
 * derived from the device, and answers through the listener it is given on the main thread; before
 * WbSdk.install it fails, as the SDK does.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

import java.util.UUID;

public class SsoHandler {
    /** Milliseconds a Weibo access token lasts (30 days). */
    private static final long EXPIRES_MILLIS = 30L * 24 * 3600 * 1000;

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(final WbAuthListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (WbSdk.getAuthInfo() == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(new WbConnectErrorMessage("-1", "WbSdk is not installed"));
                }
            });
            return;
        }
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "weibo:" + (androidId != null ? androidId : Build.FINGERPRINT);
        String uid = String.valueOf(UUID.nameUUIDFromBytes(seed.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
        // A random local token that Weibo never issued, so Weibo's API rejects it.
        String token = UUID.randomUUID().toString().replace("-", "");
        final Oauth2AccessToken accessToken = new Oauth2AccessToken(uid, token, System.currentTimeMillis() + EXPIRES_MILLIS);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(accessToken);
            }
        });
    }

    /**
     * The SDK's own sign-in activity answers here; the stand-in answers in authorize, so there is no
     * result of its own to handle.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
