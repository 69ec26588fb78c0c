/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which the registry does
 * not serve. Written for this project from its callers: only the members the app's code calls.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * The view shown below the content while it is pulled up and while more is loading.
 */
public interface RefreshFooter {

    View getView();

    void setPrimaryColors(int... colors);

    /**
     * While pulled: 1 means far enough that releasing starts loading.
     */
    void onMoving(float percent);

    void onLoading(boolean loading);
}
