package me.renrofen.finance.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import me.renrofen.finance.MyApplication;
import me.renrofen.finance.ui.user.AcLogin;

/**
 * The activity WeChat calls back after an auth request: hands the auth code and result code to
 * AcLogin, which goes on with the sign-in, and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent the SDK does not take closes the page at once. Otherwise onReq or onResp
        // closes it.
        if (!MyApplication.wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This keeps getIntent in step with the newest intent.
        setIntent(intent);
        MyApplication.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only auth responses reach AcLogin, with the code and errCode as received. Any other
        // response just closes the page.
        if (resp instanceof SendAuth.Resp) {
            AcLogin.start(this, ((SendAuth.Resp) resp).code, resp.errCode);
        }
        finish();
    }
}
