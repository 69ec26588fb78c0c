/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout), which the registry does not serve for the
 * support library. Written for this project from its callers: only the members the app's code
 * calls.
 */
package com.flyco.tablayout.listener;

/**
 * Called when the user taps a tab: onTabSelect for another tab, onTabReselect for the current one.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
