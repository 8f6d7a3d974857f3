/*
 * Error overlay. The show overloads set the tip texts and redraw in one call. updateView then
 * gives the container a mask color chosen by theme and makes the container clickable.
 */
package me.renrofen.libwidget.c;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.renrofen.libwidget.R;

/**
 * 错误的状态提示容器
 */
public class ErrorStatusView extends BaseStatusView {

    public ErrorStatusView(Context cxt, FrameLayout container) {
        super(cxt, container);
    }

    /**
     * Sets only the main tip, so a sub tip from an earlier show(main, sub) call stays visible.
     */
    public void show(int mainTipId) {
        setMainTipRes(mainTipId);
        updateView();
    }

    public void show(int mainTipId, int subTipId) {
        setMainTipRes(mainTipId);
        setSubTipRes(subTipId);
        updateView();
    }

    public void show(String mainTip) {
        setMainTip(mainTip);
        updateView();
    }

    public void show(String mainTip, String subTip) {
        setMainTip(mainTip);
        setSubTip(subTip);
        updateView();
    }

    @Override
    protected void inflateView() {
        super.inflateView();

        rootView = (RelativeLayout) LayoutInflater.from(cxt).inflate(R.layout.ib_status_view_error, null);
        defaultLayout = (LinearLayout) rootView.findViewById(R.id.ib_lc_default);
        graphLayout = (RelativeLayout) rootView.findViewById(R.id.ib_lc_graph);
        iconView = (ImageView) rootView.findViewById(R.id.ib_iv_icon);
        mainTipView = (TextView) rootView.findViewById(R.id.ib_tv_main_tip);
        subTipView = (TextView) rootView.findViewById(R.id.ib_tv_sub_tip);
    }

    @Override
    public void updateView() {
        super.updateView();

        // The light theme takes the dark mask color, and the dark theme takes the light one.
        if (theme == THEME_LIGHT) {
            container.setBackgroundColor(ContextCompat.getColor(cxt, R.color.ib_layer_mask_dark));
        } else {
            container.setBackgroundColor(ContextCompat.getColor(cxt, R.color.ib_layer_mask_light));
        }
        // A clickable container consumes the taps, so views beneath it do not receive them.
        container.setClickable(true);
    }
}
