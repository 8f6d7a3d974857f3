/*
 * Builds a one-line hint row: a horizontal LinearLayout holding an icon followed by a text label,
 * both centred vertically. Every constructor runs init, which creates the two children, gives the
 * icon a default info glyph and then applies the small size and the light theme. The setters
 * return the widget so calls can be chained. The theme and tint methods recolour only the icon
 * that is set at that moment, so a new icon set later must be themed again.
 */
package me.renrofen.libwidget.hint;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import me.renrofen.libwidget.R;

public class Hint extends LinearLayout {

    /**
     * Saved by init so that the theme and size methods can look up colours and dimensions; it is
     * null until init runs.
     */
    private Context context = null;

    private TextView textView = null;
    private ImageView iconView = null;

    /**
     * Each constructor calls init, so a hint built in code and one inflated from XML get the same
     * children and defaults.
     */
    public Hint(Context context) {
        super(context);
        init(context);
    }

    public Hint(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Hint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Hint(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Order matters: the children must be added before setSmallSize reads their layout params, and
     * the default icon must be set before setLightTheme so that the theme tint reaches it.
     */
    private void init(Context context) {
        this.context = context;

        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setOrientation(HORIZONTAL);

        // FIT_XY stretches the glyph to whatever square width and height the size methods give
        // this view.
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setAdjustViewBounds(true);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        // Added first, so the icon sits to the left of the text in the horizontal row.
        addView(iconView, iconParams);

        textView = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The left margin set here is replaced by each size method with the gap between icon and
        // text.
        textParams.setMargins(0, 0, 0, 0);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        addView(textView, textParams);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        // Drawn in the dark icon colour, but setLightTheme below retints it straight away.
        setIconDrawable(new IconicsDrawable(context)
                .icon(GoogleMaterial.Icon.gmd_info)
                .color(ContextCompat.getColor(context, R.color.ib_icon_dark_l2))
                .sizeRes(R.dimen.ib_icon_small));

        // These cast getLayoutParams to LinearLayout.LayoutParams, which holds only because both
        // views were added with such params above.
        setSmallSize();
        setLightTheme();
    }

    public Hint setTextResource(int resId) {
        textView.setText(resId);
        return this;
    }

    public Hint setText(String text) {
        textView.setText(text);
        return this;
    }

    /**
     * The text takes the colour directly. The icon is wrapped and mutated before tinting so the
     * tint stays on this drawable's state and does not reach other users of the same image. With
     * no icon set, only the text changes.
     */
    public Hint setTintColor(int color) {
        textView.setTextColor(color);

        Drawable drawable = iconView.getDrawable();
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable);
            drawable.mutate();
            DrawableCompat.setTint(drawable, color);
            iconView.setImageDrawable(drawable);
        }

        return this;
    }

    /**
     * Works like setTintColor but takes separate colours for the text and the icon.
     */
    public Hint setColors(int textColor, int iconColor) {
        textView.setTextColor(textColor);

        Drawable drawable = DrawableCompat.wrap(iconView.getDrawable());
        if ( drawable != null ) {
            drawable = DrawableCompat.wrap(drawable);
            drawable.mutate();
            DrawableCompat.setTint(drawable, iconColor);
            iconView.setImageDrawable(drawable);
        }

        return this;
    }

    /**
     * Uses the same wrap, mutate and tint steps as setTintColor, with the light text and icon
     * colours from resources.
     */
    public Hint setLightTheme() {
        textView.setTextColor(ContextCompat.getColor(context, R.color.ib_txt_light_l2));

        Drawable drawable = iconView.getDrawable();
        if ( drawable != null ) {
            drawable = DrawableCompat.wrap(drawable);
            drawable.mutate();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.ib_icon_light_l2));
            iconView.setImageDrawable(drawable);
        }
        return this;
    }

    /**
     * Mirrors setLightTheme with the dark text and icon colours.
     */
    public Hint setDarkTheme() {
        textView.setTextColor(ContextCompat.getColor(context, R.color.ib_txt_dark_l2));

        Drawable drawable = iconView.getDrawable();
        if ( drawable != null ) {
            drawable = DrawableCompat.wrap(drawable);
            drawable.mutate();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.ib_icon_dark_l2));
            iconView.setImageDrawable(drawable);
        }

        return this;
    }

    /**
     * The new icon is not tinted, so call a theme or tint method again afterwards to recolour it.
     */
    public Hint setIconResource(int resId) {
        iconView.setImageResource(resId);
        return this;
    }

    public Hint setIconDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);
        return this;
    }

    /**
     * Edits the existing layout params in place, then asks for a new layout so that the new icon
     * box and margin take effect.
     */
    public Hint setSmallSize() {
        LinearLayout.LayoutParams iconLP = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        iconLP.height = context.getResources().getDimensionPixelOffset(R.dimen.ib_icon_small);
        iconLP.width = context.getResources().getDimensionPixelOffset(R.dimen.ib_icon_small);
        iconView.invalidate();
        iconView.requestLayout();

        LinearLayout.LayoutParams textLP = (LinearLayout.LayoutParams) textView.getLayoutParams();
        textLP.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.ib_item_h_space_smaller), 0, 0, 0);
        // The dimension is already converted to pixels, so it is passed as PX; a scaled unit such
        // as SP would scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.ib_txt_small));
        textView.invalidate();
        textView.requestLayout();
        return this;
    }

    /**
     * Same steps as setSmallSize with the smaller icon, the smallest icon-to-text gap and the
     * smaller text size.
     */
    public Hint setSmallerSize() {
        LinearLayout.LayoutParams iconLP = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        iconLP.height = context.getResources().getDimensionPixelOffset(R.dimen.ib_icon_smaller);
        iconLP.width = context.getResources().getDimensionPixelOffset(R.dimen.ib_icon_smaller);
        iconView.invalidate();
        iconView.requestLayout();

        LinearLayout.LayoutParams textLP = (LinearLayout.LayoutParams) textView.getLayoutParams();
        textLP.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.ib_item_h_space_smallest), 0, 0, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.ib_txt_smaller));
        textView.invalidate();
        textView.requestLayout();
        return this;
    }

    /**
     * Uses the middle icon and text sizes but keeps the same icon-to-text gap as setSmallSize.
     */
    public Hint setMiddleSize() {
        LinearLayout.LayoutParams iconLP = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        iconLP.height = context.getResources().getDimensionPixelOffset(R.dimen.ib_icon_middle);
        iconLP.width = context.getResources().getDimensionPixelOffset(R.dimen.ib_icon_middle);
        iconView.invalidate();
        iconView.requestLayout();

        LinearLayout.LayoutParams textLP = (LinearLayout.LayoutParams) textView.getLayoutParams();
        textLP.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.ib_item_h_space_smaller), 0, 0, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(R.dimen.ib_txt_middle));
        textView.invalidate();
        textView.requestLayout();
        return this;
    }
}
