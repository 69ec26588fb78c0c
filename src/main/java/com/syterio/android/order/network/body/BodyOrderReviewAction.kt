package com.syterio.android.order.network.body

class BodyOrderReviewAction {
    var orderId = ""
    /**
     * The default 0 means pending submission unless the caller sets another status.
     */
    var auditStatus = 0 //	是	Integer		0: 待提交 1：待审核 2：审核拒绝 3：成功
    var refuseReasion = "" //		String		订单拒绝理由
    var companyId = 0
    var mealSection =0 //	是	Integer		0 早餐1 中餐 2 晚餐
}
