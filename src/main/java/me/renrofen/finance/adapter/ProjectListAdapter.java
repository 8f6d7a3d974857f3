/*
 * Binds projects into rows of the rsv_projects layout, joining each project with its creator from
 * the users list and with its finance audit setting from the configs list. onBindViewHolder tags
 * each row's root view with its project and makes the adapter its click listener. onClick then
 * passes the project, the view id and a position of -1 to the ItemActionListener given at
 * construction. The stored context builds the small grey icons for the privacy and audit texts.
 * The three lists are kept as passed.
 */
package me.renrofen.finance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.project.EtProjectConfig;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libutil.StringUtil;
import me.renrofen.libwidget.image.CircularAvatar;

public class ProjectListAdapter extends
        RecyclerView.Adapter<ProjectListAdapter.ProjectViewHolder> implements View.OnClickListener {

    /**
     * Searched per row by projectUuid. A project with no matching entry has its audit text hidden.
     */
    private final List<EtProjectConfig> configs;
    private final List<EtProject> projects;
    /**
     * Searched per row by creator id. A project whose creator is missing shows no avatar or user
     * name.
     */
    private final List<EtUser> users;
    private Context context;
    private ItemActionListener listener;

    public ProjectListAdapter(Context context, List<EtProject> projects,
                              List<EtUser> users, List<EtProjectConfig> configs,
                              ItemActionListener listener) {
        this.context = context;
        this.projects = projects;
        this.users = users;
        this.configs = configs;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ProjectViewHolder holder, int position) {
        EtProject project = projects.get(position);

        holder.rootView.setTag(project);
        holder.rootView.setOnClickListener(this);

        holder.nameText.setText(project.getName());
        String color = project.getColor();
        // Empty colours are skipped. The colour is set on the row's own background drawable, so
        // a recycled row with no colour keeps the previous one.
        if (!StringUtil.isEmpty(color)) {
            // mutate() gives this row's background its own drawable state. Without it, recolouring
            // one tag could recolour other views built from the same drawable resource.
            GradientDrawable drawable = (GradientDrawable) holder.colorTag.getBackground().mutate();
            try {
                // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
                // The empty catch swallows it, and the tag keeps whatever colour it had.
                drawable.setColor(Color.parseColor(color));
            } catch (Exception e) {
            }
        }

        IconicsDrawable iicon;
        // Any privacy value other than OpenAccess falls to the else branch and is shown as
        // restricted with an outlined lock.
        if (project.getPrivacy() == Ec.ProjectPrivacy.OpenAccess) {
            holder.privacyText.setText(R.string.project_privacy_open);
            iicon = new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_lock_open)
                    .color(ContextCompat.getColor(context, R.color.gray6)).sizeDp(12);
            holder.privacyText.setCompoundDrawables(iicon, null, null, null);
        } else {
            holder.privacyText.setText(R.string.project_privacy_restrict);
            iicon = new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_lock_outline)
                    .color(ContextCompat.getColor(context, R.color.gray6)).sizeDp(12);
            holder.privacyText.setCompoundDrawables(iicon, null, null, null);
        }

        // Eu.findEntity is given the users list, the field name "id" and the creator id. A null
        // result takes the else branch, which hides both the avatar and the name, so a recycled
        // row shows no earlier creator.
        EtUser user = Eu.findEntity(users, "id", project.getCreatorId());

        if (user != null) {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.userNameText.setVisibility(View.VISIBLE);
            // The avatar gets a border width of 1 before display starts loading the image URL.
            holder.avatar.setBorderWidth(1).setImageUrl(user.getAvatar()).display();
            holder.userNameText.setText(user.getNick());
        } else {
            holder.avatar.setVisibility(View.GONE);
            holder.userNameText.setVisibility(View.GONE);
        }

        EtProjectConfig pc = Eu.findEntity(configs, "projectUuid", project.getUuid());
        if (pc != null) {
            holder.checkText.setVisibility(View.VISIBLE);
            // Only an exact match with the Need string shows the checked box and the "need" text.
            // Any other stored value shows the indeterminate box and the "no need" text.
            if (pc.getConfigValue().equals(Ec.ProjectConfigValues.Finance_FinanceAudit_Need_str)) {
                holder.checkText.setText(R.string.project_finance_check_setting_need);
                iicon = new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_check_box)
                        .color(ContextCompat.getColor(context, R.color.gray6)).sizeDp(12);
                holder.checkText.setCompoundDrawables(iicon, null, null, null);
            } else {
                holder.checkText.setText(R.string.project_finance_check_setting_noneed);
                iicon = new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_indeterminate_check_box)
                        .color(ContextCompat.getColor(context, R.color.gray6)).sizeDp(12);
                holder.checkText.setCompoundDrawables(iicon, null, null, null);
            }
        } else {
            // Hiding the text here matters because a recycled row may have made it visible for a
            // project that had a config.
            holder.checkText.setVisibility(View.GONE);
        }

    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rsv_projects, parent, false);
        return new ProjectViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null project list counts as empty, so no row is bound.
        if (projects == null) {
            return 0;
        }

        return projects.size();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only root views register this listener, and each is tagged with its project, so the cast
        // holds. The click is dropped if the tag is null or no listener was given.
        EtProject project = (EtProject) v.getTag();
        if (listener != null && project != null) {
            listener.onItemAction(id, -1, project);
        }
    }

    class ProjectViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout colorTag;
        public final TextView nameText;
        public final TextView detailText;
        public final CircularAvatar avatar;
        public final TextView userNameText;
        public final TextView privacyText;
        public final TextView checkText;
        View rootView;

        public ProjectViewHolder(View v) {
            super(v);
            rootView = v;
            colorTag = (RelativeLayout) v.findViewById(R.id.rlc_project_color_tag);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            detailText = (TextView) v.findViewById(R.id.tv_detail);
            avatar = (CircularAvatar) v.findViewById(R.id.iv_user_avatar);
            userNameText = (TextView) v.findViewById(R.id.tv_user_name);
            privacyText = (TextView) v.findViewById(R.id.tv_privacy);
            checkText = (TextView) v.findViewById(R.id.tv_check);
        }
    }
}
