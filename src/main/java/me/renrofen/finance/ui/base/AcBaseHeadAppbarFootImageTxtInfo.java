package me.renrofen.finance.ui.base;

import android.os.Bundle;

import me.renrofen.finance.R;
import me.renrofen.libwidget.buttons.ImageTxtButtonsBar;

/**
 * AcBaseHeadAppbarFootImageTxtInfo extends BaseHeadAppbarActivity and put an image-text button bar at the bottom of the screen
 */

public class AcBaseHeadAppbarFootImageTxtInfo extends BaseHeadAppbarActivity {

    /**
     * declare and initiate a image-text buttons bar
     */
    protected ImageTxtButtonsBar footButtonsBar = null;

    /**
     * set the content view: R.layout.ac_base_head_appbar_foot_imagetxtbutton_info
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold the foot_imagetxt_actionbar view that initContent looks up.
        setContentView(R.layout.ac_base_head_appbar_foot_imagetxtbutton_info);
    }

    /**
     * initialize the bottom bar
     *
     * @param layout the layout to inflate on content area
     * @param titleId the title id in string.xml
     */
    @Override
    protected void initContent(int layout, int titleId) {
        // Parent setup first so the content area exists before the bottom bar is wired up.
        super.initContent(layout, titleId);

        footButtonsBar = (ImageTxtButtonsBar) findViewById(R.id.foot_imagetxt_actionbar);
        // Shows a divider above the bar and routes item taps to onFootItemClick.
        footButtonsBar.setTopDividerVisible(true).setOnItemClickListener(footBarListener);
    }

    /**
     * dummy method implemented in child class
     * @param itemIndex
     */
    public void onFootItemClick(int itemIndex) {

    }

    /**
     * the button click listener, onFootItemClick is called
     */
    private ImageTxtButtonsBar.OnItemClickListener footBarListener = new ImageTxtButtonsBar.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            onFootItemClick(position);
        }
    };
}
