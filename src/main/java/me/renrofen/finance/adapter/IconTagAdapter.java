/*
 * Lists icon tags as RecyclerView rows showing an icon and its text. In editable mode each row
 * also has an edit button and a delete button. Both buttons carry the row's EtIconTag as their tag
 * and report clicks through the ItemActionListener, which tells them apart by view id. The
 * editable flag is fixed at construction, so switching modes needs a new adapter.
 */
package me.renrofen.finance.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.libdata.entity.tag.EtIconTag;
import me.renrofen.libwidget.image.TagImageView;

public class IconTagAdapter extends RecyclerView.Adapter<IconTagAdapter.IconTagViewHolder> {

    private final List<EtIconTag> tags;
    /**
     * Set once in the constructor. When false, the edit and delete buttons are hidden on every
     * row.
     */
    private final boolean editable;
    private ItemActionListener itemListener;

    /**
     * Shared by both buttons of every row. The listener gets the button's id (ibt_edit or
     * ibt_delete), -1 as the position, and the bound EtIconTag. While itemListener is null, clicks
     * are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                itemListener.onItemAction(v.getId(), -1, v.getTag());
            }
        }
    };

    public IconTagAdapter(List<EtIconTag> tags, boolean editable, ItemActionListener itemListener) {
        this.tags = tags;
        this.editable = editable;
        this.itemListener = itemListener;
    }

    @Override
    public IconTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rsv_icon_tags, parent, false);
        return new IconTagViewHolder(v);
    }

    @Override
    public void onBindViewHolder(IconTagViewHolder holder, int position) {
        EtIconTag tag = tags.get(position);
        // Taken from a child view because the adapter holds no Context of its own.
        Context context = holder.iconView.getContext();

        holder.iconView.setImageUrl(tag.getIconUrl()).display();
        holder.contentView.setText(tag.getContent());

        if (editable) {
            // Both drawables are rebuilt on each bind with the same dark icon color and the small
            // image-button size resource.
            Drawable deleteDrawable = new com.mikepenz.iconics.IconicsDrawable(context)
                    .icon(GoogleMaterial.Icon.gmd_remove_circle_outline)
                    .color(ContextCompat.getColor(context, R.color.image_button_icon_dark))
                    .sizeRes(R.dimen.icon_size_image_button_small);
            Drawable editDrawable = new com.mikepenz.iconics.IconicsDrawable(context)
                    .icon(GoogleMaterial.Icon.gmd_edit)
                    .color(ContextCompat.getColor(context, R.color.image_button_icon_dark))
                    .sizeRes(R.dimen.icon_size_image_button_small);

            holder.editButton.setVisibility(View.VISIBLE);
            holder.editButton.setImageDrawable(editDrawable);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setImageDrawable(deleteDrawable);
        } else {
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Tags and listeners are set on both buttons in either mode. In read-only mode the buttons
        // are GONE, so they take no clicks. The row itself gets no click listener.
        holder.deleteButton.setTag(tag);
        holder.editButton.setTag(tag);
        holder.editButton.setOnClickListener(clickListener);
        holder.deleteButton.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * Finds the icon, the text and both buttons once per inflated row.
     */
    public class IconTagViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public final TagImageView iconView;
        public final TextView contentView;
        public final ImageButton editButton;
        public final ImageButton deleteButton;

        public IconTagViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (TagImageView) itemView.findViewById(R.id.iv_icon);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            editButton = (ImageButton) itemView.findViewById(R.id.ibt_edit);
            deleteButton = (ImageButton) itemView.findViewById(R.id.ibt_delete);
        }
    }
}
