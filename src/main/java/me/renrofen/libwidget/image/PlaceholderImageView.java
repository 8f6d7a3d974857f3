/*
 * Shows an image loaded through Glide from either a drawable resource id or a URL, or, when
 * neither is set, a bitmap drawn from the first letter of a text. The fluent setters only store
 * values in fields, and nothing reaches the screen until display() runs. display() picks the
 * source and calls loadImage() or drawTextAvatar(). setImageRes and setImageUrl clear each other,
 * so at most one image source is active at a time. The placeholder, error drawable and
 * transformation are added to whichever Glide request loadImage builds.
 */
package me.renrofen.libwidget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import me.renrofen.libutil.StringUtil;
import me.renrofen.libwidget.R;

/**
 * 占位图像视图
 */
public class PlaceholderImageView extends ImageView {
    /**
     * Stored by initContext in every constructor, so the resource and color lookups in the setters
     * and the Glide.with call always have a context.
     */
    protected Context context;
    /**
     * Optional Glide bitmap transformation; when it is null, loadImage adds no transform call to
     * the request.
     */
    protected BitmapTransformation transformation = null;
    /** 图像文字替身 */
    protected String text = null;
    /** 文字颜色 */
    protected int textColor = 0x99000000;
    /** 文字大小 */
    protected int textSize = 96;
    /** 占位图像 资源id 与资源二选其一 */
    protected int placeholderResId = -1;
    /** 占位图像 */
    protected Drawable placeholder = null;
    /** 错误状态图 资源id */
    protected int errorResId = -1;
    /** 错误状态图 */
    protected Drawable error = null;
    /** 图像id */
    protected int imageResId = -1;
    /** 图像 地址 */
    protected String imageUrl = null;
    /** 图像边框线宽 */
    protected int borderWidth = 0;
    /** 图像蒙层 */
    protected int tintColor = 0;

    /** 图片距离四周留白 预留 */
    protected int paddingTop;
    protected int paddingBottom;
    protected int paddingLeft;
    protected int paddingRight;

    /**
     * Returns this typed as PlaceholderImageView; the setters end with it, directly or through
     * another setter, so calls can be chained.
     */
    public PlaceholderImageView self() {
        return this;
    }

    /**
     * Resolves the color resource with the stored context and then stores it as setTextColor does;
     * the color only matters for the letter avatar drawn by display().
     */
    public PlaceholderImageView setTextColorRes(int resourceId) {
        return setTextColor(ContextCompat.getColor(context, resourceId));
    }

    /**
     * 设置文字大小
     */
    public PlaceholderImageView setTextSize(int textSize) {
        // Read as sp, not pixels, when the avatar is drawn; a change after display() shows only
        // when display() runs again.
        this.textSize = textSize;
        return self();
    }

    /**
     * 应用图像四边留白 pixels
     */
    public PlaceholderImageView applyPadding(int pixels) {
        // Applies the padding to the view at once through View.setPadding, unlike setPaddingAll,
        // which only stores the four fields.
        setPadding(pixels, pixels, pixels, pixels);
        return self();
    }

    public PlaceholderImageView applyPaddingRes(int dimensionRes) {
        // getDimensionPixelSize rounds the dimension to whole pixels, and a non-zero dimension
        // gives at least one pixel.
        return applyPadding(context.getResources().getDimensionPixelSize(dimensionRes));
    }

    public PlaceholderImageView setPlaceholderRes(int placeholderRes) {
        // The resource id is stored too, but loadImage only reads the resolved drawable.
        this.placeholderResId = placeholderRes;
        this.placeholder = ContextCompat.getDrawable(context, placeholderRes);
        return self();
    }

