/*
 * Lists icon tags by their content text with a bordered tag image, highlighting the selected ones,
 * with an optional add row at the end. Items match by UUID string through an override of
 * isSameValue, and both indexOf and the inherited click handling use that override. Each bound row
 * keeps its position as the view tag, which the shared listener hands to onItemClick. The
 * selection set is updated there, and the row is rebound with new colors.
 */
package me.renrofen.libwidget.picker;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.renrofen.libdata.entity.tag.EtIconTag;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libwidget.R;
import me.renrofen.libwidget.image.TagImageView;

public class TagSelectAdapter extends BaseSelectAdapter<TagSelectAdapter.TagViewHolder> {
    /**
     * The add row carries no tag, so a click on it reaches onItemClick with a null index and is
     * reported to the listener with a null item.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Integer index = (Integer) v.getTag();
            onItemClick(id, index);
        }
    };

    public TagSelectAdapter(List<EtIconTag> objects) {
        super(objects);
    }

    /**
     * checking UUID value
     */
    @Override
    public int indexOf(List<Object> list, Object item) {
        // Returns -1 when the list is null or empty, the item is null, or the tag has no UUID.
        // Otherwise it returns the index of the first element with the same UUID. Example: for
        // elements with UUIDs "x", "y", "x" and an item with "x", the result is 0.
        int index = -1;
        if (ListUtils.isNullOrEmpty(list) || item == null) {
            return index;
        }

        // A failed cast, or an exception from isSameValue, is replaced by an
        // UnsupportedOperationException with a fixed message.
        try {
            EtIconTag tag = (EtIconTag) item;
            if (tag == null) {
                return index;
            }
            if (tag.getUuid() == null) {
                return index;
            }

            for (int i = 0; i < list.size(); i++) {
                if (isSameValue(list.get(i), tag)) {
                    return i;
                }
            }
        }
        catch (Exception e) {
            throw new UnsupportedOperationException("cannot find item index");
        }
        return index;
    }

    /**
     * checking UUID value
     * @param item   new item
     * @param item1  item to be compared
     */
    @Override
    public boolean isSameValue(Object item, Object item1) {
        // A null argument or a null UUID on either side yields false, so two tags that both lack a
        // UUID are not considered the same.
        boolean isSame = false;
        if (item == null || item1 == null) {
            return isSame;
        }

        // Arguments that are not EtIconTag fail the cast and are rethrown as
        // UnsupportedOperationException, including the original exception text.
        try {
            EtIconTag tag  = (EtIconTag) item;
            EtIconTag tag1 = (EtIconTag) item1;
            if (tag == null || tag1 == null) {
                return isSame;
            }

            String uuid  = tag.getUuid();
            String uuid1 = tag1.getUuid();
            if (uuid != null && uuid1 != null) {
                isSame = uuid.equals(uuid1);
            }
        }
        catch (Exception e) {
            throw new UnsupportedOperationException("cannot compare two objects:" + e.toString());
        }
        return isSame;
    }

    @Override
    public void onBindViewHolder(TagViewHolder viewHolder, int index) {
        if (getItemViewType(index) == TYPE_ADD) {
            //handle add button
            viewHolder.rootView.setOnClickListener(clickListener);
            return ;
        }

        Context context = viewHolder.rootView.getContext();
        viewHolder.rootView.setTag(index);
        viewHolder.rootView.setOnClickListener(clickListener);
        boolean checked = false;
        Object item = items.get(index);
        // The selection set is scanned with isSameValue so that selected tags are found by UUID,
        // even when they are different objects.
        for (Object e : selection) {
            if (isSameValue(item, e)) {
                checked = true;
                break;
            }
        }
        int textColor = 0;
        int iconColor = 0;
        if (checked) {
            textColor = ContextCompat.getColor(context, R.color.ib_txt_selected);
            iconColor = ContextCompat.getColor(context, R.color.ib_icon_selected);
        }
        else {
            textColor = ContextCompat.getColor(context, R.color.ib_txt_neutral);
            // Unselected rows use a fixed literal color value for the border instead of a color
            // resource.
            iconColor = 0xffe1e1e1;
        }

        EtIconTag tag = null;
        try {
            // A non-tag item is reported as UnsupportedOperationException instead of a
            // ClassCastException.
            tag = (EtIconTag) items.get(index);
        }
        catch (Exception e) {
            throw new UnsupportedOperationException("object is not a tag");
        }

        //common viewholder
        viewHolder.nameView.setTextColor(textColor);
        viewHolder.nameView.setText(tag.getContent());

        //parent viewholder
        viewHolder.tagView.setBorderColor(iconColor)
                .setImageUrl(tag.getIconUrl())
                .setText(tag.getContent())
                .display();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = null;
        // Item rows and the add row use different layouts. In the add layout the tag and name
        // lookups may be null, but the add path binds only rootView.
        if (type == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ib_pop_sheet_select_item_tag, parent, false);
        }
        else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ib_pop_sheet_select_item_add, parent, false);
        }
        return new TagViewHolder(view);
    }

    /**
     * tag viewholder
     */
    public class TagViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TagImageView tagView;
        public final TextView nameView;

        public TagViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.tagView  = (TagImageView) view.findViewById(R.id.ib_tag);
            this.nameView = (TextView) rootView.findViewById(R.id.ib_tv_name);
        }
    }
}
