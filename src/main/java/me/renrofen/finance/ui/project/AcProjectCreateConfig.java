/*
 * Sets up a two-option create-config screen: onCreate reads the intent through onPrepare, then
 * inflates the config layout with its title.
 */
package me.renrofen.finance.ui.project;

import android.os.Bundle;
import android.widget.RadioButton;

import me.renrofen.finance.R;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarFootImageTxtInfo;
import me.renrofen.libdata.entity.project.EtProjectConfig;

public class AcProjectCreateConfig extends AcBaseHeadAppbarFootImageTxtInfo {

    private RadioButton firstRadio;
    private RadioButton secondRadio;

    private EtProjectConfig projectConfig;
    private static final String CONFIG_KEY = "projectConfig";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in the other project screens, the extras are read before initContent builds the
        // views.
        onPrepare();
        initContent(R.layout.content_project_create_config, R.string.wt_project_create_config);

    }
}