    public PlaceholderImageView setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
        return self();
    }

    public void display() {
        // Checks the resource id first, as loadImage does. A null or empty URL counts as no image,
        // so a view with only text set falls through to the letter avatar. With no source and a
        // null text, display() leaves the current image as it is.
        if (this.imageResId > 0 || !StringUtil.isEmpty(imageUrl)) {
            this.loadImage();
        } else if (this.text != null) {
            this.drawTextAvatar();
        }
    }

    protected void drawTextAvatar() {
        TextView textView = new TextView(context);
        // Takes the first char of text and upper-cases it, so text must hold at least one
        // character; for example "hello" renders "H".
        textView.setText(text.substring(0, 1).toUpperCase());
        textView.setTextColor(textColor);
        int padding = getResources().getDimensionPixelSize(R.dimen.ib_16dp);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // The TextView is never attached to a window, so it is measured with UNSPECIFIED specs to
        // get its natural size and then laid out at that size. Without measure and layout it would
        // have zero size and no drawing cache to read.
        textView.setDrawingCacheEnabled(true);
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
        // Builds a Bitmap from the drawing cache and sets it as this view's image, replacing any
        // earlier one.
        setImageBitmap(Bitmap.createBitmap(textView.getDrawingCache()));
    }

    /**
     * 设置 错误状态图
     */
    public PlaceholderImageView setErrorRes(int errorRes) {
        // As with the placeholder, the id is kept but loadImage uses only the resolved drawable.
        this.errorResId = errorRes;
        this.error = ContextCompat.getDrawable(context, errorRes);
        return self();
    }

    public PlaceholderImageView setError(Drawable error) {
        this.error = error;
        return self();
    }

    public PlaceholderImageView setTint(int tint) {
        this.tintColor = tint;
        return self();
    }

    public PlaceholderImageView setTintRes(int tintRes) {
        return setTint(ContextCompat.getColor(context, tintRes));
    }

    /**
     * Only the four fields change here; the view's real padding is set by applyPadding.
     */
    public PlaceholderImageView setPaddingAll(int padding) {
        this.paddingLeft = padding;
        this.paddingTop = padding;
        this.paddingRight = padding;
        this.paddingBottom = padding;
        return self();
    }

    public PlaceholderImageView setPaddingBottom(int buttom) {
        this.paddingBottom = buttom;
        return self();
    }

    public PlaceholderImageView setPaddingBottomRes(int bottromRes) {
        this.paddingBottom = context.getResources().getDimensionPixelSize(bottromRes);
        return self();
    }

    public PlaceholderImageView setPaddingLeft(int left) {
        this.paddingLeft = left;
        return self();
    }

    public PlaceholderImageView setPaddingLeftRes(int leftRes) {
        this.paddingLeft = context.getResources().getDimensionPixelSize(leftRes);
        return self();
    }

    public PlaceholderImageView setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        return self();
    }

    public PlaceholderImageView setPaddingTopRes(int topRes) {
        this.paddingTop = context.getResources().getDimensionPixelSize(topRes);
        return self();
    }

    public PlaceholderImageView setPaddingRight(int right) {
        this.paddingRight = right;
        return self();
    }

    public PlaceholderImageView setPaddingRightRes(int rightRes) {
        this.paddingRight = context.getResources().getDimensionPixelSize(rightRes);
        return self();
    }

    public PlaceholderImageView setPaddingAllRes(int paddingRes) {
        return setPaddingAll(context.getResources().getDimensionPixelSize(paddingRes));
    }

    public PlaceholderImageView setPaddings(int left, int top, int right, int bottom) {
        this.paddingLeft= left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        return self();
    }

    public PlaceholderImageView setPaddingsRes(int leftRes, int topRes, int rightRes, int bottomRes) {
        this.paddingLeft= context.getResources().getDimensionPixelSize(leftRes);
        this.paddingTop = context.getResources().getDimensionPixelSize(topRes);
        this.paddingRight = context.getResources().getDimensionPixelSize(rightRes);
        this.paddingBottom = context.getResources().getDimensionPixelSize(bottomRes);
        return self();
    }

    public PlaceholderImageView setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        return self();
    }

    public PlaceholderImageView setBorderWidthRes(int widthRes) {
        this.borderWidth = context.getResources().getDimensionPixelSize(widthRes);
        return self();
    }

    /**
     * Clearing the URL leaves a single source, so loadImage takes the resource branch. Ids of 0 or
     * below count as unset both here and in display().
     */
    public PlaceholderImageView setImageRes(int resourceId) {
        this.imageResId = resourceId;
        this.imageUrl = null;
        return self();
    }

    public PlaceholderImageView setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        // -1 marks that no resource id is set, so loadImage takes the URL branch.
        this.imageResId = -1;
        return self();
    }

    /**
     * Used only when no image source is set; see display().
     */
    public PlaceholderImageView setText(String text) {
        this.text = text;
        return self();
    }

    public PlaceholderImageView setTextColor(int textColor) {
        this.textColor = textColor;
        return self();
    }

    public PlaceholderImageView setTransformation(BitmapTransformation transformation) {
        this.transformation = transformation;
        return self();
    }

    public PlaceholderImageView identity() {
        return this;
    }

    public PlaceholderImageView(Context context) {
        super(context);
        // Every constructor routes through initContext, so the context field is set before any
        // fluent setter can be called.
        initContext(context);
    }

    /**
     * This four-argument constructor needs API 21, like the ImageView constructor it calls.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PlaceholderImageView(Context context, AttributeSet attrs, int defStyleAttr, int styleRes) {
        super(context, attrs, defStyleAttr, styleRes);
        initContext(context);
    }

    public PlaceholderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    public PlaceholderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    protected void initContext(Context context) {
        this.context = context;
    }

    protected void loadImage() {
        // Both branches build the same request. They are separate only because Glide's builder is
        // typed by its model: Integer for a resource id and String for a URL.
        if (imageResId > 0) {
            DrawableRequestBuilder<Integer> builder = Glide.with(context)
                    .load(imageResId)
                    .fitCenter();
            // Placeholder and error are added only when set; otherwise this view supplies neither
            // to the request.
            if (this.placeholder != null) {
                builder.placeholder(placeholder);
            }
            if (this.error != null) {
                builder.error(error);
            }
            if (this.transformation != null) {
                builder.transform(transformation);
            }
            // into(this) binds the request to this ImageView, which is where the placeholder, the
            // loaded image or the error drawable appear.
            builder.into(this);

        } else if (imageUrl != null) {
            DrawableRequestBuilder<String> builder = Glide.with(context)
                    .load(imageUrl)
                    .fitCenter();
            if (this.placeholder != null) {
                builder.placeholder(placeholder);
            }
            if (this.error != null) {
                builder.error(error);
            }
            if (this.transformation != null) {
                builder.transform(transformation);
            }
            builder.into(this);
        }

    }
}
