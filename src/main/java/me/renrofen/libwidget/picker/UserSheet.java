package me.renrofen.libwidget.picker;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.error.ResultModel;

public class UserSheet extends ListSheet {


    private UserSelectAdapter userAdapter;
    private final List<EtUser> users = new ArrayList<>();


    public UserSheet(Context context, FrameLayout container) {
        super(context, container);
    }

    /**
     * reset must have run first, since userAdapter is created there. The selection is set at once;
     * the list changes only when the query answers.
     */
    public UserSheet searchUsers(String keyword, String[] fields, List<EtUser> selected) {
        userAdapter.setSelectedList(selected);
        DaoFactory.newQuerier(context).queryList(EtUser.class, keyword, fields, true, new ResultCallback<List<EtUser>>() {
            @Override
            public void onResult(List<EtUser> etUsers, ResultModel result) {

                // The list is cleared even on failure, so a failed search leaves an empty list,
                // and the refresh below shows it.
                users.clear();
                // A null result means success here; only then are the returned users shown.
                if (result == null) {
                    users.clear();
                    users.addAll(etUsers);
                }
                userAdapter.notifyDataSetChanged();
            }
        });

        return this;
    }

    /**
     * A null varargs array yields an empty selection.
     */
    public UserSheet searchUsersWithSelection(String keyword, String[] fields, EtUser... selected) {
        List<EtUser> selection = new ArrayList<>();
        if (selected != null) {
            selection.addAll(Arrays.asList(selected));
        }
        return searchUsers(keyword, fields, selection);
    }



    @Override
    public UserSheet reset() {
        super.reset();
        users.clear();
        // The adapter wraps the users list itself, so the callback's updates reach it through
        // refresh.
        setAdapter(userAdapter = new UserSelectAdapter(users));
        return this;
    }



    @Override
    protected void initViews() {
        super.initViews();
    }

}
