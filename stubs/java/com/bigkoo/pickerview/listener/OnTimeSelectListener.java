/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which the registry does not serve.
 * Written for this project from its callers: only the members the app's code calls.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Called when the user submits a time; v is the submit button.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
