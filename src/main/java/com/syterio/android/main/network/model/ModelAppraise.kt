/*
 * Appraisal fields, all nullable strings except content, which starts empty.
 */
package com.syterio.android.main.network.model

class ModelAppraise {
    var quality: String? = null
    var service_score: String? = null
    var prescription: String? = null
    var business_id: String? = null
    var content = ""
    var business_logo: String? = null
    var business_name: String? = null
}
