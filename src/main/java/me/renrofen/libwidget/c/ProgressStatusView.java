/*
 * Loading overlay that shows a spinner and a main tip. The layout holds two progress bars.
 * updateView sizes both to iconSize and shows only the one matching the theme, with the same
 * container mask and tap blocking as the error view.
 */
package me.renrofen.libwidget.c;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.renrofen.libwidget.R;

/**
 * 加载中的状态提示容器
 */
public class ProgressStatusView extends BaseStatusView {

    /**
     * Two bars exist so the theme only toggles visibility; no tint is applied to them.
     */
    private ProgressBar darkProgressBar;
    private ProgressBar lightProgressBar;

    public ProgressStatusView(Context cxt, FrameLayout container) {
        super(cxt, container);
    }

    /**
     * Like the error view's show(int), this keeps any earlier sub tip.
     */
    public void showProgress(int mainTipId) {
        setMainTipRes(mainTipId);
        updateView();
    }

    public void showProgress(String mainTip) {
        setMainTip(mainTip);
        updateView();
    }

    @Override
    protected void inflateView() {
        super.inflateView();

        rootView = (RelativeLayout) LayoutInflater.from(cxt).inflate(R.layout.ib_status_view_progress, null);
        defaultLayout = (LinearLayout) rootView.findViewById(R.id.ib_lc_default);
        // iconView is never set here, so the base icon branch is skipped and iconSize is applied
        // to the progress bars instead.
        graphLayout = (RelativeLayout) rootView.findViewById(R.id.ib_lc_graph);
        lightProgressBar = (ProgressBar) rootView.findViewById(R.id.ib_pb_light);
        darkProgressBar = (ProgressBar) rootView.findViewById(R.id.ib_pb_dark);
        mainTipView = (TextView) rootView.findViewById(R.id.ib_tv_main_tip);
        subTipView = (TextView) rootView.findViewById(R.id.ib_tv_sub_tip);
    }

    @Override
    public void updateView() {
        super.updateView();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) darkProgressBar.getLayoutParams();
        params.width = params.height = iconSize;
        darkProgressBar.invalidate();

        params = (RelativeLayout.LayoutParams) lightProgressBar.getLayoutParams();
        params.width = params.height = iconSize;
        lightProgressBar.invalidate();

        // THEME_LIGHT shows the dark bar on the dark mask, and the dark theme shows the light bar
        // on the light mask.
        if (theme == THEME_LIGHT) {
            container.setBackgroundColor(ContextCompat.getColor(cxt, R.color.ib_layer_mask_dark));
            darkProgressBar.setVisibility(View.VISIBLE);
            lightProgressBar.setVisibility(View.GONE);
        } else {
            container.setBackgroundColor(ContextCompat.getColor(cxt, R.color.ib_layer_mask_light));
            darkProgressBar.setVisibility(View.GONE);
            lightProgressBar.setVisibility(View.VISIBLE);
        }
        // Clears any background the base applied to graphLayout, even in clickable mode.
        graphLayout.setBackgroundDrawable(null);
        container.setClickable(true);
    }
}
