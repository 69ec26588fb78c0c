/*
 * Serializable body for confirming an order: address, tableware choice, reservation flag and date,
 * meal section, and the split between balance payment and actual payment.
 */
package com.syterio.android.order.network.body

import java.io.Serializable

class BodyConfirm : Serializable {
    var addressId :Int  = 0//地址id
    var isTableware : Int = 0 //是否要餐具
    var isReserve = ""//是否是预定

    var time = ""

    var address = ""//地址

    var balancePayPrice = 0.0   //工业个人合计

    var reserveDate = ""
    var orderNumber = ""


    var isBalancePay = 0 //是否使用余额
    var payPrice = 0.0 //实际付款

    var tablewareStatus  = 0 //餐具
    var companyId = 0
    var mealSection = 0
}
