/*
 * Shows a paged list of meal pickup records for the manager's company, with one row per record
 * showing its publish time and three counts. Loading starts in loadDataByNetwork, which puts the
 * company id into the shared request body. Refresh and load-more change body.offset and run the
 * same request again, and the response callback reads that offset to decide whether to replace or
 * extend the list. The adapter draws from the entities list, and tapping a row opens a detail
 * screen for that row's publish time.
 */
package com.syterio.android.main.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.center.UserCenter
import com.syterio.android.business.controls.recycler.DividerDecoration
import com.syterio.android.business.controls.view.EmptyView
import com.syterio.android.business.network.ApiCallBack
import com.syterio.android.business.util.ViewUtils
import com.syterio.android.main.R
import com.syterio.android.main.network.HttpUtils
import com.syterio.android.main.network.body.BodyMealRecord
import com.syterio.android.main.network.model.ModelMealRecord
import com.syterio.android.main.network.model.ModelMealRecordGroup
import com.syterio.android.network.ex.AppException
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class MealRecordActivity :LonelyBaseActivity() {

    lateinit var recycler: RecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var adapter: BaseQuickAdapter<ModelMealRecord, BaseViewHolder>
    lateinit var emptyView: EmptyView

    /**
     * The adapter is built on this list object, so new data is cleared into and appended to it in
     * place rather than assigned as a new list.
     */
    var entities = ArrayList<ModelMealRecord>()
    /**
     * Holds the request state shared by every load: companyId is set once before the first
     * request, and offset is the page number that refresh resets to 1.
     */
    val body = BodyMealRecord()

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity,MealRecordActivity::class.java))
            // Called right after startActivity so that the fade applies to this screen change.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_meal_record,true,true)
    }

    override fun initView() {
        setActivityTitle("取餐情况记录")

        recycler = findViewById(R.id.recycler)
        refreshLayout = findViewById(R.id.refreshLayout)
        emptyView = EmptyView(currentActivity)
    }

    override fun initData(savedInstanceState: Bundle?) {
        adapter = object : BaseQuickAdapter<ModelMealRecord, BaseViewHolder>(R.layout.main_item_get_meal, entities) {
            override fun convert(helper: BaseViewHolder, item: ModelMealRecord) {
                helper.setText(R.id.tvLeft, item.publish_at)
                // Shows the three counts separated by slashes in this order; for example, values
                // 12, 5 and 7 appear as 12/5/7.
                helper.setText(R.id.tvPrice, String.format("%s/%s/%s", item.total_num, item.total_num_dining2, item.total_num_dining1))
            }
        }
        adapter.setEmptyView(emptyView)
        recycler.layoutManager = LinearLayoutManager(currentActivity)
        recycler.addItemDecoration(DividerDecoration(currentActivity, 0, SizeUtils.dp2px(10f), resources.getColor(R.color.no_color)))
        recycler.setHasFixedSize(true)
        recycler.adapter = adapter


        // The position indexes entities directly, because that is the list the adapter shows.
        adapter.setOnItemClickListener { _, _, position ->
            val record = entities[position]

            MealRecordDetailActivity.start(currentActivity,record.publish_at)

        }

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more advances to the next page number. A failed load-more steps it back,
                // so the next pull asks for the same page again.
                body.offset++
                loadMealRecord()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Setting the page to 1 makes the success handler clear the old rows before adding
                // new ones.
                body.offset = 1
                loadMealRecord()
            }
        })
    }

    override fun loadDataByNetwork() {
        super.loadDataByNetwork()

        // Must be set before the first request. Later refreshes and load-mores reuse this body, so
        // they keep this id.
        body.companyId = UserCenter.getInstance().managerCompanyId
        loadMealRecord()

    }

    private fun loadMealRecord() {
        HttpUtils.diningcodeOrderList(body).subscribe(object :ApiCallBack<ModelMealRecordGroup>(currentActivity){
            override fun onNext(t: ModelMealRecordGroup) {
                // the first page replaces the list, later pages append to it
                if (body.offset == 1) entities.clear()

                entities.addAll(t.orderData)
                adapter.notifyDataSetChanged()
                // The refresh layout's state is updated on both the success and error paths.
                ViewUtils.setRefreshViewState(refreshLayout)
            }

            override fun onError(ex: AppException?) {
                super.onError(ex)
                // The check keeps offset at 1 or above: a failed page 3 returns it to 2, and a
                // failed page 1 leaves it at 1.
                if (body.offset > 1) body.offset--
                ViewUtils.setRefreshViewState(refreshLayout)
            }
        })
    }

}
