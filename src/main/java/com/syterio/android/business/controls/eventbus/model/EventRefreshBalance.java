/*
 * Holds no state; only its type distinguishes it from other objects.
 */
package com.syterio.android.business.controls.eventbus.model;

public class EventRefreshBalance {
    public EventRefreshBalance() {
    }
}
