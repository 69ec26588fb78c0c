package com.syterio.android.order.network.body

class BodyAction {
    var companyId = 0 //公司id
    var reserveDate ="" //预定日期
    var mealSection =0//餐段
}
