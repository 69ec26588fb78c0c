/*
 * Pairs a list of orders with a count of unpaid orders.
 */
package com.syterio.android.order.network.model

import java.util.ArrayList

data class ModelOrderGroup(
    var dataList: ArrayList<ModelOrder>,
    var unpaidOrderNum:Int,
)
