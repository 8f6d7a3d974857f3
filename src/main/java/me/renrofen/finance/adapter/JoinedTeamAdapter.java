/*
 * Shows a list of team memberships, each row displaying the team that its membership points to,
 * found in a separate team list. Binding pairs the EtTeamUser at each position with the EtTeam
 * that Eu.findEntity matches on "id" to its team id, then fills the logo, name, number and status.
 * The adapter itself is the click handler for every row, and each row stores its EtTeamUser as the
 * view tag so onClick can hand it to the ItemActionListener set through setListener.
 */
package me.renrofen.finance.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.data.TeamHelper;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libwidget.image.TeamLogo;

public class JoinedTeamAdapter extends RecyclerView.Adapter<JoinedTeamAdapter.TeamViewHolder> implements View.OnClickListener {

    /**
     * This list sets the row count and order; the team list is only searched, so its order has no
     * effect.
     */
    private List<EtTeamUser> teamUsers;
    private List<EtTeam> teams;
    private ItemActionListener listener;

    public JoinedTeamAdapter(List<EtTeamUser> teamUsers, List<EtTeam> teams) {
        this.teamUsers = teamUsers;
        this.teams = teams;
    }

    @Override
    public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rsv_team_joined, parent, false);
        return new TeamViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TeamViewHolder holder, int position) {
        // The listener is set again on every bind, so a recycled row always reports to this
        // adapter.
        holder.rootView.setOnClickListener(this);
        EtTeamUser teamUser = teamUsers.get(position);
        // onClick reads this tag back, so it must be set on every bind or a recycled row would
        // report the membership it showed before.
        holder.rootView.setTag(teamUser);
        EtTeam team = Eu.findEntity(teams, "id", teamUser.getTeamId());
        // When no team matches, the row is emptied, so it shows no team it showed before.
        if (team != null) {
            holder.logoView.setVisibility(View.VISIBLE);
            holder.logoView
                    .setText(team.getName())
                    .setImageUrl(team.getAvatar())
                    .display();
            holder.nameView.setText(team.getName());
            // The number line formats the team's id into label_team_num, not the row position.
            holder.numView.setText(holder.numView.getContext().getString(R.string.label_team_num, team.getId()));
            holder.statusView.setText(holder.statusView.getContext().getString(R.string.label_team_status,
                    TeamHelper.getTeamStatusText(holder.statusView.getContext(), team.getStatus().intValue())));
        } else {
            holder.logoView.setVisibility(View.INVISIBLE);
            holder.nameView.setText("");
            holder.numView.setText("");
            holder.statusView.setText("");
        }
    }


    /**
     * Rows read the field only when clicked, so a listener set after binding still receives
     * clicks.
     */
    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null membership list shows as empty instead of failing.
        return teamUsers == null ? 0 : teamUsers.size();
    }

    @Override
    public void onClick(View v) {
        // The root view's id lets the listener tell this row click apart from other actions that
        // share the same callback.
        int id = v.getId();
        EtTeamUser teamUser = (EtTeamUser) v.getTag();
        if (listener != null) {
            listener.onItemAction(id, -1, teamUser);
        }
    }

    class TeamViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TeamLogo logoView;
        TextView nameView;
        TextView numView;
        TextView statusView;

        public TeamViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.logoView = (TeamLogo) itemView.findViewById(R.id.team_logo);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_team_name);
            this.numView = (TextView) itemView.findViewById(R.id.tv_team_num);
            this.statusView = (TextView) itemView.findViewById(R.id.tv_team_status);
        }
    }
}
