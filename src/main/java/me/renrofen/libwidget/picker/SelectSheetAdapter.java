/*
 * Binds the rows of a selection sheet: a label with an optional hint and a checkbox or radio icon,
 * or an "add" row. items, selection, multiSelect and onItemClick come from BaseSelectAdapter,
 * while this class supplies the row text through setItems and setHints, read at the same position
 * as items. A row is marked selected when isSameValue matches it against any entry in selection.
 * Each click goes to onItemClick with the clicked view's id and its position tag.
 */
package me.renrofen.libwidget.picker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.List;

import com.mikepenz.iconics.IconicsDrawable;
import me.renrofen.libwidget.R;

public class SelectSheetAdapter extends BaseSelectAdapter<SelectSheetAdapter.ViewHolder> {

    /**
     * Row texts by position, kept apart from the items list passed to the constructor.
     */
    private List<String> labels;
    private List<String> hints;

    public SelectSheetAdapter(List items) {
        super(items);
    }


    /**
     * One listener is shared by all rows, and the row's position is read from the tag set in
     * onBindViewHolder. This adapter sets no tag on the add row.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            Integer index = (Integer) view.getTag();
            onItemClick(id, index);
        }
    };



    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Every type but the "add" row is bound as a text item
        if (getItemViewType(position) != TYPE_ADD) {

            Context context = holder.root.getContext();

            holder.root.setTag(position);
            holder.root.setOnClickListener(clickListener);

            Object model = items.get(position);

            boolean isSelected = false;
            // A linear scan, so a row with n selected entries costs up to n isSameValue calls, and
            // the first match ends it.
            for (Object item : selection) {
                if (isSameValue(model, item)) {
                    isSelected = true;
                    break;
                }
            }


            int textColor, iconColor;
            if (isSelected) {
                textColor = ContextCompat.getColor(context, R.color.ib_txt_selected);
                iconColor = ContextCompat.getColor(context, R.color.ib_icon_selected);
            } else {
                textColor = ContextCompat.getColor(context, R.color.ib_txt_neutral);
                iconColor = ContextCompat.getColor(context, R.color.ib_icon_dark_l3);
            }

            holder.contentText.setTextColor(textColor);
            holder.hintText.setTextColor(textColor);
            // The hint uses the label's color at 70% opacity, so it reads lighter.
            holder.hintText.setAlpha(.7f);

            // labels must be set and at least as long as items, or this throws.
            holder.contentText.setText(labels.get(position));
            // Hidden first because holders are recycled, so a row without a hint does not keep the
            // previous row's hint. For example, 3 items with 2 hints leaves the third row without
            // one.
            holder.hintText.setVisibility(View.GONE);
            if (hints != null && hints.size() > position) {
                holder.hintText.setVisibility(View.VISIBLE);
                holder.hintText.setText(hints.get(position));
            }

            Drawable icon;
            // Checkbox icons for multi-select and radio icons for single-select, filled or empty
            // by isSelected.
            if (multiSelect) {
                if (isSelected) {
                    icon = new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_check_box).color(iconColor).sizeRes(R.dimen.ib_icon_big);
                } else {
                    icon = new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_check_box_outline_blank).color(iconColor).sizeRes(R.dimen.ib_icon_big);
                }
            } else {
                if (isSelected) {
                    icon = new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_radio_button_checked).color(iconColor).sizeRes(R.dimen.ib_icon_big);
                } else {
                    icon = new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_radio_button_unchecked).color(iconColor).sizeRes(R.dimen.ib_icon_big);
                }
            }

            holder.checker.setImageDrawable(icon);
        } else {
            // The add row only gets the click listener, since it has no text or icon to bind.
            holder.root.setOnClickListener(clickListener);
        }
    }

    @Override
    public SelectSheetAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // An item row uses the text layout, anything else the "add" layout
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ib_pop_sheet_select_item_txt, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ib_pop_sheet_select_item_add, parent, false);
        }

        return new SelectSheetAdapter.ViewHolder(view);
    }

    public SelectSheetAdapter setItems(List<String> items) {
        this.labels = items;
        return this;
    }

    public SelectSheetAdapter setHints(List<String> hints) {
        this.hints = hints;
        return this;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View root;
        public final ImageView checker;
        public final TextView contentText;
        public final TextView hintText;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            checker = (ImageView) itemView.findViewById(R.id.ib_iv_checker);
            contentText = (TextView) root.findViewById(R.id.ib_tv_content);
            hintText = (TextView) root.findViewById(R.id.ib_tv_hint);
        }
    }

}
