package me.renrofen.libdata.remote;

import me.renrofen.libdata.error.ResultModel;

/**
 * Callback of a remote load: onStart when the request starts, then onComplete with the data, or
 * with a null data and the error.
 */
public interface LoadCallback<T> {

    void onStart(String tag);

    /**
     * On success error is null; the sign-in test treats a non-null error as a failed call.
     */
    void onComplete(String tag, T data, ResultModel error);
}
