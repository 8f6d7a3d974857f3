/*
 * Extends RecyclerView so that an attached EmptyStatusView follows the adapter's item count. An
 * observer registered on the current adapter calls updateEmptyState when items change, and
 * setAdapter and setEmptyView call it as well. The empty view's updateView runs when the count is
 * zero, and its hide runs otherwise.
 */
package me.renrofen.libwidget.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import me.renrofen.libwidget.c.EmptyStatusView;

public class RecyclerViewEmptySupport extends RecyclerView {
    private EmptyStatusView emptyView = null;

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only whole-data changes, inserts and removals are watched, the notifications here that can
     * change the item count.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    /**
     * Does nothing until both an empty view and an adapter are set. Whichever of the two setters
     * runs first changes nothing here, and the second one applies the state.
     */
    private void updateEmptyState() {
        if (emptyView == null) {
            return;
        }
        if (getAdapter() == null) {
            return;
        }
        if (getAdapter().getItemCount() == 0) {
            if (emptyView != null) {
                emptyView.updateView();
            }
        } else {
            if (emptyView != null) {
                emptyView.hide();
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves to the new adapter, so a replaced adapter no longer triggers updates
        // for this list.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyState();
    }

    public void setEmptyView(EmptyStatusView view) {
        this.emptyView = view;
        updateEmptyState();
    }
}
