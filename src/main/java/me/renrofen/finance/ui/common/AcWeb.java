package me.renrofen.finance.ui.common;

import android.os.Bundle;
import android.webkit.WebView;

import me.renrofen.finance.R;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarInfo;

public class AcWeb extends AcBaseHeadAppbarInfo {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_web);
        // The address comes as the intent's data, as for any page opened with ACTION_VIEW.
        if (getIntent().getData() != null) {
            ((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getDataString());
        }
    }
}
