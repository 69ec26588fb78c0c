/*
 * Carries one public int, type, which the only constructor sets.
 */
package com.syterio.android.business.controls.eventbus.model;

public class EventRefreshWxPay {
    public int type=0;

    public EventRefreshWxPay(int type) {
        this.type = type;
    }
}
