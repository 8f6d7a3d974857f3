/*
 * Shows a RecyclerView list or grid in the sheet, in one of two modes chosen by hasButtonBar.
 * Without the bar it is single-select: tapping an item closes the sheet and reports whether the
 * first selected item differs from the initial one. With the bar it is multi-select: confirming
 * closes the sheet and reports the items added and removed against the initial selection. The
 * adapter holds both selections and the equality test, and a null item reported with the add id
 * closes the sheet and reports that id instead.
 */
package me.renrofen.libwidget.picker;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.renrofen.libwidget.R;
import me.renrofen.libwidget.drawing.GridSpacingDecoration;
import me.renrofen.libwidget.drawing.LinearSpacingDecoration;

public class ListSheet extends BaseSheet {

    public interface OnItemClickListener {
        /**
         * Sheet中某个item被点击时回调，本方法中，actionId为当前的ID，即 view.getId()
         */
        void onItemClick(int sheetId, int actionId);
    }

    public interface OnItemActionListener {
        /**
         * Sheet中某个item被点击时回调，本方法中，action为当前的ID，item为该控件绑定的实体，
         * 若点击空位的操作无item，此参数为null
         */
        void onItemAction(int action, Object item);
    }

    public interface OnItemChangedListener {
        /**
         * Sheet被关闭时调用，用于判定列表类进行的选择是否有变化。
         * sheetId为当前的ID，changed==true表示当前的选择和调用时传入的不一致，initial为原有被选项对象，selection是当前新选择了的
         * 项对象，对应列表为空时参数为 null
         */
        void onChanged(int sheetId, boolean changed, Object initial, Object selection);
    }

    public interface OnSelectionChangedListener {
        /**
         * Sheet关闭时调用，本方法用于判定列表类多选选择是否有变化，initial为初始化传入的选项列表，selection为当前的选项列表，added由新加入的
         * 选项列表，removed为被删掉的选项列表，changed为是否发生了变化，changed == false 时 added 与 removed 为空列表
         */
        void onSelectionChanged(int sheetId, boolean changed, List<Object> initial, List<Object> selection, List<Object> added, List<Object> removed);
    }

    /**
     * Also controls adapter multi-select and the sheet height chosen in show().
     */
    protected boolean hasButtonBar = false; // 是否有底部按钮，有则是多选型，无则是单选型
    protected boolean allowSelection = false; // 显示时传给适配器的 setShowAdd
    protected boolean gridLayout = false; // 是否使用grid包裹
    protected int spanCount = 2; // Grid列数
    protected OnItemClickListener itemClickListener = null;
    protected OnItemChangedListener changeListener = null;
    protected OnSelectionChangedListener selectionListener = null;
    /**
     * Rebuilt on every show(), so item decorations never pile up on one view.
     */
    protected RecyclerView recyclerView = null;
    protected BaseSelectAdapter adapter = null;

    public ListSheet(Context context, FrameLayout container) {
        super(context, container);
    }

