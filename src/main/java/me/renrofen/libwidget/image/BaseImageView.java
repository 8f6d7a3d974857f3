package me.renrofen.libwidget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import me.renrofen.libutil.StringUtil;

/**
 * Base of the app's image views (CircularAvatar, PrivateImage, TeamLogo, TagImageView). The
 * setters only store values and return this view; display() then shows a resource, a URL or a
 * text avatar. The subclasses draw a border in the colour of the normal, pressed, selected or
 * disabled state, and self() / identity() set the dark and the light set of those colours.
 */
public class BaseImageView extends ImageView {
    protected Context context;
    protected BitmapTransformation transformation = null;
    /** 图像文字替身 */
    protected String text = null;
    /** 文字颜色 */
    protected int textColor = 0x99000000;
    /** 文字大小 sp */
    protected int textSize = 96;
    /** 占位图像 */
    protected Drawable placeholder = null;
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

    /** 边框颜色：按下, 禁用, 常态, 选中 */
    protected int pressedBorderColor;
    protected int disabledBorderColor;
    protected int normalBorderColor;
    protected int selectedBorderColor;

    public BaseImageView(Context context) {
        super(context);
        initContext(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initContext(context);
    }

    /**
     * A subclass that overrides this must call super, or context stays null and the resource
     * setters throw.
     */
    protected void initContext(Context context) {
        this.context = context;
    }

    /**
     * Style for a light background; subclasses set their colours here.
     */
    public BaseImageView self() {
        return this;
    }

    /**
     * Style for a dark background; subclasses set their colours here.
     */
    public BaseImageView identity() {
        return this;
    }

    public BaseImageView setTransformation(BitmapTransformation transformation) {
        this.transformation = transformation;
        return this;
    }

    /**
     * Resolved at once: an unknown id throws here, not at display().
     */
    public BaseImageView setPlaceholderRes(int placeholderRes) {
        this.placeholder = ContextCompat.getDrawable(context, placeholderRes);
        return this;
    }

    public BaseImageView setErrorRes(int errorRes) {
        this.error = ContextCompat.getDrawable(context, errorRes);
        return this;
    }

    public BaseImageView setBorderColors(int normal, int pressed, int selected, int disabled) {
        this.normalBorderColor = normal;
        this.pressedBorderColor = pressed;
        this.selectedBorderColor = selected;
        this.disabledBorderColor = disabled;
        return this;
    }

    public BaseImageView setBorderColor(int color) {
        return setBorderColors(color, color, color, color);
    }

    public BaseImageView setBorderColorRes(int colorRes) {
        return setBorderColor(ContextCompat.getColor(context, colorRes));
    }

    /**
     * 应用图像四边留白 (view padding)
     */
    public BaseImageView applyPaddingRes(int dimensionRes) {
        // getDimensionPixelSize rounds to whole pixels, and a non-zero size never rounds down to
        // zero.
        int pixels = context.getResources().getDimensionPixelSize(dimensionRes);
        setPadding(pixels, pixels, pixels, pixels);
        return this;
    }

    public BaseImageView setTintColor(int tintColor) {
        this.tintColor = tintColor;
        return this;
    }

    public BaseImageView setTintColorRes(int tintRes) {
        return setTintColor(ContextCompat.getColor(context, tintRes));
    }

    public BaseImageView setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }

    public BaseImageView setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Setting the URL resets the resource id, so display() takes the URL branch.
     */
    public BaseImageView setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        this.imageResId = -1;
        return this;
    }

    /**
     * Shows, in this order: a positive resource id, a non-empty URL, the text avatar. With none
     * of them the current image stays.
     */
    public void display() {
        // A resource or URL wins over text even when text is set, so the letter is drawn only
        // without an image source.
        if (imageResId > 0 || !StringUtil.isEmpty(imageUrl)) {
            loadImage();
        } else if (!StringUtil.isEmpty(text)) {
            drawTextAvatar();
        }
    }

    /**
     * Draws the first character of text, upper-cased, centred on a square bitmap.
     */
    protected void drawTextAvatar() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                getResources().getDisplayMetrics()));
        // Example: 96 sp at density 2 and font scale 1 gives 192 px text and a 288 px square.
        int size = (int) (paint.getTextSize() * 1.5f);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down and
        // centres the glyphs vertically.
        float baseline = size / 2f - (paint.descent() + paint.ascent()) / 2f;
        // Requires non-empty text; display() checks that before calling.
        new Canvas(bitmap).drawText(text.substring(0, 1).toUpperCase(), size / 2f, baseline, paint);
        setImageBitmap(bitmap);
    }

    /**
     * Glide request with fitCenter; placeholder, error and transformation are added when set.
     */
    protected void loadImage() {
        DrawableRequestBuilder<?> builder;
        // A positive resource id is used before the URL, the same order as display().
        if (imageResId > 0) {
            builder = Glide.with(context).load(imageResId).fitCenter();
        } else {
            builder = Glide.with(context).load(imageUrl).fitCenter();
        }
        if (placeholder != null) {
            builder.placeholder(placeholder);
        }
        if (error != null) {
            builder.error(error);
        }
        if (transformation != null) {
            builder.transform(transformation);
        }
        builder.into(this);
    }
}
