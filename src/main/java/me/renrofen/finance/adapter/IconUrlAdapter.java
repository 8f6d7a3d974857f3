/*
 * Shows a list of icon URLs, drawing each with a TagImageView in the same row layout the icon tag
 * list uses. Tapping a row passes the row's view id and its URL string to the ItemActionListener.
 */
package me.renrofen.finance.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.libwidget.image.TagImageView;

/**
 * 图标列表
 */
public class IconUrlAdapter extends RecyclerView.Adapter<IconUrlAdapter.IconUrlViewHolder> {

    private final List<String> urls;
    private ItemActionListener itemListener;

    /**
     * Reports -1 as the position and passes the URL set as the row's tag. While itemListener is
     * null, taps are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                itemListener.onItemAction(v.getId(), -1, v.getTag());
            }
        }
    };

    public IconUrlAdapter(List<String> urls, ItemActionListener itemListener) {
        this.urls = urls;
        this.itemListener = itemListener;
    }

    @Override
    public IconUrlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses rsv_icon_tags, but only the iv_icon child is looked up and filled. The layout's
        // other views keep their inflated state.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rsv_icon_tags, parent, false);
        return new IconUrlViewHolder(v);
    }

    @Override
    public void onBindViewHolder(IconUrlViewHolder holder, int position) {
        String url = urls.get(position);
        holder.iconView.setImageUrl(url).display();

        holder.itemView.setTag(url);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    public class IconUrlViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public final TagImageView iconView;

        public IconUrlViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (TagImageView) itemView.findViewById(R.id.iv_icon);
        }
    }
}
