/*
 * Lists plain strings in a sheet through a ColorSelectAdapter. reset() creates the adapter over
 * the items field, and updateItems refills that same list and refreshes the adapter, so an update
 * needs no new adapter.
 */
package me.renrofen.libwidget.picker;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringSheet extends ListSheet {


    private ColorSelectAdapter colorAdapter;
    private final List<String> items = new ArrayList<>();


    public StringSheet(Context context, FrameLayout container) {
        super(context, container);
    }

    /**
     * A null varargs array gives an empty selection rather than failing.
     */
    public StringSheet setItemsWithSelection(List<String> items, String... selected) {
        List<String> selection = new ArrayList<>();
        if (selected != null) {
            selection.addAll(Arrays.asList(selected));
        }
        return updateItems(items, selection);
    }



    @Override
    public StringSheet reset() {
        super.reset();
        items.clear();
        // The adapter is given this field's list, which updateItems refills in place before
        // notifying it.
        setAdapter(colorAdapter = new ColorSelectAdapter(items));
        return this;
    }



    @Override
    protected void initViews() {
        super.initViews();
    }

    /**
     * reset must have run first or colorAdapter is null. The list is copied, so later changes to the
     * argument do not show.
     */
    public StringSheet updateItems(List<String> items, List<String> selected) {
        colorAdapter.setSelectedList(selected);
        this.items.clear();
        this.items.addAll(items);
        colorAdapter.notifyDataSetChanged();
        return this;
    }

}
