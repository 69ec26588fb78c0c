package com.syterio.android.main.activity

import android.app.Activity
import android.content.Intent

import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.main.R

/**
 * 平台服务协议: the platform's service agreement, shown from the intro screen and the settings.
 */
class ProtocolActivity : LonelyBaseActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ProtocolActivity::class.java))
        }
    }

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_protocol, true, true)
    }

    override fun initView() {
        setActivityTitle(R.string.protocol_title)
    }
}
