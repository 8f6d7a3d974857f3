/*
 * Shared constants for Weibo authorization: an app key and an OAuth2 redirect URL.
 */
package me.renrofen.finance.config3;

public interface WeiboConfig {
    public static final String appKey = "YOUR_WEIBO_APP_KEY";
    public static final String redirectUrl = "https://api.weibo.com/oauth2/default.html";
    public static final String emptyString = "";
}
