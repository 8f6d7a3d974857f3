/*
 * A calculator-style keypad view that builds a decimal amount as a string and reports every key
 * press through NumberPressListener. initView inflates the key layout into this LinearLayout and
 * gives each key a ButtonTag naming its action and value. The shared clickListener reads that tag
 * and dispatches to appendDigit, appendDecimalPoint, deleteLastDigit, submit or a record-type
 * switch. Those handlers edit valueBuilder and then call the listener with the record type, the
 * text, whether the press was refused and whether the entry was completed. The listener is called
 * without a check, so it must be set before the user taps any key.
 */
package me.renrofen.libwidget.component;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import me.renrofen.libwidget.R;

public class NumberPad extends LinearLayout {
    /**
     * Cap on the whole text length, counting the decimal point: once the text holds 9 characters,
     * appendDigit refuses further digits.
     */
    public static final int MAX_DIGITS = 9;
    /**
     * Action names stored in ButtonTag.action and matched by the switch in clickListener, so each
     * must be distinct for dispatch to work.
     */
    private static final String ACTION_NUMBER = "action_number";
    private static final String ACTION_DOT = "action_dot";
    private static final String ACTION_BACKSPACE = "action_backspace";
    private static final String ACTION_RECORD_TYPE = "action_record_type";
    private static final String ACTION_COMPLETE = "action_complete";
    private static final String DECIMAL_POINT = ".";
    private static final String ZERO = "0";
    private static final int DEFAULT_DECIMALS = 2;
    /**
     * Record type codes passed to the listener; the pad starts as TYPE_EXPENSE.
     */
    public static final String TYPE_INCOME = "1";
    public static final String TYPE_EXPENSE = "2";
    private Context context;
    /**
     * The amount being typed. It starts as "0", and the key handlers keep it non-empty: backspace
     * on a single character writes "0" back instead of leaving it empty.
     */
    private StringBuilder valueBuilder = new StringBuilder(ZERO);
    private String recordType = TYPE_EXPENSE;
    /**
     * Limit on digits after the decimal point, checked in appendDigit.
     */
    private int maxDecimals = DEFAULT_DECIMALS;
    private NumberPressListener listener;

    public String getCurrentRecordType() {
        return recordType;
    }

    public String getCurrentValue() {
        return valueBuilder.toString();
    }

    /**
     * The arguments are resource ids, resolved with the Context kept by initView. Labels go
     * through setText(int) and colors through ContextCompat.getColor, so the colors must be color
     * resource ids, not color ints.
     */
    public void setRecordTypeLabels(int incomeLabel, int incomeColor
            , int expenseLabel, int expenseColor) {
        TextView incomeButton = (TextView) findViewById(R.id.ib_tbt_income);
        TextView expenseButton = (TextView) findViewById(R.id.ib_tbt_enpense);
        expenseButton.setText(expenseLabel);
        expenseButton.setTextColor(android.support.v4.content.ContextCompat.getColor(context, expenseColor));
        incomeButton.setText(incomeLabel);
        incomeButton.setTextColor(android.support.v4.content.ContextCompat.getColor(context, incomeColor));
    }

    /**
     * Replaces the type without notifying the listener or changing any key's look.
     */
    public void setCurrentRecordType(String recordType) {
        this.recordType = recordType;
    }

    /**
     * Replaces the amount without notifying the listener or checking its format; the key handlers
     * expect a non-empty number string such as "0" or "12.5".
     */
    public void setCurrentValue(String value) {
        valueBuilder = new StringBuilder(value);
    }

    public interface NumberPressListener {
        /**
         * rejected is true when the pad refused the key, for example a second dot, a digit past a
         * limit, backspace on "0", or completing a zero or unparsable amount. completed is true
         * only when submit accepts a positive amount.
         */
        void onNumberInput(String recordType, String value, boolean rejected, boolean completed);
    }

    public void setNumberPressListener(NumberPressListener listener) {
        this.listener = listener;
    }

    public NumberPad(Context context) {
        super(context);
        initView(context);
    }

