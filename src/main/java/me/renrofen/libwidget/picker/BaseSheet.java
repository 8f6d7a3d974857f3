/*
 * Shows a panel inside a caller-supplied FrameLayout that acts as a dim mask, sliding the panel up
 * from the bottom while the mask fades in, and reversing both to hide it. The panel is inflated
 * once by initViews from the constructor and re-attached on each show(), which sizes it from
 * sheetHeight. Four animators are created on first use and then reused; each direction cancels the
 * other and restarts from the current alpha and translation, so an interrupted show or hide turns
 * around in place. Subclasses fill contentView and react through the onShown and onAction hooks.
 */
package me.renrofen.libwidget.picker;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import me.renrofen.libwidget.R;
import me.renrofen.libwidget.buttons.ImageTxtButtonsBar;

public class BaseSheet {
    protected Context context = null; // 外部上下文
    protected FrameLayout container = null; // Mask，Sheet的容器
    protected LinearLayout sheetView = null; // 根视图
    protected LinearLayout contentView = null; // 内容区域
    protected TextView titleView = null; // 标题控件
    protected ImageButton closeButton = null; // 关闭按钮

    protected String title = null; // 标题文字
    /**
     * Only stored here; subclasses pass it to their listeners so one listener can tell sheets
     * apart.
     */
    protected int sheetId = -1; // 本 Sheet 给指定的 ID
    /**
     * Read by show() for the layout height and by both slide animators as the off-screen offset.
     */
    protected int sheetHeight = 0; // 本 Sheet 的高度（像素）
    protected int gravity = Gravity.BOTTOM; // 底部显示

    protected ImageTxtButtonsBar buttonBar; // 按钮区域

    private ObjectAnimator showAlphaAnimator = null;
    private ObjectAnimator showSlideAnimator = null;
    private ObjectAnimator hideAlphaAnimator = null;
    private ObjectAnimator hideSlideAnimator = null;
    /**
     * Cancelling an animator also fires its end callback, so these flags stop a cancelled
     * animation from running its end-of-animation work.
     */
    private boolean hideCancelled = false, showCancelled = false; // 动画是否被另一方向的动画打断

    /**
     * container may be null here. show() checks it and throws, but initViews itself does not use
     * container.
     */
    public BaseSheet(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
        initViews();
    }

