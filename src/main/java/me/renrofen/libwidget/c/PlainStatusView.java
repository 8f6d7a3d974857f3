/*
 * Plain status overlay with the base icon and tip layout and no extra views. It has no show
 * shortcuts, so callers set tips through the chain methods and then call updateView.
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
 * 普通的状态提示容器
 */
public class PlainStatusView extends BaseStatusView {

    public PlainStatusView(Context cxt, FrameLayout container) {
        super(cxt, container);
    }

    @Override
    protected void inflateView() {
        super.inflateView();

        rootView = (RelativeLayout) LayoutInflater.from(cxt).inflate(R.layout.ib_status_view, null);
        defaultLayout = (LinearLayout) rootView.findViewById(R.id.ib_lc_default);
        graphLayout = (RelativeLayout) rootView.findViewById(R.id.ib_lc_graph);
        iconView = (ImageView) rootView.findViewById(R.id.ib_iv_icon);
        mainTipView = (TextView) rootView.findViewById(R.id.ib_tv_main_tip);
        subTipView = (TextView) rootView.findViewById(R.id.ib_tv_sub_tip);
    }

    @Override
    public void updateView() {
        super.updateView();

        // After the base update, the container gets the mask color opposite to the theme (dark
        // mask for THEME_LIGHT). It also becomes clickable, so it consumes taps meant for the
        // views it covers.
        if (theme == THEME_LIGHT) {
            container.setBackgroundColor(ContextCompat.getColor(cxt, R.color.ib_layer_mask_dark));
        } else {
            container.setBackgroundColor(ContextCompat.getColor(cxt, R.color.ib_layer_mask_light));
        }
        container.setClickable(true);
    }
}
