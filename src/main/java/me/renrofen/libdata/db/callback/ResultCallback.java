/*
 * Declares a callback that receives a typed result together with a ResultModel error.
 */
package me.renrofen.libdata.db.callback;

import me.renrofen.libdata.error.ResultModel;

public interface ResultCallback<T> {
    void onResult(T t, ResultModel error);
}
