/*
 * Appbar page using the plain info layout. Its subclass calls initContent only after this
 * onCreate, because the layout must be set first.
 */
package me.renrofen.finance.ui.base;

import android.os.Bundle;

import me.renrofen.finance.R;

/**
 * AcBaseHeadAppbarInfo extends BaseHeadAppbarActivity and writes setContentView(R.layout.ac_base_head_appbar_info)
 */
public class AcBaseHeadAppbarInfo extends BaseHeadAppbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_base_head_appbar_info);
    }
}
