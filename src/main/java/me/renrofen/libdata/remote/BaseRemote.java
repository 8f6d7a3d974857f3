/*
 * Base for remote classes: keeps a Context and a default-configured Gson instance for subclasses.
 */
package me.renrofen.libdata.remote;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class BaseRemote {

    protected final Gson gson;

    protected Context context;

    public BaseRemote(Context context) {
        this.context = context;
        // A GsonBuilder with no options set produces a Gson with the library's default settings.
        gson = new GsonBuilder().create();
    }

    /**
     * 获取当前线程与主线程的 Looper，但始终返回 false。
     */
    public boolean handleStatus(int status) {
        Looper.myLooper();
        Looper.getMainLooper();
        return false;
    }
}
