package me.renrofen.libwidget.picker;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.error.ResultModel;

public class TeamSheet extends ListSheet {


    private TeamSelectAdapter teamAdapter;
    private final List<EtTeam> teams = new ArrayList<>();


    public TeamSheet(Context context, FrameLayout container) {
        super(context, container);
    }

    /**
     * reset must have run first, since teamAdapter is created there. The selection is set at once;
     * the list changes only when the query answers.
     */
    public TeamSheet searchTeams(String keyword, String[] fields, List<EtTeam> selected) {
        teamAdapter.setSelectedList(selected);
        DaoFactory.newQuerier(context).queryList(EtTeam.class, keyword, fields, true, new ResultCallback<List<EtTeam>>() {
            @Override
            public void onResult(List<EtTeam> etTeams, ResultModel result) {

                // Cleared even on failure, so a failed search leaves an empty list, which the
                // refresh below shows.
                teams.clear();
                // A null result means success; only then are the returned teams shown.
                if (result == null) {
                    teams.clear();
                    teams.addAll(etTeams);
                }
                teamAdapter.notifyDataSetChanged();
            }
        });

        return this;
    }

    /**
     * A null varargs array yields an empty selection.
     */
    public TeamSheet searchTeamsWithSelection(String keyword, String[] fields, EtTeam... selected) {
        List<EtTeam> selection = new ArrayList<>();
        if (selected != null) {
            selection.addAll(Arrays.asList(selected));
        }
        return searchTeams(keyword, fields, selection);
    }



    @Override
    public TeamSheet reset() {
        super.reset();
        teams.clear();
        // The adapter wraps the teams list itself, so the callback's updates reach it through
        // refresh.
        setAdapter(teamAdapter = new TeamSelectAdapter(teams));
        return this;
    }



    @Override
    protected void initViews() {
        super.initViews();
    }

}
