/*
 * Serializable paged enterprise-order query filtering by company, business, date, name, department
 * and meal section. Here meal section is a string.
 */
package com.syterio.android.order.network.body

import com.syterio.android.business.network.body.BodyPager
import java.io.Serializable

class BodyOrderEnterprise:BodyPager(),Serializable{

    var companyId = -1
    var date = ""
    var businessId = -1
    var name = ""
    var department = ""
    var mealSection = ""
}
