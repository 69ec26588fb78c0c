/*
 * Shows one image full screen in a BigImageView and closes on a tap. The image address comes from
 * the intent extra that start puts in.
 */
package com.syterio.android.main.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.github.piasy.biv.view.BigImageView
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.util.GlideUtils
import com.syterio.android.main.R

/**
 * A dish picture full screen, zoomable; a tap closes it.
 */
class BigImageActivity : LonelyBaseActivity() {

    companion object {
        private const val IMAGE_URL = "imageUrl"

        /**
         * The URL may be null; it goes into the extra unchanged.
         */
        fun start(activity: Activity, imageUrl: String?) {
            activity.startActivity(Intent(activity, BigImageActivity::class.java).putExtra(IMAGE_URL, imageUrl))
        }
    }

    private var imageUrl: String? = null

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_big_image)
    }

    /**
     * initView reads imageUrl, so this must run before it.
     */
    override fun loadIntent(intent: Intent) {
        imageUrl = intent.getStringExtra(IMAGE_URL)
    }

    override fun initView() {
        val bigImageView = findViewById<BigImageView>(R.id.bigImageView)
        // The stored URL goes through GlideUtils.checkOssUrl before it is parsed into the Uri the
        // view loads.
        bigImageView.showImage(Uri.parse(GlideUtils.checkOssUrl(imageUrl)))
        bigImageView.setOnClickListener { finish() }
    }
}
