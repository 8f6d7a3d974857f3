/*
 * Turns the sheet into a single-line text prompt. show() builds a new EditText in the content area
 * with the initial text and hint, onShown focuses it and raises the keyboard, and the keyboard's
 * done or Enter action or the confirm button runs submit(). submit() validates the trimmed text,
 * hides the sheet and reports to the listener only when the text differs from the initial one.
 */
package me.renrofen.libwidget.picker;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.renrofen.libutil.StringUtil;
import me.renrofen.libwidget.R;

/**
 * 单行文本输入
 */
public class InputSheet extends BaseSheet {
    /**
     * Recreated on every show(). It is null before the first show, so hide() or submit() called
     * earlier would fail.
     */
    private EditText inputView; // 输入框
    /**
     * Compared with the trimmed input in submit(), and used to place the cursor at its end after
     * showing.
     */
    private String initialText = ""; // 初始文本
    private String hintText = ""; // 输入提示文字
    /**
     * Checked only in submit() against the trimmed text; typing past it is not blocked.
     */
    private int maxLength = 200; // 最长字数
    private boolean allowEmpty = false; // 是否允许空文本有效
    /**
     * Must be set before a changed text is submitted, since submit() calls it without a check.
     */
    protected OnInputConfirmListener listener = null; // 输入完成后的监听函数

    public InputSheet(Context context, FrameLayout container) {
        super(context, container);
    }

    public interface OnInputConfirmListener {
        /**
         * 当输入完成回调，本方法中，入参 sheetId 为当前显示的 Sheet ID，oldText=初始文本，newText=当前文本
         */
        void onInputConfirmed(int sheetId, String oldText, String newText);
    }

    /*
     * utils
     */
    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // IME_NULL covers the hardware Enter key, which reports both its down and its up; only
            // the down submits. Returning true consumes every editor action.
            if ((actionId == EditorInfo.IME_NULL && (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN))
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                submit();
            }
            return true;
        }
    };

    /**
     * 输入结束后提交
     */
    private void submit() {
        // Trimming happens before every check, so surrounding spaces never count toward emptiness,
        // length or change.
        String text = inputView.getText().toString().trim();
        if (!allowEmpty && StringUtil.isEmpty(text)) {
            Toast.makeText(context, R.string.ib_empty_input, Toast.LENGTH_SHORT).show();
            return;
        } else if (text.length() > maxLength) {
            Toast.makeText(context, context.getString(R.string.ib_input_max_character_tip, maxLength),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        hide();
        // Example: initial "abc" and typed " abc " trim to equal strings, so the sheet closes with
        // no callback.
        if (!text.equals(initialText)) {
            listener.onInputConfirmed(sheetId, initialText, text);
        }
    }

    /*
     * Callback, inherit
     */
    @Override
    public BaseSheet hide() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is dismissed before the hide animation starts, using the window of the
        // current EditText.
        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        return super.hide();
    }

    @Override
    protected void initViews() {
        // Runs from BaseSheet's constructor, before this class's field initializers, so it must
        // not use fields such as editorListener or initialText.
        super.initViews();
        contentView.setBackgroundColor(Color.WHITE);
        // Replaces the default height set by the base initViews.
        setSheetHeightRes(R.dimen.ib_sheet_height_small);
    }

    @Override
    protected void onShown() {
        // 弹出输入法
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because the input method is shown for the focused view.
        imm.showSoftInput(inputView, InputMethodManager.SHOW_FORCED);
        // Valid because show() set the text to initialText.
        inputView.setSelection(initialText.length());

        super.onShown();
    }

    @Override
    protected void onAction(int button) {
        super.onAction(button);

        if (button == 0) { // 取消按钮
            hide();
        } else { // 确定按钮
            submit();
        }
    }

    @Override
    public BaseSheet show() {
        // A fresh EditText per show drops any text or state left by the previous showing;
        // removeAllViews below discards the old one.
        inputView = new EditText(context);
        inputView.setTextColor(ContextCompat.getColor(context, R.color.ib_txt_dark_l1));
        inputView.setHintTextColor(ContextCompat.getColor(context, R.color.ib_txt_dark_l2));
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.ib_txt_big));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(context.getResources().getDimensionPixelSize(R.dimen.ib_item_v_space_big), 0,
                context.getResources().getDimensionPixelSize(R.dimen.ib_item_v_space_big), 0);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        contentView.removeAllViews();
        contentView.addView(inputView, params);
        inputView.setMaxLines(1);
        inputView.setSingleLine(true);
        inputView.setText(initialText);
        inputView.setHint(hintText);
        inputView.setOnEditorActionListener(editorListener);

        return super.show();
    }

    /*
     * API
     */

    /**
     * 指定是否允许空文本有效
     */
    public InputSheet setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
        return this;
    }

    /**
     * 指定输入框的初始文本，若不指定该属性，则是空文本
     */
    public InputSheet setInitialText(String text) {
        // Read by the next show() and again in submit(), so changing it while the sheet is up
        // changes the comparison but not the field.
        this.initialText = text;
        return this;
    }

    /**
     * 指定输入完成后的Listener
     */
    public InputSheet setListener(OnInputConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 指定输入框提示文字
     */
    public InputSheet setHintRes(int res) {
        this.hintText = context.getString(res);
        return this;
    }

    public InputSheet setHint(String hintText) {
        this.hintText = hintText;
        return this;
    }

    /**
     * 指定输入框可输入最大字数
     */
    public InputSheet setMaxLength(int length) {
        this.maxLength = length;
        return this;
    }
}
