/*
 * Glide bitmap transformation that redraws the source, at its own size, as a rounded rectangle
 * filled through a clamped bitmap shader. It draws onto an ARGB_8888 bitmap taken from Glide's
 * pool, or newly created when the pool has none.
 */
package me.renrofen.libwidget.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that draws the image with rounded corners. The corner radius is a tenth
 * of the shorter side, the same ratio TeamLogo uses for its hexagon corners.
 */
public class RoundedCornerTransform extends BitmapTransformation {
    private static final float CORNER_RATIO = 0.1f;

    public RoundedCornerTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // The radius scales with the shorter side: a 200x120 image gets 120 x 0.1 = 12 pixels on
        // every corner.
        float radius = Math.min(width, height) * CORNER_RATIO;
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide keys its cache on this id; with no parameters, every instance shares the class
        // name as its key.
        return getClass().getName();
    }
}
