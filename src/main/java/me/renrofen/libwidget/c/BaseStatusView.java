/*
 * Keeps the settings for a status overlay (tip texts, icon, colors, sizes, gravity, theme, click
 * handling) and draws them into a FrameLayout supplied by the caller. The setters only store
 * values and return this for chaining. Nothing reaches the screen until updateView runs. It
 * inflates the layout once through the subclass hook inflateView, re-adds the root view to the
 * container and copies the stored settings onto the child views. hide empties and collapses the
 * container. Subclasses must fill rootView, defaultLayout, graphLayout and the tip views in
 * inflateView, because updateView uses them directly.
 */
package me.renrofen.libwidget.c;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.renrofen.libutil.StringUtil;
import me.renrofen.libwidget.R;

/**
 * 基础的状态提示容器
 */
public class BaseStatusView {

    protected static final int THEME_DARK = 1;
    protected static final int THEME_LIGHT = 2;

    protected Context cxt = null;
    protected FrameLayout container = null;
    protected RelativeLayout rootView = null;
    protected LinearLayout defaultLayout = null;
    protected View customView = null;
    protected RelativeLayout graphLayout = null;
    protected TextView mainTipView = null;
    protected TextView subTipView = null;
    protected ImageView iconView = null;

    /**
     * Values set by the chain methods and read when updateView runs, so changing one has no
     * visible effect until the next updateView call.
     */
    protected String mainTip = null;
    protected String subTip = null;
    protected Drawable icon = null;
    protected Drawable background = null;
    protected boolean skipIconTint = false;
    protected int mainTextColor;
    protected int subTextColor;
    protected int iconColor;
    protected int mainTextSize;
    protected int subTextSize;
    protected int iconSize;
    protected int gravity;

    protected boolean clickable = false;
    /**
     * reset in the constructor overwrites this with THEME_DARK, so a new instance starts dark.
     */
    protected int theme = THEME_LIGHT;

    protected View.OnClickListener clickListener = null;

    /**
     * inflateView sets this flag, so the layout is inflated on the first updateView only and the
     * same rootView is reused afterwards.
     */
    protected boolean inflated = false;

    public BaseStatusView(Context cxt, FrameLayout container) {
        // Context and container are stored before reset, because reset resolves colors, sizes and
        // drawables through cxt.
        this.cxt = cxt;
        this.container = container;
        reset();
    }

    /**
     * Restores the default sizes, centered gravity, and dark-theme colors and background. Tips,
     * icon, custom view, tint skipping and click settings keep their current values.
     */
    public BaseStatusView reset() {
        setMainTextSizeRes(R.dimen.ib_txt_middle);
        setSubTextSizeRes(R.dimen.ib_txt_small);
        setIconSizeRes(R.dimen.ib_image_tip_middle);
        setGravity(Gravity.CENTER);
        // Runs last, so its colors and ripple background replace any earlier color or background
        // settings.
        useDarkTheme();
        return this;
    }
    //region :::::Chain methods:::::

    public BaseStatusView setSubTip(String subTip) {
        this.subTip = subTip;
        return this;
    }

    public BaseStatusView setSubTipRes(int id) {
        return setSubTip(cxt.getString(id));
    }

    public BaseStatusView setSubTextColor(int color) {
        this.subTextColor = color;
        return this;
    }

    public BaseStatusView setSubTextColorRes(int id) {
        return setSubTextColor(ContextCompat.getColor(cxt, id));
    }

    public BaseStatusView setSubTextSize(int size) {
        subTextSize = size;
        return this;
    }

    public BaseStatusView setSubTextSizeRes(int id) {
        return setSubTextSize(cxt.getResources().getDimensionPixelSize(id));
    }

    public BaseStatusView setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public BaseStatusView setCustomView(View view) {
        customView = view;
        return this;
    }

    /**
     * Replaces the theme, all three colors and the background at once, so custom colors must be
     * set after the theme call to survive it.
     */
    public BaseStatusView useLightTheme() {
        theme = THEME_LIGHT;
        setMainTextColorRes(R.color.ib_txt_light_l1);
        setSubTextColorRes(R.color.ib_txt_light_l2);
        setIconColorRes(R.color.ib_icon_light_l2);
        setBackgroundRes(R.drawable.ib_sel_bg_ripple_trans_white);
        return this;
    }

    /**
     * Removes the children and collapses the container to GONE. The stored settings are kept, so a
     * later updateView shows the same content again.
     */
    public void hide() {
        container.removeAllViews();
        container.setBackgroundColor(0xffffff);
        container.setBackgroundDrawable(null);
        container.setClickable(false);
        container.setVisibility(View.GONE);
    }

    public BaseStatusView setOnClickListener(View.OnClickListener l) {
        clickListener = l;
        return this;
    }

    public BaseStatusView setBackgroundRes(int id) {
        return setBackground(ContextCompat.getDrawable(cxt, id));
    }

    public BaseStatusView setBackground(Drawable d) {
        background = d;
        return this;
    }

    public BaseStatusView setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public BaseStatusView setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public BaseStatusView setIconRes(int id) {
        return setIcon(ContextCompat.getDrawable(cxt, id));
    }

    public BaseStatusView setIconColor(int color) {
        iconColor = color;
        return this;
    }

