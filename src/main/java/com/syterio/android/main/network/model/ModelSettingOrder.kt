/*
 * Serializable order settings; meal_section is lateinit, so reading it before assignment throws.
 */
package com.syterio.android.main.network.model

import java.io.Serializable
import java.util.ArrayList

class ModelSettingOrder : Serializable {
    var user_id = 1
    var week = 1
    lateinit var meal_section: ArrayList<Int>
}
