package com.syterio.android.business.controls.eventbus.model;

/**
 * Unpaid order count for the order tab at index.
 */
public class EventRefreshOrdrUnread {
    private int count;
    private int index;

    public EventRefreshOrdrUnread(int count, int index) {
        this.count = count;
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }
}
