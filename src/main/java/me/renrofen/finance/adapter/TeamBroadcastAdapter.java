/*
 * Lists team broadcasts with their time and text, with an optional delete button on each row. The
 * edit mode passed to the constructor decides whether rows show a delete button. When the button
 * is shown, it is tagged with its EtTeamBroadcast, and clicks go through the adapter's onClick to
 * the ItemActionListener set with setListener. The first row gets a warning-colored speaker icon
 * and every other row a dark one.
 */
package me.renrofen.finance.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.libdata.entity.userteam.EtTeamBroadcast;
import me.renrofen.libutil.DateUtils;

public class TeamBroadcastAdapter extends RecyclerView.Adapter<TeamBroadcastAdapter.BroadcastViewHolder> implements View.OnClickListener {

    private ItemActionListener listener;
    /**
     * Set only by the constructor, with no setter, so switching mode needs a new adapter.
     */
    private boolean editMode = false;
    private List<EtTeamBroadcast> broadcasts;

    public TeamBroadcastAdapter(List<EtTeamBroadcast> items, boolean editMode) {
        this.broadcasts = items;
        this.editMode = editMode;
    }

    @Override
    public BroadcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rsv_team_broadcast, parent, false);
        return new BroadcastViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BroadcastViewHolder holder, int position) {
        EtTeamBroadcast broadcast = broadcasts.get(position);
        holder.dateView.setText(DateUtils.formatDateTime(broadcast.getCreatedAt().longValue()));
        holder.contentView.setText(broadcast.getContent());

        // Only position 0 is highlighted; because the color is chosen on every bind, a recycled
        // holder moved away from the top gets the dark color back.
        int iconColor = position == 0 ? ContextCompat.getColor(holder.contentView.getContext(), R.color.icon_warning)
                : ContextCompat.getColor(holder.contentView.getContext(), R.color.image_button_icon_dark);
        IconicsDrawable iconVolume = new IconicsDrawable(holder.contentView.getContext())
                .icon(GoogleMaterial.Icon.gmd_volume_up).color(iconColor).sizeRes(R.dimen.icon_size_image_button_small);
        // The icon goes in the left slot of the content text, and the top, right and bottom slots
        // are cleared on each bind.
        holder.contentView.setCompoundDrawables(iconVolume, null, null, null);

        if (editMode) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            IconicsDrawable iconDelete = new IconicsDrawable(holder.deleteButton.getContext())
                    .icon(GoogleMaterial.Icon.gmd_delete)
                    .color(ContextCompat.getColor(holder.deleteButton.getContext(), R.color.image_button_icon_dark))
                    .sizeRes(R.dimen.icon_size_image_button_small);
            holder.deleteButton.setImageDrawable(iconDelete);
            // onClick forwards this tag, so it must be refreshed on each bind to point at this
            // row's broadcast.
            holder.deleteButton.setTag(broadcast);
            holder.deleteButton.setOnClickListener(this);
        } else {
            // GONE rather than INVISIBLE lets the layout reclaim the button's space.
            holder.deleteButton.setVisibility(View.GONE);
        }
    }


    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return broadcasts == null ? 0 : broadcasts.size();
    }

    @Override
    public void onClick(View v) {
        // Only the delete button has this adapter as its click listener, so the id and tag here
        // are always the button's.
        int id = v.getId();
        if (listener != null) {
            listener.onItemAction(id, -1, v.getTag());
        }
    }

    class BroadcastViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageButton deleteButton;
        TextView dateView;
        TextView contentView;

        public BroadcastViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.deleteButton = (ImageButton) itemView.findViewById(R.id.ibt_delete);
            this.dateView = (TextView) itemView.findViewById(R.id.tv_date);
            this.contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
