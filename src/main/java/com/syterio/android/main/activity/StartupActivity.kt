/*
 * Shows a first-launch screen with an image pager and a terms checkbox, then sends the user on to
 * the main or login screen. Accepting the terms stores the boolean "startup" in shared
 * preferences, and initView checks that flag first, so later launches skip the pager and go
 * straight to enterApp. enterApp picks the route from UserCenter's login state and then finishes
 * this activity.
 */
package com.syterio.android.main.activity

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.center.UserCenter
import com.syterio.android.business.controls.dialog.ConfirmDialog
import com.syterio.android.main.R
import com.zhengsr.viewpagerlib.bean.PageBean
import com.zhengsr.viewpagerlib.callback.PageHelperListener
import com.zhengsr.viewpagerlib.indicator.NormalIndicator
import com.zhengsr.viewpagerlib.view.GlideViewPager

@Route(path = "/main/activity/StartupActivity")
class StartupActivity : LonelyBaseActivity() {
    /**
     * Drawable resource IDs for the pager, in display order. The list is filled only on the
     * first-launch path, and getItemView casts each item back to Int.
     */
    var bannerEntities = ArrayList<Int>()

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_startup, false, true)
    }

    override fun initView() {
        // A returning user who already accepted the terms goes on at once.
        if (SPUtils.getInstance().getBoolean("startup")) {
            enterApp()
            return
        }
        // The images are added only after the early return, so a returning user never builds the
        // pager.
        bannerEntities.add(R.mipmap.ic_startup2)
        bannerEntities.add(R.mipmap.ic_launcher)
        bannerEntities.add(R.mipmap.ic_startup3)
        val normalIndicator = findViewById<NormalIndicator>(R.id.indicator)
        val mPageBean = PageBean.Builder<Any>()
            .setDataObjects<Int>(bannerEntities)
            .setIndicator(normalIndicator)
            .setOpenView(findViewById<LinearLayout>(R.id.llAction))
            .builder()
        val mHomeBanner = findViewById<GlideViewPager>(R.id.viewpager)
        mHomeBanner.setPageListener(
            mPageBean,
            R.layout.main_layout_img,
            object : PageHelperListener<Any> {
                override fun getItemView(view: View, data: Any?) {
                    val img = view.findViewById<ImageView>(R.id.img)
                    // The cast holds because every data object came from bannerEntities, which
                    // holds only Int resource IDs.
                    img.setImageResource(data as Int)
                }
            })


        findViewById<ImageView>(R.id.imgStart).setOnClickListener {
            //是否同意协议
            val cb = findViewById<CheckBox>(R.id.cb);
            if (cb.isChecked) {
                // The flag is written before navigating, so a user who accepts sees this screen
                // only once. Declining writes nothing and only shows the dialog.
                SPUtils.getInstance().put("startup", true)
                enterApp()
            } else {
                ConfirmDialog.show(currentActivity, "请同意并勾选使用条款")
            }
        }

        findViewById<TextView>(R.id.tvTerms).setOnClickListener {
            ProtocolActivity.start(currentActivity)
        }
    }

    private fun enterApp() {
        //判断是否登录
        val userCenter = UserCenter.getInstance()
        // Logged-in users go to MainActivity and everyone else goes to LoginActivity.
        if (userCenter.isLogin()) {
            ARouter.getInstance().build("/main/activity/MainActivity").navigation()
        } else {
            ARouter.getInstance().build("/main/activity/LoginActivity").navigation()
        }
        // Finishing after navigation removes this screen, so pressing back from the next screen
        // does not return here.
        currentActivity.finish()
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

}
