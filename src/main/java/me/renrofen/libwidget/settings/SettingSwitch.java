/*
 * Puts a Switch into the setting row's content container and makes the switch, not the row,
 * respond to taps. refresh() shows the stored value as the checked state while the listener is
 * detached, then reattaches the listener, so only user toggles reach the ClickCallback. The
 * callback receives the new checked state as its value. The enabled and disabled styles also turn
 * the switch's own clickability on or off.
 */
package me.renrofen.libwidget.settings;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

import me.renrofen.libutil.LogUtils;
import me.renrofen.libwidget.R;

public class SettingSwitch extends SettingContainer {
    /**
     * Assigned in initView, which runs inside the superclass constructor; having no initializer
     * keeps that assignment from being overwritten afterwards.
     */
    private Switch toggle;

    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The stored value field is not updated here. The caller must call setValue with the
            // new state before the next refresh(), or the switch returns to the old state.
            LogUtils.debug("check changed");
            if (listener != null) {
                listener.onSettingClick(position, key, isChecked);
            }
        }
    };

    public SettingSwitch(Context context) {
        super(context);
    }

    @Override
    protected void applyDisabledStyle() {
        // Unlike the base colors, the switch's clickability changes at once, without waiting for
        // refresh().
        super.applyDisabledStyle();
        // 设置 开关disabled
        toggle.setClickable(false);
    }

    @Override
    protected void applyEnabledStyle() {
        super.applyEnabledStyle();
        // 设置 开关enabled
        toggle.setClickable(true);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);

        toggle = new Switch(context);
        // setSwitchMinWidth exists only from API 16, so older devices keep the default switch
        // width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 可点击范围最小尺寸
            toggle.setSwitchMinWidth(context.getResources().getDimensionPixelSize(R.dimen.ib_clickable_width_default));
        }
        setContent(toggle);
    }

    @Override
    public SettingContainer refresh() {
        // The base refresh attaches the row click listener; the steps below then turn row clicks
        // off.
        super.refresh();

        // 先取消监听
        toggle.setOnCheckedChangeListener(null);

        // 自身不可点击 由开关响应
        this.setClickable(false);

        // value must be a Boolean or null. Any other type throws ClassCastException at the cast,
        // and null shows the switch unchecked.
        if (value != null) {
            // 应用 value
            toggle.setChecked((Boolean) value);
        } else {
            toggle.setChecked(false);
        }

        // This step only disables the switch; for an enabled row it keeps the clickability set by
        // applyEnabledStyle or the Switch default.
        if (!clickable) {
            toggle.setClickable(false);
        }

        // 刷新后再注册监听
        toggle.setOnCheckedChangeListener(checkListener);

        return this;
    }

    public SettingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SettingSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
