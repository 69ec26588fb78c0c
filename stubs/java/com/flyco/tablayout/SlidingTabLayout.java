/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout.SlidingTabLayout), which the registry does not
 * serve for the support library. Written for this project from its callers: only the members the
 * app's code calls.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Scrollable tab strip for a support ViewPager: one tab per page, titled with the adapter's page
 * title. Tapping a tab shows its page; paging selects the tab and draws a line under it.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseIntArray mMsgCounts = new SparseIntArray();
    private final SparseArray<float[]> mMsgMargins = new SparseArray<>();
    private ViewPager mViewPager;
    private int mCurrentTab;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // The XML attributes go only to HorizontalScrollView; the library's own tab attributes
        // (indicator, text colours and sizes, equal spacing) have no effect here.
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(TabCell.TEXT_SELECTED);
    }

    public void setViewPager(ViewPager vp) {
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = vp;
        vp.addOnPageChangeListener(this);
        buildTabs();
    }

    private void buildTabs() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            CharSequence pageTitle = adapter.getPageTitle(i);
            TabCell cell = new TabCell(getContext(), pageTitle == null ? "" : pageTitle.toString());
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager.getCurrentItem() != position) {
                        mViewPager.setCurrentItem(position);
                    }
                }
            });
            // Weight 1 with fillViewport makes tabs share any spare width of the strip, as the
            // library does only when equal spacing is set; otherwise it keeps each tab at its own
            // width.
            mTabsContainer.addView(cell, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
            float[] margin = mMsgMargins.get(i);
            if (margin != null) {
                cell.setMsgMargin(margin[0], margin[1]);
            }
            if (mMsgCounts.indexOfKey(i) >= 0) {
                cell.showMsg(mMsgCounts.get(i));
            }
        }
        mCurrentTab = mViewPager.getCurrentItem();
        updateTabs();
    }

    /**
     * Shows num on the tab's badge (a dot for 0 or less). The count is kept until the tabs exist.
     */
    public void showMsg(int position, int num) {
        mMsgCounts.put(position, num);
        TabCell cell = cellAt(position);
        if (cell != null) {
            cell.showMsg(num);
        }
    }

    public void hideMsg(int position) {
        mMsgCounts.delete(position);
        TabCell cell = cellAt(position);
        if (cell != null) {
            cell.hideMsg();
        }
    }

    /**
     * Places the tab's badge leftPadding dp right of the title and bottomPadding dp below the
     * title's top.
     */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        mMsgMargins.put(position, new float[]{leftPadding, bottomPadding});
        TabCell cell = cellAt(position);
        if (cell != null) {
            cell.setMsgMargin(leftPadding, bottomPadding);
        }
    }

    private TabCell cellAt(int position) {
        if (position < 0 || position >= mTabsContainer.getChildCount()) {
            return null;
        }
        return (TabCell) mTabsContainer.getChildAt(position);
    }

    private void updateTabs() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TabCell) mTabsContainer.getChildAt(i)).setSelectedState(i == mCurrentTab);
        }
        TabCell current = cellAt(mCurrentTab);
        if (current != null && current.getWidth() > 0) {
            smoothScrollTo(current.getLeft() - (getWidth() - current.getWidth()) / 2, 0);
        }
        invalidate();
    }

    /**
     * Empty here, so the indicator and scroll move only once a page is selected; the library
     * follows the swipe with them as the page scrolls.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentTab = position;
        updateTabs();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        TabCell cell = cellAt(mCurrentTab);
        if (cell == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float left = mTabsContainer.getLeft() + cell.getLeft() + cell.getPaddingLeft();
        float right = mTabsContainer.getLeft() + cell.getRight() - cell.getPaddingRight();
        float bottom = mTabsContainer.getTop() + cell.getBottom();
        canvas.drawRect(left, bottom - 2 * density, right, bottom, mIndicatorPaint);
    }
}
