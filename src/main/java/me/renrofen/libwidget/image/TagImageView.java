/*
 * Shows a tag image cropped to a circle, with an optional circular border and a tint fill drawn
 * before the image. initContext installs the circle-crop transformation and the tag placeholder
 * and error images, and sets the border width to 0, so no border is drawn unless the width is
 * raised. loadImage loads a resource id when one is set. Otherwise it only handles URLs that start
 * with LOCAL_TAG_PREFIX, which it resolves as the name of a mipmap resource in the app's package;
 * any other URL loads nothing here.
 */
package me.renrofen.libwidget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import me.renrofen.libwidget.R;
import me.renrofen.libwidget.drawing.CircleCropTransform;

public class TagImageView extends BaseImageView {

    private Paint borderPaint;
    private Paint fillPaint;

    private int viewHeight = 0;
    private int viewWidth = 0;

    public TagImageView(Context context) {
        super(context);
    }

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TagImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The circle fits the shorter side of the cached size.
        int diameter = viewWidth > viewHeight ? viewHeight : viewWidth;

        // 先画边框
        if (borderWidth > 0) {
            int borderColor = normalBorderColor;
            if (isClickable()) {
                if (isSelected()) borderColor = selectedBorderColor;
                if (isPressed()) borderColor = pressedBorderColor;
                if (!isEnabled()) borderColor = disabledBorderColor;
            } else {
                if (isSelected()) borderColor = selectedBorderColor;
            }
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);

            // Here the radius is reduced by a whole border width, e.g. a diameter of 100 and a
            // border of 4 give a radius of 46, so the stroke covers radii 44 to 48.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (diameter - borderWidth * 2) / 2, borderPaint);
        }

        // 再画填充效果
        if (tintColor != Color.TRANSPARENT) {
            fillPaint.setColor(tintColor);
            // The fill also shrinks by twice the right padding and 2 more pixels: with a diameter
            // of 100, no border and a padding of 4, the radius is (100 - 0 - 8 - 2) / 2 = 45.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2,
                    (diameter - borderWidth * 2 - getPaddingRight() * 2 - 2) / 2, fillPaint);
        }

        // Called last, so the image is painted over the fill.
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewHeight = h;
        // Cached for onDraw; 0 until the first layout.
        viewWidth = w;
    }

    @Override
    protected void initContext(Context context) {
        super.initContext(context);
        super.setTransformation(new CircleCropTransform(this.context));
        super.setPlaceholderRes(R.mipmap.ib_img_tag_default);
        super.setErrorRes(R.mipmap.ib_img_tag_error);
        // A width of 0 makes onDraw skip the border entirely.
        borderWidth = 0;
        self();

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void loadImage() {

        // A positive resource id takes precedence over the URL.
        if ( imageResId > 0 ) {
            DrawableRequestBuilder<Integer> request = Glide.with(context)
                    .load(imageResId)
                    .fitCenter();
            if ( placeholder != null ) {
                request.placeholder(placeholder);
            }
            if ( error != null ) {
                request.error(error);
            }
            if ( transformation != null ) {
                request.transform(transformation);
            }
            request.into(this);
        } else {
            // Only names with the local prefix are handled; a null or remote URL leaves the view
            // unchanged in this method.
            if ( imageUrl != null && imageUrl.startsWith(LOCAL_TAG_PREFIX) ) {
                // The whole string, prefix included, is the resource name, so "local_tag_sport"
                // looks up the mipmap called local_tag_sport; getIdentifier returns 0 when no such
                // resource exists.
                int resId = context.getResources().getIdentifier(imageUrl, "mipmap", context.getPackageName());
                DrawableRequestBuilder<Integer> request = Glide.with(context)
                        .load(resId)
                        .fitCenter();
                if ( placeholder != null ) {
                    request.placeholder(placeholder);
                }
                if ( error != null ) {
                    request.error(error);
                }
                if ( transformation != null ) {
                    request.transform(transformation);
                }
                request.into(this);
            }
        }
    }

    /**
     * Marks an imageUrl as the name of a bundled mipmap rather than a remote address.
     */
    public static final String LOCAL_TAG_PREFIX = "local_tag_";
}
