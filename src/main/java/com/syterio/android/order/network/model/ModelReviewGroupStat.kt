/*
 * Serializable summary with an integer count and a string price.
 */
package com.syterio.android.order.network.model

import java.io.Serializable

class ModelReviewGroupStat:Serializable{

    var total_num = 0
    var total_price = ""

}
