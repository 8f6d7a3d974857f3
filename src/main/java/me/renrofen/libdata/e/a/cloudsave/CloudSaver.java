/*
 * Sends entities for cloud saving, as a list or varargs, reporting through a CloudSaveCallback.
 */
package me.renrofen.libdata.e.a.cloudsave;

import java.util.List;
import java.util.Map;

public interface CloudSaver {
    Map<String, List> submitList(CloudSaveCallback callback, String tag, List<Object> data);

    Map<String, List> submit(CloudSaveCallback callback, String tag, Object... datas);
}
