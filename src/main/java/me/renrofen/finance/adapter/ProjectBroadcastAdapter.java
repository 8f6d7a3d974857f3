/*
 * Binds project broadcasts into RecyclerView rows that show the formatted creation time, the
 * content with a volume icon and an optional delete button. The delete button appears only when
 * the canDelete flag given to the constructor is true. It carries its broadcast as a tag, and its
 * clicks go through onClick to the ItemActionListener set by setListener. The broadcast list is
 * stored as passed, not copied, so changes the caller makes to it show once the adapter is
 * notified.
 */
package me.renrofen.finance.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.libdata.entity.project.EtProjectBroadcast;
import me.renrofen.libutil.DateUtils;

public class ProjectBroadcastAdapter extends
        RecyclerView.Adapter<ProjectBroadcastAdapter.BroadcastViewHolder> implements View.OnClickListener {

    private List<EtProjectBroadcast> broadcasts;
    private ItemActionListener listener;
    /**
     * There is no setter, so the flag is fixed for the adapter's lifetime and every row takes the
     * same branch in onBindViewHolder.
     */
    private boolean canDelete = false;

    public ProjectBroadcastAdapter(List<EtProjectBroadcast> broadcasts, boolean canDelete) {
        this.broadcasts = broadcasts;
        this.canDelete = canDelete;
    }

    @Override
    public void onBindViewHolder(BroadcastViewHolder holder, int position) {
        EtProjectBroadcast broadcast = broadcasts.get(position);

        holder.dateText.setText(DateUtils.formatDateTime(broadcast.getCreatedAt()));
        holder.contentText.setText(broadcast.getContent());
        // Both colours are looked up on every bind, so a recycled row always gets the colour for
        // its new position. Only position 0 uses the warning colour. With three broadcasts, row 0
        // gets the warning icon and rows 1 and 2 get the dark one.
        int warningColor = ContextCompat.getColor(holder.contentText.getContext(), R.color.icon_warning);
        int color = ContextCompat.getColor(holder.contentText.getContext(), R.color.image_button_icon_dark);
        IconicsDrawable icon = new IconicsDrawable(holder.contentText.getContext()).icon(GoogleMaterial.Icon.gmd_volume_up).color(position == 0 ? warningColor : color)
                .sizeRes(R.dimen.icon_size_image_button_small);
        holder.contentText.setCompoundDrawables(icon, null, null, null);

        if (canDelete) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            icon = new IconicsDrawable(holder.deleteButton.getContext()).icon(GoogleMaterial.Icon.gmd_delete)
                    .color(ContextCompat.getColor(holder.deleteButton.getContext(), R.color.image_button_icon_dark))
                    .sizeRes(R.dimen.icon_size_image_button_small);
            holder.deleteButton.setImageDrawable(icon);
            // The tag lets onClick hand the whole broadcast to the listener without knowing its
            // position.
            holder.deleteButton.setTag(broadcast);
            holder.deleteButton.setOnClickListener(this);
        } else {
            // With canDelete false every row comes here, so the button stays hidden whatever the
            // layout's default visibility is.
            holder.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public BroadcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rsv_team_broadcast, parent, false);
        return new BroadcastViewHolder(v);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked for a row.
        if (broadcasts == null) {
            return 0;
        }

        return broadcasts.size();
    }

    @Override
    public void onClick(View v) {
        // Only the delete button registers this listener, so the id is that button's id and the
        // tag is its broadcast. The position is passed as -1. Clicks made before setListener is
        // called are dropped.
        final int id = v.getId();
        if (listener != null) {
            listener.onItemAction(id, -1, v.getTag());
        }
    }

    class BroadcastViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        TextView dateText;
        ImageButton deleteButton;
        View rootView;

        public BroadcastViewHolder(View v) {
            super(v);
            rootView = v;
            contentText = (TextView) v.findViewById(R.id.tv_content);
            dateText = (TextView) v.findViewById(R.id.tv_date);
            deleteButton = (ImageButton) v.findViewById(R.id.ibt_delete);
        }
    }
}
