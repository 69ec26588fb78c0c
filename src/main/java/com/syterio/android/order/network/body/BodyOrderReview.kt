/*
 * Paged review query filtering by company, date, meal section, audit status and name, with -1 and
 * empty defaults.
 */
package com.syterio.android.order.network.body

import com.syterio.android.business.network.body.BodyPager

class BodyOrderReview : BodyPager() {

    var companyId = -1
    var date = ""
    var mealSection = -1
    var auditStatus = -1
    var name = ""
}
