/*
 * Paged request fields: a company id defaulting to 0 and an optional name left null.
 */
package com.syterio.android.main.network.body

import com.syterio.android.business.network.body.BodyPager

class BodyPersonnel : BodyPager() {
    var companyId = 0
    var name: String? = null
}
