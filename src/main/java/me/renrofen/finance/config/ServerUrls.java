package me.renrofen.finance.config;

/**
 * Plain HTTP endpoints for app support files; the ad setting URL gets a timestamp query added by
 * the splash screen.
 */
public class ServerUrls {
    public static final String VERSION_URL = "http://supportinfo.acme.example/v.txt";
    public static final String RECOMMEND_URL = "http://supportinfo.acme.example/recommend.txt";
    public static final String AD_SETTING_URL = "http://supportinfo.acme.example/finance_ad_setting.txt";
    public static final String PRIVACY_URL = "http://supportinfo.acme.example/finance_privacy.html";
}
