/*
 * Holds fixed string constants: an application id and an "all" scope value.
 */
package me.renrofen.finance.config2;

public class AppConfig {

    public static final String appId = "YOUR_APP_ID";
    public static final String scopeAll = "all";

}
