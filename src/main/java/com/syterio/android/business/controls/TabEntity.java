/*
 * The tab bar library reads the title and icon resource ids through the three getters. The two
 * background ids are not part of that interface; LonelyCommonTabLayout reads them straight from
 * the public fields.
 */
package com.syterio.android.business.controls;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * A tab: title, selected and unselected icons, and optionally selected and unselected
 * backgrounds (0 for none).
 */
public class TabEntity implements CustomTabEntity {
    public String title;
    public int selectedIcon;
    public int unSelectedIcon;
    public int selectedBg;
    public int unSelectedBg;

    public TabEntity(String title, int selectedIcon, int unSelectedIcon) {
        // Delegates with 0 for both backgrounds, which LonelyCommonTabLayout takes as leaving the
        // tab's background unchanged.
        this(title, selectedIcon, unSelectedIcon, 0, 0);
    }

    public TabEntity(String title, int selectedIcon, int unSelectedIcon, int selectedBg, int unSelectedBg) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
        this.selectedBg = selectedBg;
        this.unSelectedBg = unSelectedBg;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }
}
