package com.syterio.android.main.network.model

/**
 * A page of take-meal days.
 */
class ModelMealRecordGroup {
    var orderData = ArrayList<ModelMealRecord>()
}
