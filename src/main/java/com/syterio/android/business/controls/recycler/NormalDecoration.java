/*
 * Subclasses tell which section a position belongs to through getHeaderName, and header views come
 * from OnDecorationHeadDraw. Until that callback is set, nothing is reserved or drawn. Each time a
 * header is needed it is fetched, measured to the list's inner width and laid out at the origin,
 * because a view never added to the hierarchy has no size of its own. getItemOffsets reserves the
 * header height above each section's first row. onDrawOver paints headers on top of the rows and
 * tracks the pinned name.
 */
package com.syterio.android.business.controls.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

/**
 * Section headers for a vertical list. Rows with equal getHeaderName form a section; the first
 * row of each section gets room for its header view above it, and the header of the section at
 * the top stays pinned while its rows scroll under it (pushed up by the next header). The
 * OnHeaderChangeListener hears the name of the pinned section whenever it changes.
 */
public abstract class NormalDecoration extends RecyclerView.ItemDecoration {

    public interface OnDecorationHeadDraw {
        View getHeaderView(int position);
    }

    public interface OnHeaderChangeListener {
        void headerChange(String tag);
    }

    private OnDecorationHeadDraw onDecorationHeadDraw;
    private OnHeaderChangeListener onHeaderChangeListener;
    /**
     * Last name passed to the change listener. It starts as null, so the first non-null name drawn
     * in the pinned slot is reported.
     */
    private String pinnedHeader;

    public abstract String getHeaderName(int pos);

    public void setOnDecorationHeadDraw(OnDecorationHeadDraw onDecorationHeadDraw) {
        this.onDecorationHeadDraw = onDecorationHeadDraw;
    }

    public void setOnHeaderChangeListener(OnHeaderChangeListener onHeaderChangeListener) {
        this.onHeaderChangeListener = onHeaderChangeListener;
    }

    private boolean isFirstInSection(int pos) {
        // Position 0 always starts a section. Any other row starts one when its name differs from
        // the previous row's, so names must be grouped: A, A, B, A gives three sections.
        return pos == 0 || !TextUtils.equals(getHeaderName(pos), getHeaderName(pos - 1));
    }

    private View measuredHeader(RecyclerView parent, int pos) {
        View header = onDecorationHeadDraw.getHeaderView(pos);
        // Before the first layout getWidth is 0, so the measured width is used; padding is then
        // subtracted, and a negative result is clamped to 0 below.
        int width = parent.getWidth() > 0 ? parent.getWidth() : parent.getMeasuredWidth();
        width -= parent.getPaddingLeft() + parent.getPaddingRight();
        header.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        if (onDecorationHeadDraw != null && pos != RecyclerView.NO_POSITION && isFirstInSection(pos)) {
            outRect.set(0, measuredHeader(parent, pos).getMeasuredHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (onDecorationHeadDraw == null) {
            return;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        int itemCount = adapter == null ? 0 : adapter.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos == RecyclerView.NO_POSITION || pos >= itemCount) {
                continue;
            }
            // The first attached child is treated as the row under the pinned header, whether or
            // not it starts a section.
            boolean pinned = i == 0;
            if (!pinned && !isFirstInSection(pos)) {
                continue;
            }
            View header = measuredHeader(parent, pos);
            int height = header.getMeasuredHeight();
            int top = child.getTop() - height;
            if (pinned) {
                // The clamp keeps the pinned header at the top padding while its row scrolls up
                // under it.
                top = Math.max(parent.getPaddingTop(), top);
                // The next section's header pushes the pinned one up.
                if (pos + 1 < itemCount && isFirstInSection(pos + 1)) {
                    // Example with top padding 0: a 40 px header over a last row spanning 10 to 30
                    // gives top = max(0, -30) = 0, then min(0, 30 - 40) = -10, so the header
                    // slides up.
                    top = Math.min(top, child.getBottom() - height);
                }
                String name = getHeaderName(pos);
                // The listener fires only on a change, so scrolling within one section reports it
                // once.
                if (!TextUtils.equals(name, pinnedHeader)) {
                    pinnedHeader = name;
                    if (onHeaderChangeListener != null) {
                        onHeaderChangeListener.headerChange(name);
                    }
                }
            }
            // save and restore keep the translation from shifting later headers or other drawing
            // on this canvas.
            c.save();
            c.translate(parent.getPaddingLeft(), top);
            header.draw(c);
            c.restore();
        }
    }
}
