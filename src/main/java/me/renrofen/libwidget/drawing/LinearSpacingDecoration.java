/*
 * A RecyclerView item decoration for a LinearLayoutManager list. It gives every item one spacing
 * on its leading side and on both cross-axis sides, plus a trailing spacing on the last item, so
 * neighbouring items are separated by one gap and the list ends are padded.
 */
package me.renrofen.libwidget.drawing;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LinearSpacingDecoration extends RecyclerView.ItemDecoration {
    private int verticalSpacing;
    private int horizontalSpacing;

    public LinearSpacingDecoration(int verticalSpacing, int horizontalSpacing) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
            // Only the last adapter position gets the bottom offset, so 5 items yield 5 top gaps
            // and one bottom gap.
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) { //last item
                outRect.bottom = verticalSpacing;
            }
            outRect.top = verticalSpacing;
            outRect.right = outRect.left = horizontalSpacing;
        } else {
            // Horizontal lists swap axes: each item gets left, top and bottom offsets, and the
            // last one also gets a right offset.
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                outRect.right = horizontalSpacing;
            }
            outRect.top = outRect.bottom = verticalSpacing;
            outRect.left = horizontalSpacing;
        }
    }
}
