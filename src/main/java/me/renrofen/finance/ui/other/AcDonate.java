/*
 * Shows the donation page from the content_donate layout under the shared header. startWithExtras
 * forwards an optional bundle in the intent, though this class reads none of it.
 */
package me.renrofen.finance.ui.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.renrofen.finance.R;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarInfo;

public class AcDonate extends AcBaseHeadAppbarInfo {

    public static void start(Context context) {
        Intent intent = new Intent(context, AcDonate.class);
        context.startActivity(intent);
    }

    public static void startWithExtras(Context context, Bundle extras) {
        Intent intent = new Intent(context, AcDonate.class);
        // A null bundle adds nothing, so the call then behaves like start.
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onPrepare runs before initContent builds the layout.
        onPrepare();
        initContent(R.layout.content_donate, R.string.wt_donate);
    }


}
