/*
 * Checks a version endpoint for a newer app build and offers to update through the app market.
 * checkUpdate fetches the endpoint on an AsyncTask background thread. It parses the JSON on the UI
 * thread and passes the fields to showUpdateDialog, which compares the version code with the
 * installed one. One lazily created OkHttpClient is shared by the check and by downloadFile, which
 * saves a URL's body to a file asynchronously.
 */
package me.renrofen.finance.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.renrofen.finance.R;
import me.renrofen.finance.config.ServerUrls;
import me.renrofen.libdata.convert.DeviceInfo;
import me.renrofen.libutil.LogUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class UpdateChecker {

    private Activity activity;
    /**
     * Shared by all instances; created on the first getHttpClient call.
     */
    private static OkHttpClient client = null;
    /**
     * Written by each checkUpdate call and read later in showUpdateDialog, so only a manual check
     * reports that the app is up to date.
     */
    private boolean isManual = false;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns at once, because OkHttp runs the request on its own thread. The body is copied into
     * dir/fileName 2048 bytes at a time, replacing any existing file. A request failure is ignored
     * and an IOException while copying is only printed, so the caller gets no signal either way.
     */
    public static void downloadFile(String url, final String dir, final String fileName) {

        Request request = new Request.Builder().url(url).build();
        Call call = getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    File file = new File(dir, fileName);
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed whether or not copying succeeded; each is still null
                    // if it was never opened.
                    if (is != null)
                        is.close();
                    if (fos != null)
                        fos.close();
                }
            }
        });
    }

    /**
     * The null check is repeated inside the lock so that two threads passing the first check
     * together create only one client.
     */
    public static OkHttpClient getHttpClient() {
        if (client == null) {
            synchronized (UpdateChecker.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
            }
        }
        return client;
    }

    /**
     * Example: installed 12 and latest 13 shows the dialog. Installed 13 and latest 13 shows
     * nothing, or a toast on a manual check.
     */
    private void showUpdateDialog(int latestVersionCode, String latestVersionName, boolean forceUpdate, String updateInfo, String apkUrl, String apkName) {
        int curVersionCode = DeviceInfo.getVersionCode(activity);

        LogUtils.debug("curVersionCode", "" + curVersionCode, "latestVersionCode", "" + latestVersionCode);

        if (curVersionCode < latestVersionCode) {
            // A forced update offers only Update or Quit, and setCancelable(false) stops the back
            // key or an outside tap from dismissing it.
            if (forceUpdate) {
                new AlertDialog.Builder(activity)
                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {

                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(activity, R.string.tip_no_app_market, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                // Quit closes only this activity.
                                activity.finish();
                            }
                        })
                        .setCancelable(false)
                        .setMessage(updateInfo).show();
            } else {
                new AlertDialog.Builder(activity)
                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(activity, R.string.tip_no_app_market, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {

                            }
                        })
                        .setCancelable(false)
                        .setMessage(updateInfo).show();
            }
            // Returns so that the up-to-date toast below is not shown when an update is offered.
            return;
        }
        if (isManual) {
            Toast.makeText(activity, R.string.current_version_is_latest, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isManual decides whether an up-to-date result is toasted; a failed check is never toasted.
     */
    public void checkUpdate(boolean isManual) {
        this.isManual = isManual;

        // The current time in milliseconds is appended as a query string, so each request has a
        // distinct URL and no cached response is reused.
        String updateUrl = ServerUrls.VERSION_URL + "?" + System.currentTimeMillis();
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                Request request = new Request.Builder().url(params[0]).build();
                String responseMsg = null;
                try {
                    Response response = UpdateChecker.getHttpClient().newCall(request).execute();
                    responseMsg = response.body().string().trim();
                } catch (Exception e) {
                    // Any failure, including a null body, becomes a blank string that JSONObject
                    // rejects, so the check ends in the catch in onPostExecute with only a debug
                    // log.
                    responseMsg = "";
                }
                return responseMsg;
            }

            @Override
            protected void onPostExecute(String string) {
                super.onPostExecute(string);
                // onPostExecute runs on the UI thread, so the dialog can be built here.
                try {
                    JSONObject json = new JSONObject(string);
                    // A missing version_code reads as 0.
                    int versionCode = json.optInt("version_code");
                    // Only the value 1 forces the update; a missing key or any other number, such
                    // as 2, does not.
                    boolean forceUpdate = json.optInt("force_update", 0) == 1;
                    String updateInfo = json.optString("update_info", "");
                    String apkUrl = json.optString("apk_url", "");
                    String apkName = json.optString("apk_name");
                    String versionName = json.optString("version_name");

                    showUpdateDialog(versionCode, versionName, forceUpdate, updateInfo, apkUrl, apkName);
                } catch (Exception e) {
                    LogUtils.debug("exception", e.toString());
                }
            }
        }.execute(updateUrl);
    }
}
