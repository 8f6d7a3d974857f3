/*
 * A RecyclerView item decoration that spaces the items of a GridLayoutManager so that each gap
 * between neighbours and each outer edge gets one spacing. Every item gets top and left offsets.
 * Only items in the last line add the trailing offset along the scroll axis, and only items in the
 * last span add it on the other axis.
 */
package me.renrofen.libwidget.drawing;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int verticalSpacing;
    private int horizontalSpacing;

    public GridSpacingDecoration(int verticalSpacing, int horizontalSpacing) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        int spanCount = layoutManager.getSpanCount();
        // Items left over in a partial final line; zero means the last line is full. Example: 10
        // items in 3 spans gives extra 1, so only position 9 gets a bottom offset, while 9 items
        // gives positions 6 to 8.
        int extra = itemCount % spanCount;
        int position = parent.getChildAdapterPosition(view);
        if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
            if (extra == 0) {
                if (position > (itemCount - spanCount - 1)) {
                    outRect.bottom = verticalSpacing;
                }
            } else {
                if (position > (itemCount - extra - 1)) {
                    outRect.bottom = verticalSpacing;
                }
            }
            // Picks the last span by position alone, which holds only when each item takes one
            // span.
            if ((position + 1) % spanCount == 0) {
                outRect.right = horizontalSpacing;
            }
            outRect.top = verticalSpacing;
            outRect.left = horizontalSpacing;
        } else {
            // Same rules with axes swapped: the last line gets the right offset and the last span
            // gets the bottom one.
            if (extra == 0) {
                if (position > (itemCount - spanCount - 1)) {
                    outRect.right = horizontalSpacing;
                }
            } else {
                if (position > (itemCount - extra - 1)) {
                    outRect.right = horizontalSpacing;
                }
            }
            if ((position + 1) % spanCount == 0) {
                outRect.bottom = verticalSpacing;
            }
            outRect.top = verticalSpacing;
            outRect.left = horizontalSpacing;
        }
    }
}
