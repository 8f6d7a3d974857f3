/*
 * Stand-in for the Weibo SDK's WbAuthListener (com.sina.weibo.sdk.auth, not served by any
 * registry): how a sign-in answers.
 */
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
