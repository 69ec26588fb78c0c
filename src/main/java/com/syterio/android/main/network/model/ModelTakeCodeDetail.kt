package com.syterio.android.main.network.model

/**
 * One of my orders with its take-meal code (status 0 none needed, 1 to take, 2 taken) and dishes.
 */
class ModelTakeCodeDetail {
    var customer_name = ""
    var user_department = ""
    var menu_type = 0
    var business_name = ""
    var diningcode_status = 0
    var diningcode = ""
    var diningcode_qrcode = ""
    var menu_info = LinkedHashMap<String, ModelMenu>()

    class ModelMenu {
        var name = ""
        var number = 0
    }
}
