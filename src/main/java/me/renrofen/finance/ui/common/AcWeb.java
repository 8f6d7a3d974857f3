package me.renrofen.finance.ui.common;

import android.os.Bundle;

import me.renrofen.finance.R;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarInfo;

public class AcWeb extends AcBaseHeadAppbarInfo {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_web);
    }
}
