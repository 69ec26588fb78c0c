/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which the registry does
 * not serve. Written for this project from its callers: only the members the app's code calls.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * The view shown above the content while it is pulled down and while it refreshes.
 */
public interface RefreshHeader {

    View getView();

    void setPrimaryColors(int... colors);

    /**
     * While pulled: 1 means far enough that releasing starts a refresh.
     */
    void onMoving(float percent);

    void onRefreshing(boolean refreshing);
}
