/*
 * Pairs a list of orders with one ModelReviewGroupStat summary.
 */
package com.syterio.android.order.network.model

import java.util.ArrayList

data class ModelOrderReviewGroup(

    var orderData: ArrayList<ModelOrder>,
    var orderStat:ModelReviewGroupStat,
)
