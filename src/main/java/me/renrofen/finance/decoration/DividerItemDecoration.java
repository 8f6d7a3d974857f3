/*
 * Draws a divider drawable between RecyclerView children, taking the drawable from the theme's
 * listDivider attribute. The constructor loads the drawable and checks the orientation.
 * getItemOffsets reserves space after each child. onDraw calls drawHorizontal for vertical lists,
 * drawing a line under each child, and drawVertical for horizontal lists, drawing a line to the
 * right of each child.
 */
package me.renrofen.finance.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * DividerItemDecoration is a {@link RecyclerView.ItemDecoration}
 * that can be used as a divider between items of a LinearLayoutManager.
 * It supports both {@link #HORIZONTAL} and {@link #VERTICAL} orientations.
 * <p>
 * <pre>
 *     mDividerItemDecoration = new DividerItemDecoration(context, mLayoutManager.getOrientation());
 *     mRecyclerView.addItemDecoration(mDividerItemDecoration);
 * </pre>
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Attribute set passed to obtainStyledAttributes; index 0 of the resulting TypedArray is the
     * theme's listDivider drawable.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * These match LinearLayoutManager's HORIZONTAL (0) and VERTICAL (1), so its getOrientation()
     * result can be passed straight in.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private Drawable divider;

    private int orientation;

    /**
     * Line thickness in pixels, used only by drawHorizontal; getItemOffsets sizes the gap from the
     * drawable's intrinsic height instead.
     */
    private int dividerHeight = 1;

    public void setDividerHeight(int h){
        dividerHeight = h;
    }


    /**
     * Default divider will be used
     */
    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // A TypedArray is pooled and must be recycled once the drawable has been read.
        a.recycle();
        // Goes through setOrientation, so an invalid value throws from the constructor.
        setOrientation(orientation);
    }

    // Reserves room for the divider after each item
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    // Draws the dividers for the current orientation
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == VERTICAL) {
            drawHorizontal(c,parent);
        } else {
            drawVertical(c,parent);
        }
    }

    /**
     * Each divider spans the parent's padded height and starts at the child's right edge plus its
     * right margin; its width is the drawable's intrinsic height.
     */
    public void drawVertical(Canvas c, RecyclerView parent){
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Example: with dividerHeight 1, a child with bottom 200 and bottomMargin 8 gets bounds from
     * top 208 to bottom 209, running from the left padding to the width minus the right padding.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent){
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void setOrientation(int orientation) {
        // Any value other than 0 or 1 is rejected with an IllegalArgumentException.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

}
