/*
 * Lists recommended apps fetched as JSON from a server URL and opens a store page for the app that
 * is tapped. onCreate runs onPrepare, which builds the adapter over the shared apps list, then
 * initContent, which sets up the RecyclerView and pull-to-refresh, and then onEntitiesChanged for
 * the first load. An AsyncTask does the work: the background step downloads the response and
 * parses its "apps" array, and onPostExecute, on the UI thread, refills apps and refreshes the
 * adapter. The list object is never replaced, so the adapter keeps a valid reference.
 */
package me.renrofen.finance.ui.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.adapter.AppRecommendAdapter;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.finance.config.ServerUrls;
import me.renrofen.finance.decoration.DividerItemDecoration;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarInfo;
import me.renrofen.libutil.NetworkUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity of recommend page
 *
 */
public class AcRecommend extends AcBaseHeadAppbarInfo {

    private RecyclerView recyclerView;
    private AppRecommendAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Final and shared with the adapter; each load clears and refills it instead of assigning a
     * new list.
     */
    private final List<JSONObject> apps = new ArrayList<>();

    private ItemActionListener itemClickListener = new ItemActionListener() {
        @Override
        public void onItemAction(int resId, int position, Object extra) {
            try {
                // extra is expected to be the tapped row's JSONObject; a failed cast and a device
                // with no app for the market uri both land in the catch and show the no-market
                // toast.
                JSONObject appAttrs = (JSONObject)extra;
                String packageName = appAttrs.optString("packageName");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context,R.string.tip_no_app_market,Toast.LENGTH_SHORT).show();
            }
        }
    };

    public static void start(Context context) {
        // Same as startWithExtras with no extras.
        startWithExtras(context, null);
    }

    public static void startWithExtras(Context context, Bundle extras) {
        Intent intent = new Intent(context, AcRecommend.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // The adapter must exist before initContent calls setAdapter, which is why onCreate runs
        // onPrepare first.
        adapter = new AppRecommendAdapter(apps, itemClickListener);
    }


    @Override
    protected void onEntitiesChanged() {
        super.onEntitiesChanged();

        // With no connection the method returns early, stops the spinner and shows a toast; the
        // list keeps whatever it showed before.
        if (!NetworkUtil.isNetworkConnected(context)) {
            refreshLayout.setRefreshing(false);
            Toast.makeText(context, R.string.no_netconnect, Toast.LENGTH_SHORT).show();
            return;
        }

        // The current time in milliseconds is added as the query string, so each request URL
        // differs from the previous one.
        new AsyncTask<String, Integer, List<JSONObject>>() {

            @Override
            protected List<JSONObject> doInBackground(String... params) {
                List<JSONObject> newApps = new ArrayList<>();
                // params[0] is the single URL passed to execute.
                Request request = new Request.Builder().url(params[0]).build();
                try {
                    // execute blocks until the response arrives, which is allowed because
                    // doInBackground runs off the main thread.
                    String response = new OkHttpClient().newCall(request).execute().body().string().trim();
                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray array = jsonObj.optJSONArray("apps");
                    // If "apps" is absent, optJSONArray returns null and array.length() throws;
                    // that exception, like any network or parse error, is swallowed and the
                    // objects parsed so far are returned, often none.
                    for (int i = 0; i < array.length(); i++) {
                        newApps.add(array.getJSONObject(i));
                    }
                } catch (Exception e) {
                }
                return newApps;
            }

            @Override
            protected void onPostExecute(List<JSONObject> jsonObjects) {
                super.onPostExecute(jsonObjects);
                // Runs on the UI thread, so the list and adapter can be changed here; a failed
                // load leaves the list empty or partial.
                refreshLayout.setRefreshing(false);
                apps.clear();
                apps.addAll(jsonObjects);
                adapter.refresh();
            }
        }.execute(new String[]{ServerUrls.RECOMMEND_URL + "?" + System.currentTimeMillis()});

    }


    @Override
    protected void initContent(int contentLayoutId, int titleResId) {
        super.initContent(contentLayoutId, titleResId);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh repeats the same load; the spinner is stopped in onPostExecute or in the
        // no-network branch.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onEntitiesChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        initContent(R.layout.content_refreshable_recyclerview, R.string.wt_recommend);
        // Data is loaded at creation and on pull-to-refresh only, not on resume.
        onEntitiesChanged();
    }
}
