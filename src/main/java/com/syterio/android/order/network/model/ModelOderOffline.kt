/*
 * Holds one offline barcode order's fields; only created_at may be null.
 */
package com.syterio.android.order.network.model

class ModelOderOffline {

    var company_id = 0
    var menu_type = 0
    var pay_type = 0
    var barcode_order_number = ""
    var business_name = ""
    var barcode_real_price = ""
    var created_at :String?=null


}
