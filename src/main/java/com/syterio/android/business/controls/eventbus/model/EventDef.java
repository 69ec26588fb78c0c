/*
 * Holds no state and is Serializable; only its type carries meaning.
 */
package com.syterio.android.business.controls.eventbus.model;

import java.io.Serializable;

public class EventDef implements Serializable {
    public EventDef() {
    }
}
