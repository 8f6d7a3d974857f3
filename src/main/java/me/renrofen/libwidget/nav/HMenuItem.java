/*
 * Builds a clickable horizontal menu row entirely in code: a fixed-width box holding a centered
 * icon, followed by a text label. init, which every constructor calls, creates all the children.
 * After that the fluent setters change only the icon image, the icon width and the label text.
 */
package me.renrofen.libwidget.nav;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.renrofen.libwidget.R;

public class HMenuItem extends LinearLayout {
    private Context context;
    /**
     * Both views are created by init, so the setters can rely on them once a constructor has run.
     */
    private ImageView icon = null;
    private TextView label = null;

    private void init(Context context) {
        this.context = context;
        setClickable(true);
        // The ripple background together with setClickable makes the whole row respond to touches,
        // not just the icon or the label.
        setBackgroundResource(R.drawable.ib_sel_bg_ripple_trans_black);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Keeps the row at least the default clickable height from resources, whatever the sizes
        // of the icon and label.
        setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.ib_clickable_height_default));

        LinearLayout iconContainer = new LinearLayout(this.context);
        iconContainer.setOrientation(VERTICAL);
        iconContainer.setGravity(Gravity.CENTER);
        // The icon box has a fixed width from ib_icon_bigger, so the label starts at the same x in
        // every row whatever the icon's own width.
        LayoutParams iconLparams = new LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.ib_icon_bigger),
                LayoutParams.WRAP_CONTENT);
        iconLparams.setMargins(getResources().getDimensionPixelOffset(R.dimen.ib_edge_middle), 0, 0, 0);
        this.addView(iconContainer, iconLparams);

        icon = new ImageView(context);
        icon.setAdjustViewBounds(true);
        // Wrap-content with adjustViewBounds lets the icon keep its aspect ratio when setIconWidth
        // forces a width.
        LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        iconContainer.addView(icon, imgLp);

        label = new TextView(context);
        label.setTextColor(ContextCompat.getColor(context, R.color.ib_txt_dark_l1));
        // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.ib_txt_middle));
        LayoutParams txtLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        txtLp.setMargins(getResources().getDimensionPixelOffset(R.dimen.ib_item_h_space_small), 0, 0, 0);
        this.addView(label, txtLp);
    }

    public HMenuItem(Context context) {
        super(context);
        init(context);
    }

    public HMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HMenuItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public HMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HMenuItem setIconRes(int resId) {
        icon.setImageResource(resId);
        return this;
    }

    public HMenuItem setIcon(Drawable iconImage) {
        icon.setImageDrawable(iconImage);
        return this;
    }

    public HMenuItem setIconWidth(int width) {
        // The cast holds because init added the icon to a LinearLayout with
        // LinearLayout.LayoutParams. requestLayout makes the new width take effect.
        LinearLayout.LayoutParams lp = (LayoutParams) icon.getLayoutParams();
        lp.width = width;
        icon.requestLayout();
        return this;
    }

    public HMenuItem setLabelRes(int labelResId) {
        label.setText(labelResId);
        return this;
    }

    public HMenuItem setLabel(String labelTxt) {
        label.setText(labelTxt);
        return this;
    }
}
