/*
 * Shows a paged, pull-to-refresh list of review entries for the manager's company and opens a
 * review screen for the tapped entry. The base activity's hooks first build the views, then wire
 * the RecyclerView, the adapter and the refresh listener, and loadDataByNetwork puts the company
 * id on the shared request body before the first load. Every request goes through loadOrder, which
 * posts that body and then either replaces or appends to entities, the list the adapter renders.
 * Refresh resets offset to 1 and load-more increments it, so offset 1 always marks the first page.
 */
package com.syterio.android.order.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.center.UserCenter
import com.syterio.android.business.controls.recycler.DividerDecoration
import com.syterio.android.business.controls.view.EmptyView
import com.syterio.android.business.network.ApiCallBack
import com.syterio.android.business.util.CommUtils
import com.syterio.android.business.util.ViewUtils
import com.syterio.android.network.ex.AppException
import com.syterio.android.order.R
import com.syterio.android.order.network.HttpUtils
import com.syterio.android.order.network.body.BodyOrder
import com.syterio.android.order.network.model.ModelReview
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import java.text.SimpleDateFormat
import java.util.Date

@Route(path = "/order/activity/OrderReviewListActivity")
class OrderReviewListActivity : LonelyBaseActivity() {

    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var recycler: RecyclerView
    lateinit var emptyView: EmptyView
    lateinit var adapter: BaseQuickAdapter<ModelReview, BaseViewHolder>
    /**
     * Handed to the adapter at construction and changed in place by loadOrder; the click handler
     * also reads it by adapter position.
     */
    var entities: ArrayList<ModelReview> = ArrayList()
    /**
     * One request body is reused for every load, so companyId set once stays set while offset
     * moves page by page.
     */
    var body: BodyOrder = BodyOrder()
    /**
     * Parses publish_at joined to statement_date, so publish_at must supply the date part and
     * statement_date the time part.
     */
    val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_order_review_list, true, true)
    }

    override fun initView() {
        setActivityTitle("企业线上订单")
        refreshLayout = findViewById(R.id.refreshLayout)
        recycler = findViewById(R.id.recycler)
        emptyView = EmptyView(currentActivity)
        emptyView.setEmptyTxt("暂无数据")
    }

    override fun initData(savedInstanceState: Bundle?) {
        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(currentActivity)
        adapter = createCommonAdapter()
        recycler.adapter = adapter
        recycler.addItemDecoration(
            DividerDecoration(currentActivity, 0, 15, resources.getColor(R.color.no_color))
        )
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The position indexes entities directly, which relies on the adapter showing
                // entities in the same order.
                OrderReviewActivity.start(currentActivity, entities[position])
            }

        }
        adapter.emptyView = emptyView
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // loadOrder's onNext clears entities only when offset is 1, so this makes the next
                // response replace the list.
                body.offset = 1
                loadOrder()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advances before the request, so after a refresh two load-mores ask for pages 2
                // and then 3.
                body.offset++
                loadOrder()
            }
        })
    }

    private fun createCommonAdapter(): BaseQuickAdapter<ModelReview, BaseViewHolder> {
        return object : BaseQuickAdapter<ModelReview, BaseViewHolder>(R.layout.order_item_order_review, entities) {

            override fun convert(helper: BaseViewHolder, item: ModelReview) {
                helper.setText(R.id.tvLeft, item.publish_at)
                helper.setText(R.id.tvRight, String.format("订单数:%s", item.total_num))
                helper.setBackgroundRes(R.id.tvTip, CommUtils.getMealShowBg(item.menu_type))
                // This is the default text; with a statement time set, the checks below may
                // replace it.
                var rightStr = "剩余${item.total_num_audit1}张订单审核"
                // With a statement time set, report a passed deadline or a fully audited order instead
                if (!StringUtils.isTrimEmpty(item.statement_date)) {
                    val dateStr = item.publish_at + " " + item.statement_date
                    log(dateStr)
                    // SimpleDateFormat.parse throws ParseException when the joined text does not
                    // fit the pattern.
                    val checkDate = dateFormat.parse(dateStr)
                    val checkTime = checkDate.time
                    val currentTime = Date().time
                    // Reaching the deadline exactly also counts as passed.
                    if (currentTime >= checkTime) {
                        rightStr = "已过审核时间"
                    }
                    // Tested after the deadline, so an entry with zero remaining shows the
                    // all-audited text even when its deadline has passed.
                    if (item.total_num_audit1 == 0) {
                        rightStr = "全部订单都已审核"
                    }
                }
                // Overwrites the order-count text set earlier in convert, so tvRight ends up
                // showing only rightStr.
                helper.setText(R.id.tvRight, rightStr)
            }
        }
    }

    override fun loadDataByNetwork() {
        super.loadDataByNetwork()
        val user = UserCenter.getInstance()
        // Must be set before the first loadOrder; later refresh and load-more calls reuse it
        // through the same body.
        body.companyId = user.getManagerCompanyId()
        loadOrder()
    }

    private fun loadOrder() {
        HttpUtils
            .authorityOrderList(body)
            .subscribe(object : ApiCallBack<ArrayList<ModelReview>>(currentActivity) {
                override fun onNext(modelOrders: ArrayList<ModelReview>) {
                    // An empty first page leaves entities empty, so the adapter falls back to
                    // emptyView.
                    if (body.offset == 1)
                        entities.clear()
                    entities.addAll(modelOrders)
                    adapter.notifyDataSetChanged()
                    // Runs on success here and on error below, so the refresh layout's state is
                    // updated whichever way the request ends.
                    ViewUtils.setRefreshViewState(refreshLayout)
                }

                override fun onError(ex: AppException) {
                    super.onError(ex)
                    ViewUtils.setRefreshViewState(refreshLayout)
                }
            })
    }
}
