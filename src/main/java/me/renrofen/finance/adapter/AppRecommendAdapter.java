/*
 * Shows a list of recommended apps, each held as a JSONObject, as RecyclerView rows with an icon,
 * a name and a description. The adapter keeps the caller's list by reference. The caller edits
 * that list and then calls refresh to redraw. A tap on a row passes the row's view id and its
 * JSONObject to the ItemActionListener.
 */
package me.renrofen.finance.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.callback.ItemActionListener;

import org.json.JSONObject;

/**
 * 推荐应用列表
 */
public class AppRecommendAdapter extends RecyclerView.Adapter<AppRecommendAdapter.AppViewHolder> {

    private final List<JSONObject> apps;
    private ItemActionListener itemListener;

    /**
     * One listener is shared by every row. It reports -1 as the position and relies on the
     * JSONObject that onBindViewHolder sets as the row's tag. While itemListener is null, taps do
     * nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemListener != null){
                itemListener.onItemAction(v.getId(), -1, v.getTag());
            }
        }
    };

    public AppRecommendAdapter(List<JSONObject> apps, ItemActionListener itemListener) {
        this.apps = apps;
        this.itemListener = itemListener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rsv_app_recommend, parent, false);
        return new AppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        JSONObject app = apps.get(position);
        holder.itemView.setTag(app);
        holder.itemView.setOnClickListener(clickListener);

        // optString falls back to an empty string when a key is missing, so a recycled row does
        // not keep the previous app's text.
        holder.nameView.setText(app.optString("appName", ""));
        holder.disView.setText(app.optString("dis",""));
        // Glide shows the placeholder while the icon loads and the error image when the load
        // fails. A missing "icon" key makes optString return an empty string, which goes to Glide
        // as the source.
        Glide.with(holder.itemView.getContext())
                .load(app.optString("icon"))
                .fitCenter()
                .dontAnimate()
                .placeholder(R.mipmap.img_default_pic)
                .error(R.mipmap.img_error_pic)
                .into(holder.logoView);
    }

    /** Redraws every row after the caller changed the shared list. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder{

        public final View itemView;
        public final ImageView logoView;
        public final TextView nameView;
        public final TextView disView;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            logoView = (ImageView) itemView.findViewById(R.id.iv_logo);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            disView = (TextView) itemView.findViewById(R.id.tv_dis);
        }
    }
}
