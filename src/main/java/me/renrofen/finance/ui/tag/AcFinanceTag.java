/*
 * Lists a team's icon tags for the chosen category, lets the user switch between income and
 * expense, and deletes a tag or opens it for editing. The category field holds the current choice:
 * the radio group changes it and reloads, and the foot bar passes it to the edit page for a new
 * tag. Each onResume reloads from the local database, so tags saved on the edit page show on
 * return. A delete marks the tag and writes it to the server and then locally, reloading
 * afterwards either way.
 */
package me.renrofen.finance.ui.tag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.adapter.IconTagAdapter;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.finance.decoration.DividerItemDecoration;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarFootImageTxtInfo;
import me.renrofen.libdata.dao.sync.realtime.SyncCallback;
import me.renrofen.libdata.dao.sync.realtime.SyncStrategyFactory;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.tag.EtIconTag;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libwidget.list.RecyclerViewEmptySupport;

/**
 * The team's icon tags of one category, income (1) or expense (2); each can be edited or deleted,
 * and the foot bar adds one to the shown category.
 */
public class AcFinanceTag extends AcBaseHeadAppbarFootImageTxtInfo {
    private static final String TEAM_KEY = "team";

    private EtTeam team;
    /**
     * The team id every query uses: from the intent's team, or the account's current team when
     * none was passed.
     */
    private String teamId;
    /**
     * Starts at expense to match the radio button checked in initContent.
     */
    private int category = Ec.IconTagCategory.Finance_Expend;
    private final List<EtIconTag> tags = new ArrayList<>();
    private IconTagAdapter adapter;

    public static void startByTeam(Context context, EtTeam team) {
        Intent intent = new Intent(context, AcFinanceTag.class);
        intent.putExtra(TEAM_KEY, team);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        initContent(R.layout.content_finance_tag, R.string.wt_finance_tag);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        team = (EtTeam) getIntent().getSerializableExtra(TEAM_KEY);
        teamId = team != null ? team.getId() : AccountPrefs.getCurrentTeam(context);
        adapter = new IconTagAdapter(tags, true, new ItemActionListener() {
            @Override
            public void onItemAction(int action, int position, Object data) {
                if (action == R.id.ibt_delete) {
                    deleteTag((EtIconTag) data);
                } else if (action == R.id.ibt_edit) {
                    // team may be null here; the edit page then falls back to the current team as
                    // well.
                    AcFinanceTagEdit.startWithTag(context, team, (EtIconTag) data);
                }
            }
        });
    }

    @Override
    protected void initContent(int layout, int titleId) {
        super.initContent(layout, titleId);
        ((RadioButton) findViewById(R.id.rb_expense)).setChecked(true);
        ((RadioGroup) findViewById(R.id.rg_category)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any button other than income means expense.
                category = checkedId == R.id.rb_income ? Ec.IconTagCategory.Finance_Income : Ec.IconTagCategory.Finance_Expend;
                loadTags();
            }
        });
        RecyclerViewEmptySupport list = (RecyclerViewEmptySupport) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        list.setAdapter(adapter);
        footButtonsBar.setIcons(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_add)
                .color(ContextCompat.getColor(context, R.color.image_button_icon_dark))
                .sizeRes(R.dimen.icon_size_image_button_small))
                .setTextsRes(R.string.lb_add_tag).rebuild();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also does the first load, because the expense button was checked before its listener was
        // set and so never triggered loadTags.
        loadTags();
    }

    @Override
    public void onFootItemClick(int position) {
        super.onFootItemClick(position);
        // A new tag gets the category shown right now.
        AcFinanceTagEdit.startWithCategory(context, team, category);
    }

    private void loadTags() {
        tags.clear();
        // category is turned into a string for the query argument, and recordStatus 0 leaves out
        // deleted tags.
        tags.addAll(DaoFactory.newQuerier(context).queryList(EtIconTag.class,
                "select * from iconTag where teamId=? and category=? and recordStatus=? order by updatedAt desc",
                new String[]{teamId, "" + category, "0"}, false, null));
        adapter.notifyDataSetChanged();
    }

    /**
     * A soft delete sent through the update call; records keep their tag rows.
     */
    private void deleteTag(EtIconTag tag) {
        // Both statuses are set on the listed object itself; after a failed write, the reload from
        // the database replaces it on screen.
        tag.setSyncStatus(Ec.SyncStatus.Deleted);
        tag.setRecordStatus(Ec.RecordStatus.Deleted);
        // Writes to the server first, then locally; either outcome reloads the list.
        SyncStrategyFactory.createCloudThenLocalStrategy(context).syncAll(new SyncCallback() {
            @Override
            public void onStart(String requestTag) {
            }

            @Override
            public void onFailure(String requestTag, int mode, ResultModel errorTip) {
                Toast.makeText(context, errorTip.resolveMessage(context), Toast.LENGTH_SHORT).show();
                loadTags();
            }

            @Override
            public void onProgress(String requestTag, int mode) {
            }

            @Override
            public void onSuccess(String requestTag, int mode, List<Object> snapshot) {
                loadTags();
            }
        }, true, pageTag, tag);
    }
}
