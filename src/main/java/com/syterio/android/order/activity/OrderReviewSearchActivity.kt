package com.syterio.android.order.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.center.UserCenter
import com.syterio.android.business.controls.dialog.CommBottomDialog
import com.syterio.android.business.controls.eventbus.EventBusUtils
import com.syterio.android.business.controls.eventbus.model.EventRefreshOrderReview
import com.syterio.android.business.controls.recycler.DividerDecoration
import com.syterio.android.business.controls.view.EmptyView
import com.syterio.android.business.controls.view.TitleBar
import com.syterio.android.business.network.ApiCallBack
import com.syterio.android.business.util.CommUtils
import com.syterio.android.business.util.ViewUtils
import com.syterio.android.network.ex.AppException
import com.syterio.android.order.R
import com.syterio.android.order.controls.dialog.ReviewDialog
import com.syterio.android.order.network.HttpUtils
import com.syterio.android.order.network.body.BodyOrderReview
import com.syterio.android.order.network.body.BodyOrderReviewAction
import com.syterio.android.order.network.model.ModelOrder
import com.syterio.android.order.network.model.ModelOrderReviewGroup
import com.syterio.android.order.network.model.ModelReview
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import skin.support.content.res.SkinCompatResources

/**
 * Searches the orders under review of one day and meal section (the ModelReview) by employee
 * name, with the same approve / reject rows as OrderReViewFragment.
 *
 * company/authorityOrderDetail takes no name: the search reads every page of the day's orders of
 * all audit statuses (auditStatus -1) and keeps the rows whose customer_name contains the query.
 */
class OrderReviewSearchActivity : LonelyBaseActivity() {

    lateinit var recycler: RecyclerView
    lateinit var adapter: BaseQuickAdapter<ModelOrder, BaseViewHolder>
    /**
     * The adapter is built on this instance, so it is mutated, never reassigned.
     */
    var entities = arrayListOf<ModelOrder>()
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var emptyView: EmptyView
    lateinit var searchAutoComplete: SearchView.SearchAutoComplete
    var modelReview: ModelReview = ModelReview()
    val body = BodyOrderReview()
    /**
     * Rows of the pages read so far for the running search, and the count of pending orders
     * among all of them (matching or not).
     */
    private val found = arrayListOf<ModelOrder>()
    private var pendingCount = 0
    /**
     * Bumped by every search, so the pages of a search that was replaced are dropped.
     */
    private var searchId = 0

