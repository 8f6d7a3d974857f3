package me.renrofen.finance.ui.team;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;
import retrofit2.Retrofit;

import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.network.RetrofitClient;
import me.renrofen.libdata.prefs.AccountPrefs;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the team, message and scan screen tests: a signed-in account on the stub server,
 * raw calls to its API, and waiting for the app's background work.
 */
public class TeamTestSupport {

    /** POSTs {"token", "data"} to v1.0/PATH and returns the reply. */
    public static JsonObject api(StubServer server, String method, String path, String token, String data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "v1.0/" + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Data is spliced in as raw JSON text and must already be a valid JSON value; the
            // token is quoted but not escaped.
            out.write(("{\"token\":\"" + token + "\",\"data\":" + data + "}").getBytes("UTF-8"));
        }
        // HttpURLConnection throws on an error status, so a rejected call fails the test here; the
        // reply must be a JSON object.
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
    }

    /** Signs in a WeChat account of this nick on the server; returns {token, user}. */
    public static JsonObject login(StubServer server, String nick) throws Exception {
        // The nick is also sent as the openId.
        JsonObject reply = api(server, "POST", "user/login", "",
                "{\"userSns\":{\"registerMethod\":3,\"openId\":\"" + nick + "\",\"nick\":\"" + nick + "\",\"avatar\":\"a.png\"}}");
        JsonObject ret = new JsonObject();
        ret.add("token", reply.get("token"));
        ret.add("user", reply.getAsJsonObject("data").get("user"));
        return ret;
    }

    /** Signs in on the server and keeps the account in the app, as the sign-in screen does. */
    public static String signIn(Context context, StubServer server, String nick) throws Exception {
        JsonObject account = login(server, nick);
        EtUser user = new EtUser();
        user.setId(account.getAsJsonObject("user").get("id").getAsString());
        user.setNick(nick);
        AccountPrefs.saveUser(context, user, 1);
        AccountPrefs.setToken(context, account.get("token").getAsString());
        return user.getId();
    }

    /**
     * On a device Retrofit hands its callbacks to the main thread; off Dalvik it runs them on
     * OkHttp's threads. This gives the app's client the device's behaviour until
     * restoreCallbacks.
     */
    public static void callbacksOnMainThread() {
        RetrofitClient client = RetrofitClient.getInstance();
        // Kept for restoreCallbacks; a second call before restoring would keep the wrapped client
        // instead.
        original = ReflectionHelpers.getField(client, "retrofit");
        final Handler main = new Handler(Looper.getMainLooper());
        // Callbacks posted this way run only when the main looper is idled, as waitFor does.
        ReflectionHelpers.setField(client, "retrofit", original.newBuilder().callbackExecutor(main::post).build());
    }

    private static Retrofit original;

    /**
     * Only valid after callbacksOnMainThread; before it, this sets the client's field to null.
     */
    public static void restoreCallbacks() {
        ReflectionHelpers.setField(RetrofitClient.getInstance(), "retrofit", original);
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds; the condition is checked after each idle, so work landing just before the
        // deadline still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Gives OkHttp's threads time to post their callbacks between idles.
            Thread.sleep(20);
        }
    }

    /** Every view of this class under root. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
