/*
 * Builds a horizontal bar of ImageTxtButton items from per-index lists of texts, icons, colors and
 * backgrounds, with optional thin divider lines between them. The chained setters only record
 * configuration in fields. Apart from the top and bottom dividers and the bar gravity, nothing on
 * screen changes until rebuild() runs, which discards the old buttons and creates new ones from
 * the current state. Entry i of every list styles button i. Each button carries its index as a
 * tag, so one shared click listener can report it to the registered OnItemClickListener. Presets
 * fill several lists at once for the common OK and Cancel cases.
 */
package me.renrofen.libwidget.buttons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.List;

import me.renrofen.libwidget.R;

/**
 * Widget with set of buttons that show icon and/or text
 */
public class ImageTxtButtonsBar extends RelativeLayout {
    /**
     * Receives the zero-based position of the clicked button, in the order rebuild() added the
     * buttons; dividers are not counted.
     */
    public interface OnItemClickListener {
        /**
         * Callback to be invoked when item clicked
         *
         * @param index Item index
         */
        void onItemClick(int index);
    }

    /**
     * Kept from construction and used for every resource lookup, including the setters that
     * resolve resource ids immediately rather than at rebuild time.
     */
    private Context context;
    /**
     * Holds only the buttons and the dividers between them; rebuild() clears and refills it, while
     * the top and bottom dividers sit directly in this RelativeLayout.
     */
    private LinearLayout buttonContainer;
    /**
     * Created once in init() and hidden until setTopDividerVisible or setBottomDividerVisible
     * shows them.
     */
    private View topDivider, bottomDivider;
    /**
     * Buttons custom params
     */
    private final List<String> texts = new ArrayList<>();
    /**
     * Each styling list is replaced whole by its setter and read by index in rebuild(); a list
     * shorter than the button count leaves the later buttons without that attribute.
     */
    private final List<Drawable> icons = new ArrayList<>();
    private final List<Integer> iconColors = new ArrayList<>();
    private final List<Integer> txtColors = new ArrayList<>();
    private final List<Drawable> selectedBackgrounds = new ArrayList<>();
    /**
     * Applied to every button before the per-index selected background, so for an index that has a
     * selected background, that call comes last.
     */
    private Drawable commonBackground = null;
    /**
     * Only itemWidth has an initializer here; the three sizes get their defaults in init(). An
     * itemWidth of zero or less means no fixed width, and rebuild() then sizes the buttons by
     * weight.
     */
    private int iconSize, txtSize, hSpace, itemWidth = -1;
    /**
     * These flags are read only in rebuild(), so changing them has no visible effect until the
     * next rebuild.
     */
    private boolean showIconsFlag = true, showDividersFlag = true, showTextsFlag = true;
    /**
     * Recorded by the two divider setters, which also apply the visibility at once; nothing else
     * reads these fields.
     */
    private boolean topDividerVisible = false, bottomDividerVisible = false;
    private OnItemClickListener onItemClickListener;

