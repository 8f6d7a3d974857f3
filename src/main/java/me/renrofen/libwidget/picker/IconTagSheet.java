package me.renrofen.libwidget.picker;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.entity.tag.EtIconTag;
import me.renrofen.libdata.error.ResultModel;

public class IconTagSheet extends ListSheet {


    private TagSelectAdapter tagAdapter;
    private final List<EtIconTag> tags = new ArrayList<>();


    public IconTagSheet(Context context, FrameLayout container) {
        super(context, container);
    }

    /**
     * reset must have run first, since tagAdapter is created there. The selection is set at once;
     * the list changes only when the query answers.
     */
    public IconTagSheet searchTags(String keyword, String[] fields, List<EtIconTag> selected) {
        tagAdapter.setSelectedList(selected);
        DaoFactory.newQuerier(context).queryList(EtIconTag.class, keyword, fields, true, new ResultCallback<List<EtIconTag>>() {
            @Override
            public void onResult(List<EtIconTag> etTags, ResultModel result) {

                // Cleared even on failure, so a failed search leaves an empty list, which the
                // refresh below shows.
                tags.clear();
                // A null result means success; only then are the returned tags shown.
                if (result == null) {
                    tags.clear();
                    tags.addAll(etTags);
                }
                tagAdapter.notifyDataSetChanged();
            }
        });

        return this;
    }

    /**
     * A null varargs array yields an empty selection.
     */
    public IconTagSheet searchTagsWithSelection(String keyword, String[] fields, EtIconTag... selected) {
        List<EtIconTag> selection = new ArrayList<>();
        if (selected != null) {
            selection.addAll(Arrays.asList(selected));
        }
        return searchTags(keyword, fields, selection);
    }



    @Override
    public IconTagSheet reset() {
        super.reset();
        tags.clear();
        // The adapter wraps the tags list itself, so the callback's updates reach it through
        // refresh.
        setAdapter(tagAdapter = new TagSelectAdapter(tags));
        return this;
    }



    @Override
    protected void initViews() {
        super.initViews();
    }

}
