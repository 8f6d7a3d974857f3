/*
 * Builds a button from an optional icon, spacer and label, made as plain child views in code. Each
 * setter stores its value in a field and applies it at once only when the matching child already
 * exists. build() then drops all children and creates them again from the stored fields. So
 * settings made before build() take effect only through build(), and an icon or label that was
 * absent at the last build() needs another build() to appear.
 */
package me.renrofen.libwidget.buttons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.renrofen.libwidget.R;

/**
 * 带图标的文字按钮
 */
public class ImageTxtButton extends LinearLayout {
    private int gapSize;
    private int iconSize;
    private int iconTint;
    private int textSize;
    private int textColor;
    private Context context = null;
    /**
     * icon, label and gap stay null until build() creates them, and the setters check this to
     * decide whether to apply a value now or only store it.
     */
    private ImageView icon = null;
    private TextView label = null;
    private View gap = null;
    /**
     * When null, build() adds no label and no spacer.
     */
    private String text = null;
    /**
     * When null, build() adds no icon and no spacer.
     */
    private Drawable iconDrawable = null;

    public ImageTxtButton(Context context) {
        super(context);
        initView(context);
    }

    public ImageTxtButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageTxtButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ImageTxtButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.ib_sel_bg_ripple_trans_black);
        setClickable(true);

        // Defaults are read from resources here, and build() uses them unless a setter replaces
        // them first.
        iconTint = ContextCompat.getColor(this.context, R.color.ib_icon_dark_l2);
        iconSize = this.context.getResources().getDimensionPixelSize(R.dimen.ib_icon_middle);
        textColor = ContextCompat.getColor(this.context, R.color.ib_txt_dark_l2);
        textSize = this.context.getResources().getDimensionPixelSize(R.dimen.ib_txt_middle);
        gapSize = this.context.getResources().getDimensionPixelSize(R.dimen.ib_item_h_space_small);
    }

    public ImageTxtButton withBackgroundRes(int res) {
        setBackgroundResource(res);
        return this;
    }

    public ImageTxtButton withBackground(Drawable background) {
        setBackgroundDrawable(background);
        return this;
    }

    /**
     * Sets text, icon and gap sizes together, and before build() it only changes what build() will
     * use.
     */
    public ImageTxtButton useLargeStyle() {
        setTextSizeRes(R.dimen.ib_txt_big);
        setIconSizeRes(R.dimen.ib_icon_big);
        setGapSizeRes(R.dimen.ib_item_h_space_middle);
        return this;
    }

    public ImageTxtButton useLightTheme() {
        withBackgroundRes(R.drawable.ib_sel_bg_ripple_trans_white);
        setIconTintRes(R.color.ib_icon_light_l1);
        setTextColorRes(R.color.ib_txt_light_l1);
        return this;
    }

    public ImageTxtButton horizontal() {
        setOrientation(HORIZONTAL);
        // Applies the stored gap again so an existing spacer swaps width and height for the new
        // axis.
        setGapSize(gapSize);
        return this;
    }

    public ImageTxtButton setIconRes(int res) {
        // The resolved drawable is stored first, then handed on for tinting.
        return setIconDrawable(iconDrawable = ContextCompat.getDrawable(context, res));
    }

    public ImageTxtButton setIconDrawable(Drawable icon) {
        iconDrawable = icon;
        // Once the icon view exists, the drawable is tinted with the stored iconTint and shown at
        // once. Before that it is only stored for build().
        if (this.icon != null) {
            // mutate keeps the tint off other drawables loaded from the same resource.
            iconDrawable.mutate();
            iconDrawable = DrawableCompat.wrap(iconDrawable);
            DrawableCompat.setTint(iconDrawable, iconTint);
            this.icon.setImageDrawable(iconDrawable);
        }
        return this;
    }

    public ImageTxtButton setIconTint(int tint) {
        iconTint = tint;
        // Needs both the view and a drawable, and otherwise the tint is kept for the next build()
        // or setIconDrawable call.
        if (icon != null && iconDrawable != null) {
            iconDrawable.mutate();
            iconDrawable = DrawableCompat.wrap(iconDrawable);
            DrawableCompat.setTint(iconDrawable, iconTint);
            icon.setImageDrawable(iconDrawable);
        }
        return this;
    }

    public ImageTxtButton setIconTintRes(int res) {
        return setIconTint(ContextCompat.getColor(context, res));
    }

    /**
     * With gapSize 12, a horizontal button gives the spacer 12 wide by 1 high, and a vertical one
     * gives 1 by 12.
     */
    public ImageTxtButton setGapSize(int size) {
        gapSize = size;
        if (gap != null) {
            LayoutParams params = (LayoutParams) gap.getLayoutParams();
            if (getOrientation() == HORIZONTAL) {
                params.width = gapSize;
                params.height = 1;
            } else {
                params.height = gapSize;
                params.width = 1;
            }
            gap.requestLayout();
        }
        return this;
    }

    public ImageTxtButton setGapSizeRes(int res) {
        gapSize = context.getResources().getDimensionPixelSize(res);
        return setGapSize(gapSize);
    }

    public ImageTxtButton setIconSize(int size) {
        iconSize = size;
        if (icon != null) {
            // The cast holds because build() adds icon directly to this LinearLayout.
            LayoutParams params = (LayoutParams) icon.getLayoutParams();
            params.width = iconSize;
            params.height = iconSize;
            icon.requestLayout();
        }
        return this;
    }

    public ImageTxtButton setIconSizeRes(int res) {
        return setIconSize(context.getResources().getDimensionPixelSize(res));
    }

    public ImageTxtButton setTextRes(int res) {
        // The string is resolved now, so only plain text is stored for build().
        text = context.getString(res);
        return setText(text);
    }

    public ImageTxtButton setText(String text) {
        this.text = text;
        if (label != null) {
            label.setText(text);
        }
        return this;
    }

    public ImageTxtButton setTextColor(int color) {
        textColor = color;
        if (label != null) {
            label.setTextColor(textColor);
        }
        return this;
    }

    public ImageTxtButton setTextColorRes(int res) {
        return setTextColor(ContextCompat.getColor(context, res));
    }

    public ImageTxtButton setTextSize(int size) {
        textSize = size;
        if (label != null) {
            // Raw pixels, which matches getDimensionPixelSize in setTextSizeRes and in the
            // default.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        return this;
    }

    public ImageTxtButton setTextSizeRes(int res) {
        return setTextSize(context.getResources().getDimensionPixelSize(res));
    }

    /**
     * Uses the l1 color resources, not the l2 ones that initView sets as defaults.
     */
    public ImageTxtButton useDarkTheme() {
        withBackgroundRes(R.drawable.ib_sel_bg_ripple_trans_black);
        setIconTintRes(R.color.ib_icon_dark_l1);
        setTextColorRes(R.color.ib_txt_dark_l1);
        return this;
    }

    public ImageTxtButton build() {

        // Clearing first lets build() run again after any change without leaving duplicate
        // children.
        this.removeAllViews();

        if (iconDrawable != null) {
            icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setAdjustViewBounds(true);
            // Gives the icon a square box of iconSize, and FIT_CENTER with adjustViewBounds scales
            // the drawable inside it while keeping its aspect ratio.
            LayoutParams params = new LayoutParams(iconSize, iconSize);
            addView(icon, params);

            iconDrawable.mutate();
            iconDrawable = DrawableCompat.wrap(iconDrawable);
            DrawableCompat.setTint(iconDrawable, iconTint);
            icon.setImageDrawable(iconDrawable);
        }

        // A spacer is added only when there is both an icon and text. For example, with both set,
        // horizontal and gapSize 8, the row reads icon, an 8 by 1 spacer, then label.
        if (iconDrawable != null && text != null) {
            gap = new View(context);
            LayoutParams params;
            if (getOrientation() == HORIZONTAL) {
                params = new LayoutParams(gapSize, 1);
            } else {
                params = new LayoutParams(1, gapSize);
            }
            addView(gap, params);
        }

        if (text != null) {
            label = new TextView(context);
            label.setTextColor(textColor);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            label.setText(text);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(label, params);
        }

        return this;
    }

    /**
     * Uses the same dimension resources that initView sets as defaults, so it undoes
     * useLargeStyle.
     */
    public ImageTxtButton useSmallStyle() {
        setTextSizeRes(R.dimen.ib_txt_middle);
        setIconSizeRes(R.dimen.ib_icon_middle);
        setGapSizeRes(R.dimen.ib_item_h_space_small);
        return this;
    }

    public ImageTxtButton vertical() {
        setOrientation(VERTICAL);
        // Gravity stays CENTER from initView, and only the spacer is laid out again here.
        setGapSize(gapSize);
        return this;
    }
}
