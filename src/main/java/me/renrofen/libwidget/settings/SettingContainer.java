/*
 * Provides the base row for a settings list: an inflated layout with an icon, a label, an optional
 * hint and a container where subclasses put their own control. The setters only store values;
 * refresh() then applies the icon, tint, title, colors, hint and click handling to the views.
 * refresh() must therefore be called after the values are set and again after any later change. A
 * click on the row passes the stored position, key and value to the ClickCallback, so one callback
 * can tell many rows apart. Subclasses override initView to add content and override refresh to
 * show their value.
 */
package me.renrofen.libwidget.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.renrofen.libutil.StringUtil;
import me.renrofen.libwidget.R;

/**
 * 设置选项容器 <br/>
 * 适用场景：设置列表中，单个设置项。 何种样式的设置项由内容决定。<br/>
 */

public class SettingContainer extends LinearLayout {
    /** 执行上下文 */
    protected Context context;
    /** 事件点击监听者 */
    protected ClickCallback listener;

        /* view doms */

    protected LinearLayout container;
    /**
     * Looked up once in initView from the inflated layout; the ids must exist in
     * ib_setting_container, or the later calls on these views hit null.
     */
    protected ImageView iconView;
    protected TextView labelView;
    protected TextView hintView;

        /* settings */

    /** 是否跳过着色 */
    protected boolean skipTint = false;

    /** 位置 主要用来分辨点击事件 */
    protected int position;
    /** 关键字 */
    protected Object key = null;
    /** 值 */
    protected Object value = null;

    /** 图标颜色 */
    protected int iconColor;
    /** 标签颜色 */
    protected int labelColor;
    /** 副标颜色 */
    protected int hintColor;

    /** 图标 */
    protected Drawable icon = null;
    /** 标签 */
    protected String title = null;
    /** 副标文字 */
    protected String hintText = null;
    /** 是否可点击 */
    protected boolean clickable = true;

    /** 初始化上下文 执行构造动作 */
    protected void initView(Context context) {
        // Runs inside the constructor, before any subclass field initializers run. A subclass that
        // overrides this must leave its assigned fields without initializers, or those
        // initializers would overwrite the values set here.
        this.context = context;
        setOrientation(VERTICAL);

        // 默认背景高亮色
        setBackgroundResource(R.drawable.ib_sel_bg_ripple_gray);

        // attachToRoot is true, so the inflated children sit directly under this LinearLayout;
        // that is why the findViewById calls below search this view.
        LayoutInflater.from(this.context).inflate(R.layout.ib_setting_container, this, true);

        // doms
        iconView = (ImageView) findViewById(R.id.ib_iv_icon);
        labelView = (TextView) findViewById(R.id.ib_tv_label);
        hintView = (TextView) findViewById(R.id.ib_tv_hint);
        container = (LinearLayout) findViewById(R.id.ib_lc_container);

        // styles
        iconColor = ContextCompat.getColor(this.context, R.color.ib_icon_dark_l1);
        // These defaults are only stored; they reach the views when refresh() runs.
        labelColor = ContextCompat.getColor(this.context, R.color.ib_black);
        hintColor = ContextCompat.getColor(this.context, R.color.ib_txt_dark_l2);

        // none style
        iconView.setVisibility(GONE);
        // Both views stay hidden until refresh() finds an icon or a non-empty hint.
        hintView.setVisibility(GONE);
    }

    public SettingContainer(Context context) {
        super(context);
        initView(context);
    }

