/*
 * Shows an alert with the given message that the user can't dismiss by pressing back or tapping
 * outside. The positive button opens the system's application details screen for this app, and the
 * negative button only closes the dialog.
 */
package me.renrofen.finance.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import me.renrofen.finance.R;

public class AppSettingsDialog {
    public static void show(final Context context, @StringRes int messageId) {
        new AlertDialog.Builder(context)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The details settings action needs a "package:" URI built from this app's
                        // package name to know which app's page to open.
                        myAppSettings.setData(Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(myAppSettings);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .setMessage(messageId)
                .show();
    }
}
