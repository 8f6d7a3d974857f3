/*
 * Shows the "more" settings screen: a header with the signed-in user's avatar, nick and intro, and
 * a list of rows for teams, update check, help, feedback and about. onCreate runs onPrepare and
 * then initContent, which wires the account header to the inherited headClickListener and each row
 * to settingListener. Clicks are routed by view id, in onHeadClick for the header and in
 * onSettingClick for the rows. onResume calls onEntitiesChanged and then onLoadData, so the header
 * is read again from AccountPrefs each time the screen returns to the foreground.
 */
package me.renrofen.finance.ui.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.renrofen.finance.R;
import me.renrofen.finance.helper.UpdateChecker;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarInfo;
import me.renrofen.finance.ui.team.AcTeamJoined;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libutil.LogUtils;
import me.renrofen.libwidget.image.CircularAvatar;
import me.renrofen.libwidget.settings.SettingContainer;
import me.renrofen.libwidget.settings.SettingTxt;

/**
 * Activity of more panel
 *
 */
public class AcMore extends AcBaseHeadAppbarInfo {

    /**
     * start AcMore
     *
     * @param context
     */
    public static void start(Context context) {
        // Only the target class is set and no extras are added, so this screen needs nothing from
        // the caller.
        Intent intent = new Intent(context, AcMore.class);
        context.startActivity(intent);
    }


    @Override
    protected void onPrepare() {
        super.onPrepare();
    }

    @Override
    protected void initContent(int contentLayoutId, int titleResId) {
        super.initContent(contentLayoutId, titleResId);

        // The account row is cast to LinearLayout and given the inherited headClickListener, which
        // leads to onHeadClick with this row's id.
        LinearLayout myInfoLayout = (LinearLayout) findViewById(R.id.st_account);
        myInfoLayout.setOnClickListener(headClickListener);

        // Each row is looked up as SettingTxt but held as SettingContainer; the cast fails at
        // runtime if the layout uses another view type for any of these ids.
        SettingContainer teamItem = (SettingTxt) findViewById(R.id.st_team);
        SettingContainer updateItem = (SettingTxt) findViewById(R.id.st_update);
        SettingContainer helpItem = (SettingTxt) findViewById(R.id.st_help);
        SettingContainer feedbackItem = (SettingTxt) findViewById(R.id.st_feedback);
        SettingContainer aboutItem = (SettingTxt) findViewById(R.id.st_about);

        // Each row's position is set to its own view id, and the shared settingListener branches
        // on that id; refresh applies the title, style and listener to the view.
        teamItem.setTitleRes(R.string.lb_more_setting_team).setEnabledStyle(true)
                .setListener(settingListener).setPosition(R.id.st_team).refresh();
        updateItem.setTitleRes(R.string.lb_more_setting_update).setEnabledStyle(true)
                .setListener(settingListener).setPosition(R.id.st_update).refresh();

        helpItem.setTitleRes(R.string.lb_more_setting_help).setEnabledStyle(true)
                .setListener(settingListener).setPosition(R.id.st_help).refresh();
        feedbackItem.setTitleRes(R.string.lb_more_setting_feedback).setEnabledStyle(true)
                .setListener(settingListener).setPosition(R.id.st_feedback).refresh();
        aboutItem.setTitleRes(R.string.lb_more_setting_about).setEnabledStyle(true)
                .setListener(settingListener).setPosition(R.id.st_about).refresh();
    }

    @Override
    protected void onHeadClick(int resId) {
        super.onHeadClick(resId);
        // Only the account row opens AcAccount; any other id is left to the superclass.
        if (resId == R.id.st_account) {
            AcAccount.start(context);
        }
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        CircularAvatar avatar = (CircularAvatar) findViewById(R.id.avatar);
        TextView nickView = (TextView) findViewById(R.id.tv_nick);
        TextView introView = (TextView) findViewById(R.id.tv_intro);

        // The user is read from stored prefs, not fetched, so the header shows whatever was last
        // saved there.
        EtUser user = AccountPrefs.getUser(context);
        nickView.setText(user.getNick());
        introView.setText(user.getIntro());
        avatar.setImageUrl(user.getAvatar()).display();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onPrepare and initContent are called here, after super.onCreate and in that order, so
        // the header views exist before onResume loads data into them.
        super.onCreate(savedInstanceState);
        onPrepare();
        initContent(R.layout.content_more, R.string.wt_more);
    }

    /**
     * Branches on resId, the row's view id; an id with no matching branch does nothing.
     */
    private SettingContainer.ClickCallback settingListener =
            new SettingContainer.ClickCallback() {
                @Override
                public void onSettingClick(int resId, Object position, Object extra) {
                    if (resId == R.id.st_team) {//teams
                        AcTeamJoined.start(context);
                    } else if (resId == R.id.st_update) {//update version
                        // Passing true to checkUpdate marks this as a check started by the user
                        // from the settings list.
                        new UpdateChecker(AcMore.this).checkUpdate(true);
                    } else if (resId == R.id.st_help) {//help
                        AcHelp.start(context);
                    } else if (resId == R.id.st_feedback) {//feedback
                        try {
                            // The app's versionName goes into the mail subject: for example, app
                            // name "App" and version "1.2" give "App(1.2)" followed by the subject
                            // suffix string.
                            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                            String version = info.versionName;
                            Uri uri = Uri.parse("mailto:" + getString(R.string.feedback_email));
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            String name = getString(R.string.app_name);
                            intent.putExtra(Intent.EXTRA_SUBJECT, name + "(" + version + ")" + getString(R.string.feedback_email_subject));
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            // ACTION_SENDTO with a mailto uri is handled only by mail apps; if
                            // none is installed, startActivity throws and the catch below runs.
                            startActivity(intent);
                        } catch (Exception e) {
                            // Any failure in this block, whether the package lookup or a missing
                            // mail app, ends in the same toast about a missing mail client.
                            LogUtils.debug("Exception", e.toString());
                            Toast.makeText(context, R.string.feedback_email_error_no_emailclient, Toast.LENGTH_SHORT).show();
                        }
                    } else if (resId == R.id.st_about) {//about
                        AcAbout.start(context);
                    }
                }
            };

    @Override
    protected void onResume() {
        // Reloading on every resume shows changes made on the account screen as soon as the user
        // comes back.
        super.onResume();
        onEntitiesChanged();
        onLoadData();
    }
}
