/*
 * Lists a project's members by resolving each membership's user id against a full user list to
 * show nick, intro and avatar. Project leaders are marked, and other members get a remove button.
 * Whether that button appears depends on the canDelete flag, set at construction or through
 * setCanDelete. Clicks on it reach the ItemActionListener set by setListener, with the membership
 * as payload. A change to the flag reaches only rows bound afterwards, so rows already on screen
 * change only when they are rebound.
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
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.project.EtProjectUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libwidget.image.CircularAvatar;

public class ProjectUserAdapter extends
        RecyclerView.Adapter<ProjectUserAdapter.ProjectUserViewHolder> implements View.OnClickListener {

    private List<EtProjectUser> projectUsers;
    /**
     * Only searched by id. A membership with no matching user skips the whole nick, intro and
     * avatar block.
     */
    private List<EtUser> allUsers;
    private ItemActionListener listener;
    private boolean canDelete = false;

    public ProjectUserAdapter(List<EtProjectUser> projectUsers, List<EtUser> users, boolean canDelete) {
        this.projectUsers = projectUsers;
        this.allUsers = users;
        this.canDelete = canDelete;
    }

    @Override
    public void onBindViewHolder(ProjectUserViewHolder holder, int position) {
        EtProjectUser projectUser = projectUsers.get(position);
        EtUser user = Eu.findEntity(allUsers, "id", projectUser.getUserId());

        if (user != null) {
            String nick = user.getNick();
            // roles 0 and 1 mark the project leaders
            if (projectUser.getRole() == Ec.ProjectMemberRole.Admin || projectUser.getRole() == Ec.ProjectMemberRole.Creator) {
                // For a leader with nick X the text becomes "X - " followed by the leader string,
                // drawn in the highlight colour.
                nick = nick + " - " + holder.nickText.getContext().getResources().getString(R.string.name_project_leader);
                holder.nickText.setTextColor(ContextCompat.getColor(holder.nickText.getContext(), R.color.highlight));
            } else {
                // The text colour is set in both branches because a recycled view keeps the colour
                // of the row it last showed.
                holder.nickText.setTextColor(ContextCompat.getColor(holder.nickText.getContext(), R.color.txt_primary));
            }
            holder.nickText.setText(nick);
            holder.introText.setText(user.getIntro());
            holder.avatar.setImageUrl(user.getAvatar()).display();
        }

        // Creator and Admin memberships never get the button, so leaders cannot be removed from
        // this list even when canDelete is true.
        if (canDelete && projectUser.getRole() != Ec.ProjectMemberRole.Creator
                && projectUser.getRole() != Ec.ProjectMemberRole.Admin) {
            IconicsDrawable icon = new IconicsDrawable(holder.deleteButton.getContext()).icon(GoogleMaterial.Icon.gmd_remove_circle_outline)
                    .color(ContextCompat.getColor(holder.deleteButton.getContext(), R.color.image_button_icon_dark))
                    .sizeRes(R.dimen.icon_size_image_button_small);
            holder.deleteButton.setImageDrawable(icon);
            // The membership is stored on the button so that onClick can forward it without a
            // position.
            holder.deleteButton.setTag(projectUser);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(this);
        } else {
            // Hiding the button covers recycled rows that were last bound to a removable member.
            holder.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public ProjectUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rsv_project_users, parent, false);
        return new ProjectUserViewHolder(v);
    }

    /**
     * Only rows bound after this call see the new value.
     */
    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (projectUsers == null) {
            return 0;
        }

        return projectUsers.size();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only the delete buttons register this listener, and each is tagged with a membership, so
        // the cast holds. Memberships without a user id are not forwarded.
        EtProjectUser projectUser = (EtProjectUser) v.getTag();
        if (listener != null && projectUser != null && projectUser.getUserId() != null) {
            listener.onItemAction(id, -1, v.getTag());
        }
    }

    class ProjectUserViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        CircularAvatar avatar;
        TextView nickText;
        TextView introText;
        ImageButton deleteButton;

        public ProjectUserViewHolder(View v) {
            super(v);
            rootView = v;
            avatar = (CircularAvatar) v.findViewById(R.id.avatar);
            nickText = (TextView) v.findViewById(R.id.tv_nick);
            introText = (TextView) v.findViewById(R.id.tv_intro);
            deleteButton = (ImageButton) v.findViewById(R.id.ibt_delete);
        }
    }
}
