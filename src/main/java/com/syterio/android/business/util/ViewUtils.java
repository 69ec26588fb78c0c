/*
 * Helpers that look up views by id inside a View, Dialog or Activity, set their text, and adjust
 * SmartRefreshLayout and SearchView styling. setText relies on findViewById, so any root type that
 * findViewById supports works for both.
 */
package com.syterio.android.business.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.support.annotation.IdRes;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * 用于处理View的工具类
 */
public class ViewUtils {

    /**
     * 根据id设置控件文字
     */
    public static TextView setText(Object root, @IdRes int id, Object value) {
        // A root of an unsupported type or a missing id yields null, and then the text is skipped;
        // any value, including null, is turned into text with String.valueOf, so null shows as
        // "null".
        final TextView view = findViewById(root, id);
        if (view != null) {
            view.setText(String.valueOf(value));
        }
        return view;
    }

    /**
     * 根据id查找控件
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(Object root, int id) {
        // Checks the supported root types in order and returns null for any other; the cast to T
        // is unchecked, so asking for the wrong view class fails with ClassCastException only
        // where the result is used.
        if (root instanceof View) {
            return (T) ((View) root).findViewById(id);
        }
        if (root instanceof Dialog) {
            return (T) ((Dialog) root).findViewById(id);
        }
        if (root instanceof Activity) {
            return (T) ((Activity) root).findViewById(id);
        }
        return null;
    }

    /**
     * 设置刷新控件的状态
     */
    public static void setRefreshViewState(SmartRefreshLayout refreshLayout) {
        // Ends both the load-more and the refresh animation, so one call suits whichever kind of
        // request has just finished.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    /**
     * 设置search_view的样式
     */
    public static void setSearchViewStyle(Resources resources, SearchView.SearchAutoComplete searchAutoComplete) {
        //更改搜索框hint文字的颜色
        searchAutoComplete.setHintTextColor(resources.getColor(android.R.color.darker_gray));
        //更改搜索框输入文字时的字体颜色
        searchAutoComplete.setTextColor(resources.getColor(android.R.color.black));
        //更改搜索框输入文字时的字体大小
        searchAutoComplete.setTextSize(14);
    }

}
