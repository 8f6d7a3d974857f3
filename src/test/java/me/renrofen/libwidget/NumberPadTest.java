/*
 * Drives the amount keypad through real clicks on its key views inside a Robolectric activity. The
 * listener turns each report into a string "type value rejected completed". setUp builds a new pad
 * and attaches the listener before any key is pressed, because press reads the latest report and
 * would fail on an empty list. With no record-type key pressed the type is "2", and the income key
 * switches it to "1".
 */
package me.renrofen.libwidget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import me.renrofen.libwidget.component.NumberPad;

/** The amount keypad of the record editor: keys, limits, record type and completion. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberPadTest {
    private NumberPad pad;
    /** Every report as "type value rejected completed". */
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pad = new NumberPad(activity);
        activity.setContentView(pad);
        pad.setNumberPressListener(new NumberPad.NumberPressListener() {
            @Override
            public void onNumberInput(String deno, String value, boolean rejected, boolean completed) {
                reports.add(deno + " " + value + " " + rejected + " " + completed);
            }
        });
    }

    /**
     * Clicks the keys in order and returns only the last report, so reports from the earlier keys
     * in the same call are not checked.
     */
    private String press(int... ids) {
        for (int id : ids) {
            pad.findViewById(id).performClick();
        }
        return reports.get(reports.size() - 1);
    }

    @Test
    public void entersAnIncomeAmountAndCompletes() {
        // The arguments are a label string and a colour for income, then the same for expense.
        // android.R.string.ok shows as "OK" on the income key.
        pad.setRecordTypeLabels(android.R.string.ok, android.R.color.black, android.R.string.cancel, android.R.color.white);
        assertEquals("OK", ((TextView) pad.findViewById(R.id.ib_tbt_income)).getText().toString());
        press(R.id.ib_tbt_num_1, R.id.ib_tbt_num_2, R.id.ib_tbt_num_dot, R.id.ib_tbt_num_5);
        // Choosing the type reports the amount so far without completing it.
        assertEquals("1 12.5 false false", press(R.id.ib_tbt_income));
        // OK completes with the amount unchanged, and the type stays "1" afterwards.
        assertEquals("1 12.5 false true", press(R.id.ib_ibt_ok));
        assertEquals("1", pad.getCurrentRecordType());
        // The expense key switches back to type "2" and leaves the amount as it was.
        assertEquals("2 12.5 false false", press(R.id.ib_tbt_enpense));
    }

    @Test
    public void keysKeepTheAmountWithinItsLimits() {
        // a lone zero is replaced, a second point and a third decimal are rejected
        assertEquals("2 7 false false", press(R.id.ib_tbt_num_0, R.id.ib_tbt_num_7));
        assertEquals("2 7.0 false false", press(R.id.ib_tbt_num_dot, R.id.ib_tbt_num_0));
        assertEquals("2 7.0 true false", press(R.id.ib_tbt_num_dot));
        assertEquals("2 7.01 false false", press(R.id.ib_tbt_num_1));
        assertEquals("2 7.01 true false", press(R.id.ib_tbt_num_2));
        // backspace: the last character goes, a single digit falls back to 0, 0 itself is rejected
        assertEquals("2 7.0 false false", press(R.id.ib_ibt_backspace));
        // Starting from "7.0", three backspaces give "7.", then "7", then "0".
        assertEquals("2 0 false false", press(R.id.ib_ibt_backspace, R.id.ib_ibt_backspace, R.id.ib_ibt_backspace));
        assertEquals("2 0 true false", press(R.id.ib_ibt_backspace));
        // a zero amount does not complete
        assertEquals("2 0. true false", press(R.id.ib_tbt_num_dot, R.id.ib_ibt_ok));
        // nine characters at most, with a toast
        pad.setCurrentValue("12345678");
        assertEquals("2 123456789 false false", press(R.id.ib_tbt_num_9));
        assertEquals("2 123456789 true false", press(R.id.ib_tbt_num_1));
        // Only one toast appears in this test, so the earlier rejections (second point, third
        // decimal, backspace on 0, OK on zero) show none.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
