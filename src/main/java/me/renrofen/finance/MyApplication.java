package me.renrofen.finance;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The application: creates the WeChat API once and registers the app with WeChat, so sign-in can
 * send its auth request through wxApi.
 */
public class MyApplication extends Application {
    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    /**
     * Static so the sign-in code can reach it; it stays null until onCreate has run.
     */
    public static IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        wxApi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, true);
        wxApi.registerApp(WEIXIN_APP_ID);
    }
}
