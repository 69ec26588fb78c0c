/*
 * Stand-in for viewpagerlib (com.zhengsr.viewpagerlib), which the registry does not serve.
 * Written for this project from its callers: only the members the app's code calls.
 */
package com.zhengsr.viewpagerlib.indicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page; the current page's dot is dark.
 */
public class NormalIndicator extends LinearLayout {

    private static final int COLOR_SELECTED = 0xFF666666;
    private static final int COLOR_NORMAL = 0xFFCCCCCC;

    public NormalIndicator(Context context) {
        this(context, null);
    }

    public NormalIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * One dot per page.
     */
    public void setPageCount(int count) {
        removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(COLOR_NORMAL);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            addView(dot, params);
        }
    }

    public void setCurrentPage(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            ((GradientDrawable) dot.getBackground()).setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            dot.setSelected(i == position);
        }
    }
}