    /**
     * Fades the mask out over 200 ms and slides the panel down by sheetHeight over 300 ms; only
     * the slide's end listener cleans up, and the slide is the longer of the two.
     */
    private void animateHide() {
        if (hideAlphaAnimator == null) {
            hideAlphaAnimator = ObjectAnimator.ofFloat(container, "alpha", 1.0f, 0.0f);
            hideAlphaAnimator.setDuration(200);
            hideAlphaAnimator.setInterpolator(new DecelerateInterpolator());
            hideAlphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        if (hideSlideAnimator == null) {
            hideSlideAnimator = ObjectAnimator.ofFloat(sheetView, "translationY", 0.0f, sheetHeight);
            hideSlideAnimator.setDuration(300);
            hideSlideAnimator.setInterpolator(new DecelerateInterpolator());
            hideSlideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    hideCancelled = false;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Skips cleanup if the sheet was already detached, or if a show cancelled
                    // this hide.
                    if (hideCancelled || sheetView.getParent() == null) return;
                    // Detaches the panel and makes the mask inert again, so it no longer takes
                    // touches meant for the views beneath it.
                    container.removeAllViews();
                    container.setClickable(false);
                    container.setOnClickListener(null);
                    container.setVisibility(View.GONE);
                    // Alpha is restored because show() expects the mask to be fully opaque before
                    // fading it in.
                    container.setAlpha(1.0f); // 恢复，为下一次显示做准备
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    hideCancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        // A running show is cancelled first so two animators never drive the same property in
        // opposite directions.
        if (showAlphaAnimator != null && showAlphaAnimator.isRunning()) {
            showAlphaAnimator.cancel();
        }
        if (showSlideAnimator != null && showSlideAnimator.isRunning()) {
            showSlideAnimator.cancel();
        }
        // A hide already in progress is left alone, so repeated hide() calls have no extra effect;
        // the range is reset on each start because the animator is reused.
        if (!hideAlphaAnimator.isRunning()) {
            float from = container.getAlpha();
            hideAlphaAnimator.setFloatValues(from, 0.0f);
            hideAlphaAnimator.start();
        }
        if (!hideSlideAnimator.isRunning()) {
            float from = sheetView.getTranslationY();
            // Example: a show interrupted at translationY 120 with sheetHeight 400 slides from 120
            // down to 400 instead of restarting from 0.
            hideSlideAnimator.setFloatValues(from, sheetHeight);
            hideSlideAnimator.start();
        }
    }

    private void animateShow() {
        if (showAlphaAnimator == null) {
            showAlphaAnimator = ObjectAnimator.ofFloat(container, "alpha", 0.0f, 1.0f);
            showAlphaAnimator.setDuration(200);
            showAlphaAnimator.setInterpolator(new DecelerateInterpolator());
            showAlphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // show() leaves the mask INVISIBLE, so it becomes visible only once the fade
                    // actually starts.
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        if (showSlideAnimator == null) {
            showSlideAnimator = ObjectAnimator.ofFloat(sheetView, "translationY", sheetHeight, 0.0f);
            showSlideAnimator.setDuration(300);
            showSlideAnimator.setInterpolator(new DecelerateInterpolator());
            showSlideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    showCancelled = false;
                    sheetView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // A show cancelled by hide(), or a panel already detached, must not reattach
                    // the dismiss listener.
                    if (showCancelled || sheetView.getParent() == null) return;
                    container.setVisibility(View.VISIBLE);
                    sheetView.setVisibility(View.VISIBLE);
                    // Mask taps dismiss the sheet only from here on, after the slide has finished.
                    container.setClickable(true);
                    container.setOnClickListener(dismissListener);
                    onShown();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    showCancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        if (hideAlphaAnimator != null && hideAlphaAnimator.isRunning()) {
            hideAlphaAnimator.cancel();
        }
        if (hideSlideAnimator != null && hideSlideAnimator.isRunning()) {
            hideSlideAnimator.cancel();
        }
        if (!showAlphaAnimator.isRunning()) {
            float from = container.getAlpha();
            // An alpha of 1.0 means a fresh show, because show() sets it, so the fade starts from
            // 0. A lower value means a hide was interrupted and the fade resumes from there.
            from = from == 1.0f ? 0.0f : from;
            showAlphaAnimator.setFloatValues(from, 1.0f);
            showAlphaAnimator.start();
        }
        if (!showSlideAnimator.isRunning()) {
            float from = sheetView.getTranslationY();
            // An offset of zero or less means the panel is at rest, so the slide starts fully
            // off-screen; a positive offset resumes from a half-finished hide.
            from = from <= 0.0f ? sheetHeight : from;
            showSlideAnimator.setFloatValues(from, 0.0f);
            showSlideAnimator.start();
        }
    }

    /**
     * 关闭按钮点击回调
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ib_close) {
                hide();
            }
        }
    };

    /**
     * 半透明遮罩点击监听，关闭当前弹窗
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hide();
        }
    };

    /**
     * 按钮点击回调
     */
    private ImageTxtButtonsBar.OnItemClickListener buttonListener = new ImageTxtButtonsBar.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Forwards the button bar position unchanged to the subclass hook.
            onAction(position);
        }
    };

    /*
     * API
     */

    /**
     * 关闭当前弹窗
     */
    public BaseSheet hide() {
        // The close button, the mask and subclass buttons all route through this method, so an
        // override that does extra work first covers every hide path.
        animateHide();
        return this;
    }

    /**
     * 初始化基本控件和配置
     */
    protected void initViews() {
        // Runs before inflation. Subclasses override the height after super.initViews(), and
        // ListSheet overrides it again in show().
        setSheetHeightRes(R.dimen.ib_sheet_height_default);

        // Inflated without a parent, so its layout params come from show() when the panel is added
        // to the container.
        sheetView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ib_pop_sheet_base, null);
        contentView = (LinearLayout) sheetView.findViewById(R.id.lc_content);
        titleView = (TextView) sheetView.findViewById(R.id.tv_title);
        closeButton = (ImageButton) sheetView.findViewById(R.id.ib_close);
        // Builds the close icon from the Google Material icon font, tinted and sized from
        // resources.
        Drawable d = new com.mikepenz.iconics.IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_close)
                .color(ContextCompat.getColor(context, R.color.ib_icon_dark_l2))
                .sizeRes(R.dimen.ib_icon_small);
        closeButton.setImageDrawable(d);
        buttonBar = (ImageTxtButtonsBar) sheetView.findViewById(R.id.buttonBar);
        // Position 0 is cancel and any other position confirms, which is the rule both
        // subclasses' onAction rely on.
        buttonBar.setTopDividerVisible(true).useCancelOkPreset().showTexts().useMiddleSizes().setOnItemClickListener(buttonListener).rebuild();

        closeButton.setOnClickListener(closeListener);
    }

    /**
     * 设定 Sheet 的 ID
     */
    public BaseSheet setSheetId(int id) {
        this.sheetId = id;
        return this;
    }

    /**
     * 设定 Sheet 的高度（像素）
     */
    public BaseSheet setSheetHeight(int actualHeight) {
        // Takes effect on the next show(); the slide animators also pick up the new value each
        // time they start.
        this.sheetHeight = actualHeight;
        return this;
    }

    /**
     * 按 Res 指定 Sheet 的高度
     */
    public BaseSheet setSheetHeightRes(int res) {
        // Needs context, which the constructor assigns before initViews calls this.
        return setSheetHeight(context.getResources().getDimensionPixelSize(res));
    }

    /**
     * 用动画方式显示一个弹窗
     */
    public BaseSheet show() {
        if (container == null) {
            throw new NullPointerException("the vSheetContainer is null");
        }

        // Clears whatever the container held, including this panel from a previous show, so the
        // addView below does not fail on a view that already has a parent.
        container.removeAllViews();
        // INVISIBLE rather than GONE keeps the container laid out while the show fade has not yet
        // started.
        container.setVisibility(View.INVISIBLE);
        container.setAlpha(1.0f);
        container.setBackgroundColor(ContextCompat.getColor(context, R.color.ib_layer_mask_light));
        // The height is read at show time, so setSheetHeight must be called before show() to take
        // effect.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sheetHeight, gravity);
        container.addView(sheetView, params);
        // The panel stays hidden until the slide animator's start callback makes it visible.
        sheetView.setVisibility(View.INVISIBLE);

        animateShow();

        return this;
    }

    /**
     * 指定 Sheet 的标题
     */
    public BaseSheet setTitle(String title) {
        this.title = title;
        // titleView already exists because initViews ran in the constructor.
        titleView.setText(title);
        return this;
    }

    public BaseSheet setTitleRes(int res) {
        return setTitle(context.getString(res));
    }

    /**
     * Sheet 显示出来后，由子类实现，如弹出输入法等特定收尾动作
     */
    protected void onShown() {
    }

    /**
     * Sheet 中的按钮被点击时的回调函数，由子类实现动作
     */
    protected void onAction(int button) {
    }
}
