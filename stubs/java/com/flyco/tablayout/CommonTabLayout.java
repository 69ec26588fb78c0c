/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout.CommonTabLayout), which the registry does not
 * serve for the support library. Written for this project from its callers: only the members the
 * app's code calls.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * A row of equal tabs built from {@link CustomTabEntity} items (not tied to a ViewPager).
 * Tapping a tab selects it and calls the listener; setCurrentTab selects without calling it.
 * Without icons, a line is drawn under the selected tab.
 */
public class CommonTabLayout extends FrameLayout {

    private final LinearLayout mTabsContainer;
    private final ArrayList<CustomTabEntity> mTabEntitys = new ArrayList<>();
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseIntArray mMsgCounts = new SparseIntArray();
    private final SparseArray<float[]> mMsgMargins = new SparseArray<>();
    private int mCurrentTab;
    private boolean mIconVisible = true;
    private OnTabSelectListener mListener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // The XML attributes go only to FrameLayout; the library also reads its own tab attributes
        // (text colours and sizes, indicator styling) from them, so none of those take effect
        // here.
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(TabCell.TEXT_SELECTED);
    }

    /**
     * Builds one tab per entity; the first is selected.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
        if (tabEntitys == null || tabEntitys.size() == 0) {
            throw new IllegalStateException("TabEntitys can not be NULL or EMPTY !");
        }
        mTabEntitys.clear();
        mTabEntitys.addAll(tabEntitys);
        mTabsContainer.removeAllViews();
        for (int i = 0; i < mTabEntitys.size(); i++) {
            final int position = i;
            TabCell cell = new TabCell(getContext(), mTabEntitys.get(i).getTabTitle());
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurrentTab != position) {
                        setCurrentTab(position);
                        if (mListener != null) {
                            mListener.onTabSelect(position);
                        }
                    } else if (mListener != null) {
                        mListener.onTabReselect(position);
                    }
                }
            });
            mTabsContainer.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            float[] margin = mMsgMargins.get(i);
            if (margin != null) {
                cell.setMsgMargin(margin[0], margin[1]);
            }
            if (mMsgCounts.indexOfKey(i) >= 0) {
                cell.showMsg(mMsgCounts.get(i));
            }
        }
        if (mCurrentTab >= mTabEntitys.size()) {
            mCurrentTab = 0;
        }
        updateTabs();
    }

    public void setCurrentTab(int currentTab) {
        if (currentTab < 0 || currentTab >= mTabsContainer.getChildCount()) {
            mCurrentTab = currentTab;
            return;
        }
        mCurrentTab = currentTab;
        updateTabs();
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void setIconVisible(boolean iconVisible) {
        mIconVisible = iconVisible;
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    /**
     * Shows num on the tab's badge (a dot for 0 or less). The count is kept if the tabs are
     * rebuilt.
     */
    public void showMsg(int position, int num) {
        mMsgCounts.put(position, num);
        // A position outside the tabs only records the count here, to be shown if setTabData later
        // builds that tab; the library moves a position past the end to the last tab instead.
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
            TabCell cell = (TabCell) mTabsContainer.getChildAt(i);
            boolean selected = i == mCurrentTab;
            cell.setSelectedState(selected);
            CustomTabEntity entity = mTabEntitys.get(i);
            if (mIconVisible) {
                cell.icon.setVisibility(View.VISIBLE);
                cell.icon.setImageResource(selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            } else {
                cell.icon.setVisibility(View.GONE);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        TabCell cell = cellAt(mCurrentTab);
        // The library draws its indicator whether or not icons are shown; here it is drawn only
        // without icons, half the tab's width, centred and 2 dp high.
        if (mIconVisible || cell == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float width = cell.getWidth() / 2f;
        float left = mTabsContainer.getLeft() + cell.getLeft() + (cell.getWidth() - width) / 2f;
        float bottom = mTabsContainer.getTop() + cell.getBottom();
        canvas.drawRect(left, bottom - 2 * density, left + width, bottom, mIndicatorPaint);
    }
}