    companion object {
        private const val AUDIT_PENDING = 1
        private const val AUDIT_PASS = 2
        private const val AUDIT_REFUSE = 3

        fun start(activity: Activity, modelReview: ModelReview) {
            val intent = Intent(activity, OrderReviewSearchActivity::class.java)
            intent.putExtra("KEY", modelReview)
            activity.startActivity(intent)
        }
    }

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_order_review_search, false, true)
    }

    override fun loadIntent(intent: Intent) {
        super.loadIntent(intent)
        intent.getSerializableExtra("KEY")?.let { modelReview = it as ModelReview }
    }

    override fun initView() {
        // The back arrow is hidden. tvCancel is the way out.
        findViewById<TitleBar>(R.id.titleBar).leftLayout.visibility = View.GONE

        recycler = findViewById(R.id.recycler)
        refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        emptyView = EmptyView(currentActivity)
        emptyView.setEmptyTxt("暂无数据")
        initSearchView()
        findViewById<TextView>(R.id.tvCancel).setOnClickListener { this.finish() }
    }

    private fun initSearchView() {
        // 获得SearchView里面的搜索框
        searchAutoComplete = findViewById<SearchView>(R.id.searchView)
                .findViewById(R.id.search_src_text) as SearchView.SearchAutoComplete
        ViewUtils.setSearchViewStyle(resources, searchAutoComplete)
        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Kept in the body for the record; the endpoint does not send it.
                body.name = query.trim()
                search()
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(currentActivity)
        adapter = object : BaseQuickAdapter<ModelOrder, BaseViewHolder>(R.layout.order_item_review_order, entities) {
            override fun convert(helper: BaseViewHolder, item: ModelOrder) {
                helper.setText(R.id.tvName, item.customer_name)
                helper.setText(R.id.tvDepartment, CommUtils.getNotNullStr(item.user_department))
                helper.setText(R.id.tvAuditStatus, CommUtils.getAuditStatus(item.audit_status))
                val color = when (item.audit_status) {
                    AUDIT_PASS -> R.color.color_common_gray
                    AUDIT_REFUSE -> R.color.color_red
                    else -> R.color.color_common_title
                }
                helper.setTextColor(R.id.tvAuditStatus, SkinCompatResources.getColor(currentActivity, color))
                helper.setImageResource(R.id.imgMeal, CommUtils.getMealShowBg(item.menu_type))
                helper.setText(R.id.tvPackage, item.menu_name)
                helper.setText(R.id.tvNum, String.format("共%s份", item.num))
                helper.setText(R.id.tvTime, item.created_at)
                helper.setText(R.id.tvPrice, "¥" + item.real_price)

                // Rows are recycled, so the buttons and their handlers are set or cleared on
                // every bind.
                val llAction = helper.getView<View>(R.id.llAction)
                if (item.audit_status == AUDIT_PENDING) {
                    llAction.visibility = View.VISIBLE
                    helper.setOnClickListener(R.id.tvAgree) { audit(item, AUDIT_PASS, "") }
                    helper.setOnClickListener(R.id.tvReject) {
                        ReviewDialog(currentActivity, ReviewDialog.OnItemClickListener<CommBottomDialog.ModelDialog> { entity ->
                            audit(item, AUDIT_REFUSE, entity.txt)
                        }).show()
                    }
                } else {
                    llAction.visibility = View.GONE
                    helper.setOnClickListener(R.id.tvAgree, null)
                    helper.setOnClickListener(R.id.tvReject, null)
                }
            }
        }
        adapter.setEmptyView(emptyView)
        recycler.addItemDecoration(DividerDecoration(currentActivity, 0, 15, resources.getColor(R.color.no_color)))
        recycler.adapter = adapter
        // All matching rows come in one go, so there is nothing to load more; a pull runs the
        // search again.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                search()
            }
        })
    }

    override fun loadDataByNetwork() {
        super.loadDataByNetwork()
        // The query is fixed to the day and meal section of the review; nothing is loaded
        // before a search is submitted.
        body.companyId = UserCenter.getInstance().managerCompanyId
        body.date = modelReview.publish_at
        body.mealSection = modelReview.menu_type
        body.auditStatus = -1
    }

    /**
     * Starts reading the day's orders from page 1. Without a query the list is left as it is.
     */
    private fun search() {
        if (StringUtils.isTrimEmpty(body.name)) {
            ViewUtils.setRefreshViewState(refreshLayout)
            return
        }
        searchId++
        found.clear()
        pendingCount = 0
        body.offset = 1
        loadPage(searchId)
    }

    private fun loadPage(id: Int) {
        HttpUtils.authorityOrderDetail(body).subscribe(object : ApiCallBack<ModelOrderReviewGroup>(currentActivity) {
            override fun onNext(entity: ModelOrderReviewGroup) {
                if (id != searchId) {
                    return
                }
                val page = entity.orderData ?: arrayListOf<ModelOrder>()
                for (order in page) {
                    if (order.audit_status == AUDIT_PENDING) {
                        pendingCount++
                    }
                    if (order.customer_name != null && order.customer_name.contains(body.name)) {
                        found.add(order)
                    }
                }
                val total = entity.orderStat?.total_num ?: 0
                // orderStat.total_num counts every order of the day, so the pages go on until
                // they have all been read (or a page comes back empty).
                if (page.isNotEmpty() && body.offset * body.limit < total) {
                    body.offset++
                    loadPage(id)
                    return
                }
                entities.clear()
                entities.addAll(found)
                adapter.notifyDataSetChanged()
                ViewUtils.setRefreshViewState(refreshLayout)
                // The pending count of the whole day also goes to the badge of the review
                // screen's first tab.
                EventBusUtils.post(EventRefreshOrderReview(pendingCount, 0), true)
            }

            override fun onError(ex: AppException) {
                super.onError(ex)
                ViewUtils.setRefreshViewState(refreshLayout)
            }
        })
    }

    private fun audit(order: ModelOrder, status: Int, reason: String?) {
        val action = BodyOrderReviewAction()
        action.companyId = body.companyId
        action.mealSection = order.menu_type
        action.orderId = order.order_id
        action.auditStatus = status
        action.refuseReasion = if (StringUtils.isTrimEmpty(reason)) "" else reason!!
        HttpUtils.authorityOrder(action).subscribe(object : ApiCallBack<Any>(currentActivity) {
            override fun onNext(entity: Any) {
                ToastUtils.showShort(if (status == AUDIT_PASS) "审核通过" else "已拒绝")
                // Read again so the row shows its new status and the badge its new count.
                search()
            }
        })
    }
}
