package me.renrofen.libwidget.picker;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.error.ResultModel;

public class ProjectSheet extends ListSheet  {


    private ProjectSelectAdapter projectAdapter;
    private final List<EtProject> projects = new ArrayList<>();


    public ProjectSheet(Context context, FrameLayout container) {
        super(context, container);
    }

    /**
     * reset must have run first, since projectAdapter is created there. The selection is set at once;
     * the list changes only when the query answers.
     */
    public ProjectSheet searchProjects(String keyword, String[] fields, List<EtProject> selected) {
        projectAdapter.setSelectedList(selected);
        DaoFactory.newQuerier(context).queryList(EtProject.class, keyword, fields, true, new ResultCallback<List<EtProject>>() {
            @Override
            public void onResult(List<EtProject> etProjects, ResultModel result) {

                // Cleared even on failure, so a failed search leaves an empty list, which the
                // refresh below shows.
                projects.clear();
                // A null result means success; only then are the returned projects shown.
                if (result == null) {
                    projects.clear();
                    projects.addAll(etProjects);
                }
                projectAdapter.notifyDataSetChanged();
            }
        });

        return this;
    }

    /**
     * A null varargs array yields an empty selection.
     */
    public ProjectSheet searchProjectsWithSelection(String keyword, String[] fields, EtProject... selected) {
        List<EtProject> selection = new ArrayList<>();
        if (selected != null) {
            selection.addAll(Arrays.asList(selected));
        }
        return searchProjects(keyword, fields, selection);
    }



    @Override
    public ProjectSheet reset() {
        super.reset();
        projects.clear();
        // The adapter wraps the projects list itself, so the callback's updates reach it through
        // refresh.
        setAdapter(projectAdapter = new ProjectSelectAdapter(projects));
        return this;
    }



    @Override
    protected void initViews() {
        super.initViews();
    }

}
