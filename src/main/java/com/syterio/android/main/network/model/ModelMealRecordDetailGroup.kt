package com.syterio.android.main.network.model

/**
 * A page of one day's take-meal orders, its total and the filter choices.
 */
class ModelMealRecordDetailGroup {
    var orderStat = OrderStat()
    var orderData = ArrayList<ModelMealRecordDetailData>()
    var initMealSection = LinkedHashMap<String, String>()
    var initDepartmentList = LinkedHashMap<String, String>()
    var initStatusList = LinkedHashMap<String, String>()

    class OrderStat {
        var total_dining = 0
    }
}
