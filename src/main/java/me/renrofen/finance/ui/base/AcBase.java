/*
 * Base activity that the page classes extend; its onCreate only defers to AppCompatActivity.
 */
package me.renrofen.finance.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AcBase extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
