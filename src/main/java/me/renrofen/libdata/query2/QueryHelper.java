package me.renrofen.libdata.query2;

import android.content.Context;

import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libdata.qiniu.QiniuApiFactory;

/**
 * Wraps a keyed remote load through the factory; neither callback hands its value back to the
 * caller, so results stay inside this method.
 */
public class QueryHelper {

    public void queryByKey(Context context, String tag, String key) {
        QiniuApiFactory.create(context).getFileUrl(new LoadCallback<String>() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onComplete(String tag, String url, ResultModel error) {
                // The two parts are joined in order tag then url; a null part becomes the
                // text "null".
                String combined=tag+url;
            }
        },tag,key);
    }
}
