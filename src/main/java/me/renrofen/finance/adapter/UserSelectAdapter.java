/*
 * Shows users, each with a checkbox, and keeps the caller's selectedUsers list in step with the
 * boxes. Binding sets each box from isSelected, which matches on user id, and tags the box with
 * its row position. checkListener reads that tag back to find the user to add or remove.
 * getSelectedUsers returns the same list object, so the caller's list already reflects every
 * toggle.
 */
package me.renrofen.finance.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.project.EtProjectUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libwidget.image.CircularAvatar;

public class UserSelectAdapter extends
        RecyclerView.Adapter<UserSelectAdapter.UserSelectViewHolder> implements View.OnClickListener {

    private List<EtUser> users;
    /**
     * Changed in place by checkListener and never copied. It must be non-null before any box is
     * toggled.
     */
    private List<EtUser> selectedUsers;
    private ItemActionListener listener;
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag is the row position stored in onBindViewHolder. Checking the box in row 2,
            // for example, adds users.get(2) if no selected user has its id.
            int index = (int) buttonView.getTag();
            EtUser user = users.get(index);
            if (isChecked) {
                // The id check prevents the same user from being added twice.
                if (!isSelected(user)) {
                    selectedUsers.add(user);
                }
            } else {
                // The entry is found in selectedUsers by id rather than taken from users, because
                // the stored object may be a different instance from the row's user.
                selectedUsers.remove(Eu.findEntity(selectedUsers, "id", user.getId()));
            }
        }
    };

    public UserSelectAdapter(List<EtUser> users, List<EtUser> selectedUsers) {
        this.users = users;
        this.selectedUsers = selectedUsers;
    }

    private boolean isSelected(EtUser user) {
        // A null or empty selection means no user is selected.
        if (ListUtils.isNullOrEmpty(selectedUsers)) {
            return false;
        }
        for (EtUser u : selectedUsers) {
            // Users are matched by id with equals, so every selected user needs a non-null id.
            if (u.getId().equals(user.getId())) {
                return true;
            }
        }
        return false;
    }

    public List<EtUser> getSelectedUsers() {
        return selectedUsers;
    }

    @Override
    public void onBindViewHolder(UserSelectViewHolder holder, int position) {
        EtUser user = users.get(position);

        if (user != null) {
            String nick = user.getNick();
            holder.nickText.setTextColor(ContextCompat.getColor(holder.nickText.getContext(), R.color.txt_primary));
            holder.nickText.setText(nick);
            holder.introText.setText(user.getIntro());
            holder.avatar.setImageUrl(user.getAvatar()).display();
        }

        // a recycled view still carries the listener bound to its previous position
        holder.checkBox.setOnCheckedChangeListener(null);
        // With the listener detached, setChecked cannot add or remove the user at the tag's old
        // position.
        if (isSelected(user)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // The tag has to be updated before the listener is attached again, because every later
        // toggle indexes users with it.
        holder.checkBox.setTag(position);
        holder.checkBox.setOnCheckedChangeListener(checkListener);
    }

    @Override
    public UserSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rsv_project_user_add, parent, false);
        return new UserSelectViewHolder(v);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (users == null) {
            return 0;
        }

        return users.size();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        EtProjectUser projectUser = (EtProjectUser) v.getTag();
        if (listener != null && projectUser != null && projectUser.getUserId() != null) {
            listener.onItemAction(id, -1, v.getTag());
        }
    }

    class UserSelectViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        CircularAvatar avatar;
        TextView nickText;
        TextView introText;
        CheckBox checkBox;

        public UserSelectViewHolder(View v) {
            super(v);
            rootView = v;
            avatar = (CircularAvatar) v.findViewById(R.id.avatar);
            nickText = (TextView) v.findViewById(R.id.tv_nick);
            introText = (TextView) v.findViewById(R.id.tv_intro);
            checkBox = (CheckBox) v.findViewById(R.id.cb);
        }
    }
}
