/*
 * Draws one team entry as a vertical stack of a logo above a single-line name, and switches it
 * between a small unselected size and a big selected size. Both sizes come from dimension
 * resources, and computeAlpha ties the opacity of the logo and the name to the current logo size.
 * setCurState jumps straight to the target size, while setCurStateWithAni animates the shared logo
 * layout params from their current width over 300 ms. Because both paths write the same logoParams
 * object, the immediate path cancels any running animator. bind supplies the team's name and
 * image.
 */
package me.renrofen.libwidget.team;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.renrofen.libwidget.R;
import me.renrofen.libwidget.image.TeamLogo;

public class TeamLogoItem extends LinearLayout {
    private TextView nameView;
    private TeamLogo logo;
    private Context context;
    /**
     * Mirrors the last requested state; View's own selected flag is set alongside it, so the
     * background drawable can show the state.
     */
    private boolean selected = false;
    /**
     * Logo edge lengths in pixels for the unselected and selected states, read from resources in
     * init.
     */
    private int smallSize;
    private int bigSize;
    /**
     * logoParams is the object the logo view uses and is changed in place, so each size change
     * needs logo.requestLayout to take effect.
     */
    private LayoutParams logoParams, nameParams;
    /**
     * Last animator started by setCurStateWithAni, kept so that setCurState can cancel it; null
     * until the first animation.
     */
    private ValueAnimator animator = null;

    public TeamLogoItem(Context context) {
        super(context);
        init(context);
    }

    public TeamLogoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TeamLogoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TeamLogoItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    // Alpha goes linearly from 0.5 at the small size to 1.0 at the big size
    private float computeAlpha(int size) {
        // With smallSize 40 and bigSize 60, size 50 gives diff 10 and alpha 1 - 0.5 * 10 / 20 =
        // 0.75. The 0.5f factor makes the division floating point, so it does not truncate.
        int diff = bigSize - size;
        return 1.0f - 0.5f * diff / (bigSize - smallSize);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setBackgroundResource(R.drawable.ib_sel_bg_nav_teamlist_item);
        setPadding(
                getResources().getDimensionPixelSize(R.dimen.ib_teamlist_leftright_gap),
                0,
                getResources().getDimensionPixelSize(R.dimen.ib_teamlist_leftright_gap),
                getResources().getDimensionPixelSize(R.dimen.ib_teamlist_bottom_gap)
        );
        smallSize = getResources().getDimensionPixelSize(R.dimen.ib_teamlist_item_size_small);
        bigSize = getResources().getDimensionPixelSize(R.dimen.ib_teamlist_item_size_big);

        // The logo starts at the small size and half alpha, matching the unselected state that
        // every new item has.
        logo = new TeamLogo(this.context);
        logoParams = new LayoutParams(
                smallSize, smallSize
        );
        logo.setLayoutParams(logoParams);
        logo.setAlpha(computeAlpha(smallSize));
        logo.applyPaddingRes(R.dimen.ib_4dp);
        logo.identity();
        logo.setTintColor(0x66FFFFFF)
                .setBorderColor(
                        0x66FFFFFF
                );
        addView(logo);

        nameView = new TextView(getContext());
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.ib_teamlist_item_teamname_size));
        nameView.setGravity(Gravity.CENTER);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setAlpha(computeAlpha(smallSize));
        nameParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        nameView.setLayoutParams(nameParams);
        nameView.setPadding(
                getResources().getDimensionPixelSize(R.dimen.ib_teamlist_item_teamname_padding_right_left),
                0,
                getResources().getDimensionPixelSize(R.dimen.ib_teamlist_item_teamname_padding_right_left),
                0
        );
        addView(nameView);
    }

    /**
     * The name serves both as the text label and as the logo's text; display runs last, after both
     * the text and the URL are set.
     */
    public void bind(String name, String logoUrl) {
        nameView.setText(name);
        logo.setText(name)
                .setImageUrl(logoUrl)
                .display();
    }

    public boolean getCurState() {
        return selected;
    }

    /**
     * Applies the state without animation. The cancel comes before the size check, so a
     * half-finished animation is stopped even when the params already hold the target size.
     */
    public void setCurState(boolean selected) {
        this.selected = selected;
        setSelected(selected);
        int targetSize = this.selected ? bigSize : smallSize;
        // A running animated change is stopped first, so it cannot write its sizes over this one.
        if (animator != null) animator.cancel();
        if (logoParams.width == targetSize) {
            return;
        }
        // Setting both dimensions together keeps the logo square.
        logoParams.width = logoParams.height = targetSize;
        logo.requestLayout();
        logo.setAlpha(computeAlpha(targetSize));
        nameView.setAlpha(computeAlpha(targetSize));
    }

    /**
     * Animates from the logo's current width rather than from a fixed size. Going from 40 to 60,
     * for example, each frame sets width and height to the animated value, recomputes both alphas
     * through computeAlpha, and re-lays out the logo. Returns without animating when the logo is
     * already at the target size.
     */
    public void setCurStateWithAni(boolean selected) {
        this.selected = selected;
        setSelected(selected);
        final int fromSize = logoParams.width;
        final int targetSize = this.selected ? bigSize : smallSize;
        if (fromSize == targetSize) {
            return;
        }
        animator = ValueAnimator.ofInt(fromSize, targetSize);
        animator.setTarget(logo);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int size = (Integer) animation.getAnimatedValue();
                // Writes into the same params object the logo view uses, which is why
                // requestLayout follows.
                TeamLogoItem.this.logoParams.height = TeamLogoItem.this.logoParams.width = size;
                TeamLogoItem.this.logo.setAlpha(computeAlpha(size));
                TeamLogoItem.this.nameView.setAlpha(computeAlpha(size));
                TeamLogoItem.this.logo.requestLayout();
            }
        });
        animator.start();
    }
}
