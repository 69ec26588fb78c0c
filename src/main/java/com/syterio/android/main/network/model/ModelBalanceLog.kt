package com.syterio.android.main.network.model

/**
 * The amount is a Double starting at 0.0; the text fields start as empty strings, never null.
 */
class ModelBalanceLog {
    var action_balance = 0.0 //操作平衡  消费金额
    var order_number = "" //交易编号 订单号
    var balance_type = "" //余额类型
    var logdate = "" //操作日期
}
