/*
 * Order-creation result; payment flags are strings defaulting to "0", amounts are doubles.
 */
package com.syterio.android.order.network.model

class ModelOrderCreate {

    var isOnlinePay = "0"
    var totalOnlinePrice = 0.0
    var orderNumber = ""
    var isReserve = "0"
    var balancePayPrice = 0.0

}
