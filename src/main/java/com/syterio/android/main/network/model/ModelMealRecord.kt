package com.syterio.android.main.network.model

/**
 * Take-meal figures of one day: orders, not taken (dining1) and taken (dining2).
 */
class ModelMealRecord {
    var publish_at = ""
    var total_num = 0
    var total_num_dining1 = 0
    var total_num_dining2 = 0
}
