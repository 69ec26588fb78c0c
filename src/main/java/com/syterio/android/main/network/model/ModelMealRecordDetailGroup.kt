package com.syterio.android.main.network.model

/**
 * A page of one day's take-meal orders, its total and the filter choices. Meal sections and
 * statuses are keyed by their numeric code, which the filters send back; departments by name.
 */
class ModelMealRecordDetailGroup {
    var orderStat = OrderStat()
    var orderData = ArrayList<ModelMealRecordDetailData>()
    var initMealSection = LinkedHashMap<Int, String>()
    var initDepartmentList = LinkedHashMap<String, String>()
    var initStatusList = LinkedHashMap<Int, String>()

    class OrderStat {
        var total_dining = 0
    }
}
