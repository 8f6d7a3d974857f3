/*
 * Edits or creates one icon tag: a typed name plus an icon chosen from a three-column grid of the
 * app's tag icon names. The starter used decides the mode, since only startWithTag passes a tag.
 * onPrepare reads the extras and initContent fills the form from the tag, if there is one. On OK
 * the form is checked, the tag entity is built or updated with the matching sync status, and it is
 * written to the server and then locally. The page closes only on success.
 */
package me.renrofen.finance.ui.tag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.adapter.IconUrlAdapter;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarFootImageTxtInfo;
import me.renrofen.libdata.dao.sync.realtime.SyncCallback;
import me.renrofen.libdata.dao.sync.realtime.SyncStrategyFactory;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Ep;
import me.renrofen.libdata.entity.tag.EtIconTag;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libutil.StringUtil;
import me.renrofen.libwidget.image.TagImageView;

/**
 * Writes a new icon tag of one category, or edits a given one: a name and an icon picked from
 * the app's tag icons (mipmap names, as TagImageView loads them). Saved to the server, then
 * locally.
 */
public class AcFinanceTagEdit extends AcBaseHeadAppbarFootImageTxtInfo {
    private static final String TEAM_KEY = "team";
    private static final String CATEGORY_KEY = "category";
    private static final String TAG_KEY = "tag";

    private EtTeam team;
    /**
     * Used only when a new tag is built; in edit mode the extra is absent and the tag keeps its
     * own category.
     */
    private int category;
    private EtIconTag tag;
    /**
     * The icon picked so far; it starts as the first icon of the array, or as the edited tag's
     * icon.
     */
    private String iconUrl;
    private EditText nameEdit;
    private TagImageView iconView;

    public static void startWithCategory(Context context, EtTeam team, int category) {
        Intent intent = new Intent(context, AcFinanceTagEdit.class);
        intent.putExtra(TEAM_KEY, team);
        intent.putExtra(CATEGORY_KEY, category);
        context.startActivity(intent);
    }

    public static void startWithTag(Context context, EtTeam team, EtIconTag tag) {
        Intent intent = new Intent(context, AcFinanceTagEdit.class);
        intent.putExtra(TEAM_KEY, team);
        intent.putExtra(TAG_KEY, tag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        initContent(R.layout.content_finance_tag_edit, R.string.wt_finance_tag_edit);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        team = (EtTeam) getIntent().getSerializableExtra(TEAM_KEY);
        // Defaults to expense when the page was opened by startWithTag.
        category = getIntent().getIntExtra(CATEGORY_KEY, Ec.IconTagCategory.Finance_Expend);
        tag = (EtIconTag) getIntent().getSerializableExtra(TAG_KEY);
    }

    @Override
    protected void initContent(int layout, int titleId) {
        super.initContent(layout, titleId);
        nameEdit = (EditText) findViewById(R.id.et_tag_name);
        iconView = (TagImageView) findViewById(R.id.iv_icon);
        // The tag_icons array supplies both the grid and the default icon; it must not be empty,
        // as get(0) reads the first entry.
        List<String> icons = Arrays.asList(getResources().getStringArray(R.array.tag_icons));
        iconUrl = icons.get(0);
        if (tag != null) {
            nameEdit.setText(tag.getContent());
            iconUrl = tag.getIconUrl();
        }
        showIcon();
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new GridLayoutManager(context, 3));
        list.setAdapter(new IconUrlAdapter(icons, new ItemActionListener() {
            @Override
            public void onItemAction(int action, int position, Object data) {
                // Grid items pass their icon name as data, and the preview updates at once.
                iconUrl = (String) data;
                showIcon();
            }
        }));
        // In the Cancel/OK preset, position 0 is cancel and any other position saves.
        footButtonsBar.useCancelOkPreset().rebuild();
    }

    private void showIcon() {
        iconView.setImageUrl(iconUrl).display();
    }

    @Override
    public void onFootItemClick(int position) {
        super.onFootItemClick(position);
        if (position == 0) {
            closePage();
            return;
        }
        // The name is trimmed, so a name of only spaces counts as empty and is refused.
        String name = nameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            Toast.makeText(context, R.string.tip_input_tag_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (tag == null) {
            // Same fallback as the list page uses when no team was passed.
            String teamId = team != null ? team.getId() : AccountPrefs.getCurrentTeam(context);
            tag = new EtIconTag();
            // The uuid is built by Ep.IconTag from the team id.
            tag.setUuid(Ep.IconTag.getUuid(context, teamId));
            tag.setTeamId(teamId);
            tag.setCreatorId(AccountPrefs.getUserId(context));
            tag.setCategory(category);
            tag.setRecordStatus(Ec.RecordStatus.Normal);
            // Added marks a new row; an existing tag is marked Edited instead and keeps its
            // category and ids.
            tag.setSyncStatus(Ec.SyncStatus.Added);
        } else {
            tag.setSyncStatus(Ec.SyncStatus.Edited);
        }
        tag.setContent(name);
        tag.setIconUrl(iconUrl);
        SyncStrategyFactory.createCloudThenLocalStrategy(context).syncAll(new SyncCallback() {
            @Override
            public void onStart(String requestTag) {
            }

            @Override
            public void onFailure(String requestTag, int mode, ResultModel errorTip) {
                // On failure the page stays open with the typed values, so OK can be pressed
                // again.
                Toast.makeText(context, errorTip.resolveMessage(context), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(String requestTag, int mode) {
            }

            @Override
            public void onSuccess(String requestTag, int mode, List<Object> snapshot) {
                // The list page reloads in onResume, so the saved tag shows there.
                closePage();
            }
        }, true, pageTag, tag);
    }
}
