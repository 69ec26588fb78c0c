/*
 * Unpaged user fields; the ids default to 0, while the strings, userStatus and userType start as
 * null.
 */
package com.syterio.android.main.network.body

class BodyUserAdd {
    var companyId = 0
    var department: String? = null
    var name: String? = null
    var phone: String? = null
    var email: String? = null
    var billCompanyId = 0
    var mealSection: String? = null
    var userStatus: Int? = null
    var userType: Int? = null
    var userId = 0
}