    /*
     * Utils
     */
    protected OnItemActionListener adapterListener = new OnItemActionListener() {
        @Override
        public void onItemAction(int action, Object item) {
            // Checked first, so the add slot works in both modes.
            if (action == R.id.ib_add && item == null) { // 空位点击
                hide();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(sheetId, action);
                }
            } else if (!hasButtonBar && item != null){ // 单选列表单击，直接关闭
                hide();
                // Hides before reporting, so the listener runs while the hide animation is
                // starting.
                notifyChange();
            }
        }
    };

    /**
     * 多选列表的选择变更通知
     */
    private void notifySelection() {
        // Compares with adapter.isSameValue rather than equals, checking every pair, so the cost
        // grows with the product of both list sizes. Example: initial {A, B} and selection {B, C}
        // give removed {A}, added {C} and changed true; two empty lists reach the last branch,
        // whose loops run zero times, so changed stays false.
        List<Object> initial = adapter.getInitialSelection();
        List<Object> selections = adapter.getSelection();
        List<Object> added = new ArrayList<>();
        List<Object> removed = new ArrayList<>();
        boolean changed = false;

        // The two one-sided cases skip the pairwise comparison: every current item is added, or
        // every initial item removed.
        if (initial.isEmpty() && !selections.isEmpty()) { // 初始无选项，现在有新的被选上
            changed = true;
            added.addAll(selections);
        } else if (!initial.isEmpty() && selections.isEmpty()) { // 初始有选项，现在全都被取消了
            changed = true;
            removed.addAll(initial);
        } else { // 其余情况逐项比较
            // 选择项取消了：在初始里查有，而当前没有
            boolean hasRemove = false;
            for (Object s : initial) {
                hasRemove = true;
                for (Object u : selections) {
                    if (adapter.isSameValue(s, u)) { // 新的存在于旧的中，就没有被取消此对象
                        hasRemove = false;
                        break;
                    }
                }
                if (hasRemove) { // 旧的没有新加入，就是被取消了
                    removed.add(s);
                    changed = true;
                }
            }
            // 新加入选择项：在当前查有，初始中没有
            boolean hasNew = false;
            for (Object n : selections) {
                hasNew = true;
                for (Object i : initial) {
                    if (adapter.isSameValue(n, i)) { // 旧的存在新的，就不是新的
                        hasNew = false;
                        break;
                    }
                }
                if (hasNew) { // 新的在旧的中没有：就是新加选择
                    added.add(n);
                    changed = true;
                }
            }
        }

        // The listener is told even when nothing changed, with empty added and removed lists.
        if (selectionListener != null) { // 回调通知
            selectionListener.onSelectionChanged(sheetId, changed, initial, selections, added, removed);
        }
    }

    /**
     * Reports single-select results from the adapter's initial and current selections.
     */
    private void notifyChange() {
        List<Object> initial = adapter.getInitialSelection();
        List<Object> selections = adapter.getSelection();
        // Only the first element of each selection counts, which matches single-select mode.
        Object ini = initial.isEmpty() ? null : initial.get(0);
        Object cur = selections.isEmpty() ? null : selections.get(0);
        // Example: no initial item and a current item X gives true; no initial and no current item
        // gives false.
        boolean changed = ini == null ? cur != null : !adapter.isSameValue(ini, cur);
        if (changeListener != null) {
            changeListener.onChanged(sheetId, changed, ini, cur);
        }
    }

    /*
     * Callback, inherit
     */
    @Override
    protected void onAction(int button) {
        super.onAction(button);
        // Every button closes the sheet; the cancel button at position 0 reports nothing.
        hide();

        if (button != 0) { // 非取消按钮
            if (!hasButtonBar) {
                notifyChange();
            } else {
                notifySelection();
            }
        }
    }

    @Override
    public BaseSheet show() {
        // The mode fixes the height here, overriding any setSheetHeight made before show().
        if (hasButtonBar) { // 多选型
            buttonBar.setVisibility(View.VISIBLE);
            setSheetHeightRes(R.dimen.ib_sheet_height_big);
        } else {
            buttonBar.setVisibility(View.GONE);
            setSheetHeightRes(R.dimen.ib_sheet_height_middle);
        }

        recyclerView = new RecyclerView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.removeAllViews();
        contentView.addView(recyclerView, params);

        if (gridLayout) {
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
            GridSpacingDecoration decoration = new GridSpacingDecoration(context.getResources().getDimensionPixelSize(R.dimen.ib_4dp),
                    context.getResources().getDimensionPixelSize(R.dimen.ib_4dp));
            recyclerView.addItemDecoration(decoration);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            LinearSpacingDecoration decoration = new LinearSpacingDecoration(context.getResources().getDimensionPixelSize(R.dimen.ib_4dp),
                    context.getResources().getDimensionPixelSize(R.dimen.ib_4dp));
            recyclerView.addItemDecoration(decoration);
        }
        // An adapter must be set before show(), and reset() clears it.
        adapter.setMultiSelect(hasButtonBar);
        adapter.setShowAdd(allowSelection);
        adapter.setOnSelectListener(adapterListener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Mode, height and content must all be set up before the base show() attaches and animates
        // the panel.
        return super.show();
    }

    /*
     * API
     */

    /**
     * 指定列表适配器
     */
    public ListSheet setAdapter(BaseSelectAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    /**
     * 指定Item点击回调事件
     */
    public ListSheet setItemClickListener(OnItemClickListener listener) {
        // Called only for the add slot, with R.id.ib_add as the action id.
        this.itemClickListener = listener;
        return this;
    }

    /**
     * 设定 allowSelection，显示时传给适配器
     */
    public ListSheet setAllowSelection(boolean allowSelection) {
        this.allowSelection = allowSelection;
        return this;
    }

    /**
     * 若指定 setGridLayout(true) 时，设定网格列数
     */
    public ListSheet setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    /**
     * Grid 形式的列表布局
     */
    public ListSheet setGridLayout(boolean gridLayout) {
        this.gridLayout = gridLayout;
        return this;
    }

    /**
     * 重设默认项
     */
    public ListSheet reset() {
        // Clears every setting and listener, including the adapter, so a reused sheet needs
        // setAdapter again before show(); sheetId and title are kept.
        hasButtonBar = false;
        allowSelection = false;
        gridLayout = false;
        spanCount = 2;
        itemClickListener = null;
        changeListener = null;
        selectionListener = null;
        adapter = null;

        return this;
    }

    /**
     * 多选列表必须传入本参数为true
     */
    public ListSheet setHasButtonBar(boolean hasButtonBar) {
        // Read at show() and again on item taps and button presses, so changing it while shown
        // changes how later taps are handled.
        this.hasButtonBar = hasButtonBar;
        return this;
    }

    /**
     * Receives multi-select results when a non-cancel button is pressed.
     */
    public ListSheet setSelectionListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
        return this;
    }

    /**
     * Receives single-select results, from an item tap or a non-cancel button.
     */
    public ListSheet setChangeListener(OnItemChangedListener listener) {
        this.changeListener = listener;
        return this;
    }
}
