/*
 * Shows a button with an icon or a progress spinner in one slot, plus an optional label set apart
 * by a spacer view. initView inflates the child layout into this LinearLayout and caches the four
 * children, and every setter returns this so calls can be chained. gapSize is the only stored
 * size, kept so horizontal() and vertical() can lay out the spacer again for the new axis.
 * showIcon and showProgress swap which of icon and progress is on screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.renrofen.libwidget.R;

public class ImageProgressButton extends LinearLayout {

    private ImageView icon;
    private View gap;
    private TextView label;
    private ProgressBar progress;

    private int gapSize;
    private Context context;

    public ImageProgressButton(Context context) {
        super(context);
        initView(context);
    }

    public ImageProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ImageProgressButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {

        this.context = context;

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.ib_sel_bg_ripple_trans_black);
        setClickable(true);

        // attachToRoot is true, so the inflated children become children of this view, which lets
        // the findViewById calls below find them.
        LayoutInflater.from(this.context).inflate(R.layout.ib_image_progress_bt, this, true);

        icon = (ImageView) findViewById(R.id.ib_icon);
        progress = (ProgressBar) findViewById(R.id.ib_progress);
        label = (TextView) findViewById(R.id.ib_tv_label);
        // gap must be looked up before the default gap size is set below, since setGapSize reads
        // its layout params.
        gap = findViewById(R.id.ib_gap);

        //初始化默认属性
        setGapSizeRes(R.dimen.ib_item_h_space_small);
    }

    public ImageProgressButton withBackground(Drawable background){
        setBackgroundDrawable(background);
        return this;
    }

    public ImageProgressButton withBackgroundRes(int backgroundRes){
        setBackgroundResource(backgroundRes);
        return this;
    }

    /**
     * Sizes the spacer along the main axis and to 1 px across it, and the cast needs the spacer's
     * parent in the inflated layout to be a LinearLayout. For example, size 8 when vertical gives
     * width 1 and height 8, and after horizontal() the same 8 becomes width 8 and height 1.
     */
    public ImageProgressButton setGapSize(int size) {
        gapSize = size;
        LayoutParams params = (LayoutParams) gap.getLayoutParams();
        if (getOrientation() == HORIZONTAL) {
            params.height = 1;
            params.width = size;
        } else {
            params.width = 1;
            params.height = size;
        }
        // Editing the params in place has no effect until a new layout pass, which this requests.
        gap.requestLayout();
        return this;
    }

    public ImageProgressButton setGapSizeRes(int res) {
        // Resolves the dimension resource to whole pixels, so 4dp at density 2.0 becomes 8.
        return setGapSize(context.getResources().getDimensionPixelSize(res));
    }

    public ImageProgressButton horizontal() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Applies the stored gap again so the spacer swaps width and height for the new axis.
        setGapSize(gapSize);
        return this;
    }

    public ImageProgressButton setIconRes(int res) {
        icon.setImageResource(res);
        return this;
    }

    public ImageProgressButton setIconDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
        return this;
    }

    /**
     * Tints only the drawable shown now, and a later setIconRes or setIconDrawable replaces it
     * untinted, so call this after setting the icon. With no drawable nothing happens and the tint
     * is not stored.
     */
    public ImageProgressButton setIconTint(int tint) {
        Drawable drawable = icon.getDrawable();
        if (drawable != null) {
            // mutate keeps the tint from reaching other drawables loaded from the same resource.
            drawable.mutate();
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, tint);
            icon.setImageDrawable(drawable);
        }
        return this;
    }

    public ImageProgressButton setIconTintRes(int res) {
        return setIconTint(ContextCompat.getColor(context, res));
    }


    public ImageProgressButton setIconSize(int size) {
        // Icon and progress get the same square size, so swapping them keeps the slot's size. Both
        // casts need these views to sit in a RelativeLayout in the inflated layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        params.width = size;
        params.height = size;
        icon.requestLayout();

        params = (RelativeLayout.LayoutParams) progress.getLayoutParams();
        params.width = size;
        params.height = size;
        progress.requestLayout();
        return this;
    }

    public ImageProgressButton setIconSizeRes(int res) {
        return setIconSize(context.getResources().getDimensionPixelSize(res));
    }

    public ImageProgressButton setLabelRes(int res) {
        // Forces the label visible, whatever visibility the layout gave it.
        label.setVisibility(VISIBLE);
        label.setText(res);
        return this;
    }

    public ImageProgressButton setLabel(String txt) {
        label.setVisibility(VISIBLE);
        label.setText(txt);
        return this;
    }

    public ImageProgressButton setLabelColor(int color) {
        label.setTextColor(color);
        return this;
    }

    public ImageProgressButton setLabelColorRes(int res) {
        return setLabelColor(ContextCompat.getColor(context, res));
    }

    public ImageProgressButton setLabelTextSize(int size) {
        // The size is in raw pixels, not sp, which matches the pixel value from
        // setLabelTextSizeRes.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    public ImageProgressButton setLabelTextSizeRes(int res) {
        return setLabelTextSize(context.getResources().getDimensionPixelSize(res));
    }

    public void showIcon() {
        icon.setVisibility(VISIBLE);
        // GONE rather than INVISIBLE, so the hidden view takes no space.
        progress.setVisibility(GONE);
    }

    public void showProgress() {
        icon.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
    }

    public ImageProgressButton vertical() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setGapSize(gapSize);
        return this;
    }

}