    public NumberPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NumberPad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NumberPad(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Shared by all constructors. The layout is inflated with this view as root and attached, so
     * the keys become children and the findViewById calls that follow can find them. The layout
     * must contain every id looked up here.
     */
    private void initView(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
        LayoutInflater.from(this.context).inflate(R.layout.ib_number_pad, this, true);
        TextView numButton = (TextView) findViewById(R.id.ib_tbt_num_0);
        // Each key gets its own ButtonTag; digit keys carry their digit as value, which
        // appendDigit appends.
        ButtonTag numTag = new ButtonTag();
        numTag.action = ACTION_NUMBER;
        numTag.value = "0";
        numButton.setTag(numTag);
        numButton.setOnClickListener(clickListener);
        numButton = (TextView) findViewById(R.id.ib_tbt_num_1);
        numTag = new ButtonTag();
        numTag.action = ACTION_NUMBER;
        numTag.value = "1";
        numButton.setTag(numTag);
        numButton.setOnClickListener(clickListener);
        numButton = (TextView) findViewById(R.id.ib_tbt_num_2);
        numTag = new ButtonTag();
        numTag.action = ACTION_NUMBER;
        numTag.value = "2";
        numButton.setTag(numTag);
        numButton.setOnClickListener(clickListener);
        numButton = (TextView) findViewById(R.id.ib_tbt_num_3);
        numTag = new ButtonTag();
        numTag.action = ACTION_NUMBER;
        numTag.value = "3";
        numButton.setTag(numTag);
        numButton.setOnClickListener(clickListener);
        numButton = (TextView) findViewById(R.id.ib_tbt_num_4);
        numTag = new ButtonTag();
        numTag.action = ACTION_NUMBER;
        numTag.value = "4";
        numButton.setTag(numTag);
        numButton.setOnClickListener(clickListener);
        numButton = (TextView) findViewById(R.id.ib_tbt_num_5);
        numTag = new ButtonTag();
        numTag.action = ACTION_NUMBER;
        numTag.value = "5";
        numButton.setTag(numTag);
        numButton.setOnClickListener(clickListener);
        numButton = (TextView) findViewById(R.id.ib_tbt_num_6);
        numTag = new ButtonTag();
        numTag.action = ACTION_NUMBER;
        numTag.value = "6";
        numButton.setTag(numTag);
        numButton.setOnClickListener(clickListener);
        numButton = (TextView) findViewById(R.id.ib_tbt_num_7);
        numTag = new ButtonTag();
        numTag.action = ACTION_NUMBER;
        numTag.value = "7";
        numButton.setTag(numTag);
        numButton.setOnClickListener(clickListener);
        numButton = (TextView) findViewById(R.id.ib_tbt_num_8);
        numTag = new ButtonTag();
        numTag.action = ACTION_NUMBER;
        numTag.value = "8";
        numButton.setTag(numTag);
        numButton.setOnClickListener(clickListener);
        numButton = (TextView) findViewById(R.id.ib_tbt_num_9);
        numTag = new ButtonTag();
        numTag.action = ACTION_NUMBER;
        numTag.value = "9";
        numButton.setTag(numTag);
        numButton.setOnClickListener(clickListener);

        numButton = (TextView) findViewById(R.id.ib_tbt_num_dot);
        numTag = new ButtonTag();
        numTag.action = ACTION_DOT;
        numTag.value = DECIMAL_POINT;
        numButton.setTag(numTag);
        numButton.setOnClickListener(clickListener);

        // Backspace and complete keys carry no value. Their icons are tinted with ARGB colors, the
        // backspace icon white at about 80% alpha.
        ImageButton backspaceButton = (ImageButton) findViewById(R.id.ib_ibt_backspace);
        numTag = new ButtonTag();
        numTag.action = ACTION_BACKSPACE;
        backspaceButton.setTag(numTag);
        backspaceButton.setOnClickListener(clickListener);
        backspaceButton.setImageDrawable(new com.mikepenz.iconics.IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_backspace).color(0xCCFFFFFF).sizeDp(24));

        // The two record-type keys carry the type code that clickListener stores in recordType.
        numButton = (TextView) findViewById(R.id.ib_tbt_income);
        numTag = new ButtonTag();
        numTag.action = ACTION_RECORD_TYPE;
        numTag.value = TYPE_INCOME;
        numButton.setTag(numTag);
        numButton.setOnClickListener(clickListener);

        numButton = (TextView) findViewById(R.id.ib_tbt_enpense);
        numTag = new ButtonTag();
        numTag.action = ACTION_RECORD_TYPE;
        numTag.value = TYPE_EXPENSE;
        numButton.setTag(numTag);
        numButton.setOnClickListener(clickListener);

        ImageButton completeButton = (ImageButton) findViewById(R.id.ib_ibt_ok);
        numTag = new ButtonTag();
        numTag.action = ACTION_COMPLETE;
        completeButton.setTag(numTag);
        completeButton.setOnClickListener(clickListener);
        completeButton.setImageDrawable(new com.mikepenz.iconics.IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_done).color(0xFF4FC3F7).sizeDp(36));
    }

    /**
     * Removes the last character and reports the result. A single character that is already "0" is
     * refused; any other single character becomes "0", so the amount is never empty. Examples: "7"
     * becomes "0", "5." becomes "5", "12.34" becomes "12.3".
     */
    private void deleteLastDigit() {
        String val = valueBuilder.toString();
        if (val.length() == 1) {
            if (val.equals(ZERO)) {
                listener.onNumberInput(recordType, valueBuilder.toString(), true, false);
            } else {
                valueBuilder.delete(0, 1);
                valueBuilder.append(ZERO);
                listener.onNumberInput(recordType, valueBuilder.toString(), false, false);
            }
        } else {
            valueBuilder.delete(valueBuilder.length() - 1, valueBuilder.length());
            listener.onNumberInput(recordType, valueBuilder.toString(), false, false);
        }
    }

    /**
     * A parse failure leaves value at 0, which counts as refusal; only a value above zero is
     * reported as completed. Examples: "0." and "0.00" parse to 0 and are refused, while "0.01"
     * completes. The text is not cleared after completing.
     */
    private void submit() {
        float value = 0f;
        try {
            value = Float.parseFloat(valueBuilder.toString());
        } catch (Exception ex) {
        }
        if (value > 0) {
            listener.onNumberInput(recordType, valueBuilder.toString(), false, true);
        } else {
            listener.onNumberInput(recordType, valueBuilder.toString(), true, false);
        }
    }

    /**
     * Allows at most one decimal point and refuses a second press. A point can follow a lone "0",
     * giving "0.".
     */
    private void appendDecimalPoint() {
        int decimalPointLoc = valueBuilder.indexOf(DECIMAL_POINT);
        if (decimalPointLoc >= 0) {
            listener.onNumberInput(recordType, valueBuilder.toString(), true, false);
        } else {
            valueBuilder.append(DECIMAL_POINT);
            listener.onNumberInput(recordType, valueBuilder.toString(), false, false);
        }
    }

    /**
     * Adds one digit, checking the rules in order: lone zero, total length, then decimals.
     */
    private void appendDigit(String value) {
        int len = valueBuilder.length();
        // A lone "0" is replaced rather than extended, so no leading zeros appear: "0" then 5
        // gives "5", and "0" then 0 stays "0" without being refused.
        if (len == 1) {
            if (valueBuilder.toString().equals(ZERO)) {
                valueBuilder.replace(0, 1, value);
            } else {
                valueBuilder.append(value);
            }
            listener.onNumberInput(recordType, valueBuilder.toString(), false, false);
        } else {
            // The length check runs before the decimal check and counts the point, so "1234567.8"
            // (9 characters) refuses further digits although it has only one decimal.
            if (len >= MAX_DIGITS) {
                Toast.makeText(context, "土豪，大手笔记录不了啊", Toast.LENGTH_SHORT).show();
                listener.onNumberInput(recordType, valueBuilder.toString(), true, false);
            } else {
                int decimalPointLoc = valueBuilder.indexOf(DECIMAL_POINT);
                if (decimalPointLoc < 0) {
                    valueBuilder.append(value);
                    listener.onNumberInput(recordType, valueBuilder.toString(), false, false);
                } else {
                    // Counts the digits after the point. For "12.3" that is 4 - 1 - 2 = 1, below
                    // 2, so the digit is accepted; for "12.34" it is 2, and the digit is refused.
                    if (valueBuilder.length() - 1 - decimalPointLoc >= maxDecimals) {
                        listener.onNumberInput(recordType, valueBuilder.toString(), true, false);
                    } else {
                        valueBuilder.append(value);
                        listener.onNumberInput(recordType, valueBuilder.toString(), false, false);
                    }
                }
            }
        }
    }

    /**
     * One listener serves every key and relies on each key's tag being a ButtonTag with a non-null
     * action, as initView sets. A record-type key updates recordType and reports the unchanged
     * amount as neither refused nor completed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ButtonTag tag = (ButtonTag) v.getTag();
            String action = tag.action;
            switch (action) {
                case ACTION_NUMBER:
                    appendDigit(tag.value);
                    break;
                case ACTION_DOT:
                    appendDecimalPoint();
                    break;
                case ACTION_BACKSPACE:
                    deleteLastDigit();
                    break;
                case ACTION_RECORD_TYPE:
                    recordType = tag.value;
                    listener.onNumberInput(recordType, valueBuilder.toString(), false, false);
                    break;
                case ACTION_COMPLETE:
                    submit();
                    break;
            }
        }
    };

    /**
     * Per-key data stored as the view tag: action picks the handler, and value is the digit, the
     * point or the type code.
     */
    protected class ButtonTag {
        protected String action;
        protected String value;
    }
}
