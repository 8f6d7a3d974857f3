/*
 * Lists teams by name with a team logo, highlighting the selected ones, with an optional add row
 * at the end. Teams are compared by their id string through an override of isSameValue, which
 * indexOf, binding and the inherited onItemClick all rely on. Binding tags each row with its
 * position. The shared click listener passes that tag to onItemClick, which changes the selection
 * set and notifies the row so it is rebound.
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

import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libwidget.R;
import me.renrofen.libwidget.image.TeamLogo;

public class TeamSelectAdapter extends BaseSelectAdapter<TeamSelectAdapter.TeamViewHolder> {
    /**
     * The add row is never tagged, so its clicks come through with a null index and go to the
     * listener with a null item.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Integer index = (Integer) v.getTag();
            onItemClick(id, index);
        }
    };

    public TeamSelectAdapter(List<EtTeam> objects) {
        super(objects);
    }

    /**
     * checking id value
     */
    @Override
    public int indexOf(List<Object> list, Object item) {
        // Gives -1 for a null or empty list, a null item, or a team whose id is null. Otherwise it
        // gives the first position with an equal id. Example: ids ["t1", "t2"] and an item with id
        // "t2" give 1.
        int index = -1;
        if (ListUtils.isNullOrEmpty(list) || item == null) {
            return index;
        }

        // A failed cast, or an exception thrown by isSameValue, is rethrown as a new
        // UnsupportedOperationException with a fixed message.
        try {
            EtTeam team = (EtTeam) item;
            if (team == null) {
                return index;
            }
            if (team.getId() == null) {
                return index;
            }

            for (int i = 0; i < list.size(); i++) {
                if (isSameValue(list.get(i), team)) {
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
     * checking id value
     * @param item   new item
     * @param item1  item to be compared
     */
    @Override
    public boolean isSameValue(Object item, Object item1) {
        // The match is on getId rather than a UUID. A null on either side gives false, so teams
        // without an id never appear selected.
        boolean isSame = false;
        if (item == null || item1 == null) {
            return isSame;
        }

        // Non-team arguments fail the cast and surface as UnsupportedOperationException, with the
        // original exception text appended.
        try {
            EtTeam team  = (EtTeam) item;
            EtTeam team1 = (EtTeam) item1;
            if (team == null || team1 == null) {
                return isSame;
            }

            String uuid  = team.getId();
            String uuid1 = team1.getId();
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
    public void onBindViewHolder(TeamViewHolder viewHolder, int index) {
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
        // Selection is checked by id through isSameValue, so a different EtTeam object with the
        // same id still counts as selected.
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
            // Unselected rows get a fixed literal color for the logo border rather than a color
            // resource.
            iconColor = 0xffe1e1e1;
        }

        EtTeam team = null;
        try {
            // A non-team item surfaces as UnsupportedOperationException instead of a
            // ClassCastException.
            team = (EtTeam) items.get(index);
        }
        catch (Exception e) {
            throw new UnsupportedOperationException("object is not a team");
        }

        //common viewholder
        viewHolder.nameView.setTextColor(textColor);
        viewHolder.nameView.setText(team.getName());

        //parent viewholder
        viewHolder.logo.setBorderColor(iconColor)
                .setImageUrl(team.getAvatar())
                .setText(team.getName())
                .display();
    }

    @Override
    public TeamViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = null;
        // Each view type gets its own layout. In the add layout the logo and name lookups may be
        // null, but the add path only uses rootView.
        if (type == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ib_pop_sheet_select_item_team, parent, false);
        }
        else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ib_pop_sheet_select_item_add, parent, false);
        }
        return new TeamViewHolder(view);
    }

    /**
     * team viewholder
     */
    public class TeamViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TeamLogo logo;    //only for team data
        public final TextView nameView;

        public TeamViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.logo     = (TeamLogo) view.findViewById(R.id.ib_teamlogo);
            this.nameView = (TextView) rootView.findViewById(R.id.ib_tv_name);
        }
    }
}
