package me.renrofen.libwidget.picker;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.renrofen.libutil.ListUtils;
import me.renrofen.libwidget.R;

/**
 * Base for the picker sheet adapters: rows come from items, with one extra "add" row after them
 * when showAdd is set. Subclasses decide equality through isSameValue.
 */
public abstract class BaseSelectAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final List<Object> items;
    protected final Set<Object> initialSelection = new HashSet<>();
    /**
     * selection starts as a copy of initialSelection and is then changed by clicks.
     * initialSelection keeps what was passed in, so callers can compare the two.
     */
    protected final Set<Object> selection = new HashSet<>();
    protected boolean showAdd = false;
    protected boolean multiSelect = false;
    protected ListSheet.OnItemActionListener listener = null;

    protected static final int TYPE_ITEM = 1;
    protected static final int TYPE_ADD  = 2;

    /**
     * The list is kept by reference, not copied. Changes made to it by the caller show up here
     * after a notify call.
     */
    public BaseSelectAdapter(List items) {
        this.items = items;
    }

    /**
     * Only the types listed count as simple. The base isSameValue compares by string form, which
     * is only meaningful for these. char.class is here but Character.class is not, so a boxed char
     * is rejected.
     */
    public static boolean isSimpleType(Class clazz) {
        if (clazz == boolean.class || clazz == Boolean.class
                || clazz == char.class
                || clazz == short.class || clazz == Short.class
                || clazz == int.class || clazz == Integer.class
                || clazz == long.class || clazz == Long.class
                || clazz == float.class || clazz == Float.class
                || clazz == double.class || clazz == Double.class
                || clazz == String.class
                ) {
            return true;
        }
        return false;
    }

    public BaseSelectAdapter setShowAdd(boolean showAdd) {
        this.showAdd = showAdd;
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below items.size() are data rows, and exactly items.size() is the add row.
        // That row only exists when showAdd makes getItemCount return size + 1.
        if (position < items.size()) {
            return TYPE_ITEM;
        }
        else if (position == items.size()) {
            return TYPE_ADD;
        }
        else {
            // Unreachable within getItemCount; it only falls back to an item row.
            return TYPE_ITEM;
        }
    }

    /**
     * helper method to get the index of given item in the given list
     * uses isSameValue method
     * @param list list
     * @param item item
     * @return index
     */
    public int indexOf(List<Object> list, Object item) {
        int index = -1;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Object object = list.get(i);
                if (isSameValue(object, item)) {
                    return i;
                }
            }
        }
        return index;
    }

    @Override
    public int getItemCount() {
        //if the dialog is prepared with the options of adding item, then an additional item will be added in the RecyclerView
        return showAdd ? items.size() + 1 : items.size();
    }

    /**
     * helper method
     * @return selection
     */
    public List<Object> getSelection() {
        // Returns a copy, so callers cannot change the live selection through it. Order is the
        // HashSet's iteration order, not list order.
        List<Object> result = new ArrayList<>();
        result.addAll(selection);
        return result;
    }

    /**
     * helper method to retrieve the result that is passed to the adapter
     * @return result
     */
    public List<Object> getInitialSelection() {
        List<Object> result = new ArrayList<>();
        result.addAll(initialSelection);
        return result;
    }

    /**
     * helper method
     * compare two items using their string value, so this method supports simple types only
     * @param item   new item
     * @param item1  item to be compared
     * @return true: equal
     * false: not equal
     * @throws UnsupportedOperationException
     */
    public boolean isSameValue(Object item, Object item1) {
        // A null on either side is never equal, even null against null.
        boolean isSame = false;
        if (item == null || item1 == null) {
            return isSame;
        }
        Class itemClass  = item.getClass();
        Class itemClass1 = item1.getClass();
        // Throws instead of falling back to equals(), so subclasses with entity items must
        // override this.
        if (!isSimpleType(itemClass) || !isSimpleType(itemClass1)) {
            throw new UnsupportedOperationException("at least one of the two objects is not a simple type");
        }
        try {
            // Compares by text, so Integer 1 and Long 1 are equal, and so are the String "1" and
            // Integer 1.
            String ustr  = String.valueOf(item);
            String ustr1 = String.valueOf(item1);
            if (ustr != null && ustr1 != null && ustr.equals(ustr1)) {
                isSame = true;
            }
        }
        catch (Exception e) {
            throw new UnsupportedOperationException("cannot compare two objects");
        }
        return isSame;
    }

    /**
     * helper method to enable multi select
     */
    public BaseSelectAdapter setMultiSelect(boolean flag) {
        this.multiSelect = flag;
        return this;
    }

    /**
     * helper method to set selected
     */
    public BaseSelectAdapter setSelected(Object item) {
        // Replaces both sets with the single item, which may be null. A null then never matches,
        // since isSameValue treats null as unequal.
        initialSelection.clear();
        initialSelection.add(item);
        selection.clear();
        selection.add(item);
        return this;
    }

    /**
     * helper method to set selected list
     */
    public BaseSelectAdapter setSelectedList(List list) {
        // A null or empty list clears both sets.
        initialSelection.clear();
        if (!ListUtils.isNullOrEmpty(list)) {
            initialSelection.addAll(list);
        }
        selection.clear();
        if (!ListUtils.isNullOrEmpty(list)) {
            selection.addAll(list);
        }
        return this;
    }

    protected void onItemClick(int id, Integer index) {
        // Clicks on the add button, a view with no index tag, or a position past the data are all
        // reported as an add action with a null item.
        if (id == R.id.ib_add || index == null || index >= items.size()) {
            //events for adding item
            if (listener != null) {
                listener.onItemAction(id, null);
            }
            return;
        }
        //events for selecting item
        Object item = items.get(index);
        if (multiSelect) {
            //multi-select
            Object targetItem = null;
            // The set holds objects by their own equals, so the match is found by isSameValue. The
            // matched stored instance is removed, not the clicked one.
            for (Object e : selection) {
                if (isSameValue(item, e)) {
                    targetItem = e;
                    break;
                }
            }
            if (targetItem != null) {
                selection.remove(targetItem);
            }
            else {
                selection.add(item);
            }
            // In multi-select mode the listener is not notified; callers read getSelection
            // instead.
            notifyItemChanged(index);
        }
        else {
            // In single-select mode, clicking the row that is already selected does nothing and
            // fires no callback.
            boolean notSelected = true;
            for (Object e : selection) {
                //checking previous data
                if (isSameValue(e, item)) {
                    notSelected = false;
                    break;
                }
            }
            if (!notSelected) {
                //current item is selected already
                //do nothing
            }
            else {
                //refresh selected item
                selection.clear();
                selection.add(item);
                notifyItemChanged(index);
                if (listener != null) {
                    listener.onItemAction(id, item);
                }
            }
        }
    }

    public void setOnSelectListener(ListSheet.OnItemActionListener listener) {
        this.listener = listener;
    }
}
