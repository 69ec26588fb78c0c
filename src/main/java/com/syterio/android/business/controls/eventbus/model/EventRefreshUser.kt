/*
 * Serializable event payload holding one Long type value, set through its constructor and shown by
 * toString.
 */
package com.syterio.android.business.controls.eventbus.model

import java.io.Serializable

class EventRefreshUser : Serializable {
    var type: Long = 0


    constructor(type: Long) {
        this.type = type
    }

    override fun toString(): String {
        return "EventRefreshUser{" +
                "type=" + type + '}'
    }
}
