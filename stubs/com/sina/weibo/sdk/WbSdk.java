/*
 * Stand-in for the Weibo SDK's WbSdk (com.sina.weibo.sdk, not served by any registry): keeps the
 * app's AuthInfo for the sign-in that follows.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
