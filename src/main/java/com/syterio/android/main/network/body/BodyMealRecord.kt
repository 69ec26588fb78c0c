/*
 * Paged request fields for a company and a date range; unset values are -1 and empty.
 */
package com.syterio.android.main.network.body

import com.syterio.android.business.network.body.BodyPager

class BodyMealRecord : BodyPager() {
    var companyId = -1
    var bdate = ""
    var edate = ""
}
