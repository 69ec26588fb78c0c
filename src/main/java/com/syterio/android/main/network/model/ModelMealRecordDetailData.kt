package com.syterio.android.main.network.model

/**
 * One order of a take-meal day: who, which canteen, whether taken (1 not taken) and its dishes.
 */
class ModelMealRecordDetailData {
    var customer_name = ""
    var user_department = ""
    var business_name = ""
    var diningcode_status = 0
    var menu_type = 0
    var menuInfo = LinkedHashMap<String, MenuInfoBean>()

    class MenuInfoBean {
        var name = ""
        var number = 0
    }
}
