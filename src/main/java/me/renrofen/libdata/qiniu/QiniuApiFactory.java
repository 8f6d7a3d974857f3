/*
 * Supplies a QiniuApi by creating a new QiniuApiImpl on every call.
 */
package me.renrofen.libdata.qiniu;

import android.content.Context;

public class QiniuApiFactory {

    public static QiniuApi create(Context context) {
        return new QiniuApiImpl(context);
    }
}
