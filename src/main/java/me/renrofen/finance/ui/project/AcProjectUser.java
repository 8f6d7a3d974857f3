/*
 * Lists a project's active members and lets the project's creator add team members or remove
 * members. onPrepare sets canEdit by comparing the project creator with the signed-in user. That
 * flag goes to the adapter and decides whether the foot bar shows. Adding and removing both pass
 * project-user entities to save. save writes them to the server and then locally, and reloads the
 * list from the database on either outcome.
 */
package me.renrofen.finance.ui.project;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.adapter.ProjectUserAdapter;
import me.renrofen.finance.adapter.UserSelectAdapter;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.finance.data.TeamEntityFactory;
import me.renrofen.finance.decoration.DividerItemDecoration;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarFootImageTxtInfo;
import me.renrofen.libdata.dao.sync.realtime.SyncCallback;
import me.renrofen.libdata.dao.sync.realtime.SyncStrategyFactory;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.project.EtProjectUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libwidget.list.RecyclerViewEmptySupport;

/**
 * Members of a private project. Its creator adds team members and removes members; the creator
 * and the managers (roles 0 and 1) stay.
 */
public class AcProjectUser extends AcBaseHeadAppbarFootImageTxtInfo {
    private static final String PROJECT_KEY = "project";

    private EtProject project;
    /**
     * True only for the project's creator; set once in onPrepare, so it does not change while the
     * page is open.
     */
    private boolean canEdit;
    /**
     * The adapter shares these two lists; loadMembers refills them in place.
     */
    private final List<EtProjectUser> projectUsers = new ArrayList<>();
    private final List<EtUser> users = new ArrayList<>();
    private ProjectUserAdapter adapter;

    public static void launchForProject(Context context, EtProject project) {
        Intent intent = new Intent(context, AcProjectUser.class);
        intent.putExtra(PROJECT_KEY, project);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        initContent(R.layout.content_refreshable_recyclerview, R.string.lb_setting_project_member);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        project = (EtProject) getIntent().getSerializableExtra(PROJECT_KEY);
        canEdit = project.getCreatorId().equals(AccountPrefs.getUserId(context));
        adapter = new ProjectUserAdapter(projectUsers, users, canEdit);
        adapter.setListener(new ItemActionListener() {
            @Override
            public void onItemAction(int action, int position, Object data) {
                // Only the delete button's action removes a member; other actions do nothing.
                if (action == R.id.ibt_delete) {
                    removeMember((EtProjectUser) data);
                }
            }
        });
    }

    @Override
    protected void initContent(int layout, int titleId) {
        super.initContent(layout, titleId);
        // This page sends no sync, so the pull-to-refresh from the shared layout is switched off.
        findViewById(R.id.swipe_refresh).setEnabled(false);
        RecyclerViewEmptySupport list = (RecyclerViewEmptySupport) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        list.setAdapter(adapter);
        // Without edit rights the foot bar is hidden, so only the creator can reach
        // onFootItemClick.
        if (canEdit) {
            footButtonsBar.setIcons(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_person_add)
                    .color(ContextCompat.getColor(context, R.color.image_button_icon_dark))
                    .sizeRes(R.dimen.icon_size_image_button_small))
                    .setTextsRes(R.string.lb_add_member).rebuild();
        } else {
            footButtonsBar.setVisibility(View.GONE);
        }
        // The first load happens here; later loads follow each save.
        loadMembers();
    }

    private void loadMembers() {
        projectUsers.clear();
        // Active rows only, ordered by role so the creator (role 0) and the managers (role 1) come
        // before plain members.
        projectUsers.addAll(DaoFactory.newQuerier(context).queryList(EtProjectUser.class,
                "select * from projectUser where projectUuid=? and status=? and recordStatus=? order by role asc",
                new String[]{project.getUuid(), "0", "0"}, false, null));
        users.clear();
        // Users for every project-user row of the project, removed ones included, as the subquery
        // has no status filter.
        users.addAll(DaoFactory.newQuerier(context).queryList(EtUser.class,
                "select * from user where id in (select userId from projectUser where projectUuid=?)",
                new String[]{project.getUuid()}, false, null));
        adapter.notifyDataSetChanged();
    }

    /**
     * Offers the team's members who are not in the project yet.
     */
    @Override
    public void onFootItemClick(int position) {
        super.onFootItemClick(position);
        // Team members with status 0 minus the project's active members. A member removed here no
        // longer matches the second subquery and can be picked again.
        List<EtUser> candidates = DaoFactory.newQuerier(context).queryList(EtUser.class,
                "select * from user where id in (select userId from teamUser where teamId=? and status=?) and id not in " +
                        "(select userId from projectUser where projectUuid=? and status=? and recordStatus=?)",
                new String[]{project.getTeamId(), "0", project.getUuid(), "0", "0"}, false, null);
        // The empty second list means the dialog opens with nothing selected.
        final UserSelectAdapter selectAdapter = new UserSelectAdapter(candidates, new ArrayList<EtUser>());
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(selectAdapter);
        new AlertDialog.Builder(context).setTitle(R.string.lb_add_member).setView(list)
                .setPositiveButton(R.string.lb_add_member, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection is read when the button is pressed, not when the dialog
                        // opens.
                        addMembers(selectAdapter.getSelectedUsers());
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    private void addMembers(List<EtUser> selected) {
        // Nothing picked means no sync call and no reload.
        if (selected.isEmpty()) {
            return;
        }
        List<Object> members = new ArrayList<>();
        for (EtUser user : selected) {
            // Each new row gets the plain member role, tied to the project's team and uuid.
            members.add(TeamEntityFactory.createProjectUser(project.getTeamId(), user.getId(),
                    project.getUuid(), Ec.ProjectMemberRole.Member));
        }
        save(members);
    }

    /**
     * A removal is a soft delete sent through the update call, as for a deleted project.
     */
    private void removeMember(EtProjectUser member) {
        // Both statuses change on the object the list holds; if the write fails, loadMembers
        // replaces it with the stored row.
        member.setSyncStatus(Ec.SyncStatus.Deleted);
        member.setRecordStatus(Ec.RecordStatus.Deleted);
        List<Object> members = new ArrayList<>();
        members.add(member);
        save(members);
    }

    private void save(List<Object> members) {
        // Writes to the server first, then to the local database; the callbacks run on success or
        // failure of that write.
        SyncStrategyFactory.createCloudThenLocalStrategy(context).sync(new SyncCallback() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onFailure(String tag, int mode, ResultModel errorTip) {
                // Shows the error's message, then reloads so the list matches what is stored after
                // the failed write.
                Toast.makeText(context, errorTip.resolveMessage(context), Toast.LENGTH_SHORT).show();
                loadMembers();
            }

            @Override
            public void onProgress(String tag, int mode) {
            }

            @Override
            public void onSuccess(String tag, int mode, List<Object> snapshot) {
                // The reload reads the rows the local write just stored.
                loadMembers();
            }
        }, true, pageTag, members);
    }
}
