/*
 * Declares requests for a Qiniu upload token per bucket and a file URL per key.
 */
package me.renrofen.libdata.qiniu;

import me.renrofen.libdata.remote.LoadCallback;

public interface QiniuApi {
    void getUploadToken(LoadCallback<String> callback, String tag, String bucket);

    void getFileUrl(LoadCallback<String> callback, String tag, String key);

}
