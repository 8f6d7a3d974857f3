/*
 * Receives a query's start, then its count, data and error.
 */
package me.renrofen.libdata.query;

import me.renrofen.libdata.error.ResultModel;

public interface QueryCallback<T> {
    void onStart(String dataTag);

    void onResult(String dataTag, int count, T data, ResultModel err);
}
