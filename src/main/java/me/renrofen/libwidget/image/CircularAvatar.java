/*
 * Shows an image clipped to a circle, with a circular border whose colour follows the view's
 * clickable, selected, pressed and enabled states, plus an optional tint fill. initContext
 * installs the circle-crop transformation, the default avatar image for both placeholder and
 * error, a 2 px border and the dark scheme from self, then creates the paints that onDraw uses.
 * onSizeChanged caches the size that onDraw reads. Image URLs without "http" are treated as
 * relative and prefixed with a base URL.
 */
package me.renrofen.libwidget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import me.renrofen.libwidget.R;
import me.renrofen.libwidget.drawing.CircleCropTransform;

public class CircularAvatar extends BaseImageView {

    private Paint borderPaint;
    private Paint fillPaint;

    private int viewHeight = 0;
    private int viewWidth = 0;

    /**
     * Base prefix for relative avatar URLs, read from a system property with a built-in fallback.
     */
    private final static String DEFAULT_AVATAR_URL = System.getProperty("finance.server", "http://avatar.widgetsite.example/");

    public CircularAvatar(Context context) {
        super(context);
    }

    public CircularAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CircularAvatar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public BaseImageView self() {
        // Normal, pressed, selected and disabled border colours; the disabled one is only used
        // when clickable.
        setBorderColors(0x22000000, 0x66000000, 0x99000000, 0xFFcccccc);
        setTintColor(Color.TRANSPARENT);

        return this;
    }

    /**
     * Light scheme for use on dark backgrounds: white border colours at rising opacity and a fully
     * transparent white tint.
     */
    @Override
    public BaseImageView identity() {
        setBorderColors(0x44FFffff, 0x99FFffff, 0xFFffFFff, 0xFFcccccc);
        setTintColor(0x00FFffff);

        return this;
    }

    /**
     * Redraws on every state change, so onDraw can choose the border colour for the new pressed,
     * selected or enabled state.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The circle fits the shorter side, e.g. a 100 by 80 view gives a diameter of 80.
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

            // The radius is reduced by half the stroke width, so the stroke stays inside the view:
            // with a diameter of 80 and a border of 2, the radius is 39 and the stroke covers
            // radii 38 to 40.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (diameter - borderWidth) / 2, borderPaint);
        }

        // 再画填充效果
        if (tintColor != Color.TRANSPARENT) {
            fillPaint.setColor(tintColor);
            // The radius is reduced by a whole border width, so the fill ends at the inner edge of
            // the stroke: (80 - 4) / 2 = 38 in the example above.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (diameter - borderWidth * 2) / 2, fillPaint);
        }

        // Called last, so the image is painted over the border and the fill.
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Cached for onDraw; both stay 0 until the first layout.
        viewHeight = h;
        viewWidth = w;
    }

    @Override
    public BaseImageView setImageUrl(String imageUrl) {
        // Any value with "http" anywhere in it is used as given; a bare name such as "u42.png"
        // becomes the base prefix followed by "u42.png".
        super.setImageUrl(imageUrl.indexOf("http") < 0 ? DEFAULT_AVATAR_URL+imageUrl : imageUrl);
        return this;
    }

    @Override
    protected void initContext(Context context) {
        super.initContext(context);
        // Uses this.context, which super.initContext is expected to set, so this must come after
        // that call.
        super.setTransformation(new CircleCropTransform(this.context));
        super.setPlaceholderRes(R.mipmap.ib_image_default_avatar);
        super.setErrorRes(R.mipmap.ib_image_default_avatar);
        // Set before self(), and onDraw skips the border when this is 0.
        borderWidth = 2;
        self();

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }
}
