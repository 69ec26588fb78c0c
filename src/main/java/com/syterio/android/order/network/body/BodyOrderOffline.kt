/*
 * Paged query whose only added field, companyId, is a constructor parameter defaulting to -1.
 */
package com.syterio.android.order.network.body

import com.syterio.android.business.network.body.BodyPager

class BodyOrderOffline(
var    companyId:Int = -1
) : BodyPager() {

}