    public SettingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SettingContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public SettingContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    // 点击事件
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // 有监听
            if (listener != null) {
                // Passes the stored position, key and value; when no listener is set, a tap calls
                // nothing.
                listener.onSettingClick(position, key, value);
            }
        }
    };

    /* listeners */

    public interface ClickCallback {
        /**
         * 当设置项被点击
         * @param position 位置
         * @param key 设置项key
         * @param value 值
         */
        void onSettingClick(int position, Object key, Object value);
    }

    public SettingContainer setListener(ClickCallback listener) {
        this.listener = listener;
        return this;
    }

        /* style */

    public SettingContainer setEnabledStyle(boolean enabled) {
        // The base class changes only this flag and the stored colors, through the setters, so
        // nothing changes on screen until refresh(). Subclasses extend the two style hooks.
        clickable = enabled;
        if (!enabled) {
            this.applyDisabledStyle();
        } else {
            this.applyEnabledStyle();
        }
        return this;
    }

    protected void applyDisabledStyle() {
        setIconColorRes(R.color.ib_icon_dark_l3);
        setLabelColorRes(R.color.ib_txt_dark_l2);
        setHintColorRes(R.color.ib_txt_dark_l3);
    }

    protected void applyEnabledStyle() {
        setIconColorRes(R.color.ib_icon_dark_l2);
        setLabelColorRes(R.color.ib_black);
        setHintColorRes(R.color.ib_txt_dark_l2);
    }

    public SettingContainer setHintRes(int hintRes) {
        // The string is resolved now with the stored context and then only stored; an empty result
        // hides the hint on the next refresh().
        return setHint(context.getString(hintRes));
    }

    public SettingContainer setHint(String hint) {
        this.hintText = hint;
        return this;
    }

    public SettingContainer setHintColor(int textColor) {
        this.hintColor = textColor;
        return this;
    }

    public SettingContainer setHintColorRes(int textColorRes) {
        return setHintColor(ContextCompat.getColor(context, textColorRes));
    }

    public SettingContainer setIconRes(int iconRes) {
        // A drawable from getDrawable can share state with other uses of the same resource, which
        // is why refresh() mutates it before tinting.
        Drawable drawable = ContextCompat.getDrawable(context, iconRes);
        setIcon(drawable);
        return this;
    }

    public SettingContainer setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public SettingContainer setIconColor(int iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    public SettingContainer setIconColorRes(int iconColorRes) {
        return setIconColor(ContextCompat.getColor(context, iconColorRes));
    }

    /** 跳过着色 默认应用着色 */
    public SettingContainer setSkipTint(boolean skipTint) {
        this.skipTint = skipTint;
        return this;
    }

    public SettingContainer setTitleRes(int labelRes) {
        return setTitle(context.getString(labelRes));
    }

    public SettingContainer setTitle(String labelTitle) {
        this.title = labelTitle;
        return this;
    }

    public SettingContainer setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        return this;
    }

    public SettingContainer setLabelColorRes(int labelColorRes) {
        return setLabelColor(ContextCompat.getColor(context, labelColorRes));
    }

    public SettingContainer setPosition(int position) {
        this.position = position;
        return this;
    }

    public SettingContainer setValue(Object value) {
        this.value = value;
        return this;
    }

    public SettingContainer setKey(Object key) {
        this.key = key;
        return this;
    }

    public SettingContainer setContent(View view) {
        // Replaces whatever the container held, so each call leaves exactly one child; subclasses
        // call it from initView.
        container.removeAllViews();
        container.addView(view);

        return this;
    }

    /**
     * 刷新对象
     * 对当前所有属性更新 应用到内容布局
     * 设置所有属性之后 才调用此方法刷新内容至视图上
     */
    public SettingContainer refresh() {
        // icon 未设置则隐藏
        if (icon == null) {
            iconView.setVisibility(GONE);
        } else {
            if (!skipTint) {
                // mutate keeps the tint from reaching other drawables loaded from the same
                // resource, and DrawableCompat.wrap gives tint support on older platforms. The
                // wrapped drawable replaces the field, so a later refresh wraps and tints that
                // drawable again.
                icon.mutate();
                icon = android.support.v4.graphics.drawable.DrawableCompat.wrap(icon);
                android.support.v4.graphics.drawable.DrawableCompat.setTint(icon, iconColor);
            }
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(icon);
        }

        // label
        if (title == null) {
            // A null title is stored back into the field as an empty string before it is shown.
            title = "";
        }
        labelView.setText(title);
        labelView.setTextColor(labelColor);

        // hint
        if (!StringUtil.isEmpty(hintText)) {
            hintView.setVisibility(VISIBLE);
            hintView.setTextColor(hintColor);
            hintView.setText(hintText);
        } else {
            // A null or empty hint hides the view, so setHint(null) followed by refresh() removes
            // a hint shown earlier.
            hintView.setVisibility(GONE);
        }

        // 可点击
        if (clickable) {
            // A clickable refresh attaches the listener. A disabled one calls only
            // setClickable(false), so a listener attached by an earlier refresh stays set.
            setClickable(true);
            setOnClickListener(clickListener);
        } else {
            // 直接禁用
            setClickable(false);
        }
        return this;
    }

}
