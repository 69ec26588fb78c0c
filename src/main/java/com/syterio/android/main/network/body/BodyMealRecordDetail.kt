/*
 * Paged filter fields; numbers default to 0 except companyId, which starts at -1, and strings
 * default to empty.
 */
package com.syterio.android.main.network.body

import com.syterio.android.business.network.body.BodyPager

class BodyMealRecordDetail : BodyPager() {
    var diningcodeStatus = 0
    var mealSection = 0
    var companyId = -1
    var date = ""
    var customerName = ""
    var department = ""
    var businessName = ""
}
