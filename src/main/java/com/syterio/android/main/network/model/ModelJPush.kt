/*
 * Push payload fields; companyId defaults to 0 and the strings to null.
 */
package com.syterio.android.main.network.model

class ModelJPush {
    var companyId = 0
    var companyName: String? = null
    var message: String? = null
    var pushType: String? = null
}
