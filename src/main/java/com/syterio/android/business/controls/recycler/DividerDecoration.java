/*
 * getItemOffsets reserves the gap beside each row, and onDraw paints a rectangle of the same size
 * into that gap. Both use the same isLast test, so the final adapter item gets neither the space
 * nor the line.
 */
package com.syterio.android.business.controls.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Gap of size pixels after every row but the last, filled with color. LinearLayout.HORIZONTAL
 * draws horizontal lines between stacked rows, LinearLayout.VERTICAL vertical lines between
 * columns.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    public DividerDecoration(Context context, int orientation, int size, int color) {
        this.orientation = orientation;
        this.size = size;
        paint.setColor(color);
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Compares the view's adapter position with the last index; for 10 items only position 9
        // matches. With no adapter the result is false, so every row gets a gap.
        return adapter != null && parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayout.HORIZONTAL) {
            // Bottom offset of size pixels; onDraw fills exactly the band from the child's bottom
            // to bottom + size.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            if (orientation == LinearLayout.HORIZONTAL) {
                // Uses the child's layout bounds, which do not include any translation, and draws
                // under the rows because this is onDraw and not onDrawOver.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
