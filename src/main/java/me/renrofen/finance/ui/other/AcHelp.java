/*
 * Shows the help page by filling the shared header screen with content_help and the help title;
 * the initContent override only passes through to the base class, and onPrepare is never called.
 */
package me.renrofen.finance.ui.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.renrofen.finance.R;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarInfo;

public class AcHelp extends AcBaseHeadAppbarInfo {

    public static void start(Context context) {
        Intent intent = new Intent(context, AcHelp.class);
        context.startActivity(intent);
    }

    @Override
    protected void initContent(int layout, int titleId) {
        super.initContent(layout, titleId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(R.layout.content_help, R.string.wt_help);
    }
}
