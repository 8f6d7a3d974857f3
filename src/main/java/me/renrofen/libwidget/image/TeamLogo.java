/*
 * Shows a team logo inside a hexagon, with a tint fill drawn first and a state-coloured border
 * stroked over it, both before the image. onSizeChanged builds both hexagon paths from the new
 * size and the current border width, and onDraw only draws those paths. initContext installs a
 * rounded-corner transformation, the team logo placeholder and error images, a 2 px border and the
 * dark scheme, then creates the paints. Relative image URLs are prefixed with a base URL, and
 * empty ones become an empty string.
 */
package me.renrofen.libwidget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import me.renrofen.libutil.StringUtil;
import me.renrofen.libwidget.R;
import me.renrofen.libwidget.drawing.HexagonPathFactory;
import me.renrofen.libwidget.drawing.RoundedCornerTransform;

public class TeamLogo extends BaseImageView {

    private Paint borderPaint;
    private Paint fillPaint;

    /**
     * Both paths are null until onSizeChanged runs, and they are rebuilt only there, so a later
     * change to borderWidth keeps the old inset until the next size change.
     */
    private Path borderPath = null;
    private Path fillPath = null;

    private int viewHeight = 0;
    private int viewWidth = 0;

    /**
     * Base prefix for relative logo URLs, read from a system property with a built-in fallback.
     */
    private final static String AVATAR_URL_PREFIX = System.getProperty("finance.server", "http://avatar.widgetsite.example/");

    public TeamLogo(Context context) {
        super(context);
    }

    public TeamLogo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TeamLogo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TeamLogo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public BaseImageView self() {
        setBorderColors(0x22000000, 0x66000000, 0x99000000, 0xFFcccccc);
        setTintColor(Color.TRANSPARENT);
        // The text colour is switched together with the border and tint for each scheme.
        textColor = 0x99000000;

        return this;
    }

    @Override
    public BaseImageView identity() {
        // In this light scheme the pressed and selected border colours are the same, so the two
        // states look alike.
        setBorderColors(0x44FFffff, 0x99FFffff, 0x99FFffff, 0xFFcccccc);
        setTintColor(0x00FFffff);
        textColor = 0xEEffffff;

        return this;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 先画填充效果
        if ( tintColor != Color.TRANSPARENT ) {
            // Drawn before the border here, the reverse of the circular and rectangular views, so
            // the stroke lies on top of the fill edge.
            fillPaint.setColor(tintColor);
            canvas.drawPath(fillPath, fillPaint);
        }

        // 再画边框
        if ( borderWidth > 0 ) {
            int borderColor = normalBorderColor;
            if (isClickable()) {
                if ( isSelected() ) borderColor = selectedBorderColor;
                if ( isPressed() ) borderColor = pressedBorderColor;
                if ( !isEnabled() ) borderColor = disabledBorderColor;
            } else {
                if ( isSelected() ) borderColor = selectedBorderColor;
            }
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);

            // With a 2 px border, this stroke is centred on a hexagon set 1 px in from each edge,
            // so its outer edge meets the view bounds.
            canvas.drawPath(borderPath, borderPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewHeight = h;
        viewWidth = w;

        // The border hexagon is smaller by one border width and shifted by half of it: a 100 by
        // 100 view with a 2 px border gives a 98 by 98 hexagon at offset 1.
        borderPath = HexagonPathFactory.createHexagonPath(
                viewWidth - borderWidth, viewHeight - borderWidth, 0.1f);
        borderPath.offset(borderWidth / 2, borderWidth / 2);

        // The fill hexagon is smaller by two border widths and shifted by a whole one, 96 by 96 at
        // offset 2 in the same example, so it ends at the stroke's inner edge.
        fillPath = HexagonPathFactory.createHexagonPath(
                viewWidth-borderWidth*2, viewHeight-borderWidth*2, 0.1f);
        fillPath.offset(borderWidth, borderWidth);
    }

    @Override
    public BaseImageView setImageUrl(String imageUrl) {
        // An empty value becomes "" and is never prefixed, so it does not turn into the bare base
        // URL; any value containing "http" is used as given.
        if ( StringUtil.isEmpty(imageUrl) ) {
            imageUrl = "";
        } else if ( imageUrl.indexOf("http") < 0 ) {
            imageUrl = AVATAR_URL_PREFIX + imageUrl;
        }
        super.setImageUrl(imageUrl);
        return this;
    }

    @Override
    protected void initContext(Context context) {
        super.initContext(context);
        super.setTransformation(new RoundedCornerTransform(this.context));
        super.setPlaceholderRes(R.mipmap.ib_image_default_teamlogo);
        super.setErrorRes(R.mipmap.ib_image_default_teamlogo);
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
