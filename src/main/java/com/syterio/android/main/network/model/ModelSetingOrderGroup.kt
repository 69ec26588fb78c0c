package com.syterio.android.main.network.model

/**
 * The weekly order reminders: the master switch and each weekday's meal sections.
 */
class ModelSetingOrderGroup {
    var allOrderNotify = 0
    var dataConfig = ArrayList<ModelSettingOrder>()
}
