/*
 * Builds each server file URL by appending a file name to a host read from the finance.server
 * system property, with a built-in default.
 */
package me.renrofen.finance.config;

public class ServerUrls {
    private static final String HOST = System.getProperty("finance.server", "http://supportinfo.acme.example/");
    public static final String VERSION_URL = HOST + "v.txt";
    public static final String RECOMMEND_URL = HOST + "recommend.txt";
    public static final String AD_SETTING_URL = HOST + "finance_ad_setting.txt";
    public static final String PRIVACY_URL = HOST + "finance_privacy.html";
}
