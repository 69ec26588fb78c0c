/*
 * Contract for activities that wrap a layout with an optional title bar and status bar spacer, set
 * the title text and set the background colour.
 */
package com.syterio.android.business.base;

import android.support.annotation.ColorInt;

public interface IDecorator {
    void setContentViewOption(int layoutId);

    void setContentViewOption(int layoutId, boolean hasTitleLayout);

    void setContentViewOption(int layoutId, boolean hasTitle, boolean isStatusBar);

    void setActivityTitle(CharSequence title);

    void setActivityTitle(int titleId);

    void setBackgroundColor(@ColorInt int bgColor);
}
