/*
 * Stand-in for viewpagerlib (com.zhengsr.viewpagerlib), which the registry does not serve.
 * Written for this project from its callers: only the members the app's code calls.
 */
package com.zhengsr.viewpagerlib.callback;

import android.view.View;

/**
 * Fills one page: view is the page inflated from the layout, data its item.
 */
public interface PageHelperListener<T> {
    void getItemView(View view, T data);
}