    public BaseStatusView setIconColorRes(int id) {
        return setIconColor(ContextCompat.getColor(cxt, id));
    }

    public BaseStatusView setIconSize(int size) {
        iconSize = size;
        return this;
    }

    public BaseStatusView setIconSizeRes(int id) {
        return setIconSize(cxt.getResources().getDimensionPixelSize(id));
    }

    /**
     * Called once from updateView. Overrides call super first to set the flag, then inflate their
     * layout and look up the child views.
     */
    protected void inflateView() {
        inflated = true;
    }

    public BaseStatusView setSkipIconTint(boolean skip) {
        skipIconTint = skip;
        return this;
    }

    public BaseStatusView useDarkTheme() {
        theme = THEME_DARK;
        setMainTextColorRes(R.color.ib_txt_dark_l1);
        setSubTextColorRes(R.color.ib_txt_dark_l2);
        setIconColorRes(R.color.ib_icon_dark_l2);
        setBackgroundRes(R.drawable.ib_sel_bg_ripple_trans_black);
        return this;
    }

    public BaseStatusView setMainTipRes(int id) {
        return setMainTip(cxt.getString(id));
    }

    public BaseStatusView setMainTip(String mainTip) {
        this.mainTip = mainTip;
        return this;
    }

    public BaseStatusView setMainTextColor(int color) {
        mainTextColor = color;
        return this;
    }

    public BaseStatusView setMainTextColorRes(int id) {
        return setMainTextColor(ContextCompat.getColor(cxt, id));
    }

    public BaseStatusView setMainTextSize(int size) {
        mainTextSize = size;
        return this;
    }

    public BaseStatusView setMainTextSizeRes(int id) {
        return setMainTextSize(cxt.getResources().getDimensionPixelSize(id));
    }//endregion

    /**
     * 更新提示视图
     */
    public void updateView() {
        // Clears the previous children and background first, so repeated calls redraw from scratch
        // instead of stacking views.
        container.removeAllViews();
        container.setBackgroundDrawable(null);
        if (!inflated) {
            inflateView();
        }
        // Undoes the GONE set by hide. Alpha is forced to 1 so the overlay is fully opaque
        // whatever alpha it had.
        container.setVisibility(View.VISIBLE);
        container.setAlpha(1.0f);
        // Full width and content height, so gravity decides where the tip block sits vertically
        // inside the container. The default Gravity.CENTER centers it.
        FrameLayout.LayoutParams params
                = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        // removeAllViews above detaches rootView from the container before it is added again, so
        // it is never attached twice. A custom view is appended to rootView only on the first
        // update that shows it and stays there.
        container.addView(rootView, params);

        // A custom view replaces the default icon-and-text block, which is hidden but stays in
        // rootView.
        if (customView != null) {
            // 使用自定义的View
            defaultLayout.setVisibility(View.GONE);
            if (customView.getParent() != rootView)
                rootView.addView(customView);
        } else {
            // 使用默认的视图结构
            defaultLayout.setVisibility(View.VISIBLE);

            if (iconView != null) {
                if (icon != null) {
                    // mutate() comes before tinting so the tint is not shared with other drawables
                    // built from the same resource. The wrapped drawable is stored back in icon,
                    // so later updates tint the wrapper.
                    if (!skipIconTint) {
                        icon.mutate();
                        icon = DrawableCompat.wrap(icon);
                        DrawableCompat.setTint(icon, iconColor);
                    }
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageDrawable(icon);

                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
                    // The icon is forced square at iconSize pixels; for example, 48 px gives a 48
                    // by 48 image.
                    params2.width = params2.height = iconSize;
                    iconView.invalidate();
                } else {
                    iconView.setVisibility(View.GONE);
                }
            }

            // Each tip view is shown only when StringUtil reports its text non-empty. Otherwise it
            // is collapsed, so an unset tip takes no space.
            if (!StringUtil.isEmpty(mainTip)) {
                mainTipView.setTextColor(mainTextColor);
                // COMPLEX_UNIT_PX is needed because the sizes are already pixels from
                // getDimensionPixelSize. The sp unit would scale them again by the font scale.
                mainTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTextSize);
                mainTipView.setVisibility(View.VISIBLE);
                mainTipView.setText(mainTip);
            } else {
                mainTipView.setVisibility(View.GONE);
            }

            if (!StringUtil.isEmpty(subTip)) {
                subTipView.setTextColor(subTextColor);
                subTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize);
                subTipView.setVisibility(View.VISIBLE);
                subTipView.setText(subTip);
            } else {
                subTipView.setVisibility(View.GONE);
            }

            // A null background leaves whatever graphLayout already has. The non-clickable branch
            // below removes it, so a background shows only when clickable is true.
            if (background != null) {
                graphLayout.setBackgroundDrawable(background);
            }
            if (clickable) {
                graphLayout.setClickable(true);

                // The listener is attached only in clickable mode, and a null listener leaves any
                // earlier one in place.
                if (clickListener != null) {
                    graphLayout.setOnClickListener(clickListener);
                }
            } else {
                graphLayout.setBackgroundDrawable(null);
                graphLayout.setClickable(false);
            }
        }
    }
}
