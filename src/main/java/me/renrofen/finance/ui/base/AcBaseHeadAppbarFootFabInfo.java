package me.renrofen.finance.ui.base;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import me.renrofen.finance.R;

/**
 * AcBaseHeadAppbarFootFabInfo adds a floating action button to BaseHeadAppbarActivity;
 * its clicks are passed to onHeadClick.
 */

public class AcBaseHeadAppbarFootFabInfo extends BaseHeadAppbarActivity {

    /**
     * The floating action button
     */
    protected FloatingActionButton fab = null;

    /**
     * Page initialization
     */
    @Override
    protected void initContent(int layout, int titleId) {
        // Parent initialization must run first so the layout's views exist before the button is
        // looked up.
        super.initContent(layout, titleId);
        // The layout must contain a fab view, otherwise the listener call throws.
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // Button clicks reuse the header click hook, so subclasses tell it apart by view
                // id.
                onHeadClick(id);
            }
        });

    }

    /**
     * Set content view: R.layout.ac_base_head_appbar_foot_fab_info
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content view is set after super.onCreate and before initContent, which looks views up in
        // it.
        setContentView(R.layout.ac_base_head_appbar_foot_fab_info);
    }
}
