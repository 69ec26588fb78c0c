/*
 * Paged order-list query adding a company filter that defaults to -1.
 */
package com.syterio.android.order.network.body

import com.syterio.android.business.network.body.BodyPager

class BodyOrder : BodyPager() {
    var companyId = -1
}
