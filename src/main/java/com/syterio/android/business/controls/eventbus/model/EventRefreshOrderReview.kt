package com.syterio.android.business.controls.eventbus.model

/**
 * Pending review count for the review tab at index.
 */
class EventRefreshOrderReview(val count: Int, val index: Int)
