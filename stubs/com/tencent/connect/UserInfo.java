/*
 * Stand-in for the QQ SDK's UserInfo (com.tencent.connect, not served by any registry). It answers
 * for the account the Tencent stand-in signed in, the device's own: its nickname is the device's
 * name; without a signed-in session it answers with an error, as the SDK does.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            if (token.isSessionValid() && token.getOpenId() != null) {
                response.put("ret", 0);
                response.put("msg", "");
                // Only the nickname is given; the SDK's reply also carries avatar URLs and more.
                response.put("nickname", Build.MODEL);
            } else {
                response.put("ret", 100030);
                response.put("msg", "not signed in");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
