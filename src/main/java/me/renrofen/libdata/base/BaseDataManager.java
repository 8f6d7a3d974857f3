package me.renrofen.libdata.base;

import android.content.Context;
import android.os.Looper;

import c.a.b.f_2;
import c.a.b.g_2;

/**
 * Shared base for data managers; holds the context passed in and builds the converter once per
 * instance.
 */
public class BaseDataManager {

    protected final f_2 converter;

    protected Context context;

    /**
     * The context is kept for the lifetime of this object as it was passed in.
     */
    public BaseDataManager(Context context) {
        this.context = context;
        converter = new g_2().d();
    }

    /**
     * 获取当前线程与主线程的 Looper，但始终返回 false。
     */
    public boolean isMainThread(int i) {
        Looper.myLooper();
        Looper.getMainLooper();
        return false;
    }
}
