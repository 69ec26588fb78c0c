/*
 * Paged request fields for a company, a type and a date range, defaulting to -1 and empty strings.
 */
package com.syterio.android.main.network.body

import com.syterio.android.business.network.body.BodyPager

class BodyBalance : BodyPager() {
    var companyId = -1
    var type = -1
    var bdate = ""
    var edate = ""
}
