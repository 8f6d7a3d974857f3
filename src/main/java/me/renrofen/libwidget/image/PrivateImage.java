/*
 * Shows an image in a rectangle with a state-coloured border and an optional tint fill, drawn
 * before the image. loadImage prefers a resource id. Otherwise it loads a URL-like string directly
 * through Glide, or treats a plain string as a storage key whose download URL must first be
 * fetched asynchronously. The fetch callback loads the result only if the view still asks for the
 * same key, and it shows a toast if the lookup fails. initContext sets a 2 px border, the dark
 * scheme and the picture placeholder and error images, then creates the paints.
 */
package me.renrofen.libwidget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libdata.qiniu.QiniuApiFactory;
import me.renrofen.libutil.LogUtils;
import me.renrofen.libwidget.R;

public class PrivateImage extends BaseImageView {

    private Paint borderPaint;
    private Paint fillPaint;

    private int viewHeight = 0;
    private int viewWidth = 0;

    public PrivateImage(Context context) {
        super(context);
    }

    public PrivateImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrivateImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PrivateImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public BaseImageView self() {
        // Normal, pressed, selected and disabled border colours, as onDraw picks them.
        setBorderColors(0x22000000, 0x66000000, 0x99000000, 0xFFcccccc);
        setTintColor(Color.TRANSPARENT);

        return this;
    }

    /**
     * Light scheme for dark backgrounds: white border colours and a fully transparent white tint.
     */
    @Override
    public BaseImageView identity() {
        setBorderColors(0x44FFffff, 0x99FFffff, 0xFFffFFff, 0xFFcccccc);
        setTintColor(0x00FFffff);

        return this;
    }

    /**
     * Redraws on each state change, so the border colour picked in onDraw follows pressed,
     * selected and enabled.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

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

            // Every edge is inset by half the border width, so the stroke lies inside the view.
            // For example, with a width of 100 and a border of 2, the rectangle runs from x 1 to
            // x 99.
            canvas.drawRect(borderWidth / 2, borderWidth / 2,
                    viewWidth - (borderWidth / 2), viewHeight - (borderWidth / 2), borderPaint);
        }

        // 再画填充效果
        if (tintColor != Color.TRANSPARENT) {
            fillPaint.setColor(tintColor);
            // Uses the same rectangle as the border, so the fill covers the inner half of the
            // stroke as well as the area inside it.
            canvas.drawRect(borderWidth / 2, borderWidth / 2,
                    viewWidth - (borderWidth / 2), viewHeight - (borderWidth / 2), fillPaint);
        }

        // Called last, so the image sits on top of the border and the fill.
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Cached for onDraw; 0 until the first layout.
        viewHeight = h;
        viewWidth = w;
    }

    @Override
    protected void initContext(Context context) {
        super.initContext(context);

        // Set before self() and the drawing setup; a width of 0 turns the border off in onDraw.
        borderWidth = 2;
        self();

        setErrorRes(R.mipmap.ib_img_pic_error);
        setPlaceholderRes(R.mipmap.ib_img_pic_default);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void loadImage() {

        // A positive resource id wins over any URL that has also been set, and it loads without
        // the fade used for URLs.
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
            // A null URL loads nothing. For example, "photos/a.jpg" or any https address contains
            // "/" and goes straight to Glide, while "abc123" goes through the key lookup.
            if ( imageUrl != null ) {
                // 不含 "http:" 和 "/" 的视为七牛 key，需先获取下载地址
                if ( imageUrl.indexOf("http:")>=0 || imageUrl.indexOf("/") >=0 ) {
                    loadUrlWithGlide(imageUrl);
                } else {
                    // The URL is fetched asynchronously. When the callback returns, it loads the
                    // result into this view only if this key is still the one requested.
                    loadRemoteUrl(imageUrl);
                }
            }
        }
    }

    /**
     * Applies the placeholder, error image and transformation only when each is set, then fades
     * the result into this view.
     */
    private void loadUrlWithGlide(String imageUrl) {
        DrawableRequestBuilder<String> request = Glide.with(context)
                .load(imageUrl)
                .fitCenter()
                .animate(android.R.anim.fade_in);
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

    /**
     * The key is captured by the callback, so onComplete can compare it with the view's current
     * imageUrl and drop a late answer for an image that has since been replaced.
     */
    private void loadRemoteUrl(String imageUrl) {
        QiniuApiFactory.create(context).getFileUrl(new LoadCallback<String>() {

            @Override
            public void onStart(String tag) {
                LogUtils.debug("qiniu get down load url start", tag);
            }

            @Override
            public void onComplete(String tag, String content, ResultModel error) {
                // A successful lookup gives content as the download URL, which is then loaded
                // through the same path as a direct URL.
                if ( error == null ) {
                    if ( imageUrl.equals(PrivateImage.this.imageUrl) )
                        loadUrlWithGlide(content);
                } else {
                    // On failure, the error is turned into a user-visible message; the view keeps
                    // whatever the placeholder showed.
                    Toast.makeText(context, error.resolveMessage(context), Toast.LENGTH_SHORT).show();
                }
            }
        }, imageUrl, imageUrl);
    }
}
