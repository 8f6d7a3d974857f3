/*
 * Lists a team's users in sections. The EtTeamUser list holds both real members and marker entries
 * whose status is STATUS_APPLY or STATUS_JOINED, and those markers show as section titles.
 * getItemViewType maps each status to a view type, and onCreateViewHolder picks the header or user
 * layout from that type. onBindViewHolder then fills either the title or the user's nick, intro
 * and avatar, looking the profile up by user id in the separate profile list. Row clicks pass the
 * tagged EtTeamUser to the ItemActionListener set through setListener.
 */
package me.renrofen.finance.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libwidget.image.CircularAvatar;

public class TeamUserAdapter extends RecyclerView.Adapter<TeamUserAdapter.TeamUserViewHolder> implements View.OnClickListener {

    private List<EtTeamUser> teamUsers;
    private List<EtUser> userProfiles;
    private ItemActionListener listener;

    /**
     * The two header types share one layout, and the two user types share another.
     */
    public static final int VIEW_TYPE_APPLY_HEADER = 1;
    public static final int VIEW_TYPE_APPLYING_USER = 2;
    public static final int VIEW_TYPE_JOINED_HEADER = 3;
    public static final int VIEW_TYPE_MEMBER = 4;
    /**
     * The negative marker statuses set section entries apart from real membership statuses in the
     * same list.
     */
    public static final int STATUS_APPLY = -2;
    public static final int STATUS_JOINED = -1;

    public TeamUserAdapter(List<EtTeamUser> teamUsers, List<EtUser> userProfiles) {
        this.teamUsers = teamUsers;
        this.userProfiles = userProfiles;
    }

    @Override
    public TeamUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_APPLY_HEADER || viewType == VIEW_TYPE_JOINED_HEADER) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rsv_team_users_section_header, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rsv_team_users, parent, false);
        }

        return new TeamUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TeamUserViewHolder holder, int position) {
        // Header entries are tagged and clickable too; onClick filters entries by their ids.
        EtTeamUser teamUser = teamUsers.get(position);
        holder.rootView.setTag(teamUser);
        holder.rootView.setOnClickListener(this);

        int status = teamUser.getStatus();
        if (status == STATUS_APPLY) {
            holder.titleView.setText(holder.titleView.getContext().getString(R.string.list_section_team_user_apply));
        } else if (status == STATUS_JOINED) {
            holder.titleView.setText(holder.titleView.getContext().getString(R.string.list_section_team_user_joined));
        } else if (status == Ec.TeamMemberStatus.Inside || status == Ec.TeamMemberStatus.Applying) {
            EtUser userProfile = Eu.findEntity(userProfiles, "id", teamUser.getUserId());
            if (userProfile != null) {
                Integer role = teamUser.getRole();
                // Only the Creator role gets the admin title; every other role gets an empty
                // title.
                String userTitle = role == Ec.TeamMemberRole.Creator ? holder.nickView.getContext().getResources().getString(R.string.name_admin) : "";
                String nick = holder.nickView.getContext().getString(R.string.nick_with_title, userProfile.getNick(), userTitle);
                // The nick string is parsed as HTML, so markup in the format string or in the
                // nickname is rendered rather than shown as text.
                holder.nickView.setText(Html.fromHtml(nick));
                holder.introView.setText(userProfile.getIntro());
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.avatarView.setBorderWidth(1).setTintColor(0xffffff).setImageUrl(userProfile.getAvatar()).display();
            } else {
                // a recycled row shows no other member's profile
                holder.nickView.setText("");
                holder.introView.setText("");
                holder.avatarView.setVisibility(View.INVISIBLE);
            }

            // Applying users are dimmed to half opacity; alpha is set on both branches because
            // holders are recycled.
            if (status == Ec.TeamMemberStatus.Inside) {
                holder.rootView.setAlpha(1f);
            } else {
                holder.rootView.setAlpha(0.5f);
            }
        }
    }


    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return teamUsers == null ? 0 : teamUsers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the same status that onBindViewHolder checks, so the two must
        // change together.
        int status = teamUsers.get(position).getStatus();
        if (status == STATUS_APPLY) {
            return VIEW_TYPE_APPLY_HEADER;
        } else if (status == Ec.TeamMemberStatus.Applying) {
            return VIEW_TYPE_APPLYING_USER;
        } else if (status == Ec.TeamMemberStatus.Inside) {
            return VIEW_TYPE_MEMBER;
        } else if (status == STATUS_JOINED) {
            // STATUS_JOINED also returns VIEW_TYPE_APPLY_HEADER, so both markers get the header
            // layout; VIEW_TYPE_JOINED_HEADER is only checked in onCreateViewHolder.
            return VIEW_TYPE_APPLY_HEADER;
        }
        // Any other status falls back to RecyclerView's default type 0, which onCreateViewHolder
        // gives the user row layout.
        return super.getItemViewType(position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        EtTeamUser teamUser = (EtTeamUser) v.getTag();
        // An entry lacking a team id or a user id sends nothing, so clicks on such a row never
        // reach the listener.
        if (listener != null && teamUser.getTeamId() != null && teamUser.getUserId() != null) {
            listener.onItemAction(id, -1, teamUser);
        }
    }

    class TeamUserViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        CircularAvatar avatarView;
        TextView nickView;
        TextView introView;
        TextView titleView;

        public TeamUserViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.avatarView = (CircularAvatar) itemView.findViewById(R.id.avatar);
            this.nickView = (TextView) itemView.findViewById(R.id.tv_nick);
            this.introView = (TextView) itemView.findViewById(R.id.tv_intro);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
