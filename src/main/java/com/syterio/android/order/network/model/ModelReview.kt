/*
 * Serializable review row; total_num is a string while the three audit counts are ints.
 */
package com.syterio.android.order.network.model

import java.io.Serializable

class ModelReview :Serializable{

    /**
     * publish_at : 发布日期
     * menu_type : 菜类
     */

    var publish_at = ""
    var menu_type = 0
    var total_num = ""
    var total_num_audit1 = 0
    var total_num_audit2 = 0
    var total_num_audit3 = 0
    var statement_date = ""


}
