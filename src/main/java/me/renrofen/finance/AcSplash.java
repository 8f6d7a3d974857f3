/*
 * Fetches the ad setting from the server on a background task, parses it as JSON and either shows
 * the ad image with a per-second countdown or opens Home at once. The image carries its click
 * target as its view tag, so one listener can open a web link or a store page. Every path that
 * ends the splash goes through goHome, which also finishes this activity.
 */
package me.renrofen.finance;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import me.renrofen.finance.config.ServerUrls;
import me.renrofen.finance.helper.UpdateChecker;
import me.renrofen.libutil.LogUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Splash screen that shows a server-configured ad with a countdown before moving to Home; without
 * an ad, or when the setting cannot be read, it moves to Home at once.
 */
public class AcSplash extends AppCompatActivity {
    private ImageView adImage;
    private TextView countDownText;

    private CountDownTimer countDownTimer;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which is why both window
        // changes come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ac_splash);
        context = this;
        adImage = (ImageView) findViewById(R.id.iv_ad);
        countDownText = (TextView) findViewById(R.id.tv_count_down);
        // Stays hidden until the countdown's first tick, so nothing shows when no ad runs.
        countDownText.setVisibility(View.GONE);
        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadAd() {
        // The current time is appended as a query string so each request URL differs from the last
        // one.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                Request request = new Request.Builder().url(params[0]).build();
                String ret = "";
                try {
                    // Any failure, from the network or the body, is swallowed and leaves ret
                    // empty.
                    Response response = getHttpClient().newCall(request).execute();
                    ret = response.body().string().trim();
                } catch (Exception e) {
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    // An empty or non-JSON body makes this constructor throw, so a failed download
                    // ends in goHome below; missing keys fall back to 0 or an empty string, and a
                    // have_ad of 0 also leads to goHome.
                    JSONObject json = new JSONObject(s);
                    int hasAd = json.optInt("have_ad");
                    String adUrl = json.optString("ad_url");
                    String target = json.optString("target");
                    long adTime = json.optLong("ad_show_time");
                    LogUtils.debug("has ad", hasAd + "", "adurl", adUrl, "adTime", adTime + "");
                    showAd(hasAd, adUrl, target, adTime);
                } catch (Exception e) {
                    LogUtils.debug("exception", e.toString());
                    goHome();
                }
            }
        }.execute(ServerUrls.AD_SETTING_URL + "?" + System.currentTimeMillis());
    }

    private static OkHttpClient httpClient;

    /**
     * Lazily creates one client shared by all instances; the second null check inside the lock
     * stops two threads that both saw null from each building one.
     */
    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (UpdateChecker.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient();
                }
            }
        }
        return httpClient;
    }

    private void showAd(int hasAd, String adUrl, final String target, long adTime) {
        // Only a have_ad of exactly 1 shows the ad; any other value goes home.
        if (hasAd == 1) {
            Glide.with(context)
                    .load(adUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(adImage);
            adImage.setTag(target);
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTarget((String) v.getTag());
                }
            });
            // Ticks every second and the label shows whole seconds left by integer division, so
            // 2500 ms left shows 2. When adTime runs out onFinish opens Home even if the image was
            // clicked, and an adTime of 0 or less finishes at once.
            countDownTimer = new CountDownTimer(adTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countDownText.setVisibility(View.VISIBLE);
                    countDownText.setText(millisUntilFinished / 1000 + "");
                }

                @Override
                public void onFinish() {
                    goHome();
                }
            };
            countDownTimer.start();
        } else {
            goHome();
        }
    }

    private void openTarget(String target) {
        // Targets starting with http open in a viewer for that URL; anything else is taken as an
        // app package id and opened on its store details page.
        if (target.startsWith("http")) {
            Uri uri = Uri.parse(target);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else {
            Uri uri = Uri.parse("market://details?id=" + target);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void goHome() {
        startActivity(new Intent(context, Home.class));
        // finish removes the splash so back does not return to it.
        finish();
    }
}
