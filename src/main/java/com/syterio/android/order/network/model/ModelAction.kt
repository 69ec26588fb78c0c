/*
 * Mutable holder for order totals; the prices are strings and only the count is numeric.
 */
package com.syterio.android.order.network.model

class ModelAction {

    /**
     * 点餐数量
     */
    var totalNum = 0
    /**
     * 套餐总价
     */
    var totalPrice = ""
    /**
     * 励餐卷补贴
     */
    var totalSubsidy = ""
    /**
     * 点餐用餐你金额合计
     */
    var totalRealPrice = ""
    var cyMealType = ""
    var publishDay = ""


}
