/*
 * Payment parameters filled by Gson.
 */
package com.syterio.android.order.network.model

import com.google.gson.annotations.SerializedName

class ModelWxPay {

    var appid = ""
    var partnerid = ""
    var prepayid = ""
    var noncestr = ""
    var timestamp = 0
    /**
     * package is a Kotlin keyword, so the field is packageX and Gson maps the JSON key.
     */
    @SerializedName("package")
    var packageX = ""
    var sign = ""


}
