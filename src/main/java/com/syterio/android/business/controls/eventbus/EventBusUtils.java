package com.syterio.android.business.controls.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus shortcuts used by the screens.
 */
public class EventBusUtils {

    /**
     * Registers once; a second call for the same subscriber is ignored.
     */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(Object event) {
        post(event, false);
    }

    /**
     * A sticky event is also kept for subscribers that register later.
     */
    public static void post(Object event, boolean sticky) {
        if (sticky) {
            EventBus.getDefault().postSticky(event);
        } else {
            EventBus.getDefault().post(event);
        }
    }

    public static <T> void removeStickyEvent(Class<T> eventType) {
        EventBus.getDefault().removeStickyEvent(eventType);
    }
}
