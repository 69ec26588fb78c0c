/*
 * Searches a company's online order details by name and shows them as a paged list with
 * pull-to-refresh and load-more. The caller passes a BodyOrderEnterprise through start, and
 * loadIntent reads it back. That one body holds the search name, page offset and companyId, and
 * every request reuses it. Submitting a query, refreshing or loading more changes body.offset and
 * then calls loadOrder. loadOrder replaces the list for page 1 and appends for later pages. Rows
 * still waiting for payment get a cancel button, and a successful cancel reloads the list from
 * page 1.
 */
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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syterio.android.business.AppConstants
import com.syterio.android.business.baseproject.LonelyBaseActivity
import com.syterio.android.business.center.UserCenter
import com.syterio.android.business.controls.dialog.SimpleDialog
import com.syterio.android.business.controls.recycler.DividerDecoration
import com.syterio.android.business.controls.view.EmptyView
import com.syterio.android.business.controls.view.TitleBar
import com.syterio.android.business.network.ApiCallBack
import com.syterio.android.business.util.CommUtils
import com.syterio.android.business.util.ViewUtils
import com.syterio.android.order.R
import com.syterio.android.order.network.HttpUtils
import com.syterio.android.order.network.body.BodyOrderEnterprise
import com.syterio.android.order.network.model.ModelOrderOnline
import com.syterio.android.order.network.model.ModelOrderOnlineDetail
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class OrderEnterpriseSearchActivity : LonelyBaseActivity() {


    lateinit var recycler: RecyclerView
    lateinit var adapter: BaseQuickAdapter<ModelOrderOnlineDetail, BaseViewHolder>
    /**
     * Backing list handed to the adapter; loadOrder clears and fills this same instance and then
     * notifies, so the reference must stay the one the adapter was built with.
     */
    var entities = arrayListOf<ModelOrderOnlineDetail>()
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var emptyView: EmptyView
    lateinit var searchAutoComplete: SearchView.SearchAutoComplete
    /**
     * Shared search state: the submit handler writes name and offset, the refresh and load-more
     * handlers move offset, loadDataByNetwork sets companyId, and loadOrder sends it as is.
     */
    lateinit var body: BodyOrderEnterprise

    override fun setContentLayout() {
        setContentViewOption(R.layout.activity_order_enterprise_search, false, true)
    }

    override fun loadIntent(intent: Intent) {
        super.loadIntent(intent)
        // The extra must have been put under the same "KEY" as start uses; if it is missing, the
        // cast throws and body stays unset.
        body = intent.getSerializableExtra("KEY") as BodyOrderEnterprise
    }

    override fun initView() {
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
                // Offset 1 marks a new search, which tells loadOrder to drop earlier results
                // instead of appending to them.
                body.offset = 1
                body.name = query
                loadOrder()
                // Returning false leaves the SearchView's own submit handling in place.
                return false
            }
            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        recycler.setHasFixedSize(true)
        // Init RecycleView
        recycler.layoutManager = LinearLayoutManager(currentActivity)

        // convert runs again for recycled rows, so every branch below sets each view state it
        // touches rather than relying on earlier defaults.
        adapter = object : BaseQuickAdapter<ModelOrderOnlineDetail, BaseViewHolder>(R.layout.order_item_order_enterprise_detail, entities) {
            override fun convert(helper: BaseViewHolder, item: ModelOrderOnlineDetail) {
                helper.setText(R.id.tvName, item.customer_name)
                if (StringUtils.isTrimEmpty(item.department)) {
                    helper.getView<TextView>(R.id.tvDepartment).visibility = View.GONE
                } else {
                    helper.setText(R.id.tvDepartment, item.department)
                    helper.getView<TextView>(R.id.tvDepartment).visibility = View.VISIBLE
                }



                helper.setText(R.id.tvStatus, CommUtils.getOrderStatusShow(item.order_status))
                // For waitPay orders, the status text set above is replaced by "取消" and the badge
                // becomes a tappable cancel button behind a confirm dialog.
                if (AppConstants.OrderStatus.waitPay == item.order_status) {
                    helper.setBackgroundRes(R.id.tvStatus, R.drawable.shape_bg_btn_blue_light)
                    helper.setTextColor(R.id.tvStatus, resources.getColor(R.color.color_white))
                    helper.setOnClickListener(R.id.tvStatus) {
                        SimpleDialog.showDialogWithConfirmAndCancel(currentActivity, "", "确定取消此订单?") {
                            val userCenter = UserCenter.getInstance()
                            // The cancel call uses userCenter.companyId, while the search itself
                            // uses managerCompanyId. On success, autoRefresh triggers onRefresh,
                            // which reloads page 1.
                            HttpUtils.orderCancel(userCenter.companyId, item.order_number).subscribe(object : ApiCallBack<Any>(currentActivity) {
                                override fun onNext(entity: Any) {
                                    refreshLayout.autoRefresh()
                                }
                            })
                        }
                    }
                    helper.setText(R.id.tvStatus, "取消")
                } else {
                    // Clears the listener and styling so a recycled row does not keep the cancel
                    // button from an earlier waitPay order.
                    helper.setOnClickListener(R.id.tvStatus, null)
                    helper.setBackgroundRes(R.id.tvStatus, R.color.no_color)
                    helper.setTextColor(R.id.tvStatus, resources.getColor(R.color.color_common_gray))
                }
                helper.setImageResource(R.id.imgMeal, CommUtils.getMealShowBg(item.menu_type))
                helper.setText(R.id.tvPackage, item.menu_name)
                helper.setText(R.id.tvAddress, item.business_name)
                // For example, real_price 12.5 and menu_num 2 show as "¥12.5" and "x2".
                helper.setText(R.id.tvPrice, "¥" + item.real_price)
                helper.setText(R.id.tvNum, "x" + item.menu_num)
            }
        }
        // The adapter shows this view whenever entities is empty, including after a search with no
        // matches.
        adapter.setEmptyView(emptyView)

        recycler.addItemDecoration(DividerDecoration(currentActivity, 0, 20, resources.getColor(R.color.no_color)))
        recycler.layoutManager = LinearLayoutManager(currentActivity)
        recycler.adapter = adapter
        recycler.setHasFixedSize(true)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // Load-more moves to the next page, for example from 2 to 3. loadOrder then
                // appends that page, and onError steps the offset back to 2 if the request fails.
                body.offset++
                loadOrder()
            }
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                // Refresh restarts at page 1 with the current name, so the list is cleared and
                // reloaded rather than extended.
                body.offset = 1
                loadOrder()
            }
        })
    }

    override fun loadDataByNetwork() {
        super.loadDataByNetwork()
        val userCenter = UserCenter.getInstance()

        // Searches run under the manager's company id, which is copied into body here.
        body.companyId = userCenter.managerCompanyId
    }


    private fun loadOrder() {
        ViewUtils.setRefreshViewState(refreshLayout)
        HttpUtils.onlineOrderDetailSearch(body).subscribe(object : ApiCallBack<ModelOrderOnline>(currentActivity) {
            override fun onNext(entity: ModelOrderOnline) {
                // A first page replaces everything, and later pages append. For example, a search
                // returning 10 rows followed by a load-more returning 5 leaves 15 rows; an empty
                // detailData leaves the list as it was.
                if (body.offset == 1) {
                    entities.clear()
                }
                entities.addAll(entity.detailData)
                adapter.notifyDataSetChanged()
                ViewUtils.setRefreshViewState(refreshLayout)

            }

            // The error callback passes to ApiCallBack first, then restores the offset and refresh
            // state.
            override fun onError(e: Throwable) {
                super.onError(e)
                // A failed load-more gives its page back, so the next one asks for that page again
                // instead of skipping it.
                if (body.offset > 1) {
                    body.offset--
                }
                ViewUtils.setRefreshViewState(refreshLayout)
            }
        })
    }

    companion object {
        /**
         * The shown way to open this screen; it stores body under the "KEY" that loadIntent reads
         * back.
         */
        fun start(activity: Activity, body: BodyOrderEnterprise) {
            val intent = Intent(activity, OrderEnterpriseSearchActivity::class.java)
            intent.putExtra("KEY", body)
            activity.startActivity(intent)
        }
    }
}
