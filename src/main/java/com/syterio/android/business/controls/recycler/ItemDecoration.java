/*
 * The Builder collects the color, the height and margins in dp, and the positions that get a line
 * above. The constructor converts these to pixels once, using the system display density.
 * getItemOffsets reserves dividerHeight below each row, and also above it for listed positions.
 * onDraw fills those bands, inset by the parent's padding plus the margins.
 */
package com.syterio.android.business.controls.recycler;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider lines of a vertical list: one below every row, and one above each row listed in
 * positions. Height and margins are in dp.
 */
public class ItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dividerHeight;
    private final int marginLeft;
    private final int marginRight;
    private final long[] positions;

    public ItemDecoration(Builder builder) {
        // Resources.getSystem gives the device's display metrics without needing a Context.
        float density = Resources.getSystem().getDisplayMetrics().density;
        paint.setColor(builder.color);
        // Clamping to at least 1 px keeps a thin line visible: 0.2 dp at density 2 is 0.4, which
        // rounds to 0, so 1 is used.
        dividerHeight = Math.max(1, Math.round(builder.dividerHeight * density));
        marginLeft = Math.round(builder.marginLeft * density);
        marginRight = Math.round(builder.marginRight * density);
        positions = builder.positions;
    }

    /**
     * Linear scan done for every row on each layout and draw pass; an empty array means no top
     * lines. NO_POSITION (-1) matches only if -1 was listed.
     */
    private boolean hasTopLine(int position) {
        for (long p : positions) {
            if (p == position) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, hasTopLine(position) ? dividerHeight : 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int bottom = child.getBottom();
            c.drawRect(left, bottom, right, bottom + dividerHeight, paint);
            // Fills the band above the row that getItemOffsets reserved, from top - dividerHeight
            // up to the row's top.
            if (hasTopLine(parent.getChildAdapterPosition(child))) {
                c.drawRect(left, child.getTop() - dividerHeight, right, child.getTop(), paint);
            }
        }
    }

    public static class Builder {
        private int color;
        /**
         * Default height is 1 dp; color defaults to 0, which is fully transparent.
         */
        private float dividerHeight = 1;
        private float marginLeft;
        private float marginRight;
        private long[] positions = new long[0];

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setDividerHeight(float dividerHeight) {
            this.dividerHeight = dividerHeight;
            return this;
        }

        public Builder setPositions(long[] positions) {
            this.positions = positions;
            return this;
        }

        public Builder setMarginLeft(float marginLeft) {
            this.marginLeft = marginLeft;
            return this;
        }

        public Builder setMarginRight(float marginRight) {
            this.marginRight = marginRight;
            return this;
        }
    }
}
