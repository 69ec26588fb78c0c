/*
 * Shows the review orders in three tabs, each an OrderReViewFragment that gets the same
 * modelReview and a tab argument of 1, 2 or 3. A CommonTabLayout and a ViewPager each listen to
 * the other, so selecting a tab or swiping a page keeps both on the same position. The title-bar
 * search button opens the search screen with the same modelReview. Sticky EventBus events set or
 * clear the count badge on each tab. The screen registers with EventBus at the end of initData and
 * unregisters in onDestroy.
 */
package com.syterio.android.order.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.controls.TabEntity
import com.syterio.android.business.controls.eventbus.EventBusUtils
import com.syterio.android.business.controls.eventbus.model.EventRefreshOrderReview
import com.syterio.android.business.controls.view.CommonFragmentTitlePagerAdapter
import com.syterio.android.order.R
import com.syterio.android.order.fragment.OrderReViewFragment
import com.syterio.android.order.network.model.ModelReview

import kotlin.jvm.JvmField

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/order/activity/OrderReviewActivity")
class OrderReviewActivity : LonelyBaseActivity() {

    /**
     * Holds one entry per title, in the same order as fragments, so tab i and page i always match.
     */
    private val tabEntities = ArrayList<CustomTabEntity>()

    lateinit var vp: ViewPager
    lateinit var tabLayout: CommonTabLayout
    lateinit var adapter: CommonFragmentTitlePagerAdapter
    var titles: ArrayList<String> = ArrayList()
    var fragments: ArrayList<Fragment> = ArrayList()

    /**
     * The generated injector fills this from the intent extra under "KEY". start writes the extra
     * under the same key, so the annotation name and both strings must stay identical.
     */
    @Autowired(name = "KEY")
    @JvmField
    var modelReview: ModelReview = ModelReview()

    companion object {
        // Callers that launch the screen this way get modelReview filled through the injector
        // rather than through ARouter navigation.
        fun start(activity: Activity, body: ModelReview) {
            val intent = Intent(activity, OrderReviewActivity::class.java)
            intent.putExtra("KEY", body)
            activity.startActivity(intent)
        }
    }

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_order_review, true, true)
    }

    override fun initView() {
        setActivityTitle("订单详情")
        tabLayout = findViewById(R.id.commonTabLayout)
        vp = findViewById(R.id.vp)
    }

    override fun initData(savedInstanceState: Bundle?) {
        mTitleBarView.initRight("", R.mipmap.ic_search, View.OnClickListener {
            OrderReviewSearchActivity.start(currentActivity, modelReview)
        })
        titles.clear()
        titles.add("未审核")
        titles.add("已通过")
        titles.add("已拒绝")
        // The argument is the tab position plus one: tab 0 gets 1 and tab 2 gets 3.
        fragments.add(OrderReViewFragment.getInstance(1, modelReview))
        fragments.add(OrderReViewFragment.getInstance(2, modelReview))
        fragments.add(OrderReViewFragment.getInstance(3, modelReview))
        adapter = CommonFragmentTitlePagerAdapter(supportFragmentManager, titles, fragments)
        vp.adapter = adapter
        val size = titles.size
        for (i in 0 until size) {
            tabEntities.add(TabEntity(titles[i], R.mipmap.ic_enterprise_icon, R.mipmap.ic_enterprise_icon))
        }
        tabLayout.setTabData(tabEntities)
        tabLayout.setIconVisible(false)
        tabLayout.currentTab = 0
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                // Swiping the pager runs onPageSelected, which moves the tab back to match it.
                vp.currentItem = position
            }
        })
        vp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                tabLayout.currentTab = position
            }
        })
        // Registered only once the tabs exist, because a sticky badge count can be delivered
        // during registration.
        EventBusUtils.register(this)
    }

    override fun onDestroy() {
        // Unregisters before the base teardown, so no event reaches this screen after its views
        // are gone.
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun eventRefresh(event: EventRefreshOrderReview) {
        // Removing the sticky copy stops it from being delivered again the next time this screen
        // registers, so a reopened screen does not show an old badge.
        EventBusUtils.removeStickyEvent(event.javaClass)
        val count = event.count
        // A count of 0 hides the badge on tab event.index. Any other count, such as 5, shows that
        // number on the tab.
        if (count == 0) {
            tabLayout.hideMsg(event.index)
        } else {
            tabLayout.showMsg(event.index, count)
            tabLayout.setMsgMargin(0, 0f, 10f)
        }
    }

}