    /**
     * One instance is shared by all buttons. It reads onItemClickListener at click time, so a
     * listener registered after rebuild() still takes effect, and a click with no listener
     * registered is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer index set in rebuild(); the cast unboxes it.
            int index = (int) v.getTag();
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(index);
        }
    };

    public ImageTxtButtonsBar(Context context) {
        super(context);
        init(context);
    }

    /**
     * Shared by all four constructors. The button container is added before the two dividers, so
     * the dividers are later children and are drawn over it along the top and bottom edges.
     */
    private void init(Context context) {
        this.context = context;
        //  container for buttons
        buttonContainer = new LinearLayout(this.context);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(buttonContainer, lp);
        topDivider = new View(this.context);
        // This is the same light grey used for the between-button dividers in rebuild().
        topDivider.setBackgroundColor(0xffe1e1e1);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.context.getResources().getDimensionPixelSize(R.dimen.ib_1dp));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        addView(topDivider, lp);
        bottomDivider = new View(this.context);
        bottomDivider.setBackgroundColor(0xffe1e1e1);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.context.getResources().getDimensionPixelSize(R.dimen.ib_1dp));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        addView(bottomDivider, lp);
        topDivider.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
        // defaults
        iconSize = this.context.getResources().getDimensionPixelSize(R.dimen.ib_icon_middle);
        txtSize = this.context.getResources().getDimensionPixelSize(R.dimen.ib_txt_middle);
        hSpace = this.context.getResources().getDimensionPixelSize(R.dimen.ib_item_h_space_small);
    }

    /**
     * Set width for all buttons
     *
     * @param width Item fixed width
     * @return This
     */
    public ImageTxtButtonsBar setItemWidthPx(int width) {
        // A width of zero or less is stored as given, and rebuild() treats it as unset.
        itemWidth = width;
        return this;
    }

    public ImageTxtButtonsBar setItemWidthRes(int resId) {
        // Resolved to pixels now, not at rebuild time.
        itemWidth = context.getResources().getDimensionPixelSize(resId);
        return this;
    }

    /**
     * Hidden icons are not set on the buttons, and rebuild() switches each button to vertical().
     * The icon list still counts toward the number of buttons, so three icons with no texts still
     * give three buttons.
     */
    public ImageTxtButtonsBar hideIcons() {
        showIconsFlag = false;
        return this;
    }

    public ImageTxtButtonsBar showIcons() {
        showIconsFlag = true;
        return this;
    }

    /**
     * With texts hidden, rebuild() skips setText and picks useLightTheme() instead of
     * useDarkTheme().
     */
    public ImageTxtButtonsBar hideTexts() {
        showTextsFlag = false;
        return this;
    }

    public ImageTxtButtonsBar showTexts() {
        showTextsFlag = true;
        return this;
    }

    /**
     * Button items sequence
     *
     * @param resIds ResIds array for texts
     * @return This
     */
    public ImageTxtButtonsBar setTextsRes(int... resIds) {
        // The previous sequence is discarded first, so a call with no ids leaves no texts; each
        // string is resolved now from its resource id.
        texts.clear();
        for (int resId : resIds)
            texts.add(context.getString(resId));
        return this;
    }

    /**
     * Button items sequence
     *
     * @param texts Texts array
     * @return This
     */
    public ImageTxtButtonsBar setTexts(String... texts) {
        this.texts.clear();
        for (String text : texts)
            this.texts.add(text);
        return this;
    }

    /**
     * Button items sequence
     *
     * @param resIds ResIds array for drawables
     * @return This
     */
    public ImageTxtButtonsBar setIconsRes(int... resIds) {
        icons.clear();
        for (int resId : resIds) {
            // Each drawable is loaded now; the list keeps the loaded Drawable, not the id.
            Drawable icon = ContextCompat.getDrawable(context, resId);
            icons.add(icon);
        }
        return this;
    }

    /**
     * Button items sequence
     *
     * @param icons Drawables
     * @return This
     */
    public ImageTxtButtonsBar setIcons(Drawable... icons) {
        this.icons.clear();
        for (Drawable icon : icons)
            this.icons.add(icon);
        return this;
    }

    /**
     * Button items sequence
     *
     * @param colors Colors array
     * @return This
     */
    public ImageTxtButtonsBar setIconColors(int... colors) {
        // These are plain ARGB ints, while setIconColorsRes takes color resource ids and resolves
        // them.
        iconColors.clear();
        for (int color : colors)
            iconColors.add(color);
        return this;
    }

    public ImageTxtButtonsBar setIconColorsRes(int... colors) {
        iconColors.clear();
        for (int color : colors)
            iconColors.add(ContextCompat.getColor(context, color));
        return this;
    }

    /**
     * Button items sequence
     *
     * @param colors Colors array
     * @return This
     */
    public ImageTxtButtonsBar setTxtColors(int... colors) {
        txtColors.clear();
        for (int color : colors)
            txtColors.add(color);
        return this;
    }

    public ImageTxtButtonsBar setTxtColorsRes(int... colors) {
        txtColors.clear();
        for (int color : colors)
            txtColors.add(ContextCompat.getColor(context, color));
        return this;
    }

    /**
     * Entry i becomes button i's background in rebuild(), set after any common background.
     */
    public ImageTxtButtonsBar setSelectedBackgroundsRes(int... resIds) {
        selectedBackgrounds.clear();
        for (int resId : resIds) {
            Drawable drawable = ContextCompat.getDrawable(context, resId);
            selectedBackgrounds.add(drawable);
        }
        return this;
    }

    public ImageTxtButtonsBar setSelectedBackgrounds(Drawable... drawables) {
        selectedBackgrounds.clear();
        for (Drawable drawable : drawables)
            selectedBackgrounds.add(drawable);
        return this;
    }

    public ImageTxtButtonsBar setCommonBackgroundRes(int resId) {
        commonBackground = ContextCompat.getDrawable(context, resId);
        return this;
    }

    public ImageTxtButtonsBar setCommonBackground(Drawable background) {
        commonBackground = background;
        return this;
    }

    /**
     * Button items common size
     *
     * @param value Size in pixels
     * @return This
     */
    public ImageTxtButtonsBar setIconSizePx(int value) {
        iconSize = value;
        return this;
    }

    /**
     * Button items common size
     *
     * @param resId Size resId
     * @return This
     */
    public ImageTxtButtonsBar setIconSizeRes(int resId) {
        iconSize = context.getResources().getDimensionPixelSize(resId);
        return this;
    }

    /**
     * Button items common text size
     *
     * @param value Size in pixels
     * @return This
     */
    public ImageTxtButtonsBar setTxtSizePx(int value) {
        txtSize = value;
        return this;
    }

    /**
     * Button items common text size
     *
     * @param resId Size resId
     * @return This
     */
    public ImageTxtButtonsBar setTxtSizeRes(int resId) {
        txtSize = context.getResources().getDimensionPixelSize(resId);
        return this;
    }

    /**
     * Space between button items, in pixels
     *
     * @param value Space in pixels
     * @return This
     */
    public ImageTxtButtonsBar setHSpacePx(int value) {
        hSpace = value;
        return this;
    }

    /**
     * Space between button items
     *
     * @param resId Space dimension resId
     * @return This
     */
    public ImageTxtButtonsBar setHSpaceRes(int resId) {
        hSpace = context.getResources().getDimensionPixelSize(resId);
        return this;
    }

    /**
     * Controls only the dividers between buttons built by rebuild(); the top and bottom dividers
     * have their own setters.
     */
    public ImageTxtButtonsBar setDividersVisible(boolean value) {
        showDividersFlag = value;
        return this;
    }

    /**
     * Unlike most setters, this acts on the view at once without needing rebuild().
     */
    public ImageTxtButtonsBar setTopDividerVisible(boolean value) {
        topDividerVisible = value;
        if (topDividerVisible)
            topDivider.setVisibility(View.VISIBLE);
        else
            topDivider.setVisibility(View.GONE);
        return this;
    }

    public ImageTxtButtonsBar setBottomDividerVisible(boolean value) {
        bottomDividerVisible = value;
        if (bottomDividerVisible)
            bottomDivider.setVisibility(View.VISIBLE);
        else
            bottomDivider.setVisibility(View.GONE);
        return this;
    }

    /**
     * Replaces the CENTER_VERTICAL set in init() and takes effect without rebuild().
     */
    public ImageTxtButtonsBar setBarGravity(int gravity) {
        buttonContainer.setGravity(gravity);
        return this;
    }

    /**
     * Use middle sized elements (from resources)
     *
     * @return This
     */
    public ImageTxtButtonsBar useMiddleSizes() {
        // The sizes are resolved immediately, so size setters called later in a chain override
        // them.
        setIconSizeRes(R.dimen.ib_icon_middle);
        setTxtSizeRes(R.dimen.ib_txt_middle);
        setHSpaceRes(R.dimen.ib_item_h_space_small);
        return this;
    }

    /**
     * Use big sized elements (from resources)
     *
     * @return This
     */
    public ImageTxtButtonsBar useBigSizes() {
        setIconSizeRes(R.dimen.ib_icon_big);
        setTxtSizeRes(R.dimen.ib_txt_big);
        setHSpaceRes(R.dimen.ib_item_h_space_middle);
        return this;
    }

    /**
     * Switches to big sizes and replaces icons, icon colors, texts and text colors with a single
     * OK entry. Backgrounds, flags and item width are left as they were, and rebuild() must still
     * be called to show the result.
     */
    public ImageTxtButtonsBar useOkPreset() {
        useBigSizes();
        // The icon is built with its own color and size, while the separate icon color list is
        // applied per index in rebuild().
        setIcons(
                new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_done)
                        .color(ContextCompat.getColor(context, R.color.ib_icon_dark_l2))
                        .sizeRes(R.dimen.ib_icon_bigger)
        );
        setIconColorsRes(R.color.ib_icon_positive);
        setTextsRes(R.string.ib_ok);
        setTxtColorsRes(R.color.ib_txt_positive);
        return this;
    }

    /**
     * Same steps as useOkPreset, with the close icon, the cancel text and the negative colors.
     */
    public ImageTxtButtonsBar useCancelPreset() {
        useBigSizes();
        setIcons(
                new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_close)
                        .color(ContextCompat.getColor(context, R.color.ib_icon_dark_l2))
                        .sizeRes(R.dimen.ib_icon_bigger)
        );
        setIconColorsRes(R.color.ib_icon_negative);
        setTextsRes(R.string.ib_cancel);
        setTxtColorsRes(R.color.ib_txt_negative);
        return this;
    }

    /**
     * Builds two entries in order, so the click listener receives 0 for Cancel and 1 for OK.
     */
    public ImageTxtButtonsBar useCancelOkPreset() {
        useBigSizes();
        setIcons(
                new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_close)
                        .color(ContextCompat.getColor(context, R.color.ib_icon_dark_l2))
                        .sizeRes(R.dimen.ib_icon_bigger),
                new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_done)
                        .color(ContextCompat.getColor(context, R.color.ib_icon_dark_l2))
                        .sizeRes(R.dimen.ib_icon_bigger)
        );
        setIconColorsRes(R.color.ib_icon_negative, R.color.ib_icon_positive);
        setTextsRes(R.string.ib_cancel, R.string.ib_ok);
        setTxtColorsRes(R.color.ib_txt_negative, R.color.ib_txt_positive);
        return this;
    }

    public ImageTxtButtonsBar setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    /**
     * Herewith we finally get the things ready and already layout view components.
     */
    public void rebuild() {
        //  remove current
        buttonContainer.removeAllViews();
        // Because the container was just cleared, rebuild() can run any number of times without
        // duplicating buttons. The divider width and each divider's top and bottom inset are read
        // from resources on every call.
        int dividerWidth = context.getResources().getDimensionPixelSize(R.dimen.ib_1dp),
                dividerSpace = context.getResources().getDimensionPixelSize(R.dimen.ib_item_v_space_middle);
        // The number of buttons follows the longer of icons and texts; colors and selected
        // backgrounds only style buttons that exist and are ignored past that count. With 2 icons
        // and 3 texts, three buttons are built and the third has no icon.
        int count = Math.max(icons.size(), texts.size());
        // With a count of zero the loop does nothing and the container stays empty.
        for (int i = 0; i < count; i++) {
            // add new button into our container
            ImageTxtButton button = new ImageTxtButton(context);
            // This tag is how the shared clickListener learns which index was tapped.
            button.setTag(i);
            button.setOnClickListener(clickListener);
            if (showTextsFlag)
                button.useDarkTheme();
            else button.useLightTheme();
            if (showIconsFlag)
                button.horizontal();
            else button.vertical();
            // other params
            button.setGapSize(hSpace);
            button.setIconSize(iconSize);
            button.setTextSize(txtSize);
            if (commonBackground != null)
                button.withBackground(commonBackground);
            // Icons and texts are skipped when hidden, but icon and text colors are still applied
            // by index regardless of the flags.
            if (showIconsFlag && icons.size() > i)
                button.setIconDrawable(icons.get(i));
            if (iconColors.size() > i)
                button.setIconTint(iconColors.get(i));
            if (showTextsFlag && texts.size() > i)
                button.setText(texts.get(i));
            if (txtColors.size() > i)
                button.setTextColor(txtColors.get(i));
            if (selectedBackgrounds.size() > i)
                button.withBackground(selectedBackgrounds.get(i));
            // finally add this button
            LinearLayout.LayoutParams lp;
            // A positive fixed width wins. Otherwise a lone button fills the bar, and several
            // buttons get zero width with weight 1, so they split equally the space left after the
            // fixed-width dividers. For example, three buttons with dividers on give five
            // children, and each button takes a third of the width remaining after two dividers.
            if (itemWidth > 0)
                lp = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            else if (count == 1)
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            else {
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
            }
            buttonContainer.addView(button, lp);
            button.build();
            // Dividers go only between buttons, so n buttons get n-1 dividers and none follows the
            // last one.
            if (showDividersFlag && i < count - 1) {
                View divider = new View(context);
                lp = new LinearLayout.LayoutParams(dividerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                // The inset at top and bottom keeps the line from spanning the full bar height.
                lp.setMargins(0, dividerSpace, 0, dividerSpace);
                divider.setBackgroundColor(0xffe1e1e1);
                buttonContainer.addView(divider, lp);
            }
        }
    }

    /**
     * The attributes are passed only to RelativeLayout; init() reads none of them for bar
     * configuration.
     */
    public ImageTxtButtonsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageTxtButtonsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Callable only on API 21 and above, matching the four-argument RelativeLayout constructor.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ImageTxtButtonsBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
}
