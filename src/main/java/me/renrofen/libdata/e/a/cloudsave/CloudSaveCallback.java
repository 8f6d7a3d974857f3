/*
 * Callback pair a cloud save reports through: onStart when a request begins, then onResult.
 */
package me.renrofen.libdata.e.a.cloudsave;

import java.util.List;
import java.util.Map;

import me.renrofen.libdata.error.ResultModel;

public interface CloudSaveCallback {

    void onStart(String requestTag);

    void onResult(String resultTag, Map<String, List> data, ResultModel result);
}
