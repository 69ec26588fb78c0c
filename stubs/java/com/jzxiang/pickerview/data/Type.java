/*
 * Stand-in for TimePickerDialog (com.jzxiang.pickerview), which the registry does not serve.
 * Written for this project from its callers: only the members the app's code calls.
 */
package com.jzxiang.pickerview.data;

/**
 * Which wheels the dialog shows.
 */
public enum Type {
    YEAR_MONTH_DAY
}
