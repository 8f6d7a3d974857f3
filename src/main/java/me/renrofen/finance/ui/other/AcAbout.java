/*
 * Shows the about screen, filling the heading with the app label and version name read from the
 * package manager. Tapping the privacy text opens the privacy page in a web container; that click
 * goes through the base class's head listener into onHeadClick.
 */
package me.renrofen.finance.ui.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import me.renrofen.finance.R;
import me.renrofen.finance.config.ServerUrls;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarInfo;

public class AcAbout extends AcBaseHeadAppbarInfo {


    public static void start(Context context) {
        Intent intent = new Intent(context, AcAbout.class);
        context.startActivity(intent);
    }

    @Override
    protected void initContent(int layout, int titleId) {
        super.initContent(layout, titleId);

        TextView title = (TextView) findViewById(R.id.tv_soft_name);
        // Starts empty so that if the package lookup throws, the heading is set to an empty
        // string.
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            // The label resource is resolved through the package's own labelRes, so with a label
            // "Finance" and version name "1.2" the heading reads "Finance - 1.2".
            version = context.getResources().getString(labelRes) + " - " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        title.setText(version);
        TextView privacyEnter = (TextView) findViewById(R.id.tvbt_privacy);
        // Reusing headClickListener sends the tap to onHeadClick with the view id, where
        // tvbt_privacy is matched.
        privacyEnter.setOnClickListener(headClickListener);
    }

    @Override
    protected void onHeadClick(int id) {
        super.onHeadClick(id);
        if (id == R.id.tvbt_privacy) {
            // The page title comes from the privacy string resource and the address from
            // ServerUrls.PRIVACY_URL.
            AcWebContainer.start(context, null, ServerUrls.PRIVACY_URL, getString(R.string.privacy));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is built only after the base onCreate has run.
        initContent(R.layout.content_about, R.string.wt_about);
    }
}
