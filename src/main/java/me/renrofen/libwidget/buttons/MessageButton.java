/*
 * Shows one clickable icon that switches between a main icon, an alternate icon and a progress
 * spinner, with an optional tint shared by both icons. init() inflates a layout into this view and
 * looks up its icon and progress children. The setters only store drawables and the tint, which
 * take effect when showIconState() or showAltIconState() is called. setSize resizes both children
 * together, so the icon and the spinner occupy the same square.
 */
package me.renrofen.libwidget.buttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import me.renrofen.libwidget.R;

public class MessageButton extends LinearLayout {
    private Context context;
    private ImageView icon;
    private ProgressBar progress;
    private Drawable iconDrawable, altIcon;
    /**
     * Because -1 is the int value of opaque white (0xFFFFFFFF), passing that color leaves the icon
     * untinted.
     */
    private int tintColor = -1;

    public MessageButton(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Default ripple background, which setBackgroundRes can replace.
        setBackgroundResource(R.drawable.ib_sel_bg_ripple_trans_black);
        setClickable(true);
        // Inflated with attachToRoot true, so the layout's views become children of this button
        // and the findViewById calls below search them.
        LayoutInflater.from(this.context).inflate(R.layout.ib_message_bt, this, true);
        icon = (ImageView) findViewById(R.id.ib_icon);
        progress = (ProgressBar) findViewById(R.id.ib_progress);
    }

    public MessageButton setBackgroundRes(int bgRes) {
        setBackgroundResource(bgRes);
        return this;
    }

    public MessageButton setIconRes(int drawableRes) {
        // Only stored; the image view shows it when showIconState() runs.
        iconDrawable = ContextCompat.getDrawable(context, drawableRes);
        return this;
    }

    public MessageButton setIcon(Drawable drawable) {
        iconDrawable = drawable;
        return this;
    }

    public MessageButton setTintColor(int color) {
        tintColor = color;
        return this;
    }

    public MessageButton setAltIconRes(int drawableRes) {
        altIcon = ContextCompat.getDrawable(context, drawableRes);
        return this;
    }

    public MessageButton setAltIcon(Drawable drawable) {
        altIcon = drawable;
        return this;
    }

    public MessageButton setSize(int value) {
        // The casts require both children to sit inside a RelativeLayout in the inflated layout.
        // The value is used as both width and height in pixels, which gives a square.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        lp.width = value;
        lp.height = value;
        icon.requestLayout();
        lp = (RelativeLayout.LayoutParams) progress.getLayoutParams();
        lp.width = value;
        lp.height = value;
        progress.requestLayout();
        return this;
    }

    public void showIconState() {
        progress.setVisibility(GONE);
        icon.setVisibility(VISIBLE);
        // -1 means no tint was set
        if (tintColor != -1) {
            // Wrapping lets DrawableCompat apply the tint list across API levels, and the wrapped
            // drawable is the one that gets displayed.
            Drawable drawable = DrawableCompat.wrap(iconDrawable);
            DrawableCompat.setTintList(drawable, ColorStateList.valueOf(tintColor));
            icon.setImageDrawable(drawable);
        } else icon.setImageDrawable(iconDrawable);
    }

    /**
     * Hides the icon in favor of the spinner. The stored drawables are untouched, so either icon
     * state can be restored afterwards.
     */
    public void showProgress() {
        progress.setVisibility(VISIBLE);
        icon.setVisibility(GONE);
    }

    public void showAltIconState() {
        progress.setVisibility(GONE);
        icon.setVisibility(VISIBLE);
        // -1 means no tint was set
        if (tintColor != -1) {
            Drawable drawable = DrawableCompat.wrap(altIcon);
            DrawableCompat.setTintList(drawable, ColorStateList.valueOf(tintColor));
            icon.setImageDrawable(drawable);
        } else icon.setImageDrawable(altIcon);
    }

    /**
     * The XML attributes go only to LinearLayout; init() reads none of them.
     */
    public MessageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MessageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
}
