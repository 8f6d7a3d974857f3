/*
 * Shows a list of color strings as colored ovals, with a check mark on the selected ones and an
 * optional add row at the end. Each bound row stores its position as the view's tag. The shared
 * click listener passes the view id and that tag to the inherited onItemClick, which updates the
 * selection and notifies the row. Matching uses the base isSameValue, which compares the string
 * forms of simple types, so two equal color strings count as the same item.
 */
package me.renrofen.libwidget.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import me.renrofen.libwidget.R;

public class ColorSelectAdapter extends BaseSelectAdapter<ColorSelectAdapter.ColorViewHolder> {
    /**
     * One listener serves every row. The add row never gets a tag, so its clicks arrive with a
     * null index and take the add path in onItemClick.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Integer index = (Integer) v.getTag();
            onItemClick(id, index);
        }
    };

    public ColorSelectAdapter(List<String> list) {
        super(list);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder viewHolder, int index) {
        // Position items.size() is the add row, which exists only when showAdd makes the count one
        // larger than the list. It has no item to read, so binding stops here.
        if (getItemViewType(index) == TYPE_ADD) {
            //handle add button
            viewHolder.rootView.setOnClickListener(clickListener);
            return;
        }

        Context context = viewHolder.rootView.getContext();
        // The tag is set on every bind because a recycled view still carries the position of the
        // item it showed before.
        viewHolder.rootView.setTag(index);
        viewHolder.rootView.setOnClickListener(clickListener);
        boolean checked = false;
        Object item = items.get(index);
        for (Object e : selection) {
            if (isSameValue(item, e)) {
                checked = true;
                break;
            }
        }
        // The visibility is set in both branches so a recycled row never keeps the check mark of
        // its previous item.
        if (checked) {
            viewHolder.checkMark.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.checkMark.setVisibility(View.GONE);
        }

        String color = (String) items.get(index);
        // Assumes the oval's background is a GradientDrawable and that the cast succeeds. It is
        // mutated first, so setColor changes this row's drawable and no state shared with others.
        GradientDrawable drawable = (GradientDrawable) viewHolder.colorOval.getBackground().mutate();
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // item must be a valid color string such as "#RRGGBB".
        drawable.setColor(Color.parseColor(color));
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = null;
        // The view type picks the layout. On the add layout the oval and check mark lookups may
        // return null, but the add path of onBindViewHolder touches only rootView.
        if (type == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ib_pop_sheet_select_item_color_oval, parent, false);
        }
        else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ib_pop_sheet_select_item_add, parent, false);
        }
        return new ColorViewHolder(view);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        //general viewholder
        public final View rootView;
        public final RelativeLayout colorOval;
        public final ImageView checkMark;

        public ColorViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.colorOval = (RelativeLayout) view.findViewById(R.id.ib_color_oval);
            this.checkMark = (ImageView) rootView.findViewById(R.id.ib_checker);
        }
    }
}
