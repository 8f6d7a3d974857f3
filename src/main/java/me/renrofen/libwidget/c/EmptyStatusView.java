/*
 * Empty-data status overlay that adds an optional action button to the base icon and tip layout.
 * Button text and visibility are stored by the setters and applied after the base update. The
 * button shares the base click listener.
 */
package me.renrofen.libwidget.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.renrofen.libwidget.R;

/**
 * 默认的空数据容器，也可以用来作为错误的状态容器
 */
public class EmptyStatusView extends BaseStatusView {

    /**
     * Off by default, so the button stays hidden until setButtonVisible(true) is called before an
     * updateView.
     */
    private boolean buttonVisible = false;
    private String buttonText = null;
    private Button actionButton;

    public EmptyStatusView(Context cxt, FrameLayout container) {
        super(cxt, container);
    }

    public EmptyStatusView setButtonVisible(boolean visible) {
        buttonVisible = visible;
        return this;
    }

    public EmptyStatusView setButtonText(int id) {
        this.buttonText = cxt.getString(id);
        return this;
    }

    public EmptyStatusView setButtonText(String text) {
        buttonText = text;
        return this;
    }

    @Override
    protected void inflateView() {
        super.inflateView();

        rootView = (RelativeLayout) LayoutInflater.from(cxt).inflate(R.layout.ib_status_view_empty, null);
        defaultLayout = (LinearLayout) rootView.findViewById(R.id.ib_lc_default);
        graphLayout = (RelativeLayout) rootView.findViewById(R.id.ib_lc_graph);
        iconView = (ImageView) rootView.findViewById(R.id.ib_iv_icon);
        mainTipView = (TextView) rootView.findViewById(R.id.ib_tv_main_tip);
        subTipView = (TextView) rootView.findViewById(R.id.ib_tv_sub_tip);
        // updateView uses actionButton directly, so R.layout.ib_status_view_empty must provide
        // ib_button.
        actionButton = (Button) rootView.findViewById(R.id.ib_button);
    }

    @Override
    public void updateView() {
        super.updateView();
        // Unlike the error, plain and progress views, the container stays non-clickable. Since the
        // base cleared its background, it also has no mask.
        container.setClickable(false);

        // A null text leaves the button's current label, either the layout's own or the one from
        // an earlier call.
        if (buttonText != null) {
            actionButton.setText(buttonText);
        }

        if (buttonVisible) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(clickListener);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }
}
