/*
 * Stand-in for TimePickerDialog (com.jzxiang.pickerview), which the registry does not serve.
 * Written for this project from its callers: only the members the app's code calls.
 */
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

/**
 * Called when the user confirms a date, with its time in milliseconds.
 */
public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
