/*
 * Adds to the base setting row a text view that shows the setting's value. setValueText stores the
 * value in the shared value field. refresh() converts it with String.valueOf and shows it, along
 * with the value color. The enabled and disabled style hooks also change the value color, which
 * reaches the text on the next refresh.
 */
package me.renrofen.libwidget.settings;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import me.renrofen.libwidget.R;

/** 文字选项设置项 */
public class SettingTxt extends SettingContainer {
    /** 项目内容文字 */
    private TextView valueView;

    /** 属性值颜色 */
    private int valueColor;

    public SettingTxt(Context context) {
        super(context);
    }

    /** view初始化 */
    @Override
    protected void initView(Context context) {
        super.initView(context);

        // color
        valueColor = 0x99000000;

        // valueView and valueColor have no initializers because this code runs inside the
        // superclass constructor; an initializer would reset them after these assignments.
        valueView = new TextView(context);
        valueView.setTextColor(valueColor);
        // The size comes from a pixel dimension and is applied as px, so it is not scaled twice.
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.ib_txt_middle));

        setContent(valueView);
    }

    @Override
    public SettingContainer refresh() {
        super.refresh();
        // A null value leaves the text set by an earlier refresh. For example, setValueText("On")
        // shows On, and an Integer 5 set through setValue shows 5.
        if (value != null) {
            valueView.setText(String.valueOf(value));
        }
        // The value color is reapplied on every refresh, so the enabled or disabled style and a
        // custom value color all reach the text.
        valueView.setTextColor(valueColor);

        return this;
    }

    /** 设置属性值 */
    public SettingTxt setValueText(String valueText) {
        // Stored in the base value field, so the row's click callback also receives this string as
        // the value.
        this.value = valueText;
        return this;
    }

    /** 设置文字颜色 */
    public SettingTxt setValueColor(int color) {
        this.valueColor = color;
        return this;
    }

    /** 设置文字颜色资源 */
    public SettingTxt setValueColorRes(int colorRes) {
        return setValueColor(ContextCompat.getColor(context, colorRes));
    }

    @Override
    protected void applyDisabledStyle() {
        super.applyDisabledStyle();
        // Only the stored color changes here; the text is recolored on the next refresh().
        setValueColorRes(R.color.ib_txt_dark_l3);
    }

    @Override
    protected void applyEnabledStyle() {
        super.applyEnabledStyle();
        // Restores the same color that initView sets as the default.
        setValueColor(0x99000000);
    }

    public SettingTxt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingTxt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SettingTxt(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
