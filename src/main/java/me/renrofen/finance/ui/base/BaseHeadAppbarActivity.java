/*
 * Base for pages with a toolbar, a content area and an info area for status views. A subclass sets
 * a layout holding the content, info and toolbar ids, then calls initContent. That fills the
 * content area, creates the status views in the info area, sets the title text and installs a back
 * arrow that finishes the page. Status view clicks go to onFootClick and head clicks to
 * onHeadClick; both do nothing unless overridden.
 */
package me.renrofen.finance.ui.base;

import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import me.renrofen.finance.R;
import me.renrofen.libwidget.c.EmptyStatusView;
import me.renrofen.libwidget.c.ErrorStatusView;
import me.renrofen.libwidget.c.PlainStatusView;
import me.renrofen.libwidget.c.ProgressStatusView;

/**
 * base class for the activities with an appbar, provides
 * 1. status views in the info area
 * 2. inflate the content layout
 * 3. the toolbar with a back navigation icon
 *
 * @see BaseHeadAppbarActivity#initLayout
 * @see BaseHeadAppbarActivity#initToolbar
 */
public class BaseHeadAppbarActivity extends BaseSyncActivity {
    /**
     * Receives the subclass's inflated layout; null until initLayout runs.
     */
    protected RelativeLayout contentLayout = null;
    protected FrameLayout infoLayout = null;

    protected EmptyStatusView emptyStatusView = null;
    protected ErrorStatusView errorStatusView = null;
    protected ProgressStatusView infoBar = null;
    protected PlainStatusView plainStatusView = null;

    public void closePage() {
        finish();
    }

    /**
     * getString resolves titleId before initLayout runs, so it must be a valid string resource.
     */
    protected void initContent(int layout, int titleId) {
        initLayout(layout, getString(titleId));
    }

    /**
     * Not attached here; subclasses can set it on their own views so that their clicks reach
     * onHeadClick by view id.
     */
    protected View.OnClickListener headClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            onHeadClick(id);
        }
    };
    protected View.OnClickListener footClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            onFootClick(id);
        }
    };

    /**
     * initialize the contentLayout, the status views (infoBar shows progress), click listeners, etc.
     *
     * @param layout
     * @param title
     */
    protected void initLayout(int layout, String title) {
        contentLayout = (RelativeLayout) findViewById(R.id.content);
        infoLayout = (FrameLayout) findViewById(R.id.info);

        // context is set in BaseSyncActivity.onCreate, so this must run after it.
        emptyStatusView = new EmptyStatusView(context, infoLayout);
        errorStatusView = new ErrorStatusView(context, infoLayout);
        infoBar = new ProgressStatusView(context, infoLayout);
        plainStatusView = new PlainStatusView(context, infoLayout);

        // Clicks on these three views reach onFootClick with the clicked view's id; the progress
        // view gets no listener.
        emptyStatusView.setOnClickListener(footClickListener);
        errorStatusView.setOnClickListener(footClickListener);
        plainStatusView.setOnClickListener(footClickListener);

        // A layout of 0 skips inflation and leaves the content area as the base layout defines it;
        // attachToRoot true adds the inflated views straight into contentLayout.
        if (contentLayout != null && layout > 0) {
            LayoutInflater infla = LayoutInflater.from(context);
            infla.inflate(layout, contentLayout, true);
        }

        TextView titleTxt = (TextView) findViewById(R.id.win_title);
        // A missing win_title view or a null title leaves the text unchanged.
        if (titleTxt != null && title != null) {
            titleTxt.setText(title);
        }

        initToolbar();
    }

    public void initToolbar() {
        // The result is used without a null check, so the layout must contain R.id.toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title is cleared; the page title is shown in win_title.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_arrow_back)
                .color(Color.WHITE).sizeRes(R.dimen.icon_size_toolbar));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through closePage, so a subclass can change what the back arrow does.
                closePage();
            }
        });
    }

    protected void onHeadClick(int id) {

    }

    protected void onFootClick(int id) {

    }

    protected void onLoadData() {

    }
}
