/*
 * Keeps its own reference to the tab entities. After the library builds the tabs in setTabData,
 * and after every setCurrentTab, updateBackgrounds walks the tab views and applies each
 * TabEntity's background id. Entities of other CustomTabEntity types, and background ids of 0, are
 * skipped, so those tabs keep whatever background they had.
 */
package com.syterio.android.business.controls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.syterio.android.business.controls.TabEntity;

import java.util.ArrayList;

/**
 * Tab bar whose tabs also take the selected or unselected background their TabEntity names.
 */
public class LonelyCommonTabLayout extends CommonTabLayout {

    private ArrayList<CustomTabEntity> tabEntities;

    public LonelyCommonTabLayout(Context context) {
        this(context, null);
    }

    public LonelyCommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
        this.tabEntities = tabEntitys;
        super.setTabData(tabEntitys);
        updateBackgrounds();
    }

    @Override
    public void setCurrentTab(int currentTab) {
        super.setCurrentTab(currentTab);
        updateBackgrounds();
    }

    private void updateBackgrounds() {
        if (tabEntities == null) {
            return;
        }
        // Relies on the library's first child being the container that holds one view per tab in
        // data order; the loop stops at the shorter of the two counts.
        ViewGroup tabs = (ViewGroup) getChildAt(0);
        for (int i = 0; i < tabEntities.size() && i < tabs.getChildCount(); i++) {
            if (tabEntities.get(i) instanceof TabEntity) {
                TabEntity entity = (TabEntity) tabEntities.get(i);
                int background = i == getCurrentTab() ? entity.selectedBg : entity.unSelectedBg;
                if (background != 0) {
                    tabs.getChildAt(i).setBackgroundResource(background);
                }
            }
        }
    }
}
